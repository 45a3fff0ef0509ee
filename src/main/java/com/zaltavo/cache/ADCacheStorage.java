/*
 * Keeps in static, shared state a map from each page url to the millisecond time it stops being
 * fresh, backed by a properties file. restoreCache must run first to set the file; until then,
 * store only updates memory. isFresh compares the stored time with the clock, and every store
 * rewrites the whole file.
 */
package com.zaltavo.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Remembers until when each cached page (keyed by its url) is fresh. The times are kept in one
 * file: restoreCache reads it at start, store writes it.
 */
public class ADCacheStorage {

    private static final Properties sExpiry = new Properties();
    private static File sFile;

    /** Reads the expiry times saved in the file at path (none yet when it does not exist). */
    public static void restoreCache(String path) {
        sFile = new File(path);
        if (!sFile.exists()) return;
        try (InputStream in = new FileInputStream(sFile)) {
            sExpiry.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** True while the page cached under key has not expired. */
    public static boolean isFresh(String key) {
        // A key never stored reads as "0", so it is never fresh. A page stamped to expire 1000 ms
        // from now stays fresh until that moment passes.
        return Long.parseLong(sExpiry.getProperty(key, "0")) > System.currentTimeMillis();
    }

    /** Marks key as cached now, fresh for the config's duration, and saves the file. */
    public static void store(String key, ADCacheConfig config) {
        sExpiry.setProperty(key, String.valueOf(System.currentTimeMillis() + config.getDuration()));
        // Without a prior restoreCache no file is known, so the time is kept in memory for this
        // run only.
        if (sFile == null) return;
        sFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(sFile)) {
            sExpiry.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
