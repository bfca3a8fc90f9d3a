package im.wangchao.weexmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taobao.weex.WXSDKInstance;

import im.wangchao.weexmodule.router.Route;
import im.wangchao.weexmodule.router.Router;
import im.wangchao.weexmodule.router.RouterInterceptor;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * Passed to Router.init and expected on every Intent that opens a module page.
     */
    private static final String CATEGORY = "im.wangchao.weexmodule.category.WEEX";

    private HostActivity activity;

    @Before
    public void setUp() {
        WeexManager.init(RuntimeEnvironment.getApplication());
        Router.init(CATEGORY, "http://pages.test/weex/");
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Router.instance().setRouterInterceptor(null);
    }

    private Intent nextStarted() {
        // Takes the next Intent the activity started and removes it from the shadow's list;
        // returns null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds an interceptor whose push answers the route fixed here and ignores the one given, and
     * whose pop leaves the route unchanged; a null route stops the push.
     */
    private static RouterInterceptor pushGivesRoute(final Route route) {
        return new RouterInterceptor() {
            @Override
            public Route pushProceed(android.content.Context ctx, int requestCode, Route given) {
                return route;
            }

            @Override
            public Route popProceed(android.content.Context ctx, int resultCode, Route given) {
                return given;
            }
        };
    }

    @Test
    public void initNeedsAWeexHost() {
        // An empty base URL for module pages is refused.
        assertThrows(IllegalArgumentException.class, () -> Router.init(CATEGORY, ""));
    }

    @Test
    public void scriptPushesANativeActivityWithTheParams() throws Exception {
        WXSDKInstance page = activity.renderFilePage();
        // The android parameter picks the Activity class; the other query parameters and the JSON
        // params become extras, so id is the string "7" and price is the double 9.5.
        page.callModuleMethod("router", "push",
                "native://detail?android=" + HostActivity.class.getName() + "&id=7", "{\"name\":\"a\",\"price\":9.5}");

        Intent intent = nextStarted();
        assertEquals(HostActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("a", intent.getStringExtra("name"));
        assertEquals("7", intent.getStringExtra("id"));
        assertEquals(9.5, intent.getDoubleExtra("price", 0), 0);

        // Null params still start the Activity.
        page.callModuleMethod("router", "push", "native://detail?android=" + HostActivity.class.getName(), null);
        assertEquals(HostActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushOfAModuleViewsItsPageUnderTheWeexHost() {
        Router.instance().push(activity, "module://shop/list");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://pages.test/weex/module/shop/list.js", intent.getDataString());
        assertTrue(intent.hasCategory(CATEGORY));

        // A url query parameter, once decoded, is used in place of the URL built from the base.
        Router.instance().push(activity, "module://shop/list?url=http%3A%2F%2Fother.test%2Fa.js");
        assertEquals("http://other.test/a.js", nextStarted().getDataString());
    }

    @Test
    public void theInterceptorStopsOrRedirectsAPush() {
        // When the interceptor answers null, nothing is started.
        Router.instance().setRouterInterceptor(pushGivesRoute(null));
        Router.instance().push(activity, "module://shop/list");
        assertNull(nextStarted());

        // The route the interceptor returns is pushed instead of the one asked for.
        Router.instance().setRouterInterceptor(pushGivesRoute(Route.of("module://cart")));
        Router.instance().push(activity, "module://shop/list");
        assertEquals("http://pages.test/weex/module/cart.js", nextStarted().getDataString());
    }

    @Test
    public void popSetsTheResultAndFinishes() throws Exception {
        Bundle params = new Bundle();
        params.putString("k", "v");
        // pop with a Bundle puts its entries into the result Intent and finishes the activity.
        Router.instance().pop(activity, Activity.RESULT_OK, params);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("v", shadow.getResultIntent().getStringExtra("k"));
        assertTrue(activity.isFinishing());

        HostActivity scripted = Robolectric.buildActivity(HostActivity.class).setup().get();
        // From a script, pop takes Route.POP_URI, a result code and a JSON object of extras.
        scripted.renderFilePage().callModuleMethod("router", "pop", Route.POP_URI, 3, "{\"k\":\"w\"}");
        assertEquals(3, shadowOf(scripted).getResultCode());
        assertEquals("w", shadowOf(scripted).getResultIntent().getStringExtra("k"));
        assertTrue(scripted.isFinishing());

        HostActivity plain = Robolectric.buildActivity(HostActivity.class).setup().get();
        // pop with only the activity still finishes it.
        Router.instance().pop(plain);
        assertTrue(plain.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scriptPushForResultGetsTheResultInItsCallback() throws Exception {
        ScriptCallback callback = new ScriptCallback();
        // pushForResult starts the Activity with the given request code and keeps the callback for
        // the result.
        activity.renderFilePage().callModuleMethod("router", "pushForResult", "module://detail", 5, "{}", callback);
        assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The result goes through HostActivity, which passes it to Weex; the callback then gets
        // requestCode, resultCode, and the Intent's extras as data.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("picked", "x"));

        Map<String, Object> result = callback.last();
        assertEquals(5, result.get("requestCode"));
        assertEquals(Activity.RESULT_OK, result.get("resultCode"));
        assertEquals("x", ((Map<String, Object>) result.get("data")).get("picked"));
    }
}
