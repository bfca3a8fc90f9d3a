/*
 * Lets Weex JavaScript write to the Android log. Each method passes its tag and message to the Log
 * call of the same level, but only while WeexManager.DEBUG is true; otherwise every call does
 * nothing.
 */
package im.wangchao.weexmodule.module;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import im.wangchao.weexmodule.WeexManager;

public class LogModule extends WXModule {

    @JSMethod
    public void d(String tag, String msg) {
        if (WeexManager.DEBUG) {
            Log.d(tag, msg);
        }
    }

    @JSMethod
    public void e(String tag, String msg) {
        if (WeexManager.DEBUG) {
            Log.e(tag, msg);
        }
    }

    @JSMethod
    public void i(String tag, String msg) {
        if (WeexManager.DEBUG) {
            Log.i(tag, msg);
        }
    }

    @JSMethod
    public void w(String tag, String msg) {
        if (WeexManager.DEBUG) {
            Log.w(tag, msg);
        }
    }

    @JSMethod
    public void wtf(String tag, String msg) {
        if (WeexManager.DEBUG) {
            Log.wtf(tag, msg);
        }
    }

}
