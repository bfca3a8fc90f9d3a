/*
 * Makes one process-wide navigation-bar setter that passes every push, pop, bar-item and title
 * call on to a delegate, which can be set or replaced at any time. Weex.onCreate installs this
 * single object into WXSDKEngine, and Weex.setIActivityNavBarSetter supplies the delegate. So the
 * engine can hold a fixed reference while the real handler changes. Each call returns the
 * delegate's answer, or false while no delegate is set.
 */
package im.wangchao.weexmodule;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;

class IActivityNavBarSetterImpl implements IActivityNavBarSetter{
    /**
     * Volatile, so a thread that sees a non-null value also sees a fully built object under the
     * double-checked locking in instance().
     */
    private static volatile IActivityNavBarSetterImpl mInstance;
    private IActivityNavBarSetter mIActivityNavBarSetter;

    private IActivityNavBarSetterImpl() { }

    /**
     * The outer check skips the lock once the object exists. The inner check, under the class
     * lock, stops two racing first callers from each building one.
     */
    public static IActivityNavBarSetterImpl instance() {
        if (mInstance == null) {
            synchronized (IActivityNavBarSetterImpl.class) {
                if (mInstance == null) {
                    mInstance = new IActivityNavBarSetterImpl();
                }
            }
        }
        return mInstance;
    }

    public void setIActivityNavBarSetter(IActivityNavBarSetter setter) {
        mIActivityNavBarSetter = setter;
    }

    @Override
    public boolean push(String param) {
        // Until setIActivityNavBarSetter has run, the call is dropped and false is returned. The
        // seven methods below follow the same rule.
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.push(param);
        }
        return false;
    }

    @Override
    public boolean pop(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.pop(param);
        }
        return false;
    }

    @Override
    public boolean setNavBarRightItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.setNavBarRightItem(param);
        }
        return false;
    }

    @Override
    public boolean clearNavBarRightItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.clearNavBarRightItem(param);
        }
        return false;
    }

    @Override
    public boolean setNavBarLeftItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.setNavBarLeftItem(param);
        }
        return false;
    }

    @Override
    public boolean clearNavBarLeftItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.clearNavBarLeftItem(param);
        }
        return false;
    }

    @Override
    public boolean setNavBarMoreItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.setNavBarMoreItem(param);
        }
        return false;
    }

    @Override
    public boolean clearNavBarMoreItem(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.clearNavBarMoreItem(param);
        }
        return false;
    }

    @Override
    public boolean setNavBarTitle(String param) {
        if (mIActivityNavBarSetter != null) {
            return mIActivityNavBarSetter.setNavBarTitle(param);
        }
        return false;
    }
}
