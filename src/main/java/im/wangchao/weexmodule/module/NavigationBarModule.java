/*
 * Gives Weex JavaScript control over the native navigation bar. Each method takes the context of
 * the current Weex instance and, only if it implements Weex.WXListener, forwards the title, the
 * menu text or the back button visibility to it. In any other context the call does nothing.
 */
package im.wangchao.weexmodule.module;

import android.content.Context;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import im.wangchao.weexmodule.Weex;

public class NavigationBarModule extends WXModule {

    @JSMethod
    public void setTitle(String title) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Weex.WXListener) {
            ((Weex.WXListener) context).setNavigationBarTitle(title);
        }
    }

    @JSMethod
    public void setMenu(String title) {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Weex.WXListener) {
            ((Weex.WXListener) context).setMenu(title);
        }
    }


    @JSMethod
    public void hideBackButton() {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Weex.WXListener) {
            ((Weex.WXListener) context).setDisplayNavigationBackButton(false);
        }
    }

    @JSMethod
    public void showBackButton() {
        Context context = this.mWXSDKInstance.getContext();
        if (context instanceof Weex.WXListener) {
            ((Weex.WXListener) context).setDisplayNavigationBackButton(true);
        }
    }

}
