/*
 * Binds one WXSDKInstance to a host Activity that forwards its lifecycle, menu, back and
 * permission callbacks here. onCreate installs the shared nav-bar setter, builds the instance and
 * keeps the Intent, so it must run before any render or event call. renderUri picks a file, remote
 * or asset route by scheme; every render passes the Intent extras as JSON init data. Render
 * callbacks come back to this object, which puts the root view into the container and forwards to
 * the WXListener. On render success it fires the extras as a params event and then the start
 * event.
 */
package im.wangchao.weexmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import im.wangchao.mcommon.utils.FileUtils;
import im.wangchao.mcommon.utils.StringUtils;
import im.wangchao.weexmodule.module.NativeVuexModule;
import im.wangchao.weexmodule.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weex implements
        WXSDKInstance.NestedInstanceInterceptor, IWXRenderListener {

    /**
     * Names of global events delivered through fireGlobalEventCallback; script listeners must use
     * these exact strings.
     */
    private static final String LIFECYCLE_EVENT_START = "nativeOnStartEvent";
    private static final String LIFECYCLE_EVENT_STOP = "nativeOnStopEvent";
    private static final String LIFECYCLE_EVENT_ACTIVITY_RESULT = "nativeOnActivityResult";

    private static final String GLOBAL_EVENT_MENU_SELECT = "nativeOnOptionsItemSelected";
    private static final String GLOBAL_EVENT_SEND_PARAMS = "sendParamsEvent";
    private static final String GLOBAL_EVENT_NATIVE_BACK = "nativeBackEvent";
    /**
     * Replaced by each createWeexInstance and set to null by destroyWeexInstance.
     */
    private WXSDKInstance mInstance;
    private ViewGroup    mContainer;
    /**
     * Its extras are read at render time as init data, and again after a render succeeds for
     * sendParamsEvent.
     */
    private Intent       mIntent;
    private String       mPageName;
    private WXListener   mListener;

    @Override
    public void onCreateNestInstance(
            WXSDKInstance instance, NestedContainer container) {
        if (mListener != null) {
            mListener.onCreateNestInstance(instance, container);
        }
    }

    /**
     * Easy ways to create a Weex instance.
     * Require activity must implement {@link WXListener}.
     */
    public static Weex newInstance(@IdRes int id, Activity activity, String pageName) {
        // The activity doubles as the WXListener, and the view found by id becomes the container
        // for the rendered root view.
        if (!(activity instanceof WXListener)) {
            throw new RuntimeException("Your activity must implement WXListener.");
        } else {
            Weex weex = new Weex();
            weex.container(activity.findViewById(id));
            weex.setListener((WXListener) activity);
            weex.setPageName(pageName);
            return weex;
        }
    }

    private Weex() { }

    public void container(@NonNull ViewGroup container) { mContainer = container; }

    public ViewGroup container() {return mContainer; }

    public String getPageName() { return mPageName; }

    public void setPageName(String pageName) { mPageName = pageName; }

    public void setListener(WXListener listener) { mListener = listener; }

    /**
     * Static because the impl is a singleton shared by every Weex object, so this delegate serves
     * all of them.
     */
    public static void setIActivityNavBarSetter(IActivityNavBarSetter setter) {
       IActivityNavBarSetterImpl.instance().setIActivityNavBarSetter(setter);
    }
    
    @Keep
    public void onCreate(@NonNull Context context, @NonNull Intent intent) {
        // The instance must be created before onActivityCreate, because mInstance is null until
        // createWeexInstance runs.
        WXSDKEngine.setActivityNavBarSetter(IActivityNavBarSetterImpl.instance());
        createWeexInstance(context);
        mInstance.onActivityCreate();
        // The Intent is stored only here, so renders before onCreate see no extras.
        mIntent = intent;
    }

    @Keep
    public void onStart(Context context) {
        if (null != mInstance) {
            mInstance.onActivityStart();
        }
        // Script also gets the start as a global event, after the native instance has been told.
        fireGlobalEvent(LIFECYCLE_EVENT_START, new HashMap<String, Object>());
    }

    @Keep
    public void onResume(Context context) {
        if (null != mInstance) {
            mInstance.onActivityResume();
        }
    }

    @Keep
    public void onPause(Context context) {
        if (null != mInstance) {
            mInstance.onActivityPause();
        }
    }

    @Keep
    public void onStop(Context context) {
        if (null != mInstance) {
            mInstance.onActivityStop();
        }
        fireGlobalEvent(LIFECYCLE_EVENT_STOP, new HashMap<String, Object>());
    }

    @Keep
    public void onDestroy(Context context) {
        if (null != mInstance) {
            mInstance.onActivityDestroy();
        }
    }

    @Keep
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mInstance) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
        // A null data Intent, or extras that come back null, both reach bundleToMap as empty; the
        // event then carries, for example, {requestCode:1, resultCode:-1, data:{}}.
        Bundle bundle = data == null ? new Bundle() : data.getExtras();
        Map<String, Object> result = new HashMap<>();
        result.put("requestCode", requestCode);
        result.put("resultCode", resultCode);
        result.put("data", bundleToMap(bundle));
        fireGlobalEvent(LIFECYCLE_EVENT_ACTIVITY_RESULT, result);
    }

    @Keep
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (null != mInstance) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Keep
    public void onBackPressed() {
        if (null != mInstance) {
            mInstance.onBackPressed();
        }
        // The native instance handles the back press first; script is then told through a global
        // event carrying an empty map.
        fireGlobalEvent(GLOBAL_EVENT_NATIVE_BACK, new HashMap<String, Object>());
    }

    @Keep
    public boolean onCreateOptionsMenu(Menu menu) {
        if (null != mInstance) {
            return mInstance.onCreateOptionsMenu(menu);
        }
        // With no instance yet, true still lets Android show the menu.
        return true;
    }

    @Keep
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Script receives the item's id, group and title plus a fixed platform tag, and true marks
        // the selection as consumed.
        Map<String, Object> params = new HashMap<>();
        params.put("itemId", menuItem.getItemId());
        params.put("groupId", menuItem.getGroupId());
        params.put("title", menuItem.getTitle());
        params.put("platform", "Android");
        fireGlobalEvent(GLOBAL_EVENT_MENU_SELECT, params);
        return true;
    }

    public void rootFireEvent(String eventName, Map<String, Object> params) {
        // A null map is replaced with an empty one before the event is fired to the "_root" ref.
        params = params == null ? new HashMap<String, Object>() : params;
        mInstance.fireEvent("_root", eventName, params);
    }

    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        mInstance.fireGlobalEventCallback(eventName, params);
    }

    public void destroyWeexInstance() {
        if (null != mInstance) {
            // The render listener is cleared before destroy so this object gets no more callbacks
            // from the dying instance.
            mInstance.registerRenderListener(null);
            mInstance.destroy();
            mInstance = null;
        }
    }

    public void createWeexInstance(Context context) {
        // Destroying first means repeated calls never leave two live instances bound to this
        // object.
        destroyWeexInstance();
        mInstance = new WXSDKInstance(context);
        mInstance.registerRenderListener(this);
        mInstance.setNestedInstanceInterceptor(this);
    }
    
    public void reload(Context context, Uri uri) throws Exception {
        // NativeVuexModule.refresh runs before the new instance is built and the uri is rendered
        // again.
        NativeVuexModule.refresh();
        createWeexInstance(context);
        renderUri(uri);
    }

    public void renderUri(Uri uri) throws Exception {
        // A null uri renders nothing and raises no error.
        if (uri == null) return;
        // A uri without a scheme, as a relative one, falls to the default as "null".
        switch (String.valueOf(uri.getScheme())) {
            case "file":
                renderPageByLocalUrl(uri.toString().replace("file://", ""));
                break;
            case "http":
            case "https":
                renderPageByURL(uri.toString());
                break;
            case "assets":
                renderPageByURL(uri.toString().replace("assets://", "file://android_asset/"));
                break;
            default:
                throw new RuntimeException("Uri scheme 不合法!");
        }
    }

    /**
     * render local file page
     * @param url local file path
     */
    public void renderPageByLocalUrl(String url) throws Exception {
        if (url.startsWith("file://")) {
            url = url.replace("file://", "");
        }
        renderPage(FileUtils.readUtf8(url), "file://".concat(url));
    }

    public void renderPage(String template, String source) {
        // With no init data, the three-argument overload falls back to the Intent extras.
        renderPage(template, source, null);
    }

    public void renderPage(String source, String url, String jsonInitData) {
        // Checks mContainer through CommonUtils.throwIfNull before any render options are built.
        CommonUtils.throwIfNull(mContainer, new RuntimeException("Can't render page, container is null"));
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        Bundle bundle = mIntent == null ? new Bundle() : mIntent.getExtras();
        // A null or empty argument is replaced by the extras as JSON; for example, extras {id:"7",
        // tags:"[1,2]"} give {"id":"7","tags":[1,2]}.
        jsonInitData = StringUtils.isEmpty(jsonInitData) ?
                bundleConvertJSON(bundle).toString() : jsonInitData;
        // Renders the given source text directly; renderPageByURL below instead has the instance
        // load the bundle from the url.
        mInstance.render(getPageName(), source, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * render remote page
     * @param url real remote url
     */
    public void renderPageByURL(String url) {
        renderPageByURL(url, null);
    }

    public void renderPageByURL(String url, String jsonInitData) {
        CommonUtils.throwIfNull(mContainer, new RuntimeException("Can't render page, container is null"));
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", url);
        Bundle bundle = mIntent == null ? new Bundle() : mIntent.getExtras();
        jsonInitData = StringUtils.isEmpty(jsonInitData) ?
                bundleConvertJSON(bundle).toString() : jsonInitData;
        mInstance.renderByUrl(getPageName(), url, options, jsonInitData, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance wxsdkInstance, View view) {
        if (mContainer != null) {
            // Clearing first makes a re-render replace the old root view instead of stacking a
            // second one.
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
        if (mListener != null) {
            mListener.onViewCreated(wxsdkInstance, view);
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance wxsdkInstance, int width, int height) {
        if (mListener != null) {
            mListener.onRefreshSuccess(wxsdkInstance, width, height);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Order seen by script: the params event, then the listener callback, then the start
        // event.
        sendInitParamsEvent();
        if (mListener != null) {
            mListener.onRenderSuccess(instance, width, height);
        }
        fireGlobalEvent(LIFECYCLE_EVENT_START, new HashMap<String, Object>());
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        if (mListener != null) {
            mListener.onException(instance, errCode, msg);
        }
    }

    private void sendInitParamsEvent() {
        // Extras go as a map here, whereas rendering passed them as a JSON string.
        Bundle bundle = mIntent == null ? new Bundle() : mIntent.getExtras();
        fireGlobalEvent(GLOBAL_EVENT_SEND_PARAMS, bundleToMap(bundle));
    }

    /**
     * Copies a Bundle into a map, turning nested Bundles into nested maps and storing every other
     * value unchanged; null gives an empty map.
     */
    private Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) return map;
        Set<String> keys = bundle.keySet();
        if (keys != null) {
            String[] array = new String[keys.size()];
            keys.toArray(array);
            for (String key : array) {
                Object obj = bundle.get(key);
                if (obj instanceof Bundle) {
                    Map<String, Object> temp = bundleToMap((Bundle) obj);
                    if (temp != null) map.put(key, temp);
                } else {
                    map.put(key, obj);
                }
            }
        }
        return map;
    }

    /**
     * Like bundleToMap but builds JSON: nested Bundles become objects, and a String that parses as
     * a JSON array, such as "[1,2]", becomes a JSONArray.
     */
    private JSONObject bundleConvertJSON(Bundle data) {
        JSONObject jsonObject = new JSONObject();
        if (data == null) return jsonObject;
        Set<String> keys = data.keySet();
        if (keys != null) {
            String[] array = new String[keys.size()];
            keys.toArray(array);
            for (String key : array) {
                Object obj = data.get(key);
                if (obj instanceof Bundle) {
                    JSONObject temp = bundleConvertJSON((Bundle)obj);
                    if (temp != null) {
                        try {
                            jsonObject.put(key, temp);
                        } catch (JSONException e) {
                        }
                    }
                } else {
                    if (obj instanceof String) {
                        try {
                            // A string that is not an array, such as "abc" or "{...}", throws here
                            // and falls through to be stored as plain text.
                            JSONArray checkArray = new JSONArray((String)obj);
                            jsonObject.put(key, checkArray);
                            continue;
                        } catch (JSONException e) { }
                    }
                    try {
                        // JSONObject.put rejects NaN or infinite doubles; such a key is then left
                        // out of the result.
                        jsonObject.put(key, obj);
                    } catch (JSONException e) {}
                }
            }
        }
        return jsonObject;
    }


    /**
     * WX Listener
     */
    public interface WXListener
            extends IWXRenderListener,
            WXSDKInstance.NestedInstanceInterceptor {
        void setMenu(String param);
        void setDisplayNavigationBackButton(boolean visible);
        void setNavigationBarTitle(String title);
    }
}
