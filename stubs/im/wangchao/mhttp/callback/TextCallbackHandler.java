/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp.callback;

import im.wangchao.mhttp.AbsCallbackHandler;
import im.wangchao.mhttp.Response;

/** Gives the body's text. */
public abstract class TextCallbackHandler extends AbsCallbackHandler<String> {
    @Override
    protected String backgroundParser(Response response) throws Exception {
        return response.raw().body().string();
    }
}
