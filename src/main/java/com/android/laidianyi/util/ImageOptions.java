/*
 * Builds Universal Image Loader display options from one placeholder drawable. The one-argument
 * form passes a default scale type to the two-argument form, and each call builds a new options
 * object.
 */
package com.android.laidianyi.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Universal Image Loader display options: the given drawable stands in while an image loads,
 * when its address is empty and when loading fails; images are cached in memory and on disk.
 */
public class ImageOptions {

    public static DisplayImageOptions getDisplayOptions(int placeholderRes) {
        // IN_SAMPLE_POWER_OF_2 decodes with a power-of-two sample size, which saves memory but
        // loses some sharpness.
        return getDisplayOptions(placeholderRes, ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }

    public static DisplayImageOptions getDisplayOptions(int placeholderRes, ImageScaleType scaleType) {
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
        // transparent parts of an image are not kept.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
