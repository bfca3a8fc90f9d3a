/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MHttp {

    private static final MHttp sInstance = new MHttp();

    private volatile OkHttpClient mClient = new OkHttpClient();

    public static MHttp instance() {
        return sInstance;
    }

    /** Connect, read and write timeout, in seconds, for the requests that follow. */
    public MHttp timeout(int seconds) {
        mClient = mClient.newBuilder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .writeTimeout(seconds, TimeUnit.SECONDS)
                .build();
        return this;
    }

    OkHttpClient client() {
        return mClient;
    }
}
