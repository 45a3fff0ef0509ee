/*
 * Holds one freshness span in milliseconds. It is built only through getConfigByDuration and read
 * by ADCacheStorage.store when it stamps a page.
 */
package com.zaltavo.cache;

/** How long a cached page stays fresh. */
public class ADCacheConfig {

    private final long mDuration;

    private ADCacheConfig(long duration) {
        mDuration = duration;
    }

    /** A config whose pages stay fresh for millis milliseconds. */
    public static ADCacheConfig getConfigByDuration(int millis) {
        return new ADCacheConfig(millis);
    }

    public long getDuration() {
        return mDuration;
    }
}
