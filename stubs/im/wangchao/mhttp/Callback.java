/*
 * Replacement for the maker's mhttp library, which is not served here: the members this project
 * calls, doing the work with OkHttp.
 */
package im.wangchao.mhttp;

/** What a Request reports to: its start, the body's upload progress, and OkHttp's outcome. */
public interface Callback extends okhttp3.Callback {
    void start();

    void progress(int bytesWritten, int bytesTotal);
}
