/*
 * Acts as the app-wide router: a lazily created singleton keeps a list of child routers. Each
 * push, pushForResult or pop first lets an optional interceptor rewrite or cancel the Route, then
 * hands it to the first child whose verifyRoute accepts it. init must run before navigation so
 * that a MainRouter is registered; with no children, every request is silently dropped. The many
 * overloads only wrap their arguments into a Route, using Route.popRoute when a pop gives no uri.
 */
package im.wangchao.weexmodule.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import im.wangchao.mcommon.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Des: Router
 */
public class Router implements IRouter {

    /**
     * volatile makes the double-checked locking in instance() publish a fully built Router to
     * other threads.
     */
    private static volatile Router mInstance;

    private Router() {
    }

    /**
     * Newest router first, so it is consulted before older ones.
     */
    private LinkedList<IRouter> routers = new LinkedList<>();

    private final Object mLock = new Object();

    private RouterInterceptor mRouterInterceptor;

    public static Router instance() {
        if (mInstance == null) {
            synchronized (Router.class) {
                if (mInstance == null) {
                    mInstance = new Router();
                }
            }
        }
        return mInstance;
    }

    /**
     * Each call adds another MainRouter in front of earlier ones, so the last init wins for the
     * schemes it accepts.
     */
    public static void init(String category, String weexHost) {
        if (StringUtils.isEmpty(weexHost)) {
            throw new IllegalArgumentException("WeexHost can't be null.");
        }
        if (weexHost.lastIndexOf("/") == weexHost.length() - 1) {
            weexHost = weexHost.substring(0, weexHost.length() - 1);
        }
        MainRouter router = new MainRouter(category, weexHost);
        Router.instance().addChildRouter(router);
    }

    public void setRouterInterceptor(RouterInterceptor interceptor) {
        mRouterInterceptor = interceptor;
    }

    public void push(Context ctx, Uri uri) {
        push(ctx, Route.of(uri));
    }

    public void push(Context ctx, String uri) {
        push(ctx, Route.of(uri));
    }

    public void push(Context ctx, Uri uri, Bundle params) {
        push(ctx, Route.of(uri, params));
    }

    public void push(Context ctx, String uri, Bundle params) {
        push(ctx, Route.of(uri, params));
    }

    public void pushForResult(Context ctx, String uri, int requestCode) {
        pushForResult(ctx, requestCode, Route.of(uri));
    }

    public void pushForResult(Context ctx, String uri, int requestCode, Bundle params) {
        pushForResult(ctx, requestCode, Route.of(uri, params));
    }

    public void pushForResult(Context ctx, Uri uri, int requestCode) {
        pushForResult(ctx, requestCode, Route.of(uri));
    }

    public void pushForResult(Context ctx, Uri uri, int requestCode, Bundle params) {
        pushForResult(ctx, requestCode, Route.of(uri, params));
    }

    public void pop(Context ctx) {
        pop(ctx, Route.popRoute());
    }

    public void pop(Context ctx, Bundle params) {
        pop(ctx, Route.popRoute(params));
    }

    public void pop(Context ctx, int resultCode) {
        pop(ctx, resultCode, Route.popRoute());
    }

    public void pop(Context ctx, int resultCode, Bundle params) {
        pop(ctx, resultCode, Route.popRoute(params));
    }

    public void pop(Context ctx, String uri) {
        pop(ctx, Route.of(uri));
    }

    public void pop(Context ctx, Uri uri) {
        pop(ctx, Route.of(uri));
    }

    public void pop(Context ctx, String uri, Bundle params) {
        pop(ctx, Route.of(uri, params));
    }

    public void pop(Context ctx, Uri uri, Bundle params) {
        pop(ctx, Route.of(uri, params));
    }

    @Override
    public void addChildRouter(IRouter router) {
        synchronized (mLock) {
            // Guarded by mLock; the dispatch methods copy the list before iterating, so they work
            // on a snapshot.
            routers.addFirst(router);
        }
    }

    @Override
    public void push(Context ctx, Route route) {
        List<IRouter> copyRouters = new ArrayList<>(routers);
        if (mRouterInterceptor != null) {
            // The interceptor sees request code 0 here, while MainRouter.push later uses -1;
            // returning null cancels the navigation.
            route = mRouterInterceptor.pushProceed(ctx, 0, route);
            if (route == null) {
                return;
            }
        }

        int len = copyRouters.size();
        for (int i = 0; i < len; i++) {
            IRouter router = copyRouters.get(i);
            // Only the first matching router handles the route; if none matches, nothing happens.
            if (router.verifyRoute(route)) {
                router.push(ctx, route);
                return;
            }
        }
    }

    @Override
    public void pushForResult(Context ctx, int requestCode, Route route) {
        List<IRouter> copyRouters = new ArrayList<>(routers);
        if (mRouterInterceptor != null) {
            route = mRouterInterceptor.pushProceed(ctx, requestCode, route);
            if (route == null) {
                return;
            }
        }

        int len = copyRouters.size();
        for (int i = 0; i < len; i++) {
            IRouter router = copyRouters.get(i);
            if (router.verifyRoute(route)) {
                router.pushForResult(ctx, requestCode, route);
                return;
            }
        }
    }

    @Override
    public void pop(Context ctx, Route route) {
        List<IRouter> copyRouters = new ArrayList<>(routers);
        if (mRouterInterceptor != null) {
            // This overload reports RESULT_OK to the interceptor, matching the result code that
            // MainRouter.pop(ctx, route) applies.
            route = mRouterInterceptor.popProceed(ctx, Activity.RESULT_OK, route);
            if (route == null) {
                return;
            }
        }

        int len = copyRouters.size();
        for (int i = 0; i < len; i++) {
            IRouter router = copyRouters.get(i);
            if (router.verifyRoute(route)) {
                router.pop(ctx, route);
                return;
            }
        }
    }

    @Override
    public void pop(Context ctx, int resultCode, Route route) {
        List<IRouter> copyRouters = new ArrayList<>(routers);
        if (mRouterInterceptor != null) {
            // A rewritten route is dispatched with the original resultCode; the interceptor cannot
            // change the code itself.
            route = mRouterInterceptor.popProceed(ctx, resultCode, route);
            if (route == null) {
                return;
            }
        }

        int len = copyRouters.size();
        for (int i = 0; i < len; i++) {
            IRouter router = copyRouters.get(i);
            if (router.verifyRoute(route)) {
                router.pop(ctx, resultCode, route);
                return;
            }
        }
    }

    @Override
    public boolean verifyRoute(Route route) {
        // Always declines, so a Router is never selected if it is added as a child of another
        // router.
        return false;
    }
}
