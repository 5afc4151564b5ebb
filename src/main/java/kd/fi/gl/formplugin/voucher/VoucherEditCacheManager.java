package kd.fi.gl.formplugin.voucher;

import kd.bos.form.IPageCache;

/** The voucher edit form's values in its page cache. */
public class VoucherEditCacheManager {
    private final IPageCache pageCache;

    public VoucherEditCacheManager(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void removeCache(String key) {
        pageCache.remove(key);
    }

    public void set(String key, String value) {
        // Values live only in this form's page cache, as strings; callers turn other types into
        // text first.
        pageCache.put(key, value);
    }

    /** The value, or null when there is none. */
    public String get(String key) {
        return pageCache.get(key);
    }
}
