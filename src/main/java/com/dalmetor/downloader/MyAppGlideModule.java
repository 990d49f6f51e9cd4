package com.dalmetor.downloader;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp (with GlideRequests and
 * GlideRequest) in this package from it.
 */
@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // No library declares a Glide module in a manifest.
        return false;
    }
}
