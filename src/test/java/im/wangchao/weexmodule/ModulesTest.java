/*
 * Calls the nativeVuex, navigationBar and log modules on a bare WXSDKInstance tied to a
 * HostActivity, with no page rendered. It checks their effects: the key-value store, the listener
 * calls recorded by the activity, and the entries in Robolectric's ShadowLog. WeexManager.init
 * runs first so the modules are registered.
 */
package im.wangchao.weexmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.taobao.weex.WXSDKInstance;

import im.wangchao.weexmodule.module.NativeVuexModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private HostActivity activity;
    private WXSDKInstance page;

    @Before
    public void setUp() {
        WeexManager.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The instance is never rendered; module calls still reach the activity passed here, as
        // the navigationBar test shows.
        page = new WXSDKInstance(activity);
    }

    @After
    public void tearDown() {
        // DEBUG is static, so it is reset for tests that expect quiet logging.
        WeexManager.DEBUG = false;
    }

    private Object stored(String module) throws Exception {
        ScriptCallback callback = new ScriptCallback();
        page.callModuleMethod("nativeVuex", "get", module, callback);
        // get answers through the callback before callModuleMethod returns, so last() holds that
        // module's store.
        return callback.last();
    }

    @Test
    public void nativeVuexStoresClearsAndRefreshes() throws Exception {
        page.callModuleMethod("nativeVuex", "commit", "cart", "count", "2");
        // An empty key and a null value are both dropped, which leaves only count in cart.
        page.callModuleMethod("nativeVuex", "commit", "cart", "", "empty key");
        page.callModuleMethod("nativeVuex", "commit", "cart", "none", null);
        assertEquals(Collections.singletonMap("count", "2"), stored("cart"));

        page.callModuleMethod("nativeVuex", "commit", "user", "name", "a");
        // clear empties one module's entries; user keeps its own.
        page.callModuleMethod("nativeVuex", "clear", "cart");
        assertEquals(Collections.emptyMap(), stored("cart"));
        assertEquals(Collections.singletonMap("name", "a"), stored("user"));

        // refresh empties the store of every module, so user is empty too.
        NativeVuexModule.refresh();
        assertEquals(Collections.emptyMap(), stored("user"));
    }

    @Test
    public void navigationBarReachesTheHostActivity() throws Exception {
        page.callModuleMethod("navigationBar", "setTitle", "Cart");
        page.callModuleMethod("navigationBar", "setMenu", "Edit");
        // hideBackButton reaches the activity as false, and showBackButton as true.
        page.callModuleMethod("navigationBar", "hideBackButton");
        page.callModuleMethod("navigationBar", "showBackButton");

        assertEquals(Arrays.asList("setNavigationBarTitle Cart", "setMenu Edit",
                "setDisplayNavigationBackButton false", "setDisplayNavigationBackButton true"), activity.calls);
    }

    @Test
    public void logWritesOnlyWhenDebug() throws Exception {
        for (String level : Arrays.asList("d", "e", "i", "w", "wtf")) {
            page.callModuleMethod("log", level, "page", "quiet");
        }
        // With DEBUG false, no level writes anything under the page tag.
        assertTrue(ShadowLog.getLogsForTag("page").isEmpty());

        WeexManager.DEBUG = true;
        for (String level : Arrays.asList("d", "e", "i", "w", "wtf")) {
            page.callModuleMethod("log", level, "page", level + " message");
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("page");
        assertEquals(5, logs.size());
        // The levels map d to DEBUG, e to ERROR, i to INFO, w to WARN and wtf to ASSERT, with one
        // entry each in call order.
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("d message", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals(Log.INFO, logs.get(2).type);
        assertEquals(Log.WARN, logs.get(3).type);
        assertEquals(Log.ASSERT, logs.get(4).type);
    }
}
