/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;

import org.json.JSONObject;

/**
 * A request's parameters: the query string of a GET or HEAD, else the body: multipart/form-data
 * when a stream was put, a JSON object for a JSON content type, else url-encoded.
 */
public class RequestParams {

    private final Map<String, String> mParams = new LinkedHashMap<>();
    private final Map<String, InputStream> mStreams = new LinkedHashMap<>();
    private final Map<String, String> mFileNames = new LinkedHashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, InputStream stream, String fileName) {
        mStreams.put(key, stream);
        mFileNames.put(key, fileName);
    }

    HttpUrl appendTo(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    RequestBody body(String contentType) throws IOException {
        if (!mStreams.isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
            for (Map.Entry<String, InputStream> stream : mStreams.entrySet()) {
                byte[] bytes = Okio.buffer(Okio.source(stream.getValue())).readByteArray();
                builder.addFormDataPart(stream.getKey(), mFileNames.get(stream.getKey()),
                        RequestBody.create(MediaType.get("application/octet-stream"), bytes));
            }
            return builder.build();
        }
        if (contentType != null && contentType.contains("json")) {
            return RequestBody.create(MediaType.get(contentType), new JSONObject(mParams).toString());
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        return builder.build();
    }
}
