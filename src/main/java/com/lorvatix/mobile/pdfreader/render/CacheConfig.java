/*
 * Holds the settings that DiskLruPageCache reads: the size limits of the memory and disk tiers,
 * which tiers are on, the bitmap compression format and quality, and the disk directory derived
 * from a context and a name.
 */
package com.lorvatix.mobile.pdfreader.render;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorvatix.mobile.pdfreader.util.FileHashUtils;

import java.io.File;

public class CacheConfig {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public int memoryCacheSize;
    public int diskCacheSize;
    public Bitmap.CompressFormat compressFormat;
    public int compressQuality;
    public boolean memoryCacheEnabled;
    public boolean diskCacheEnabled;
    public File diskCacheDir;

    public CacheConfig(Context ctx, String uniqueName) {
        // This is 5 * 1024 = 5120. The memory cache weighs its entries in kilobytes, so this
        // allows about 5 MB.
        this.memoryCacheSize = 5 * 1024;
        // The value is in bytes (30 MiB). It is also compared with the free space before the disk
        // cache is opened.
        this.diskCacheSize = 30 * 1024 * 1024;
        this.compressFormat = DEFAULT_COMPRESS_FORMAT;
        this.compressQuality = 70;
        this.memoryCacheEnabled = false;
        this.diskCacheEnabled = true;
        this.diskCacheDir = FileHashUtils.getDiskCacheDir(ctx, uniqueName);
    }
}
