/*
 * Stand-in for the Weex SDK, which no registry serves here: the signatures this project calls,
 * and no script engine. render keeps the page and shows a plain View; what would reach the page
 * script is kept in order for the host to read, and callModuleMethod plays a script's module call.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXSDKInstance {

    private static final String ASSET_PREFIX = "file://android_asset/";

    private final Context mContext;
    private final Map<String, WXModule> mModules = new ConcurrentHashMap<>();
    private final List<Event> mEvents = new CopyOnWriteArrayList<>();
    private IWXRenderListener mRenderListener;
    private String mPageName;
    private String mTemplate;
    private Map<String, Object> mOptions;
    private String mInitData;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * The interceptor is ignored here; the Weex SDK calls it for each nested instance it creates.
     */
    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
    }

    /**
     * Only stores the arguments and reports an empty View sized 0 by 0; the Weex SDK runs the
     * template as script to build and lay out the page's views.
     */
    public void render(String pageName, String template, Map<String, Object> options,
                       String jsonInitData, WXRenderStrategy flag) {
        mPageName = pageName;
        mTemplate = template;
        mOptions = options;
        mInitData = jsonInitData;
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, new View(mContext));
            mRenderListener.onRenderSuccess(this, 0, 0);
        }
    }

    public void renderByUrl(final String pageName, String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        Uri uri = Uri.parse(url);
        URIAdapter uriAdapter = WXSDKEngine.getURIAdapter();
        if (uriAdapter != null) {
            uri = uriAdapter.rewrite(this, "bundle", uri);
        }
        String bundleUrl = uri.toString();
        if (bundleUrl.startsWith(ASSET_PREFIX)) {
            try (InputStream in = mContext.getAssets().open(bundleUrl.substring(ASSET_PREFIX.length()))) {
                render(pageName, new String(in.readAllBytes(), StandardCharsets.UTF_8), options,
                        jsonInitData, flag);
            } catch (IOException e) {
                onException("404", e.getMessage());
            }
            return;
        }
        WXRequest request = new WXRequest();
        request.url = bundleUrl;
        WXSDKEngine.getIWXHttpAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpFinish(WXResponse response) {
                if ("200".equals(response.statusCode)) {
                    render(pageName, new String(response.originalData, StandardCharsets.UTF_8),
                            options, jsonInitData, flag);
                } else {
                    onException(response.statusCode, response.errorMsg);
                }
            }
        });
    }

    private void onException(String errCode, String msg) {
        if (mRenderListener != null) {
            mRenderListener.onException(this, errCode, msg);
        }
    }

    /**
     * Does what a page script's weex.requireModule(moduleName).methodName(args) does: calls the
     * JSMethod of that name on this instance's module registered under moduleName.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) throws Exception {
        Class<? extends WXModule> moduleClass = WXSDKEngine.getModules().get(moduleName);
        if (moduleClass == null) {
            throw new IllegalArgumentException("No module registered as " + moduleName);
        }
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        for (Method method : moduleClass.getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JSMethod.class)
                    && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    /**
     * These lifecycle calls do nothing in this stub; the Weex SDK passes them on to the page's
     * modules and components.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void fireEvent(String elementRef, String type, Map<String, Object> data) {
        mEvents.add(new Event(elementRef, type, data));
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mEvents.add(new Event(null, eventName, params));
    }

    /**
     * Does nothing here; the Weex SDK's destroy releases the instance and its modules.
     */
    public void destroy() {
    }

    public String getPageName() {
        return mPageName;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public String getInitData() {
        return mInitData;
    }

    /** The events that reached the page script, in order. */
    public List<Event> getEvents() {
        return mEvents;
    }

    /** An event for the page script: ref is the element's, or null for a global event. */
    public static class Event {
        public final String ref;
        public final String type;
        public final Map<String, Object> params;

        Event(String ref, String type, Map<String, Object> params) {
            this.ref = ref;
            this.type = type;
            this.params = params;
        }

        @Override
        public String toString() {
            return (ref == null ? "" : ref + ".") + type + " " + params;
        }
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }
}
