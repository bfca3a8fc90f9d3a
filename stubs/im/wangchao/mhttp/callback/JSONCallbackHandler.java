/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp.callback;

import im.wangchao.mhttp.AbsCallbackHandler;
import im.wangchao.mhttp.Response;
import im.wangchao.mhttp.internal.exception.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Parses the body as a JSON object or array; anything else is a ParserException. */
public abstract class JSONCallbackHandler extends AbsCallbackHandler<JSONCallbackHandler.JSON> {

    @Override
    protected JSON backgroundParser(Response response) throws Exception {
        String text = response.raw().body().string();
        JSON json = new JSON();
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject) {
                json.jsonObject = (JSONObject) value;
            } else if (value instanceof JSONArray) {
                json.jsonArray = (JSONArray) value;
            } else {
                throw new ParserException("Not a JSON object or array: " + text);
            }
        } catch (JSONException e) {
            throw new ParserException(e.getMessage());
        }
        return json;
    }

    public static class JSON {
        public JSONObject jsonObject;
        public JSONArray jsonArray;
    }
}
