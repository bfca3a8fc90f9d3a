/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp.internal.exception;

/** A response body that the callback handler can't parse. */
public class ParserException extends Exception {
    public ParserException(String message) {
        super(message);
    }
}
