/*
 * Looks a picture up first in a static in-memory map shared by all loaders, then in a file in the
 * cache folder, and only then downloads it on a new thread. The download is written to that file
 * and decoded from it. The bitmap is then put in memory and passed to the callback on the main
 * thread through mHandler. A hit returns the drawable directly and never calls the callback. A
 * miss returns null and calls the callback once, with null on failure.
 */
package com.zaltavo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures from the net. Each picture is kept in memory and as a file in the app's cache
 * folder, named by the caller's cache name or, when that is empty, by the url.
 */
public class ADImageLoader {

    /** Gets the downloaded picture on the main thread; null when it could not be had. */
    public interface ImageLoaderCallBack {
        void imageLoaded(Drawable icon);
    }

    /**
     * Uses the same keys as the cache files. The download thread never touches it; its writes are
     * posted through mHandler to the main thread.
     */
    private static final Map<String, Bitmap> sMemory = new HashMap<>();

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ADImageLoader(Context context) {
        mContext = context;
    }

    public Drawable getImage(ImageLoaderCallBack cb, String url) {
        return getImage(cb, url, "");
    }

    /** Returns the cached picture at once; else returns null, downloads it and hands it to cb. */
    public Drawable getImage(final ImageLoaderCallBack cb, final String url, String cacheName) {
        // Without a cache name, the key is the url's hash in hex, so calls with the same url share
        // one file. String.valueOf turns a null url into "null" first.
        final String key = cacheName == null || cacheName.isEmpty()
                ? Integer.toHexString(String.valueOf(url).hashCode()) : cacheName;
        final File file = new File(mContext.getCacheDir(), key);
        Bitmap bmp = sMemory.get(key);
        if (bmp == null && file.exists()) {
            bmp = BitmapFactory.decodeFile(file.getPath());
            // A file that does not decode is not loaded into memory, and the download below writes
            // over it.
            if (bmp != null) sMemory.put(key, bmp);
        }
        if (bmp != null) return new BitmapDrawable(mContext.getResources(), bmp);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap got = null;
                try (InputStream in = new URL(url).openConnection().getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    // Closed before decoding so that every byte is flushed to the file; the second
                    // close at the end of the try block then does nothing.
                    out.close();
                    got = BitmapFactory.decodeFile(file.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed or undecodable download leaves no cache file behind.
                if (got == null) file.delete();
                final Bitmap result = got;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) sMemory.put(key, result);
                        cb.imageLoaded(result == null ? null : new BitmapDrawable(mContext.getResources(), result));
                    }
                });
            }
        }).start();
        return null;
    }
}
