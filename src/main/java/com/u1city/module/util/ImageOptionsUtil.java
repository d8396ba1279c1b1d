/*
 * Builds Universal Image Loader display options that use one drawable for loading, empty URI and
 * failure, with memory and disk caching on.
 */
package com.u1city.module.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options with one placeholder picture for loading, empty URL and failure,
 * cached in memory and on disk.
 */
public class ImageOptionsUtil {

    public static DisplayImageOptions getOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
