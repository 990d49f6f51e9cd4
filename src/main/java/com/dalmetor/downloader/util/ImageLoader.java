package com.dalmetor.downloader.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmetor.downloader.GlideApp;
import com.dalmetor.downloader.GlideRequests;
import com.dalmetor.downloader.MyApplication;

import java.io.File;

/**
 * The app's image loading, over GlideApp, and Glide's caches.
 */
public class ImageLoader {

    /**
     * GlideApp's requests for the context, to build a request with its own options.
     */
    public static GlideRequests with(Context context) {
        return GlideApp.with(context);
    }

    /**
     * Loads the image at the URL (or path) into the view. A null URL clears the view.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        GlideApp.with(context).load(url).into(imageView);
    }

    /**
     * Loads the image at the URL into the view, showing the placeholder while it loads and when
     * the URL is empty or fails.
     */
    public static void loadWithPlaceholder(Context context, String url, int placeholder, ImageView imageView) {
        GlideApp.with(context).load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * Bytes held in Glide's disk cache.
     */
    public static long getCacheSize() {
        File cacheDir = Glide.getPhotoCacheDir(MyApplication.getContext());
        return cacheDir == null ? 0 : FileUtils.getDirSize(cacheDir.getPath());
    }

    /**
     * Empties Glide's disk cache. Blocks, so call it off the main thread.
     */
    public static void clearDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }

    /**
     * Empties Glide's memory cache. Call it on the main thread.
     */
    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }
}
