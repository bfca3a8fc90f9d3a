/*
 * Drives the http module the way a page script does. Each test queues answers on a MockWebServer,
 * calls http.send on a rendered file page with a JSON params string, waits until the callback
 * reaches a chosen state, and then checks the recorded request and the callback results. Each
 * callback result carries a callbackState such as start, success, failure, cancel, progress or
 * finish; the tests check the order of these states and read the response map of one of them. The
 * static interceptor on HttpModule is reset after each test so it cannot reach later ones.
 */
package im.wangchao.weexmodule;

import static im.wangchao.weexmodule.ScriptCallback.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.taobao.weex.WXSDKInstance;

import im.wangchao.weexmodule.module.HttpModule;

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
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HttpModuleTest {

    private final MockWebServer server = new MockWebServer();
    private ActivityController<HostActivity> controller;
    private WXSDKInstance page;

    @Before
    public void setUp() throws Exception {
        // The engine is set up before the activity so its Weex renders with the library's modules
        // registered; setup() takes the activity through create, start and resume.
        WeexManager.init(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        page = controller.get().renderFilePage();
    }

    @After
    public void tearDown() throws Exception {
        // sWXHttpInterceptor is static, so without this reset it would stay set for every later
        // test in the same process.
        HttpModule.sWXHttpInterceptor = null;
        server.shutdown();
    }

    /** Calls http.send as a page script does and waits for the callback's last state. */
    private ScriptCallback send(String params, String lastState) throws Exception {
        ScriptCallback callback = new ScriptCallback();
        page.callModuleMethod("http", "send", params, callback);
        // Waiting for finish covers the whole request; waiting for start can return while the
        // request is still open, which the cancel test needs.
        await(() -> callback.states().contains(lastState));
        return callback;
    }

    private String request(String path, String more) {
        return "{\"url\":\"" + server.url(path) + "\"" + more + "}";
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> response(ScriptCallback callback, String state) {
        // Returns the response of the first result in that state, or fails with the list of all
        // results so the test output shows what did arrive.
        for (Map<String, Object> result : callback.results) {
            if (state.equals(result.get("callbackState"))) {
                return (Map<String, Object>) result.get("response");
            }
        }
        throw new AssertionError("no " + state + " in " + callback.results);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void getAnswersStartSuccessAndFinish() throws Exception {
        // The body is a nested object; its numbers and arrays come back as Integer and List inside
        // Maps, and each header comes back as a list of values.
        server.enqueue(new MockResponse().setBody("{\"a\":1,\"b\":{\"c\":[1]}}").addHeader("X-Test", "yes"));
        server.enqueue(new MockResponse().setBody("[1,2]"));

        ScriptCallback callback = send(request("/data", ""), "finish");

        assertEquals(Arrays.asList("start", "success", "finish"), callback.states());
        Map<String, Object> response = response(callback, "success");
        // Status comes back as a string, not an int.
        assertEquals("200", response.get("status"));
        assertEquals("OK", response.get("message"));
        assertEquals(Collections.singletonList("yes"), ((Map<String, Object>) response.get("headers")).get("X-Test"));
        Map<String, Object> data = (Map<String, Object>) response.get("data");
        assertEquals(1, data.get("a"));
        assertEquals(Collections.singletonList(1), ((Map<String, Object>) data.get("b")).get("c"));
        // A GET gets a _tempTimeMillis query parameter added to its URL.
        assertNotNull(server.takeRequest().getRequestUrl().queryParameter("_tempTimeMillis"));

        // A top-level JSON array is put under the key list in data.
        Map<String, Object> list = (Map<String, Object>) response(send(request("/list", ""), "finish"), "success").get("data");
        assertEquals(Arrays.asList(1, 2), list.get("list"));
    }

    @Test
    public void postSendsFormOrJsonAndTextAnswersComeAsText() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("plain"));

        // Each send waits for finish, so the server gets the form request first and the JSON one
        // second, matching the takeRequest order below.
        send(request("/form", ",\"method\":\"POST\",\"requestType\":\"form\",\"body\":{\"a\":\"1\"}"), "finish");
        // With no requestType the body is sent as JSON; responseType text returns the raw body
        // string as data.
        ScriptCallback text = send(request("/json",
                ",\"method\":\"POST\",\"body\":{\"a\":\"1\"},\"responseType\":\"text\""), "finish");

        RecordedRequest form = server.takeRequest();
        assertEquals("POST", form.getMethod());
        assertTrue(form.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("a=1", form.getBody().readUtf8());
        RecordedRequest json = server.takeRequest();
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("1", new JSONObject(json.getBody().readUtf8()).getString("a"));
        assertEquals("plain", response(text, "success").get("data"));
    }

    @Test
    public void errorAnswersAndBadParams() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{}"));
        server.enqueue(new MockResponse().setBody("not json"));

        // A 404 is reported as failure, still followed by finish.
        ScriptCallback missing = send(request("/missing", ""), "finish");
        assertEquals(Arrays.asList("start", "failure", "finish"), missing.states());
        assertEquals("404", response(missing, "failure").get("status"));

        ScriptCallback notJson = send(request("/text", ""), "finish");
        // A body that is not JSON, with no responseType set, gives an empty map as data and still
        // counts as success.
        assertEquals(Collections.emptyMap(), response(notJson, "success").get("data"));

        // Params without a url throw straight out of callModuleMethod rather than reaching the
        // callback.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> page.callModuleMethod("http", "send", "{\"method\":\"GET\"}", new ScriptCallback()));
        assertEquals("请求地址不能为空", e.getMessage());
    }

    @Test
    public void cancelAndDestroyStopWaitingRequests() throws Exception {
        // NO_RESPONSE keeps each request open, so only cancel or destroy can end it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ScriptCallback cancelled = send(request("/slow", ",\"tag\":\"slow\""), "start");
        // takeRequest blocks until the server holds the request, so cancel cannot run before the
        // request has been sent.
        server.takeRequest();

        page.callModuleMethod("http", "cancel", "slow");
        await(() -> cancelled.states().contains("cancel"));
        // A cancelled request reports cancel and no finish.
        assertEquals(Arrays.asList("start", "cancel"), cancelled.states());

        // This request has no tag, so only destroying the activity can stop it.
        ScriptCallback destroyed = send(request("/slow", ""), "start");
        server.takeRequest();
        controller.pause().stop().destroy();
        await(() -> destroyed.states().contains("cancel"));
    }

    @Test
    public void octetStreamUploadsTheFileAndReportsProgress() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "file bytes".getBytes());

        ScriptCallback callback = send(request("/upload",
                ",\"method\":\"POST\",\"body\":{\"octetStream\":{\"file\":\"" + file.getAbsolutePath() + "\"}}"), "finish");

        // The body is read as UTF-8 text; its length equals its byte count only because everything
        // in it here is ASCII.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(body.contains("file bytes"));
        // The last progress result must report the whole multipart body length, as a string, both
        // as bytes written and as the total.
        Map<String, Object> progress = callback.results.get(callback.states().lastIndexOf("progress"));
        assertEquals(String.valueOf(body.length()), progress.get("bytesWritten"));
        assertEquals(progress.get("bytesWritten"), progress.get("bytesTotal"));
    }

    @Test
    public void theInterceptorChangesTheConfigAndCanTurnSuccessIntoFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        List<String> calls = new ArrayList<>();
        // A one-element array, so the proxy lambda sees the change made later in the test.
        boolean[] dispatch = {true};
        // A dynamic proxy implements WXHttpInterceptor, records each method called, and answers
        // null except for dispatchSuccessCallback, which answers dispatch[0].
        HttpModule.sWXHttpInterceptor = (WXHttpInterceptor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WXHttpInterceptor.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // requestConfigProceed gets the request config as its second argument;
                    // changing its url here sends the request to /changed.
                    if (method.getName().equals("requestConfigProceed")) {
                        ((JSONObject) args[1]).put("url", server.url("/changed").toString());
                    }
                    return method.getName().equals("dispatchSuccessCallback") ? dispatch[0] : null;
                });

        assertEquals(Arrays.asList("start", "success", "finish"), send(request("/first", ""), "finish").states());
        assertEquals("/changed", server.takeRequest().getRequestUrl().encodedPath());
        assertTrue(calls.containsAll(Arrays.asList("onStart", "onSuccess", "onFinish")));

        // With dispatchSuccessCallback answering false, a 200 answer is reported as failure and
        // onFailure is called.
        dispatch[0] = false;
        assertEquals(Arrays.asList("start", "failure", "finish"), send(request("/second", ""), "finish").states());
        assertTrue(calls.contains("onFailure"));
    }
}
