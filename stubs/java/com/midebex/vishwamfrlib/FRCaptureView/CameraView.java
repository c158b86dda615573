// Stand-in for the face SDK's camera guide view: dims the preview outside an oval where the face should be.
package com.midebex.vishwamfrlib.FRCaptureView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class CameraView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF oval = new RectF();

    public CameraView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskPaint.setColor(0x99000000);
        maskPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        float ow = w * 0.65f, oh = Math.min(h * 0.6f, ow * 1.35f);
        oval.set((w - ow) / 2, (h - oh) / 2.5f, (w + ow) / 2, (h - oh) / 2.5f + oh);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, w, h, Path.Direction.CW);
        path.addOval(oval, Path.Direction.CW);
        canvas.drawPath(path, maskPaint);
        canvas.drawOval(oval, ringPaint);
    }
}
