/*
 * Keeps a process-wide in-memory store for Weex pages, mapping each module name to a key-value map
 * in a static LRU cache shared by all module instances. commit writes a value, get hands a
 * module's map to JS, clear drops one module and refresh drops all. The JS methods lock on the
 * cache while they work.
 */
package im.wangchao.weexmodule.module;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import im.wangchao.mcommon.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeVuexModule extends WXModule {

    private static final LruCache<String, Map<String, Object>> mMemoryCache;

    static {
        // With sizeOf not overridden, every entry counts as 1, so cacheSize limits the number of
        // module maps; a 256 MB heap gives 262144 KB and room for 32768 modules.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // 设置最大使用内存
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<>(cacheSize);
    }

    /**
     * 进行资源释放
     */
    public static void refresh() {
        mMemoryCache.evictAll();
    }

    @JSMethod
    public void clear(String module) {
        if (StringUtils.isNotEmpty(module)) {
            synchronized (mMemoryCache) {
                mMemoryCache.remove(module);
            }
        }
    }

    @JSMethod
    public void commit(String module, String key, Object value) {
        if (StringUtils.isNotEmpty(module)) {
            synchronized (mMemoryCache) {
                Map<String, Object> moduleStore = mMemoryCache.get(module);
                if (moduleStore == null) {
                    moduleStore = new HashMap<>();
                    mMemoryCache.put(module, moduleStore);
                }
                // The module map is created even when the key or value is rejected, so commit with
                // an empty key still registers the module.
                if (StringUtils.isNotEmpty(key) && value != null) {
                    moduleStore.put(key, value);
                }
            }
        }
    }

    @JSMethod
    public void get(String module, @Nullable JSCallback callback) {
        if (module == null) return;
        synchronized (mMemoryCache) {
            Map<String, Object> moduleStore = mMemoryCache.get(module);
            // An unknown module also gets an empty map, so JS receives an empty object instead of
            // nothing.
            if (moduleStore == null) {
                moduleStore = new HashMap<>();
                mMemoryCache.put(module, moduleStore);
            }
            if (callback != null) {
                callback.invoke(moduleStore);
            }
        }
    }
}
