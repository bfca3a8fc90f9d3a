/*
 * Replacement for the log helper of the maker's mcommon library, which is not served here: only
 * the members this project calls, written to android.util.Log.
 */
package im.wangchao.mcommon.log;

import android.util.Log;

public class LOG {

    private static final String TAG = "LOG";

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
