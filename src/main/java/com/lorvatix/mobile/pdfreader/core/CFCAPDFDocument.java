/*
 * Wraps a native PDF engine handle, kept in globals, that the constructor opens from a file path
 * and closeDocument releases. Every native call works on that handle and on a current page that
 * gotoPageInternal moves. Page layout lives in one flat float array with ten slots per page.
 * parseDocument fills it with raw sizes at zoom 1, then calculateOptimal rescales it to a view and
 * adds offsets and margins. The state field enforces that order: the layout getters require
 * calculateOptimal's state, while getPages and getOriginalZoom only need a filled array. Native
 * work is synchronized on this object, so a page move and the read or render that depends on it
 * are never interleaved with another thread's calls.
 */
package com.lorvatix.mobile.pdfreader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.signature.SignatureHandle;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lorvatix.mobile.pdfreader.util.Checks;
import com.lorvatix.mobile.pdfreader.util.CommonUtils;
import com.lorvatix.mobile.pdfreader.util.HashUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * PDF文档对象，可用来打开、关闭PDF文档，并渲染文档页面、获取文档相关属性。
 *
 * 使用完毕后调用{@link #closeDocument()}来释放原生资源。
 */

public class CFCAPDFDocument {

    static {
        // The three native libraries load once, when the class initializes, before any native
        // method here can run.
        System.loadLibrary("cfcaMLog");
        System.loadLibrary("smkernel");
        System.loadLibrary("cfcaSign");
    }

    /**
     * 文件路径。
     */
    private final String filePath;
    /**
     * 尚未检测是否需要密码，{@link #passwordState}初始值。
     */
    private static final int STATE_PASSWORD_INIT = 0;
    /**
     * 需要密码。
     */
    private static final int STATE_PASSWORD_NEEDED = 1;
    /**
     * 不需要密码。
     */
    private static final int STATE_PASSWORD_NOT_NEEDED = 2;
    /**
     * 未打开，{@link #state}初始值。
     */
    private static final int STATE_CLOSED = 0;
    /**
     * 已打开。
     */
    private static final int STATE_OPENED = 1;
    /**
     * 已调用{@link #parseDocument()}。
     */
    private static final int STATE_PARSED = 2;
    /**
     * 已调用{@link #calculateOptimal(android.content.Context, float, float, boolean)}。
     */
    private static final int STATE_OPTIMAL = 3;
    /**
     * 原生层文档指针，为0表示未打开。
     */
    private long globals;
    /**
     * 页数。
     */
    private int pages;
    /**
     * 整个文档的宽度，即所有页面宽度及之间的缝隙。
     */
    private float documentWidth;
    /**
     * 整个文档的高度，即所有页面高度及之间的缝隙。
     */
    private float documentHeight;
    /**
     * 文档标识哈希值，大写。
     */
    private String fileHash;
    /**
     * 密码检测状态，{@link #STATE_PASSWORD_INIT}, {@link #STATE_PASSWORD_NEEDED},
     * {@link #STATE_PASSWORD_NOT_NEEDED}。
     */
    private int passwordState = STATE_PASSWORD_INIT;
    /**
     * 文档状态，
     * {@link #STATE_CLOSED}, {@link #STATE_OPENED}, {@link #STATE_PARSED}, {@link #STATE_OPTIMAL}。
     */
    private int state;

    /**
     * 每页占{@link #KINDS_OF_INDEX}项：宽度，高度，在文档中的横向偏移、纵向偏移，最优缩放，横向缝隙，纵向缝隙，
     * 原始宽度，原始高度，原始缩放。
     */
    private float[] pageProperties = new float[]{};
    /**
     * 宽度的index。
     */
    private static final int INDEX_WIDTH = 0;
    /**
     * 高度的index。
     */
    private static final int INDEX_HEIGHT = 1;
    /**
     * 横向偏移的index
     */
    private static final int INDEX_WIDTH_OFFSET = 2;
    /**
     * 纵向偏移的index
     */
    private static final int INDEX_HEIGHT_OFFSET = 3;
    /**
     * 最优缩放的index
     */
    private static final int INDEX_OPTIMAL_ZOOM_OFFSET = 4;
    /**
     * 横向缝隙的index
     */
    private static final int INDEX_WIDTH_MARGIN = 5;
    /**
     * 纵向缝隙的index
     */
    private static final int INDEX_HEIGHT_MARGIN = 6;
    /**
     * 原始宽度的index
     */
    private static final int INDEX_ORIGINAL_WIDTH = 7;
    /**
     * 原始高度的index
     */
    private static final int INDEX_ORIGINAL_HEIGHT = 8;
    /**
     * 原始缩放的index
     */
    private static final int INDEX_ORIGINAL_ZOOM = 9;
    /**
     * 每页的条目数。
     */
    private static final int KINDS_OF_INDEX = 10;

    /**
     * 页面之间的纵向缝隙，单位dp。
     */
    private static final int VERTICAL_GAP = 1;

    private CFCAPDFDocument(String filePath) throws IOException {
        // globals is still 0 at this point, so this call only resets state before the open.
        closeDocument();
        // A zero pointer from the native open means failure, and the IOException aborts
        // construction, so no instance is left holding an unopened handle.
        globals = openDocument(filePath);
        if (globals == 0) {
            throw new IOException("Open pdf document failed, path: " + filePath);
        }
        this.filePath = filePath;
        state = STATE_OPENED;
    }

    /**
     * The document is opened immediately, but parseDocument must still run before page counts or
     * sizes can be read.
     */
    public static CFCAPDFDocument newDocument(String filePath) throws IOException {
        return new CFCAPDFDocument(filePath);
    }

    /**
     * 在文档解析后使用，根据视图大小计算每页的最优缩放、偏移和缝隙。
     * 如果fitWidth为true，则按宽度缩放；否则取宽、高两个缩放比例中的较小值。
     * 横向缝隙为缩放后页面在视图宽度内居中留出的空白，纵向缝隙为{@link #VERTICAL_GAP} dp。
     *
     * @param context   用于dp与px的换算。
     * @param widthMax  视图宽度。
     * @param heightMax 视图高度。
     * @param fitWidth  是否按宽度适配。
     */
    public void calculateOptimal(Context context, float widthMax, float heightMax, boolean fitWidth) {
        // parseDocument must run first. Widths and heights are read from the same slots this loop
        // writes back to, scaled by the zoom stored there (1 after parseDocument), so dividing by
        // it gives the parsed sizes and a second call starts from them again.
        Checks.checkState(pageProperties.length > 0, "Please call parseDocument method first");
        // These locals shadow the fields and are copied into them only after every page has been
        // laid out.
        float documentWidth = 0;
        float documentHeight = 0;
        for (int i = 0; i < pages; i++) {
            float w = pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH] / pageProperties[i * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET];
            float h = pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT] / pageProperties[i * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET];
            // For a 600x800 page in a 1080x1920 view, fitWidth gives m = 1.8, and otherwise m =
            // min(1.8, 2.4) = 1.8. A 600x1200 page without fitWidth gives m = min(1.8, 1.6) = 1.6.
            float m = fitWidth ? widthMax / w : Math.min(widthMax / w, heightMax / h);
            // This centres the scaled page horizontally. For the 600x1200 case, the width is 960
            // and marginX = (1080 - 960) / 2 = 60. With fitWidth, w * m equals widthMax, so
            // marginX is 0.
            float marginX = (widthMax - w * m) / 2;
            // The vertical gap is converted from dp on each iteration, but it has the same value
            // for every page.
            float marginY = CommonUtils.dpToPx(context, VERTICAL_GAP);
            w *= m;
            h *= m;
            // The offsets include this page's own margin, so they point at the page's corner
            // rather than at the start of its gap.
            float xx = documentWidth + marginX;
            float yy = documentHeight + marginY;

            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH] = w;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT] = h;
            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH_OFFSET] = xx;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT_OFFSET] = yy;
            pageProperties[i * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET] = m;
            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH_MARGIN] = marginX;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT_MARGIN] = marginY;

            // Each page advances the width total by exactly widthMax, because w + 2 * marginX =
            // widthMax. It advances the height total by h plus a gap above and below. With two
            // 1440-high pages and a 3px gap, the pages start at y = 3 and y = 1449, and the total
            // is 2892.
            documentWidth = xx + (w + marginX);
            documentHeight = yy + (h + marginY);
        }
        this.documentWidth = documentWidth;
        this.documentHeight = documentHeight;
        // The state is set even when the loop did no work, and it unlocks the layout getters.
        state = STATE_OPTIMAL;
    }

    public synchronized void closeDocument() {
        // Checking the pointer first means that an explicit close followed by finalize releases
        // the native handle only once.
        if (globals != 0) {
            closeDocumentInternal(globals);
            globals = 0;
        }
        // After this, the getters that require the optimal state are rejected by
        // Checks.checkState, even though pageProperties keeps its values.
        state = STATE_CLOSED;
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native handle if the object is collected without closeDocument.
        // super.finalize runs even if the close throws.
        try {
            closeDocument();
        } finally {
            super.finalize();
        }
    }

    /**
     * 获取文档的来自{@link #calculateOptimal(android.content.Context, float, float, boolean)}的{@link #documentHeight}或者{@link #documentWidth}。
     *
     * @param vertical true为{@link #documentHeight}，false为{@link #documentWidth}。
     * @return 文档最优的整体宽高
     */
    public float getDocumentSize(boolean vertical) {
        // Requiring STATE_OPTIMAL rejects calls made after parseDocument alone or after
        // closeDocument, instead of returning the unscaled parse-time sums.
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return vertical ? documentHeight : documentWidth;
    }

    /**
     * 获取文档哈希值。未指定时由文件路径计算。
     */
    public String getFileHash() {
        return fileHash;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * 获取给定页在给定缩放下的固定控件区域列表。
     *
     * @param pageIndex 页码。
     * @param zoomFactor 缩放比率。
     * @return 区域列表，没有时返回空数组。
     */
    public synchronized RectF[] getFixedWidgetArea(int pageIndex, final float zoomFactor) {
        RectF[] result = getFixedWidgetAreaInternal(pageIndex, zoomFactor);
        // A null or empty native result both map to the shared CommonUtils.EMPTY_RECTS, so callers
        // never receive null.
        return result == null || result.length == 0 ?  CommonUtils.EMPTY_RECTS : result;
    }

    /**
     * 获取{@link #calculateOptimal(android.content.Context, float, float, boolean)}得到的当前页的最优渲染比率。
     *
     * @param pageIndex 页码。
     * @return 最优缩放比例。
     */
    public float getOptimalZoom(int pageIndex) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        // Each slot is found as page * KINDS_OF_INDEX + slot, so page 2's zoom is at 2 * 10 + 4 =
        // 24. pageIndex is bounded only by the array itself.
        return pageProperties[pageIndex * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET];
    }

    /**
     * 获取{@link #parseDocument()}得到的当前页的原始比例。
     *
     * @param pageIndex 页码。
     * @return 原始页面在渲染时的缩放比例。
     */
    public float getOriginalZoom(int pageIndex) {
        Checks.checkState(pageProperties.length > 0, "Please call calculateOptimal method first");
        // parseDocument sets this value to min(w / ow, h / oh), and calculateOptimal never
        // overwrites it.
        return pageProperties[pageIndex * KINDS_OF_INDEX + INDEX_ORIGINAL_ZOOM];
    }

    /**
     * 二分查找给定坐标在横轴方向/纵轴方向所在的page。
     *
     * @param totalDistance 坐标点的某个坐标维度的值。
     * @param vertical true为纵轴方向，false为横轴方向。
     * @return 坐标点所在的page索引。找不到时返回最后一次查找的索引，页数为0时返回-1。
     */
    public int getPage(float totalDistance, boolean vertical) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        // Page i owns the range from its start (offset minus margin) up to the next page's start.
        // Using the starts rather than the offsets means the gap before a page counts as part of
        // that page.
        int startIndex = 0;
        int index = -1;
        int endIndex = pages;
        while (startIndex < endIndex) {
            index = (startIndex + endIndex) / 2;
            float distance = getPageOffsetWithoutMargin(index, vertical);
            // The last page has no successor, so its range ends at the document size.
            float distanceNext = index == pages - 1 ? getDocumentSize(vertical) : getPageOffsetWithoutMargin(index + 1, vertical);
            // With starts 0 and 1446 and a document size of 2892, a value of 2000 first probes
            // index 1, and 1446 <= 2000 < 2892 returns 1. A value of 100 moves endIndex to 1 and
            // then finds index 0. A value of 3000 moves startIndex to 2, exits the loop, and
            // returns 1.
            if (totalDistance >= distance && totalDistance < distanceNext) {
                break;
            } else if (totalDistance < distance) {
                endIndex = index;
            } else {
                startIndex = index + 1;
            }
        }
        return index;
    }

    /**
     * 获取当前页在{@link #calculateOptimal(android.content.Context, float, float, boolean)}缩放后的高度。
     *
     * @param pageIndex 页码
     * @return 当前页的缩放后的高度.
     */
    public float getPageHeight(int pageIndex) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return pageProperties[pageIndex * KINDS_OF_INDEX + INDEX_HEIGHT];
    }

    /**
     * 获取给定页在纵向或者横向的{@link #calculateOptimal(android.content.Context, float, float, boolean)}的缝隙。
     *
     * @param pageIndex 页码
     * @param vertical true为纵向缝隙，false为横向缝隙。
     * @return 给定页的缝隙大小。
     */
    public float getPageMargin(int pageIndex, boolean vertical) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        int index = vertical ? INDEX_HEIGHT_MARGIN : INDEX_WIDTH_MARGIN;
        return pageProperties[pageIndex * KINDS_OF_INDEX + index];
    }

    /**
     * 获取给定页在纵向或者横向的{@link #calculateOptimal(android.content.Context, float, float, boolean)}的绝对偏移量。
     * 不含缝隙的偏移量可使用{@link #getPageOffsetWithoutMargin(int, boolean)}。
     *
     * @param pageIndex 页码
     * @param vertical true为纵向偏移，false为横向偏移。
     * @return 在pageIndex处的{@link #calculateOptimal(android.content.Context, float, float, boolean)}的绝对偏移量。
     */
    public float getPageOffset(int pageIndex, boolean vertical) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        int index = vertical ? INDEX_HEIGHT_OFFSET : INDEX_WIDTH_OFFSET;
        return pageProperties[pageIndex * KINDS_OF_INDEX + index];
    }

    /**
     * 获取给定页的偏移，减去该页的缝隙大小。
     *
     * @param pageIndex page索引
     * @param vertical true为纵向偏移，false为横向偏移。
     * @return pageIndex处的{@link #calculateOptimal(android.content.Context, float, float, boolean)}的绝对偏移量，不计算缝隙的大小。
     */
    public float getPageOffsetWithoutMargin(int pageIndex, boolean vertical) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        // For the second page of the vertical example, 1449 - 3 = 1446 is where the first page's
        // trailing gap ends, so consecutive ranges touch without holes. Horizontally, page i
        // starts at i * widthMax.
        return getPageOffset(pageIndex, vertical) - getPageMargin(pageIndex, vertical);
    }

    /**
     * 获取{@link #calculateOptimal(android.content.Context, float, float, boolean)}得到的当前页的最优宽度。
     *
     * @param pageIndex 页码。
     * @return 当前页缩放后的宽度。
     */
    public float getPageWidth(int pageIndex) {
        Checks.checkState(pageProperties.length > 0 && state == STATE_OPTIMAL, "Please call calculateOptimal method first");
        return pageProperties[pageIndex * KINDS_OF_INDEX + INDEX_WIDTH];
    }

    /**
     * 获取文档页数，在{@link #parseDocument()}完成后可用。
     *
     * @return 当前文档的页数.
     */
    public int getPages() {
        // Only a filled array is required here, not the optimal state, so this can be called right
        // after parseDocument.
        Checks.checkState(pageProperties.length > 0, "Please call parseDocument method first");
        return pages;
    }

    /**
     * 文档是否需要密码。首次调用后结果被缓存。
     */
    public synchronized boolean needsPassword() {
        // Once passwordState holds a decided value, the native query is not made again for this
        // instance.
        if (passwordState == STATE_PASSWORD_NEEDED) {
            return true;
        } else if (passwordState == STATE_PASSWORD_NOT_NEEDED) {
            return false;
        } else {
            boolean result = needsPasswordInternal();
            passwordState = result ? STATE_PASSWORD_NEEDED : STATE_PASSWORD_NOT_NEEDED;
            return result;
        }
    }

    /**
     * 解析PDF文档，获取页数及每页的初始宽高、原始宽高和原始缩放。
     * 页数为0时抛出{@link IllegalArgumentException}。
     */
    public synchronized void parseDocument() {
        float w, h, ow, oh;
        // A page count of 0 is treated as an open failure. The exception leaves pageProperties
        // unchanged, which is still empty on a first call, so the getters keep rejecting.
        pages = getPageCountsInternal();
        if (pages == 0) {
            throw new IllegalArgumentException("Open pdf document failed");
        }
        // A fresh array replaces any earlier layout, so calling parseDocument again discards
        // calculateOptimal's results.
        pageProperties = new float[pages * KINDS_OF_INDEX];
        float documentWidth = 0;
        float documentHeight = 0;
        for (int i = 0; i < pages; i++) {
            // The four native size reads below refer to the current page, so they must follow this
            // move.
            gotoPageInternal(i);
            w = getPageWidthInternal();
            h = getPageHeightInternal();
            ow = getOriginalPageWidthInternal();
            oh = getOriginalPageHeightInternal();
            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH] = w;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT] = h;
            // These offsets are plain running sums with no gaps, and calculateOptimal replaces
            // them.
            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH_OFFSET] = documentWidth;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT_OFFSET] = documentHeight;
            // A zoom of 1 makes calculateOptimal's division return these sizes unchanged on its
            // first run.
            pageProperties[i * KINDS_OF_INDEX + INDEX_OPTIMAL_ZOOM_OFFSET] = 1;
            pageProperties[i * KINDS_OF_INDEX + INDEX_WIDTH_MARGIN] = 0;
            pageProperties[i * KINDS_OF_INDEX + INDEX_HEIGHT_MARGIN] = 0;
            pageProperties[i * KINDS_OF_INDEX + INDEX_ORIGINAL_WIDTH] = ow;
            pageProperties[i * KINDS_OF_INDEX + INDEX_ORIGINAL_HEIGHT] = oh;
            // For example, a page reported as 1200x1600 with an original size of 600x850 gets
            // min(2.0, 1.88) = 1.88.
            pageProperties[i * KINDS_OF_INDEX + INDEX_ORIGINAL_ZOOM] = Math.min(w / ow, h / oh);
            documentWidth += w;
            documentHeight += h;
        }
        this.documentWidth = documentWidth;
        this.documentHeight = documentHeight;
        // STATE_PARSED still keeps the layout getters locked until calculateOptimal runs.
        state = STATE_PARSED;
    }

    /**
     * 将(x, y)点处的点击传递给页面上的可交互控件（文本输入框，下拉框，签名控件)，并且返回处理结果。
     *
     * @param pageIndex 页码
     * @param x pageX
     * @param y pageY
     * @return 根据焦点控件类型返回的点击结果。
     */
    public synchronized PassClickResult passClickEvent(int pageIndex, final float x, final float y) {
        // A nonzero native return counts as the click having been handled.
        boolean clicked = passClickEventInternal(pageIndex, x, y) != 0;
        WidgetType[] widgetTypes = WidgetType.values();
        int widgetTypeIndex = getFocusedWidgetTypeInternal();
        // The native type is an ordinal into WidgetType.values(), so the enum's order must match
        // the native numbering. A value outside the enum throws ArrayIndexOutOfBoundsException.
        WidgetType actualWidgetType = widgetTypes[widgetTypeIndex];
        switch (actualWidgetType) {
            case TEXT:
                return new PassClickResultText(clicked, getFocusedWidgetTextInternal());
            case COMBOBOX:
            case LISTBOX:
                // Combo boxes and list boxes share one result type, which carries the full option
                // list and the selected entries.
                return new PassClickResultChoice(clicked, getFocusedWidgetChoiceOptions(), getFocusedWidgetChoiceSelected());
            case SIGNATURE:
                int signatureStateIndex = getFocusedWidgetSignatureState();
                // The same ordinal rule applies to SignatureState. This local named state shadows
                // the state field.
                PassClickResultSignature.SignatureState state = PassClickResultSignature.SignatureState.values()[signatureStateIndex];
                // The widget rectangle is fetched only for an unsigned signature field. Every
                // other signature state gets null.
                RectF rectF = state == PassClickResultSignature.SignatureState.Unsigned ? getFocusedWidgetRectF() : null;
                return new PassClickResultSignature(clicked, state, rectF);
            default:
                return new PassClickResult(clicked);
        }
    }

    /**
     * 跳转到给定页并将其渲染到对应的Bitmap上。
     *
     * @param bitmap 被渲染的Bitmap。
     * @param pageIndex 页码。
     */
    public synchronized void renderPage(Bitmap bitmap, int pageIndex, int pageWidth, int pageHeight, int patchX, int patchY, int patchWidth, int patchHeight) {
        // The page move and the render run inside one synchronized call, because
        // renderPageInternal draws whatever page is current.
        gotoPageInternal(pageIndex);
        renderPageInternal(bitmap, pageWidth, pageHeight, patchX, patchY, patchWidth, patchHeight);
    }

    /**
     * 使用给定参数对文档签章。
     *
     * @param sealParameter 签名参数.
     * @return 原生层返回的结果。
     */
    public synchronized long seal(SealParameter sealParameter) {
        // The native call receives the centre of the sign area, not its corners, and its long
        // result is returned unchanged.
        return signInternal(sealParameter.getSrcFile(),
                sealParameter.getDestFile(), sealParameter.getReason(),
                sealParameter.getLocation(), sealParameter.getContact(),
                sealParameter.getFreeZone(), sealParameter.getSignType(),
                sealParameter.getPage(), sealParameter.getSignArea().centerX(),
                sealParameter.getSignArea().centerY(), sealParameter.getSealImage(),
                sealParameter.getzValue(), sealParameter.getSignHandle());
    }

    /**
     * 设置文档唯一标识码，为空时由文件路径计算。结果转为大写。
     */
    public void setFileHash(String fileHash) {
        // An empty or null argument falls back to a hash of the path's bytes. Uppercasing applies
        // to both branches, so equal hashes that differ only in case compare equal afterwards.
        this.fileHash = CommonUtils.isEmpty(fileHash) ? HashUtils.hash(filePath.getBytes(), false) : fileHash;
        this.fileHash = this.fileHash.toUpperCase();
    }

    /**
     * 更新页面到给定的Bitmap上。
     *
     * @param bitmap 被刷新的Bitmap。
     */
    public synchronized void updatePage(Bitmap bitmap, int pageIndex, int startX, int startY, int width, int height, int sizeX, int sizeY) {
        // updatePageInternal receives the page index itself, so no page move is needed first.
        updatePageInternal(bitmap, pageIndex, startX, startY, width, height, sizeX, sizeY);
    }

    /**
     * 验证文档密码。
     * @param password 密码，null按空字符串处理。
     * @return 验证成功与否
     */
    public synchronized boolean verifyPassword(String password) {
        return verifyPasswordInternal(password == null ? "" : password);
    }

    /**
     * 验证文档中的PKCS7签名并得到结果。
     *
     * @return 验签结果集合，详情请参考{@link com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult}。
     * @see com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult
     */
    public synchronized ArrayList<VerifySignatureResult> verifySignature(final String signature, final String certHex) {
        // Both arguments are checked with Checks.checkNotNull before crossing into native code.
        return verifyPKCS7Signature(Checks.checkNotNull(signature), Checks.checkNotNull(certHex));
    }

    /**
     * 验证最近一次点击的签名控件的PKCS7签名并得到结果。
     *
     * @return 验签结果集合，详情请参考{@link com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult}。
     * @see com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult
     */
    public synchronized ArrayList<VerifySignatureResult> verifyClickedWidgetSignature(final String signature, final String certHex) {
        // This verifies the signature widget focused by the last passClickEvent, so that call must
        // come first.
        return verifyPKCS7SignatureWidget(Checks.checkNotNull(signature), Checks.checkNotNull(certHex));
    }

    /**
     * @param filePath 文档路径
     * @return 原生层文档指针，0表示打开失败。
     */
    private native long openDocument(String filePath);

    /**
     * Supplies the options of the focused choice widget. passClickEvent reads it for combo boxes
     * and list boxes.
     */
    private native String[] getFocusedWidgetChoiceOptions();

    private native String[] getFocusedWidgetChoiceSelected();

    /**
     * 获取焦点签名控件的区域。
     */
    private native RectF getFocusedWidgetRectF();

    /**
     * Returns an ordinal into PassClickResultSignature.SignatureState, which passClickEvent uses
     * as an array index.
     */
    private native int getFocusedWidgetSignatureState();

    /**
     * 当{@link #getFocusedWidgetTypeInternal()}为{@link WidgetType#TEXT}时获取内容。
     *
     * @return 文本输入框中的内容。
     */
    private native String getFocusedWidgetTextInternal();

    /**
     * 获取焦点控件的类型。
     *
     * @return {@link WidgetType}的序号。
     */
    private native int getFocusedWidgetTypeInternal();

    private native void closeDocumentInternal(long globalptr);

    private native RectF[] getFixedWidgetAreaInternal(int pageIndex, float zoomFactor);

    /**
     * 获取文档页数。
     */
    private native int getPageCountsInternal();

    /**
     * 获取当前页宽。
     */
    private native float getPageWidthInternal();

    /**
     * 获取当前页原始宽度。
     */
    private native float getOriginalPageWidthInternal();

    /**
     * 获取当前页高。
     */
    private native float getPageHeightInternal();

    /**
     * 获取当前页原始高度。
     */
    private native float getOriginalPageHeightInternal();

    /**
     * 是否需要传入密码。
     */
    private native boolean needsPasswordInternal();

    /**
     * 验证密码。
     *
     * @param password 密码。
     * @return 验证成功与否
     */
    private native boolean verifyPasswordInternal(String password);

    /**
     * 渲染当前页，需先调用{@link #gotoPageInternal(int)}。
     */
    private native void renderPageInternal(Bitmap bitmap, int pageWidth, int pageHeight, int patchX, int patchY, int patchWidth, int patchHeight);

    private native void updatePageInternal(Bitmap bitmap, int pageIndex, int startX, int startY, int width, int height, int sizeX, int sizeY);

    private native int passClickEventInternal(int pageIndex, float x, float y);

    /**
     * 签章。
     *
     * @param watermarkSrcFile  要盖章的文件
     * @param watermarkDestFile 盖上章的文件
     * @param reason 原因
     * @param location 位置
     * @param contact 联系方式
     * @param pageNumber 页码。
     * @param centerX 签章区域中心X坐标。
     * @param centerY 签章区域中心Y坐标。
     * @param image 印章图片。
     * @return 盖章结果。
     */
    private native long signInternal(String watermarkSrcFile, String watermarkDestFile, String
            reason, String location, String contact, int freeZone, int signType, int pageNumber, int
            centerX, int centerY, byte[] image, byte[] zValue, SignatureHandle transformParameters);

    /**
     * 验签，一次性给出所有签名的验签结果。
     */
    private native ArrayList<VerifySignatureResult> verifyPKCS7Signature(String sign, String certHex);

    /**
     * 验证最近一次点击的签名控件。
     */
    private native ArrayList<VerifySignatureResult> verifyPKCS7SignatureWidget(String signatureHex, String certHex);

    /**
     * 跳转到给定页。
     *
     * @param pageIndex 页码
     */
    private native void gotoPageInternal(int pageIndex);
}
