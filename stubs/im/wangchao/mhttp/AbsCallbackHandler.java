/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;

/**
 * Runs backgroundParser on OkHttp's thread and every other callback on the main thread: onStart,
 * then onSuccess for a 2xx answer that parses, else onFailure, then onFinish; onCancel alone for a
 * cancelled request.
 */
public abstract class AbsCallbackHandler<T> implements Callback {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onStart();

    protected abstract void onSuccess(T data, Response response);

    protected abstract void onFailure(Response response, Throwable throwable);

    protected abstract T backgroundParser(Response response) throws Exception;

    protected void onFinish() {
    }

    protected void onCancel() {
    }

    protected void onProgress(int bytesWritten, int bytesTotal) {
    }

    @Override
    public final void start() {
        sMainHandler.post(this::onStart);
    }

    @Override
    public final void progress(int bytesWritten, int bytesTotal) {
        sMainHandler.post(() -> onProgress(bytesWritten, bytesTotal));
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        fail(call, new Response(null), e);
    }

    @Override
    public final void onResponse(Call call, okhttp3.Response raw) {
        Response response = new Response(raw);
        try {
            if (!raw.isSuccessful()) {
                throw new IOException(raw.code() + " " + raw.message());
            }
            T data = backgroundParser(response);
            sMainHandler.post(() -> {
                onSuccess(data, response);
                onFinish();
            });
        } catch (Exception e) {
            fail(call, response, e);
        } finally {
            raw.close();
        }
    }

    private void fail(Call call, Response response, Throwable throwable) {
        if (call.isCanceled()) {
            sMainHandler.post(this::onCancel);
            return;
        }
        sMainHandler.post(() -> {
            onFailure(response, throwable);
            onFinish();
        });
    }
}
