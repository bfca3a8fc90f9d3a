/*
 * Bridges the Weex HTTP adapter interface onto the mhttp request library. sendRequest copies a
 * Weex request's url, method, headers and body into an mhttp Request, enqueues it, and relays its
 * lifecycle back to the Weex listener. The body bytes are read in backgroundParser. Then onSuccess
 * or onFailure packs the status code, with either those bytes or the error message, into a
 * WXResponse for onHttpFinish.
 */
package im.wangchao.weexmodule.adapter;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import im.wangchao.mhttp.AbsCallbackHandler;
import im.wangchao.mhttp.Request;
import im.wangchao.mhttp.Response;

import okhttp3.Headers;

public class HttpCacheAdapter implements IWXHttpAdapter {
    @Override
    public void sendRequest(WXRequest request, OnHttpListener listener) {
        Request.builder()
                .url(request.url)
                .method(request.method == null ? "GET" : request.method)
                .headers(request.paramMap == null ? Headers.of() : Headers.of(request.paramMap))
                .body(request.body)
                .callback(new AbsCallbackHandler<byte[]>() {
                    @Override
                    protected void onStart() {
                        listener.onHttpStart();
                    }

                    @Override
                    protected void onSuccess(byte[] data, Response response) {
                        WXResponse wxResponse = new WXResponse();
                        wxResponse.statusCode = String.valueOf(response.code());
                        wxResponse.originalData = data;
                        listener.onHttpFinish(wxResponse);
                    }

                    @Override
                    protected void onFailure(Response response, Throwable throwable) {
                        WXResponse wxResponse = new WXResponse();
                        wxResponse.statusCode = String.valueOf(response.code());
                        wxResponse.errorMsg = throwable.getMessage();
                        listener.onHttpFinish(wxResponse);
                    }

                    @Override
                    protected byte[] backgroundParser(Response response) throws Exception {
                        // Reads the whole response body into memory; the resulting array is what
                        // onSuccess receives as data.
                        return response.raw().body().bytes();
                    }
                })
                .build()
                .enqueue();
    }
}
