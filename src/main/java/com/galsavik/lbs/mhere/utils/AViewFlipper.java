/*
 * A ViewFlipper that, after its children draw, paints a row of dots with a 10-pixel radius near
 * its bottom edge, one per child, with the displayed child's dot in the page indicator colour and
 * the rest white.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;

public class AViewFlipper extends ViewFlipper {
    Paint paint = new Paint();

    public AViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Draws a page indicator dot for each child, highlighting the displayed one
    @Override
    protected void
    dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Start x is half the width minus 10 per child: with width 400 and 5 children it is 200 -
        // 50 = 150, and each later dot sits 24 pixels right of the one before.
        float x = (getWidth() / 2) - (20 * (float)getChildCount() / 2);
        float density = MHApplication.getContext().getResources().getDisplayMetrics().density;
        float y = getHeight()  - density * 60;

        canvas.save();
        for (int i = 0; i < getChildCount(); i++) {
            if (i == getDisplayedChild()) {
                paint.setColor(getResources().getColor(R.color.page_indicator_colour));
                canvas.drawCircle(x, y, 10, paint);
            }else{
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, 10, paint);
            }
            x += 24;
        }
        canvas.restore();
    }
}
