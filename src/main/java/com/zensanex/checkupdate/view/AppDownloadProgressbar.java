/*
 * Draws a rounded horizontal progress bar: a white track across the view and, over it, an orange
 * gradient bar whose width is the progress fraction of the view width. setProgress stores the
 * value and invalidates the view, so onDraw repaints at the new width.
 */
package com.zensanex.checkupdate.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AppDownloadProgressbar extends View {
    private Context context;
    private float progress;

    private int[] SECTION_COLORS = {0xFF00FF00, 0xFFFFFF00};
    private LinearGradient shader;
    private RectF rectFB = new RectF(2, 2, 0, 0);
    private RectF rectFF = new RectF(2, 2, 0, 0);
    private MaskFilter filter = new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID);

    public AppDownloadProgressbar(Context context) {
        this(context, null);
    }

    public AppDownloadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.progress = 0.0f;

        // Software layer rendering is used because the blur mask filter on the front bar is not
        // drawn under hardware acceleration.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // These two colors replace the initial SECTION_COLORS values and become the gradient's
        // start and end colors.
        this.SECTION_COLORS[0] = Color.parseColor("#f7872c");
        this.SECTION_COLORS[1] = Color.parseColor("#ff5400");
    }

    /**
     * 返回进度
     * @return
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 设置进度
     * @param progress
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(null);

        float width = getWidth();
        float height = getHeight();

        // The corner radius is half the inset height, which gives fully round ends; for example, a
        // 42 pixel tall view yields radius 20.
        float yRadius = (height - 2) / 2;
        float xRadius = yRadius;

        // background
        paint.setColor(0xFFFFFFFF);

        rectFB.right = width - 2;
        rectFB.bottom = height - 2;
        canvas.drawRoundRect(rectFB, xRadius, yRadius, paint);

        // front
        if (this.progress > 0.001f) {
            // Progress is expected as a fraction: with width 300 and progress 0.5, the bar and its
            // gradient end at x 150. At 0.001 or below, no front bar is drawn.
            shader = new LinearGradient(2, 2, this.progress * width, height - 2, SECTION_COLORS, null, Shader.TileMode.MIRROR);
            paint.setShader(shader);

            rectFF.right = this.progress * width;
            rectFF.bottom = height - 2;

            // shadow style
            paint.setMaskFilter(filter);
            canvas.drawRoundRect(rectFF, xRadius, yRadius, paint);
        }
    }

}
