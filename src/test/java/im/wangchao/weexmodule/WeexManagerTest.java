/*
 * Checks that WeexManager.init installs the library's HTTP and URI adapters and registers the
 * modules listed in weex.xml. It also checks that registering by class name skips a class that
 * can't be loaded.
 */
package im.wangchao.weexmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.ui.component.WXComponent;

import im.wangchao.weexmodule.adapter.HttpCacheAdapter;
import im.wangchao.weexmodule.adapter.UriAdapter;
import im.wangchao.weexmodule.module.HttpModule;
import im.wangchao.weexmodule.module.LogModule;
import im.wangchao.weexmodule.module.NativeVuexModule;
import im.wangchao.weexmodule.module.NavigationBarModule;
import im.wangchao.weexmodule.module.RouterModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeexManagerTest {

    /**
     * A bare component class, used only for registering by name.
     */
    public static class Box extends WXComponent {
    }

    @Test
    public void initStartsTheEngineWithTheAdaptersAndTheModulesOfWeexXml() {
        // The engine is started plainly and its module map emptied, so the modules asserted below
        // can only come from WeexManager.init.
        WXSDKEngine.initialize(RuntimeEnvironment.getApplication(), new InitConfig.Builder().build());
        WXSDKEngine.getModules().clear();

        WeexManager.init(RuntimeEnvironment.getApplication());

        assertTrue(WXSDKEngine.getIWXHttpAdapter() instanceof HttpCacheAdapter);
        assertTrue(WXSDKEngine.getURIAdapter() instanceof UriAdapter);
        assertEquals(HttpModule.class, WXSDKEngine.getModules().get("http"));
        assertEquals(LogModule.class, WXSDKEngine.getModules().get("log"));
        assertEquals(NativeVuexModule.class, WXSDKEngine.getModules().get("nativeVuex"));
        assertEquals(NavigationBarModule.class, WXSDKEngine.getModules().get("navigationBar"));
        assertEquals(RouterModule.class, WXSDKEngine.getModules().get("router"));
    }

    @Test
    public void registerSkipsAClassThatCantBeLoaded() {
        // The ClassNotFoundException is logged rather than thrown, and nothing is registered under
        // that name.
        WeexManager.registerModule("missing", "im.wangchao.NoSuchModule");
        WeexManager.registerComponent("box", Box.class.getName());

        assertFalse(WXSDKEngine.getModules().containsKey("missing"));
        // A class that loads is registered under the given name.
        assertEquals(Box.class, WXSDKEngine.getComponents().get("box"));
    }
}
