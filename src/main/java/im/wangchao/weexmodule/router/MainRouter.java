/*
 * Handles routes by URI scheme. "native" starts the activity class named by the uri's android
 * query parameter. "module" starts an implicit view intent for a Weex JS URL carrying the
 * configured category. pop finishes the current activity with the route's params as result extras.
 * Every path casts the context to Activity.
 */
package im.wangchao.weexmodule.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import im.wangchao.mcommon.log.LOG;
import im.wangchao.mcommon.utils.StringUtils;

/**
 * Des: MainRouter
 */
public class MainRouter implements IRouter {

    private final String mCategory;
    private final String mWeexHost;

    MainRouter(final String category, final String weexHost) {
        mCategory = category;
        mWeexHost = weexHost;
    }

    @Override
    public void addChildRouter(IRouter router) {

    }

    @Override
    public void push(Context ctx, Route route) {
        // A request code of -1 makes startActivityForResult behave like a plain start with no
        // result delivered.
        pushForResult(ctx, -1, route);
    }

    @Override
    public void pushForResult(Context ctx, int requestCode, Route route) {

        String scheme = route.uri().getScheme();

        if ("native".equals(scheme)) {

            try {
                String cls = route.uri().getQueryParameter("android");
                Intent intent = new Intent(ctx, Class.forName(cls));
                intent.putExtras(route.params());

                ((Activity) ctx).startActivityForResult(intent, requestCode);

            } catch (Exception e) {
                // Failures such as an unknown class name or a non-Activity context are logged and
                // the navigation is dropped.
                LOG.e(e, e.getMessage());
            }
        } else if ("module".equals(scheme)) {
            String weexUrl = route.uri().getQueryParameter("url");
            if (StringUtils.isEmpty(weexUrl)) {
                weexUrl = String.format("%s/%s/%s%s.js", mWeexHost, route.uri().getScheme(), route.uri().getHost(), route.uri().getPath());
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weexUrl));
            intent.addCategory(mCategory);
            intent.putExtras(route.params());
            ((Activity) ctx).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void pop(Context ctx, Route route) {
        pop(ctx, Activity.RESULT_OK, route);
    }

    @Override
    public void pop(Context ctx, int resultCode, Route route) {
        Activity activity = (Activity) ctx;
        Intent intent = new Intent();
        intent.putExtras(route.params());
        activity.setResult(resultCode, intent);
        activity.finish();
    }

    @Override
    public boolean verifyRoute(Route route) {
        String scheme = route.uri().getScheme();
        // Routes with other schemes are declined, letting Router try the next child router.
        return ("native".equals(scheme) || "module".equals(scheme) || "pop".equals(scheme));
    }
}
