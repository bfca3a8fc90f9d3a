/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

import okhttp3.Headers;

/** An answer; after a network error one with no status (code 0) and no headers. */
public class Response {

    private final okhttp3.Response mRaw;

    Response(okhttp3.Response raw) {
        mRaw = raw;
    }

    public int code() {
        return mRaw == null ? 0 : mRaw.code();
    }

    public String message() {
        return mRaw == null ? "" : mRaw.message();
    }

    public Headers headers() {
        return mRaw == null ? Headers.of() : mRaw.headers();
    }

    public okhttp3.Response raw() {
        return mRaw;
    }
}
