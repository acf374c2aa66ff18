/*
 * Single access point that hands out the image loader held by CoilCacheManager, through
 * requireImageLoader.
 */
package com.galnevex.dalravex.utils.coil;

import coil3.ImageLoader;

public final class ImageLoaderProvider {
    public static final ImageLoaderProvider instance = new ImageLoaderProvider();

    public final ImageLoader getImageLoader() {
        return CoilCacheManager.INSTANCE.requireImageLoader();
    }
}
