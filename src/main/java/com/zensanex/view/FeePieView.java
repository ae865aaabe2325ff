/*
 * Draws a pie chart that fills the view's bounds: a full orange disc, then a yellow wedge for the
 * credit-loan share of the total, starting at the top. The three setters store raw strings and
 * call invalidate(), so onDraw parses them again on every redraw and the order in which they are
 * set does not matter.
 */
package com.zensanex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

public class FeePieView extends View {
    private Paint paintCircle = new Paint();
    private Paint paintCreditLoan;
    private String creditLoan;
    private String carLoan;
    private String totalAmount;

    public FeePieView(Context context) {
        super(context);
        this.paintCircle.setColor(Color.parseColor("#FF9C1B"));
        paintCreditLoan = new Paint();
        paintCreditLoan.setColor(Color.parseColor("#FFD834"));
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
        invalidate();
    }

    public void setCarLoan(String carLoan) {
        this.carLoan = carLoan;
        invalidate();
    }

    public void setCreditLoan(String creditLoan) {
        this.creditLoan = creditLoan;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        // Sweep angle of the credit-loan share of the total, in degrees
        float creditLoanD = 0;
        // The wedge is computed only when the total is non-empty and not the literal "undefined";
        // otherwise only the full disc is drawn. For example, creditLoan "25" and totalAmount
        // "100" give 25 / 100 * 360 = 90 degrees, a quarter wedge.
        if (!TextUtils.isEmpty(totalAmount) &&  !totalAmount.equalsIgnoreCase("undefined")) {
            Log.i("TAG", "creditLoan=，" + creditLoan + "   carLoan=" + carLoan+"   totalAmount="+totalAmount);

            // An amount that is not a number keeps the sweep at 0.
            try {
                // The null check is needed because Float.valueOf(null) throws
                // NullPointerException, which the catch below would not handle.
                if(creditLoan!=null)
                    creditLoanD=(Float.valueOf(creditLoan) / Float.valueOf(totalAmount) * 360);
            } catch (NumberFormatException e) {
            }
        }

        // The oval spans the whole view, so a non-square view draws an ellipse rather than a
        // circle.
        RectF mOval = new RectF(0, 0, width, height);
        canvas.drawArc(mOval, 0, 360, true, paintCircle);

        // On an Android canvas, 270 degrees points to twelve o'clock and a positive sweep runs
        // clockwise.
        canvas.drawArc(mOval, 270, creditLoanD, true, paintCreditLoan);
    }
}
