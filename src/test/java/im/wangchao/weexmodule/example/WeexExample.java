/*
 * Drives one host activity in Robolectric against a loopback HTTP server and prints what each step
 * produces. The steps run in this order: a page rendered from a file, then a page fetched by URL,
 * then the module calls a page script would make, then the back press and teardown. WeexManager
 * and Router are set up before the activity is built. After each step the events the page received
 * are printed and cleared, so each print shows only that step's events.
 */
package im.wangchao.weexmodule.example;

import static im.wangchao.weexmodule.ScriptCallback.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

import im.wangchao.weexmodule.HostActivity;
import im.wangchao.weexmodule.ScriptCallback;
import im.wangchao.weexmodule.WeexManager;
import im.wangchao.weexmodule.router.Router;

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * One short run of a host app (Robolectric plays Android) showing pages whose script part is
 * played through the engine stand-in. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexExample {

    private static void print(String step, Object outcome) {
        System.out.println(step + ": " + outcome);
    }

    /**
     * Prints the page's events and then clears the list, so the next call shows only the events
     * added since this one.
     */
    private static void printEvents(WXSDKInstance page) {
        for (WXSDKInstance.Event event : page.getEvents()) {
            print("  event to page", event);
        }
        page.getEvents().clear();
    }

    @Test
    public void run() throws Exception {
        MockWebServer server = new MockWebServer();
        // Any path starting with /api/user gets a small JSON user. Every other path, such as
        // /page.js, gets a script whose text contains 'remote', which the remote-page step waits
        // for.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().startsWith("/api/user")
                        ? new MockResponse().setBody("{\"name\":\"Ann\",\"cart\":[1,2]}")
                        : new MockResponse().setBody("document.title = 'remote page';");
            }
        });
        // Port 0 lets the system choose a free port; server.url then carries the port that was
        // chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);

        WeexManager.DEBUG = true;
        WeexManager.init(RuntimeEnvironment.getApplication());
        Router.init("im.wangchao.weexmodule.example.WEEX", server.url("/").toString());

        Intent intent = new Intent().putExtra("from", "example");
        // setup() takes the activity through create, start and resume, so it is live before
        // renderFilePage is called.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        HostActivity activity = controller.get();

        WXSDKInstance page = activity.renderFilePage();
        print("file page", page.getOptions().get("bundleUrl") + " -> " + activity.container.getChildAt(0));
        printEvents(page);

        activity.weex.renderUri(Uri.parse(server.url("/page.js").toString()));
        // The bundle comes over HTTP and arrives later, so this waits until the template holding
        // the served script's text has been rendered.
        await(() -> page.getTemplate().contains("remote"));
        print("remote page", page.getOptions().get("bundleUrl") + " -> " + page.getTemplate());
        printEvents(page);

        ScriptCallback http = new ScriptCallback();
        // The JSON argument holds the full /api/user URL. The wait ends once the callback has
        // reported a "finish" state.
        page.callModuleMethod("http", "send", "{\"url\":\"" + server.url("/api/user") + "\"}", http);
        await(() -> http.states().contains("finish"));
        for (Object result : http.results) {
            print("http.send callback", result);
        }

        ScriptCallback store = new ScriptCallback();
        // commit stores "Ann" as user's name before get reads it back, and store.last() is read
        // right away with no wait.
        page.callModuleMethod("nativeVuex", "commit", "user", "name", "Ann");
        page.callModuleMethod("nativeVuex", "get", "user", store);
        print("nativeVuex.get callback", store.last());

        page.callModuleMethod("navigationBar", "setTitle", "Cart");
        page.callModuleMethod("router", "push", "module://shop/cart", "{\"id\":\"7\"}");
        // This is the Intent Robolectric recorded for the activity that router.push started; its
        // action, data and extras are printed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        print("router.push started", started.getAction() + " " + started.getDataString() + " " + started.getExtras());
        page.callModuleMethod("log", "d", "example", "page script says hello");
        // ShadowLog keeps each Log call, so the message logged under the tag "example" is read
        // back as the first entry.
        print("log.d wrote", ShadowLog.getLogsForTag("example").get(0).msg);

        activity.onBackPressed();
        print("back pressed, finishing", activity.isFinishing());
        // The events printed after this are the ones fired during the back press and the teardown.
        controller.pause().stop().destroy();
        printEvents(page);
        print("WXListener calls", activity.calls);
        server.shutdown();
        // DEBUG is static, so it is set back for any later code in the same JVM.
        WeexManager.DEBUG = false;
    }
}
