/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class Request {

    private final String mUrl;
    private final String mMethod;
    private final Headers mHeaders;
    private final String mContentType;
    private final RequestParams mParams;
    private final String mBody;
    private final Callback mCallback;
    private volatile Call mCall;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mHeaders = builder.mHeaders;
        mContentType = builder.mContentType;
        mParams = builder.mParams;
        mBody = builder.mBody;
        mCallback = builder.mCallback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Sends the request through OkHttp; the callback hears of it. */
    public void enqueue() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().headers(mHeaders);
        HttpUrl url = HttpUrl.get(mUrl);
        try {
            if ("GET".equals(mMethod) || "HEAD".equals(mMethod)) {
                builder.url(mParams.appendTo(url)).method(mMethod, null);
            } else {
                RequestBody body = mBody == null ? mParams.body(mContentType)
                        : RequestBody.create(mContentType == null ? null : MediaType.parse(mContentType), mBody);
                builder.url(url).method(mMethod, withProgress(body));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        mCall = MHttp.instance().client().newCall(builder.build());
        mCallback.start();
        mCall.enqueue(mCallback);
    }

    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    private RequestBody withProgress(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    private long mWritten;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        mWritten += byteCount;
                        mCallback.progress((int) mWritten, (int) total);
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }

    public static class Builder {
        private String mUrl;
        private String mMethod = "GET";
        private Headers mHeaders = Headers.of();
        private String mContentType;
        private RequestParams mParams = new RequestParams();
        private String mBody;
        private Callback mCallback;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder headers(Headers headers) {
            mHeaders = headers;
            return this;
        }

        public Builder contentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder requestParams(RequestParams params) {
            mParams = params;
            return this;
        }

        /** A body sent as given, in place of the request params. */
        public Builder body(String body) {
            mBody = body;
            return this;
        }

        public Builder callback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
