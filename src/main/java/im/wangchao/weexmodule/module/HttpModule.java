/*
 * Exposes HTTP to Weex JavaScript. send parses a JSON parameter string, builds an mhttp Request
 * with headers, a content type and form-style parameters, registers it in a tag-keyed queue and
 * enqueues it. A JSON or text callback handler then turns each lifecycle event into a map with a
 * callbackState of start, progress, finish, cancel, success or failure and hands it to the JS
 * callback. The static interceptor, when set, can rewrite the parameters or the request, observe
 * every event and veto a success. cancel and onActivityDestroy use the queue to cancel requests by
 * tag or all at once.
 */
package im.wangchao.weexmodule.module;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import im.wangchao.mcommon.utils.FileUtils;
import im.wangchao.mcommon.utils.StringUtils;
import im.wangchao.mhttp.Callback;
import im.wangchao.mhttp.MHttp;
import im.wangchao.mhttp.Request;
import im.wangchao.mhttp.RequestParams;
import im.wangchao.mhttp.Response;
import im.wangchao.mhttp.callback.JSONCallbackHandler;
import im.wangchao.mhttp.callback.TextCallbackHandler;
import im.wangchao.mhttp.internal.exception.ParserException;
import im.wangchao.weexmodule.WXHttpInterceptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpModule extends WXModule {

    // request
    private final static String REQUEST_KEY_URL = "url";
    private final static String REQUEST_KEY_METHOD = "method";
    private final static String REQUEST_KEY_HEADERS = "headers";
    private final static String REQUEST_KEY_BODY = "body";
    private final static String REQUEST_KEY_REQUEST_TYPE = "requestType";
    private final static String REQUEST_KEY_RESPONSE_TYPE = "responseType";
    private final static String REQUEST_KEY_TIMEOUT = "timeout";
    private final static String REQUEST_KEY_TAG = "tag";
    // response
    private final static String RESPONSE_KEY_CALLBACKSTATE = "callbackState";
    private final static String RESPONSE_KEY_RESPONSE = "response";
    private final static String RESPONSE_KEY_BODY = "data";
    private final static String RESPONSE_KEY_HEADERS = "headers";
    private final static String RESPONSE_KEY_CODE = "status";
    private final static String RESPONSE_KEY_MESSAGE = "message";

    /**
     * http请求拦截器。
     * 可监听http产生的相关信息
     */
    public volatile static WXHttpInterceptor sWXHttpInterceptor;

    /**
     * http请求队列。
     */
    private final Map<String, Request> queue = new ConcurrentHashMap<>();

    /**
     * Cancels every queued request when the host activity is destroyed. Iterating over a copy
     * keeps the loop independent of entries removed meanwhile, and the removal itself takes the
     * same queue lock as cancel.
     */
    @Override
    public void onActivityDestroy() {
        Map<String, Request> copyQueue = new HashMap<>(queue);
        for (String key : copyQueue.keySet()) {
            Request request = copyQueue.get(key);
            if (request != null) {
                request.cancel();
                synchronized (queue) {
                    if (queue.containsKey(key)) {
                        queue.remove(key);
                    }
                }
            }
        }
    }

    /**
     * 取消http请求
     * @param tag
     */
    @JSMethod
    public void cancel(String tag) {
        // A tag that is not in the queue, including one already cancelled, returns without any
        // effect.
        if (!queue.containsKey(tag)) {
            return;
        }

        Request request = queue.get(tag);
        if (request != null) {
            request.cancel();
            synchronized (queue) {
                if (queue.containsKey(tag)) {
                    queue.remove(tag);
                }
            }
        }
    }

    /**
     * 发送Http请求
     * @param params 从js传递过来的参数
     * @param callback js回调函数
     */
    @JSMethod
    public void send(String params, final JSCallback callback) {
        // Throws a RuntimeException when params is not valid JSON or has no url, so nothing is
        // sent in that case.
        JSONObject jsonParams = checkParams(params);

        // 拦截
        if (sWXHttpInterceptor != null) {
            // The interceptor receives the parsed object before any field is read, so keys it
            // changes or adds here take effect for this request.
            sWXHttpInterceptor.requestConfigProceed(mWXSDKInstance.getContext(), jsonParams);
        }

        String url = jsonParams.optString(REQUEST_KEY_URL);
        String method = jsonParams.optString(REQUEST_KEY_METHOD, "GET");
        JSONObject headers = jsonParams.optJSONObject(REQUEST_KEY_HEADERS);
        JSONObject body = jsonParams.optJSONObject(REQUEST_KEY_BODY);
        String requestType = jsonParams.optString(REQUEST_KEY_REQUEST_TYPE);
        String responseType = jsonParams.optString(REQUEST_KEY_RESPONSE_TYPE);
        // A missing timeout reads as 0, which leaves the existing timeout untouched.
        int timeout = jsonParams.optInt(REQUEST_KEY_TIMEOUT);
        String tag = jsonParams.optString(REQUEST_KEY_TAG);

        if (timeout != 0) {
            // The timeout is set on the object returned by MHttp.instance(), not on this builder.
            MHttp.instance().timeout(timeout);
        }

        Request.Builder builder = Request.builder();
        builder.url(url);
        builder.method(method);

        // Headers are only set when the JS headers object has at least one entry; packHeaders
        // returns null otherwise.
        Headers packedHeaders = packHeaders(headers);
        if (packedHeaders != null) {
            builder.headers(packedHeaders);
        }

        // An empty requestType means json; any value other than json or form sets no content type.
        requestType = StringUtils.isEmpty(requestType) ? "json" : requestType;

        switch (requestType) {
            case "json":
                builder.contentType("application/json; charset=utf-8");
                break;

            case "form":
                builder.contentType("application/x-www-form-urlencoded");
                break;

            default:
                break;
        }

        // The body is always packed as request parameters; nested values other than octetStream
        // are passed on in their string form through optString.
        builder.requestParams(packBody(body));

        // Only an empty value or exactly json selects the JSON handler; anything else, such as
        // text, delivers the body as a string.
        responseType = StringUtils.isEmpty(responseType) ? "json" : responseType;

        if (responseType.equals("json")) {
            builder.callback(jsonCallback(callback));
        } else {
            builder.callback(textCallback(callback));
        }

        Request request = builder.build();

        // Without a tag a random UUID is used, and the JS side is never told that key, so such a
        // request can only be cancelled through onActivityDestroy.
        tag = StringUtils.isEmpty(tag) ? UUID.randomUUID().toString() : tag;
        if (sWXHttpInterceptor != null) {
            // A non-null request returned by the interceptor replaces the built one, and that
            // replacement is what gets queued and enqueued.
            Request tempRequest =sWXHttpInterceptor.requestProceed(request);
            if (tempRequest != null) {
                request = tempRequest;
            }
        }

        // 入队列
        queue.put(tag, request);
        // 发起请求
        request.enqueue();
    }

    /**
     * Sends the start event; invokeAndKeepAlive keeps the JS callback usable for the progress,
     * finish and final events that follow.
     */
    private void callbackStart(JSCallback callback) {
        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onStart(mWXSDKInstance.getContext());
        }

        Map<String, String> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "start");
        callback.invokeAndKeepAlive(result);
    }

    private void callbackFinish(JSCallback callback) {
        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onFinish(mWXSDKInstance.getContext());
        }

        Map<String, String> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "finish");
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Cancel is delivered with invoke rather than invokeAndKeepAlive, as the last message this
     * callback gets for the request.
     */
    private void callbackCancel(JSCallback callback) {
        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onCancel(mWXSDKInstance.getContext());
        }

        Map<String, String> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "cancel");
        callback.invoke(result);
    }

    /**
     * Progress counts are sent as strings, for example bytesWritten "512" and bytesTotal "2048",
     * because the result map holds only String values.
     */
    private void callbackProgress(JSCallback callback, int bytesWritten, int bytesTotal) {
        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onProgress(mWXSDKInstance.getContext(), bytesWritten, bytesTotal);
        }

        Map<String, String> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "progress");
        result.put("bytesWritten", bytesWritten + "");
        result.put("bytesTotal", bytesTotal + "");
        callback.invokeAndKeepAlive(result);
    }

    /**
     * Builds the success message; the converted JSON body is used when the JSON handler produced
     * one, the text otherwise.
     */
    private void callbackSuccess(JSCallback callback, JSONCallbackHandler.JSON data, String text, Response response) {
        Map<String, Object> responseBody = responseBody(data);

        // When the interceptor returns false, the same data is reported through callbackFailure
        // instead and no success event is sent.
        if (sWXHttpInterceptor != null && !sWXHttpInterceptor.dispatchSuccessCallback(responseBody, response)) {
            // 拦截之后当做失败处理
            callbackFailure(callback, data, text, response);
            return;
        }

        Map<String, Object> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "success");
        Map<String, Object> responseMap = new HashMap<>();

        // Headers become a name-to-list map and the status code a string, for example 200 becomes
        // "200".
        responseMap.put(RESPONSE_KEY_HEADERS, response.headers().toMultimap());
        responseMap.put(RESPONSE_KEY_CODE, response.code() + "");
        responseMap.put(RESPONSE_KEY_MESSAGE, response.message());
        responseMap.put(RESPONSE_KEY_BODY, responseBody != null ? responseBody : text);

        result.put(RESPONSE_KEY_RESPONSE, responseMap);

        // The interceptor sees the finished map before JS does, and it holds the same map object
        // that is then passed to invoke.
        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onSuccess(mWXSDKInstance.getContext(), result, response);
        }
        callback.invoke(result);
    }


    /**
     * Builds the failure message in the same shape as success. The handlers in this file pass null
     * data with an empty text, so data is an empty string unless callbackSuccess forwarded a
     * vetoed body.
     */
    private void callbackFailure(JSCallback callback, JSONCallbackHandler.JSON data, String text, Response response) {
        Map<String, Object> result = new HashMap<>();
        result.put(RESPONSE_KEY_CALLBACKSTATE, "failure");

        Map<String, Object> responseBody = responseBody(data);

        Map<String, Object> responseMap = new HashMap<>();
        responseMap.put(RESPONSE_KEY_HEADERS, response.headers().toMultimap());
        responseMap.put(RESPONSE_KEY_CODE, response.code() + "");
        responseMap.put(RESPONSE_KEY_MESSAGE, response.message());
        responseMap.put(RESPONSE_KEY_BODY, responseBody != null ? responseBody : text);

        result.put(RESPONSE_KEY_RESPONSE, responseMap);

        if (sWXHttpInterceptor != null) {
            sWXHttpInterceptor.onFailure(mWXSDKInstance.getContext(), result, response);
        }
        callback.invoke(result);
    }


    /**
     * Converts a parsed JSON body. Null data yields null so the caller falls back to text, an
     * object becomes a map, an array is wrapped as the single entry list, and data holding neither
     * yields an empty map. For example [1,2] becomes {list=[1, 2]}. Conversion errors are rethrown
     * as RuntimeException.
     */
    private Map<String, Object> responseBody(JSONCallbackHandler.JSON data) {
        if (data == null) return null;

        Map<String, Object> body = new HashMap<>();
        JSONObject jsonObject = data.jsonObject;
        JSONArray jsonArray = data.jsonArray;

        if (jsonObject != null) {
            try {
                return jsonToMap(jsonObject);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        if (jsonArray != null) {
            try {
                body.put("list", jsonToArray(jsonArray));
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        return body;
    }

    /**
     * Recursively turns a JSONObject into a HashMap, converting nested objects and arrays so the
     * bridge receives plain maps and lists; other values, including JSONObject.NULL, are stored as
     * opt returns them.
     */
    private Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> targetMap = new HashMap<>();
        if (json == null || TextUtils.isEmpty(json.toString())) return targetMap;

        Iterator<String> keys = json.keys();
        while (keys != null && keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                Map<String, Object> temp = jsonToMap((JSONObject) value);
                if (temp != null) targetMap.put(key, temp);
                continue;
            }
            if (value instanceof JSONArray) {
                List<Object> list = jsonToArray((JSONArray) value);
                if (list != null) targetMap.put(key, list);
                continue;
            }
            targetMap.put(key, value);
        }

        return targetMap;
    }

    /**
     * Array counterpart of jsonToMap, keeping element order; for example [{"a":1},[2]] becomes a
     * list holding the map {a=1} and the list [2].
     */
    private List<Object> jsonToArray(JSONArray array) {
        List<Object> list = new ArrayList<>();
        if (array == null || TextUtils.isEmpty(array.toString())) return list;

        int count = array.length();

        for (int i = 0; i < count; i++) {
            Object value = array.opt(i);
            if (value instanceof JSONObject) {
                Map<String, Object> temp = jsonToMap((JSONObject)value);
                if (temp != null) list.add(temp);
                continue;
            }
            if (value instanceof JSONArray) {
                List<Object> temp = jsonToArray((JSONArray) value);
                if (temp != null) list.add(temp);
                continue;
            }
            list.add(value);
        }

        return list;
    }

    /**
     * Handler used when responseType is json; each lifecycle event is forwarded to the matching
     * callback method with the same JS callback.
     */
    private Callback jsonCallback(final JSCallback callback) {
        return new JSONCallbackHandler() {
            @Override
            protected void onStart() {
                callbackStart(callback);
            }

            @Override
            protected void onFinish() {
                callbackFinish(callback);
            }

            @Override
            protected void onCancel() {
                callbackCancel(callback);
            }

            @Override
            protected void onSuccess(JSON data, Response response) {
                callbackSuccess(callback, data, null, response);
            }

            @Override
            protected void onFailure(Response response, Throwable throwable) {
                // A ParserException is still reported as success, with an empty JSON object as
                // data, so JS sees data as an empty map; any other failure reports failure with an
                // empty text body.
                if (throwable instanceof ParserException) {
                    JSON json = new JSON();
                    json.jsonObject = new JSONObject();
                    callbackSuccess(callback, json, null, response);
                } else {
                    callbackFailure(callback, null, "", response);
                }
            }

            @Override
            protected void onProgress(int bytesWritten, int bytesTotal) {
                callbackProgress(callback, bytesWritten, bytesTotal);
            }
        };
    }

    /**
     * Handler used for any responseType other than json; the body arrives as a string and is
     * passed on as text, and failures always carry an empty text body.
     */
    private Callback textCallback(final JSCallback callback) {
        return new TextCallbackHandler() {
            @Override
            protected void onStart() {
                callbackStart(callback);
            }

            @Override
            protected void onFinish() {
                callbackFinish(callback);
            }

            @Override
            protected void onCancel() {
                callbackCancel(callback);
            }

            @Override
            protected void onSuccess(String data, Response response) {
                callbackSuccess(callback, null, data, response);
            }

            @Override
            protected void onFailure(Response response, Throwable throwable) {
                callbackFailure(callback, null, "", response);
            }

            @Override
            protected void onProgress(int bytesWritten, int bytesTotal) {
                callbackProgress(callback, bytesWritten, bytesTotal);
            }
        };
    }

    /**
     * Copies each header name and its value, read as a string, into okhttp Headers; returns null
     * for a missing or empty object so send leaves the builder's headers unset.
     */
    private Headers packHeaders(JSONObject headers) {
        if (headers == null || headers.length() == 0) return null;

        Headers.Builder headersBuilder = new Headers.Builder();
        Iterator<String> keys = headers.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = headers.optString(key);
            headersBuilder.add(key, value);
        }

        return headersBuilder.build();
    }

    private RequestParams packBody(JSONObject body) {
        RequestParams requestParams = new RequestParams();

        if (body == null || body.length() == 0) {
            // With no body a single _tempTimeMillis parameter holding the current time in
            // milliseconds is added, so the parameter set is never empty.
            requestParams.put("_tempTimeMillis", System.currentTimeMillis());
            return requestParams;
        }

        Iterator<String> iterator = body.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();

            // The octetStream key is not sent itself; its entries become file parameters instead.
            if (key.equals("octetStream")) {
                // 特殊字段处理
                packOctetStream(body.optJSONObject(key), requestParams);
                continue;
            }

            requestParams.put(key, body.optString(key));
        }

        return requestParams;
    }

    /**
     * Reads each listed file whole into memory and adds it under its key, using the part of the
     * path after the last slash as file name; for example /sdcard/a/photo.png gives photo.png. The
     * try wraps the whole loop, so an IOException stops at that file, keeping the files added
     * before it and skipping the rest.
     */
    private void packOctetStream(JSONObject stream, RequestParams requestParams) {
        if (stream == null || stream.length() == 0) return;

        // stream数据格式为
        // {
        //          'key1':'文件路径',
        //          'key2':'文件路径'
        //   }
        try {
            Iterator<String> iterator = stream.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String fileName = stream.optString(key);
                File file = new File(fileName);
                byte[] bytes = FileUtils.readBytes(file);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                requestParams.put(key, byteArrayInputStream, fileName.substring(fileName.lastIndexOf("/") + 1));
            }
        } catch (IOException ignore) {}
    }

    /**
     * 校验js传递过来的数据的正确性
     *
     * @param params js传递过来的参数
     */
    private JSONObject checkParams(String params) {
        // Validates the raw JS parameters: a missing or null url and malformed JSON both end in a
        // RuntimeException, and an empty or absent method is filled in as GET.
        try {
            JSONObject result = new JSONObject(params);
            if (result.isNull(REQUEST_KEY_URL))
                throw new RuntimeException("请求地址不能为空");
            if (StringUtils.isEmpty(result.optString(REQUEST_KEY_METHOD)))
                result.put(REQUEST_KEY_METHOD, "GET");
            return result;
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
