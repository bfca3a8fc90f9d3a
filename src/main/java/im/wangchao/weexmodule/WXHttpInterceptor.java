package im.wangchao.weexmodule;

import android.content.Context;

import im.wangchao.mhttp.Request;
import im.wangchao.mhttp.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hooks that let the host app adjust Weex HTTP requests and their callbacks, from the raw JSON
 * config through to the final result.
 */
public interface WXHttpInterceptor {
    /**
     * Weex Request config proceed.
     *
     * You can change the request's params in this method.
     *
     * For example:
     *      config.urlParams.put("plantform", "Android");
     *
     * The {@link JSONObject} config look like:
     *
     * {
     *
     *      "method":"GET",
     *
     *      "url":"http://api.example/data/api?id=<id>",
     *
     *      "bodyParams":{},
     *
     *      "urlParams":{},
     *
     *      "headParams":{"Content-Type":"application/x-www-form-urlencoded;charset=utf-8"}
     *
     *}
     * @param context  context
     * @param config   weex request config
     */
    void requestConfigProceed(Context context, JSONObject config);

    /**
     * This request will be built into a system request.
     *
     * You can change the request's property here.
     *
     * @param request The request that will be built
     * @return The new request
     */
    Request requestProceed(Request request);

    /**
     * Called when the request starts, before any progress, success or failure callback.
     */
    void onStart(Context context);

    /**
     * Dispatch the callback of the context error or success.
     *
     * Cancel the callback of context error or success callback by return false.
     * Always callback by keep context call success by return true;
     *
     * @param bundle  what is the weex bundle really call for
     * @param response  http response
     * @return true:dispatch origin callback  false:no dispatch
     */
    boolean dispatchSuccessCallback(Map<String,Object> bundle,Response response);

    /**
     * Instead of the contract callback
     *
     * @param context   context
     * @param bundle    callback bundle
     * @param response  http response
     */
    void onSuccess(Context context, Map<String, Object> bundle, Response response);

    /**
     * Instead of the unSuccessful callback
     *
     * @param context   context
     * @param bundle    callback bundle
     * @param response  http response
     */
    void onFailure(Context context, Map<String, Object> bundle, Response response);
    /**
     * Called after the success or failure callback has run.
     */
    void onFinish(Context context);
    /**
     * progress counts units done so far out of total.
     */
    void onProgress(Context context, int progress, int total);
    void onCancel(Context context);
}
