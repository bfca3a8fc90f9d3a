/*
 * Exposes navigation to Weex JavaScript. push, pushForResult and pop take a URL and a JSON string
 * of parameters. stringToJSON and jsonConvertBundle turn that JSON into a Bundle, and the
 * resulting Route goes to the Router singleton with the Weex instance's context. pushForResult
 * records the JS callback under its request code in requestList. onActivityResult later looks that
 * code up and passes the finished activity's result codes and extras back to the callback as a
 * map. The conversion helpers recurse, so nested JSON becomes nested Bundles and nested Bundles
 * become nested maps.
 */
package im.wangchao.weexmodule.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import im.wangchao.weexmodule.router.Route;
import im.wangchao.weexmodule.router.Router;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterModule extends WXModule {

    /**
     * Holds callbacks keyed by request code; a later pushForResult with the same code replaces the
     * earlier callback, because SparseArray.put overwrites.
     */
    private SparseArray<JSCallback> requestList = new SparseArray<>();

    @JSMethod
    public void push(String url, String params) {
        // Null or unparsable params give a null JSONObject, which jsonConvertBundle turns into an
        // empty Bundle, so the route still carries the URL's query parameters.
        Route route = new Route.Builder().uri(url).params(jsonConvertBundle(stringToJSON(params))).build();
        Router.instance().push(mWXSDKInstance.getContext(), route);
    }

    @JSMethod
    public void pushForResult(String url, int requestCode, String params, JSCallback callback) {

        Route route = new Route.Builder().uri(url).params(jsonConvertBundle(stringToJSON(params))).build();
        requestList.put(requestCode, callback);
        Router.instance().pushForResult(mWXSDKInstance.getContext(), requestCode, route);
    }

    @JSMethod
    public void pop(String url, int resultCode, String params) {
        // The url must still be given because Route.Builder.build rejects a null uri, and its
        // scheme decides which child router handles the pop.
        Router.instance().pop(mWXSDKInstance.getContext(), resultCode, new Route.Builder().uri(url).
                params(jsonConvertBundle(stringToJSON(params))).build());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for codes that were never registered through pushForResult find no callback and
        // are ignored.
        JSCallback callback = requestList.get(requestCode);
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            // Example: requestCode 5, resultCode -1 and extras {id: "3"} produce {requestCode: 5,
            // resultCode: -1, data: {id: "3"}}.
            Map<String, Object> resultData = (data == null ? new HashMap<String, Object>() : bundleToMap(data.getExtras()));
            result.put("requestCode", requestCode);
            result.put("resultCode", resultCode);
            result.put("data", resultData);
            callback.invoke(result);
        }

    }

    private Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        Set<String> keySet = bundle.keySet();
        if (keySet != null) {
            String[] keys = new String[keySet.size()];
            keySet.toArray(keys);
            for (String key : keys) {
                Object obj = bundle.get(key);
                // Nested Bundles recurse so the JS side receives nested maps instead of Bundle
                // objects.
                if (obj instanceof Bundle) {
                    Map<String, Object> temp = bundleToMap((Bundle) obj);
                    if (temp != null) {
                        map.put(key, temp);
                    }
                } else {
                    map.put(key, obj);
                }
            }
        }
        return map;
    }

    /**
     * Returns null both for null input and for text that is not a JSON object, such as a JSON
     * array string.
     */
    private JSONObject stringToJSON(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject bundleConvertJSON(Bundle data) {
        JSONObject jsonObject = new JSONObject();
        if (data == null) {
            return jsonObject;
        }
        Set<String> keySet = data.keySet();
        if (keySet != null) {
            String[] keys = new String[keySet.size()];
            keySet.toArray(keys);
            for (String key : keys) {
                Object obj = data.get(key);
                if (obj instanceof Bundle) {
                    JSONObject temp = bundleConvertJSON((Bundle) obj);
                    if (temp != null) {
                        try {
                            jsonObject.put(key, temp);
                        } catch (JSONException ignored) {
                        }
                    }
                } else {
                    // Strings holding a JSON array are stored as arrays
                    if (obj instanceof String) {
                        try {
                            // Example: the string "[1,2]" becomes a JSONArray, while "abc" fails
                            // to parse and falls through to be stored as a plain string.
                            JSONArray checkArray = new JSONArray((String) obj);
                            jsonObject.put(key, checkArray);
                            continue;
                        } catch (JSONException ignored) {
                        }
                    }
                    try {
                        jsonObject.put(key, obj);
                    } catch (JSONException ignored) {

                    }
                }
            }
        }
        return jsonObject;
    }

    private Bundle jsonConvertBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null || TextUtils.isEmpty(json.toString())) {
            return bundle;
        }
        Iterator<String> keys = json.keys();

        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                Bundle temp = jsonConvertBundle((JSONObject) value);
                if (temp != null) {
                    bundle.putBundle(key, temp);
                }
            } else if (value instanceof JSONArray) {
                // Arrays are flattened to their JSON text, e.g. [1,2] becomes the string "[1,2]";
                // bundleConvertJSON parses such strings back into arrays.
                bundle.putString(key, String.valueOf(value));
            } else if (value instanceof String) {
                bundle.putString(key, String.valueOf(value));
            } else if (value instanceof Long) {
                // Numbers are stored by the boxed type org.json produced; values of any other
                // type, including JSONObject.NULL, match no branch and are left out of the Bundle.
                bundle.putLong(key, (long) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (int) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (boolean) value);
            }
        }
        return bundle;
    }

}
