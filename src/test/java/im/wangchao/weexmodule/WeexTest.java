/*
 * Tests Weex, which renders pages into a host Activity's container. The tests cover local file and
 * asset pages, remote pages loaded through HttpCacheAdapter, passing the launch Intent's extras to
 * the page, and turning lifecycle, result, back and menu callbacks into events on the page. They
 * also cover reloading and wiring the engine's nav bar setter to a delegate. Most tests use
 * HostActivity, whose recorded calls and last page show what Weex did. Remote tests wait with
 * ScriptCallback.await because those pages load asynchronously.
 */
package im.wangchao.weexmodule;

import static im.wangchao.weexmodule.ScriptCallback.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import im.wangchao.weexmodule.adapter.HttpCacheAdapter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WeexTest {

    /**
     * Lists the event types fired on the page, oldest first.
     */
    private static List<String> types(WXSDKInstance page) {
        List<String> types = new ArrayList<>();
        for (WXSDKInstance.Event event : page.getEvents()) {
            types.add(event.type);
        }
        return types;
    }

    private static WXSDKInstance.Event lastEvent(WXSDKInstance page) {
        return page.getEvents().get(page.getEvents().size() - 1);
    }

    @Test
    public void newInstanceNeedsAWXListenerActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // newInstance throws when the activity does not implement WXListener.
        RuntimeException e = assertThrows(RuntimeException.class, () -> Weex.newInstance(1, activity, "page"));
        assertEquals("Your activity must implement WXListener.", e.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void localPagesRenderIntoTheContainerWithTheIntentExtras() throws Exception {
        Bundle user = new Bundle();
        user.putString("name", "a");
        // The extras passed to the page are a nested Bundle and a string that holds a JSON array.
        Intent intent = new Intent().putExtra("user", user).putExtra("ids", "[1,2]");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        File file = File.createTempFile("page", ".js");
        Files.write(file.toPath(), "local".getBytes());

        activity.weex.renderUri(Uri.parse("file://" + file.getAbsolutePath()));

        WXSDKInstance page = activity.page;
        assertEquals(1, activity.container.getChildCount());
        // A file page is read straight from disk, so the template is the file's text and the
        // render has finished by the time renderUri returns.
        assertEquals("local", page.getTemplate());
        assertEquals("file://" + file.getAbsolutePath(), page.getOptions().get("bundleUrl"));
        // In the init data the ids string is parsed as JSON, which gives an array of two.
        assertEquals(2, new JSONObject(page.getInitData()).getJSONArray("ids").length());
        // The extras reach the page as a sendParamsEvent between two nativeOnStartEvent events.
        assertEquals(Arrays.asList("nativeOnStartEvent", "sendParamsEvent", "nativeOnStartEvent"), types(page));
        Map<String, Object> params = page.getEvents().get(1).params;
        assertEquals("a", ((Map<String, Object>) params.get("user")).get("name"));
        // In the event params the Bundle becomes a map, but ids stays the plain string.
        assertEquals("[1,2]", params.get("ids"));

        activity.weex.renderUri(Uri.parse("assets://page.js"));

        assertEquals("file://android_asset/page.js", page.getOptions().get("bundleUrl"));
        assertTrue(page.getTemplate().contains("asset page"));
        // Rendering again still leaves exactly one child in the container.
        assertEquals(1, activity.container.getChildCount());
    }

    @Test
    public void remotePagesComeThroughTheHttpAdapter() throws Exception {
        // Remote pages load through the adapter that init installs.
        WeexManager.init(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("remote"));
        server.enqueue(new MockResponse().setResponseCode(404));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        activity.weex.renderUri(Uri.parse(server.url("/page.js").toString()));
        // A remote page renders only after its download, so the test waits for onRenderSuccess to
        // set page.
        await(() -> activity.page != null);

        assertEquals("remote", activity.page.getTemplate());
        assertEquals(1, activity.container.getChildCount());

        activity.weex.renderUri(Uri.parse(server.url("/gone.js").toString()));
        // A 404 reaches the host as onException with 404 as the code.
        await(() -> activity.calls.stream().anyMatch(call -> call.startsWith("onException 404")));
        // The https URL for the same path is built while the server still runs; after shutdown,
        // the request cannot connect, and that failure reaches the host with code 0.
        String secure = server.url("/page.js").newBuilder().scheme("https").build().toString();
        server.shutdown();

        activity.weex.renderUri(Uri.parse(secure));
        await(() -> activity.calls.stream().anyMatch(call -> call.startsWith("onException 0")));
    }

    @Test
    public void theHttpAdapterSendsTheEnginesMethodHeadersAndBody() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("ok"));
        WXRequest request = new WXRequest();
        request.url = server.url("/stream").toString();
        request.method = "POST";
        request.body = "a=1";
        // paramMap entries are sent as request headers.
        request.paramMap = Collections.singletonMap("X-Token", "t");
        List<WXResponse> responses = new ArrayList<>();

        new HttpCacheAdapter().sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpFinish(WXResponse response) {
                responses.add(response);
            }
        });
        // The adapter answers asynchronously, so the test waits for onHttpFinish.
        await(() -> !responses.isEmpty());

        RecordedRequest recorded = server.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("t", recorded.getHeader("X-Token"));
        assertEquals("a=1", recorded.getBody().readUtf8());
        // statusCode comes back as a string.
        assertEquals("200", responses.get(0).statusCode);
        server.shutdown();
    }

    @Test
    public void renderingNeedsAKnownSchemeAndAContainer() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // A scheme Weex does not know and a URI with no scheme both throw.
        assertThrows(RuntimeException.class, () -> activity.weex.renderUri(Uri.parse("ftp://host/page.js")));
        RuntimeException relative = assertThrows(RuntimeException.class, () -> activity.weex.renderUri(Uri.parse("page.js")));
        assertEquals("Uri scheme 不合法!", relative.getMessage());

        // An id that no view in the activity carries, so this Weex finds no container.
        Weex weex = Weex.newInstance(0x7f0b0999, activity, "page");
        weex.onCreate(activity, new Intent());

        // renderPage and renderPageByURL both check for the container before rendering.
        RuntimeException e = assertThrows(RuntimeException.class, () -> weex.renderPage("page", "file://page.js"));
        assertEquals("Can't render page, container is null", e.getMessage());
        e = assertThrows(RuntimeException.class, () -> weex.renderPageByURL("http://host/page.js"));
        assertEquals("Can't render page, container is null", e.getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeEventsReachThePage() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        WXSDKInstance page = activity.renderFilePage();

        // Stopping the activity fires nativeOnStopEvent on the page.
        controller.pause().stop();
        assertEquals("nativeOnStopEvent", lastEvent(page).type);

        // Called directly, the result is forwarded as nativeOnActivityResult, with the Intent's
        // extras as a map.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        WXSDKInstance.Event result = lastEvent(page);
        assertEquals("nativeOnActivityResult", result.type);
        assertEquals(1, result.params.get("requestCode"));
        assertEquals(Activity.RESULT_OK, result.params.get("resultCode"));
        assertEquals("v", ((Map<String, Object>) result.params.get("data")).get("k"));

        activity.onBackPressed();
        assertEquals("nativeBackEvent", lastEvent(page).type);

        // The item's id, group and title, plus a fixed platform name, become the event params;
        // RoboMenuItem's group is 0 here.
        activity.onOptionsItemSelected(new RoboMenuItem(7).setTitle("Share"));
        WXSDKInstance.Event menu = lastEvent(page);
        assertEquals("nativeOnOptionsItemSelected", menu.type);
        assertEquals(7, menu.params.get("itemId"));
        assertEquals(0, menu.params.get("groupId"));
        assertEquals("Share", menu.params.get("title").toString());
        assertEquals("Android", menu.params.get("platform"));

        // rootFireEvent targets the root element _root, and its null params are sent as an empty
        // map.
        activity.weex.rootFireEvent("refresh", null);
        assertEquals("_root", lastEvent(page).ref);
        assertEquals("refresh", lastEvent(page).type);
        assertEquals(Collections.emptyMap(), lastEvent(page).params);
    }

    @Test
    public void reloadEmptiesTheStoreAndRendersInANewInstance() throws Exception {
        WeexManager.init(RuntimeEnvironment.getApplication());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        WXSDKInstance first = activity.renderFilePage();
        // Puts an entry in the store so the reload below can be seen to empty it.
        first.callModuleMethod("nativeVuex", "commit", "cart", "count", "1");
        Uri uri = Uri.parse(first.getOptions().get("bundleUrl").toString());

        // reload renders the same URI in a new instance and clears the nativeVuex store.
        activity.weex.reload(activity, uri);

        assertNotSame(first, activity.page);
        assertEquals(first.getOptions().get("bundleUrl"), activity.page.getOptions().get("bundleUrl"));
        ScriptCallback store = new ScriptCallback();
        activity.page.callModuleMethod("nativeVuex", "get", "cart", store);
        assertEquals(Collections.emptyMap(), store.last());
    }

    @Test
    public void theEnginesNavBarSetterAnswersWithTheDelegate() {
        // The engine's setter is cleared first, so the setter checked below can only come from
        // building HostActivity and its Weex.
        WXSDKEngine.setActivityNavBarSetter(null);
        Robolectric.buildActivity(HostActivity.class).setup();
        // A proxy delegate whose every method answers whether its first argument is "title".
        IActivityNavBarSetter delegate = (IActivityNavBarSetter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IActivityNavBarSetter.class},
                (proxy, method, args) -> "title".equals(args[0]));

        Weex.setIActivityNavBarSetter(delegate);
        // The engine's setter passes each call to the delegate and returns its answer.
        assertTrue(WXSDKEngine.getActivityNavBarSetter().setNavBarTitle("title"));
        assertFalse(WXSDKEngine.getActivityNavBarSetter().push("page"));

        Weex.setIActivityNavBarSetter(null);
        // With no delegate, the engine's setter answers false.
        assertFalse(WXSDKEngine.getActivityNavBarSetter().setNavBarTitle("title"));
    }
}
