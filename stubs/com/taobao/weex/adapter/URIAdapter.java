/*
 * Stand-in for the Weex SDK, which no registry serves here: the signatures this project calls,
 * and no script engine.
 */
package com.taobao.weex.adapter;

import android.net.Uri;

import com.taobao.weex.WXSDKInstance;

/** Rewrites the URIs the engine loads; type is "bundle" for a page bundle. */
public interface URIAdapter {
    Uri rewrite(WXSDKInstance instance, String type, Uri uri);
}
