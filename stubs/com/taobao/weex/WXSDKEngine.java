/*
 * Stand-in for the Weex SDK, which no registry serves here: the signatures this project calls,
 * and no script engine. It keeps what it is given where a host can read it.
 */
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static final Map<String, String> sCustomOptions = new ConcurrentHashMap<>();
    private static volatile InitConfig sConfig = new InitConfig.Builder().build();
    private static volatile IActivityNavBarSetter sActivityNavBarSetter;

    /**
     * Only the config is kept and application is ignored; the Weex SDK's initialize also starts
     * its script framework, which this stub never does.
     */
    public static void initialize(Application application, InitConfig config) {
        sConfig = config;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
        return true;
    }

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter activityNavBarSetter) {
        sActivityNavBarSetter = activityNavBarSetter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sActivityNavBarSetter;
    }

    public static IWXHttpAdapter getIWXHttpAdapter() {
        return sConfig.getHttpAdapter();
    }

    public static URIAdapter getURIAdapter() {
        return sConfig.getURIAdapter();
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return sModules;
    }

    public static Map<String, Class<? extends WXComponent>> getComponents() {
        return sComponents;
    }

    public static Map<String, String> getCustomOptions() {
        return sCustomOptions;
    }
}
