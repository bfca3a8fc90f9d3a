/*
 * Implements the Weex URI rewrite hook by logging each requested type and URI at error level and
 * returning the URI unchanged, so no address is rewritten.
 */
package im.wangchao.weexmodule.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.URIAdapter;

import im.wangchao.mcommon.log.LOG;

public class UriAdapter implements URIAdapter {
    @NonNull
    @Override
    public Uri rewrite(WXSDKInstance wxsdkInstance, String type, Uri uri) {
        LOG.e("wcwcwc", "type: " + type + "\nUri: " + uri);
        return uri;
    }
}
