/*
 * Describes one rendered patch: page number, rendered page size, the patch rectangle, and zoom.
 * The float constructor rounds values computed from the view, and the int constructor serves
 * readFromStream. equals and hashCode ignore zoom, so the cache key depends only on page, size and
 * patch. writeToStream and readFromStream share one field order.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.util.Checks;
import com.lorvatix.mobile.pdfreader.util.MathUtils;
import com.lorvatix.mobile.pdfreader.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PDF单页信息：页码、渲染后的宽高、渲染的区域和缩放比例。
 *
 */

public class CFCAPDFPageInfo {

    /**
     * 渲染后的页面宽度。
     */
    private final int pageWidth;

    /**
     * 渲染后的页面高度。
     */
    private final int pageHeight;

    /**
     * 页码。
     */
    private final int page;

    /**
     * 页面中被渲染的区域。
     */
    private final Rect patch;

    /**
     * 渲染时的缩放比例。
     */
    private final float zoom;

    /**
     * Every value is rounded with MathUtils.round, and the patch is copied into a new Rect, so
     * later changes to the caller's RectF do not affect this object.
     */
    public CFCAPDFPageInfo(float frameWidth, float frameHeight, int page, RectF patch, float zoom) {
        this.page = page;
        pageWidth = MathUtils.round(frameWidth);
        pageHeight = MathUtils.round(frameHeight);
        this.patch = new Rect(MathUtils.round(patch.left), MathUtils.round(patch.top), MathUtils.round(patch.right), MathUtils.round(patch.bottom));
        this.zoom = zoom;
    }

    /**
     * The given Rect is stored as is rather than copied, so the caller must not change it
     * afterwards.
     */
    public CFCAPDFPageInfo(int pageWidth, int pageHeight, int page, Rect patch, float zoom) {
        this.page = page;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.patch = Checks.checkNotNull(patch);
        this.zoom = zoom;
    }

    /**
     * The fields are read in the same order writeToStream writes them: width, height, page, patch,
     * zoom.
     */
    public static CFCAPDFPageInfo readFromStream(InputStream in) throws IOException {
        int pageWidth = StreamUtils.readInt(in);
        int pageHeight = StreamUtils.readInt(in);
        int page = StreamUtils.readInt(in);
        Rect patch = StreamUtils.readRect(in);
        float zoom = StreamUtils.readFloat(in);
        return new CFCAPDFPageInfo(pageWidth, pageHeight, page, patch, zoom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CFCAPDFPageInfo that = (CFCAPDFPageInfo) o;

        // Zoom is left out, so two infos that differ only in zoom are equal and share a cache key.
        return pageWidth == that.pageWidth && pageHeight == that.pageHeight && page == that.page && patch.equals(that.patch);
    }

    /**
     * 缓存key，和{@link #page}, {@link #pageHeight}, {@link #pageWidth}和{@link #patch}有关。
     */
    public int getCacheKey() {
        // The key is the int hash itself, so it is not guaranteed to be unique.
        return hashCode();
    }

    public int getPage() {
        return page;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public Rect getPatch() {
        return patch;
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    public int hashCode() {
        // For width 1080, height 1440 and page 2: 31 * 1080 + 1440 = 34920, and 31 * 34920 + 2 =
        // 1082522, before the patch hash is folded in.
        int result = 31 * pageWidth + pageHeight;
        result = 31 * result + page;
        result = 31 * result + patch.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CFCAPDFPageInfo{" +
                "pageWidth=" + pageWidth +
                ", pageHeight=" + pageHeight +
                ", page=" + page +
                ", patch=" + patch +
                ", zoom=" + zoom +
                '}';
    }

    public void writeToStream(OutputStream out) throws IOException {
        StreamUtils.writeInt(out, pageWidth);
        StreamUtils.writeInt(out, pageHeight);
        StreamUtils.writeInt(out, page);
        StreamUtils.writeRect(out, patch);
        StreamUtils.writeFloat(out, zoom);
    }
}
