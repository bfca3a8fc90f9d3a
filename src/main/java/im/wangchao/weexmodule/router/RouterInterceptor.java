package im.wangchao.weexmodule.router;

import android.content.Context;

/**
 * Des: RouterInterceptor
 */
public interface RouterInterceptor {

    /**
     * Handle push proceed.
     *
     * @param ctx  Context
     * @param requestCode RequestCode (requestCode < 0 not support startForResult)
     * @param route Route
     * @return The route to continue with, or null to abort
     */
    Route pushProceed(Context ctx, int requestCode, Route route);

    /**
     * Handle pop proceed.
     *
     * @param ctx Context
     * @param resultCode ResultCode
     * @param route Pop carried parameters
     * @return The route to continue with, or null to abort
     * @see android.app.Activity#RESULT_OK
     * @see android.app.Activity#RESULT_CANCELED
     */
    Route popProceed(Context ctx, int resultCode, Route route);
}
