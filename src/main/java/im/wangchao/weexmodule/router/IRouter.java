package im.wangchao.weexmodule.router;

import android.content.Context;

/**
 * Des: IRouter
 */
public interface IRouter {

    /**
     * Add remote or local navigator
     *
     * @param router router
     */
    void addChildRouter(IRouter router);

    /**
     * Push
     *
     * @param ctx Context
     * @param uri The navigator url package Route instance.
     */
    void push(Context ctx, Route uri);

    /**
     * Push for result
     *
     * @param ctx         Context
     * @param requestCode RequestCode
     * @param uri         The navigator url package Route instance.
     */
    void pushForResult(Context ctx, int requestCode, Route uri);

    /**
     * Pop
     *
     * @param ctx   Context
     * @param route Push return data
     */
    void pop(Context ctx, Route route);

    /**
     * Pop for result
     *
     * @param ctx        Context
     * @param resultCode ResultCode
     * @param route      Push return data
     */
    void pop(Context ctx, int resultCode, Route route);

    /**
     * verify Route is funciton
     *
     * @param route Route
     * @return If route is function,return true,else return false.
     */
    boolean verifyRoute(Route route);
}
