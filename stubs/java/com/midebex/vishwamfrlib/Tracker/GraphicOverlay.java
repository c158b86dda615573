// Stand-in for the face SDK's overlay view: draws the detected face boxes over the camera preview.
package com.midebex.vishwamfrlib.Tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final List<RectF> faces = new ArrayList<>();
    private final Paint boxPaint = new Paint();
    private int previewWidth;
    private int previewHeight;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(4f);
    }

    /** Size of the (upright) image the face boxes are measured in, and the camera facing, for scaling and mirroring. */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /** Replaces the drawn boxes; boxes are in the coordinates of an upright image of imageWidth x imageHeight. */
    public void setFaces(List<RectF> boxes, int imageWidth, int imageHeight) {
        synchronized (lock) {
            faces.clear();
            float sx = previewWidth > 0 && imageWidth > 0 ? (float) previewWidth / imageWidth : 1f;
            float sy = previewHeight > 0 && imageHeight > 0 ? (float) previewHeight / imageHeight : 1f;
            for (RectF r : boxes) {
                faces.add(new RectF(r.left * sx, r.top * sy, r.right * sx, r.bottom * sy));
            }
        }
        postInvalidate();
    }

    public void clear() {
        synchronized (lock) {
            faces.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth <= 0 || previewHeight <= 0) {
                return;
            }
            float scaleX = (float) getWidth() / previewWidth;
            float scaleY = (float) getHeight() / previewHeight;
            for (RectF r : faces) {
                float left = r.left * scaleX;
                float right = r.right * scaleX;
                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    float mirroredLeft = getWidth() - right;
                    right = getWidth() - left;
                    left = mirroredLeft;
                }
                canvas.drawRect(left, r.top * scaleY, right, r.bottom * scaleY, boxPaint);
            }
        }
    }
}
