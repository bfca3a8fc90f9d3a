package im.wangchao.weexmodule;

import android.app.Application;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import im.wangchao.mcommon.log.LOG;
import im.wangchao.weexmodule.adapter.HttpCacheAdapter;
import im.wangchao.weexmodule.adapter.UriAdapter;
import im.wangchao.weexmodule.util.WeexXmlParser;

/**
 * Starts the Weex engine with this library's adapters and registers what res/xml/weex.xml lists.
 */
public class WeexManager {

    /**
     * When true, the log module writes to android Log; the host app sets it.
     */
    public static boolean DEBUG = false;

    /**
     * Call once from the host's Application.onCreate.
     */
    public static void init(Application application) {
        // The adapters are fixed in the engine's config here, so pages rendered afterwards fetch
        // through HttpCacheAdapter and resolve addresses through UriAdapter.
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setHttpAdapter(new HttpCacheAdapter())
                .setURIAdapter(new UriAdapter())
                .build());
        // Parsing runs after initialize, so the modules and components listed in weex.xml register
        // with an engine that has already started.
        WeexXmlParser.parse(application);
    }

    /**
     * The cast is unchecked. Only a class that can't be loaded is caught; it is logged and left
     * unregistered.
     */
    @SuppressWarnings("unchecked")
    public static void registerModule(String name, String className) {
        try {
            WXSDKEngine.registerModule(name, (Class<? extends WXModule>) Class.forName(className));
        } catch (ClassNotFoundException e) {
            // A missing class is logged, not thrown, so one bad entry in weex.xml does not stop
            // the rest from registering.
            LOG.e(e, e.getMessage());
        }
    }

    /**
     * Same rule as registerModule: a class that can't be loaded is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    public static void registerComponent(String name, String className) {
        try {
            WXSDKEngine.registerComponent(name, (Class<? extends WXComponent>) Class.forName(className));
        } catch (ClassNotFoundException e) {
            LOG.e(e, e.getMessage());
        }
    }
}
