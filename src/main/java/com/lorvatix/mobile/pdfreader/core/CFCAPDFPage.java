/*
 * Holds one rendered page patch: its CFCAPDFPageInfo, the fixed widget rectangles, and the bitmap,
 * plus a cache order set when the result is delivered. writeToStream and readFromStream use the
 * same sequence (info, rectangles, then the compressed bitmap), so a written page reads back in
 * that order. Equality and hashing use only the page info, so two renders of the same patch
 * compare equal whatever their bitmaps hold.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.util.BitmapUtils;
import com.lorvatix.mobile.pdfreader.util.Checks;
import com.lorvatix.mobile.pdfreader.util.MathUtils;
import com.lorvatix.mobile.pdfreader.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 渲染完成的页面，包含{@link CFCAPDFPageInfo}，可写入流及从流中读取。
 *
 */

public class CFCAPDFPage {

    /**
     * This is the fixed byte allowance for everything except the bitmap, and also the divisor used
     * for kilobytes.
     */
    private static final int OTHERS_MAX_SIZE = 1024;

    private final CFCAPDFPageInfo pageInfo;

    private final RectF[] fixedWidgets;

    private final Bitmap renderedBitmap;

    /**
     * 缓存顺序，在投递渲染结果时设置。
     */
    private int cacheOrder;

    private CFCAPDFPage(CFCAPDFPageInfo pageInfo,  RectF[] fixedWidgets, Bitmap renderedBitmap) {
        this.pageInfo = pageInfo;
        this.fixedWidgets = fixedWidgets;
        this.renderedBitmap = renderedBitmap;
    }

    /**
     * pageInfo and the bitmap must not be null, while fixedWidgets may be null.
     */
    public static CFCAPDFPage newInstance(CFCAPDFPageInfo pageInfo, RectF[] fixedWidgets, Bitmap renderedBitmap) {
        Checks.checkNotNull(pageInfo);
        Checks.checkNotNull(renderedBitmap);
        return new CFCAPDFPage(pageInfo, fixedWidgets, renderedBitmap);
    }

    public static CFCAPDFPage readFromStream(InputStream renderData) throws IOException {
        return newInstance(CFCAPDFPageInfo.readFromStream(renderData), StreamUtils.readRectFs(renderData),
                BitmapUtils.readBitmap(renderData));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFCAPDFPage that = (CFCAPDFPage) o;

        // Two pages are equal when both infos are null or the infos are equal. The bitmap, widgets
        // and cache order are ignored.
        return !(pageInfo != null ? !pageInfo.equals(that.pageInfo) : that.pageInfo != null);

    }

    public int getCacheOrder() {
        return cacheOrder;
    }

    public RectF[] getFixedWidgets() {
        return fixedWidgets;
    }

    /**
     * 估算该对象占用的字节数：Bitmap的大小加上{@link #OTHERS_MAX_SIZE}。
     *
     * @return 该对象占用的字节数。
     */
    public int getPageBytes() {
        // A recycled bitmap contributes nothing, so only the allowance is counted.
        return renderedBitmap == null || renderedBitmap.isRecycled() ?
                OTHERS_MAX_SIZE : OTHERS_MAX_SIZE + BitmapUtils.sizeOf(this.renderedBitmap);
    }

    public CFCAPDFPageInfo getPageInfo() {
        return pageInfo;
    }

    public int getPageKBytes() {
        // For example, 1500 bytes gives 1500 / 1024 ≈ 1.46 before MathUtils.roundUp.
        return MathUtils.roundUp((getPageBytes() * 1.0f) / (OTHERS_MAX_SIZE));
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    @Override
    public int hashCode() {
        return pageInfo != null ? pageInfo.hashCode() : 0;
    }

    public void setCacheOrder(int cacheOrder) {
        this.cacheOrder = cacheOrder;
    }

    @Override
    public String toString() {
        return "CFCAPDFPage{" +
                "pageInfo=" + pageInfo +
                ", cacheOrder=" + cacheOrder +
                '}';
    }

    /**
     * The bitmap is written last, after the info and rectangles, which matches the order
     * readFromStream consumes them in.
     */
    public void writeToStream(Bitmap.CompressFormat format, int quality, OutputStream renderData) throws IOException {
        pageInfo.writeToStream(renderData);
        StreamUtils.writeRectFs(renderData, fixedWidgets);
        renderedBitmap.compress(format, quality, renderData);
    }
}
