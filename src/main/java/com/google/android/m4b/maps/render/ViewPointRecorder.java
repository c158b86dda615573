/*
 * Records camera movement as binary events sent to an EventSink. record compares each frame's
 * center and rounded zoom with the last written ones: a zoom change is written at once, and a
 * center move is written as a point snapped by whole screens after half a screen, or as the new
 * center after a full screen. writeViewPoint packs the points, zoom, scaled spans and two flags
 * with a DataOutputStream and sends them as event 7.
 */
package com.google.android.m4b.maps.render;

import android.util.Log;

import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.util.EventSink;
import com.google.android.m4b.maps.util.Logging;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Projection;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ViewPointRecorder {
    /**
     * Starts at (0, 0) with zoom -1; record clamps zoom to 0 or more, so the first call always
     * writes.
     */
    private Point2 lastCenter = new Point2(0, 0);
    private int lastZoom = -1;
    private final Point2 scratchPoint = new Point2();
    private final EventSink host;
    private ViewPointCallback callback = null;
    /**
     * Only its presence matters: the written flag is true when it is null.
     */
    private ViewPointListener listener = null;

    public static abstract interface ViewPointCallback {
    }

    public static abstract interface ViewPointListener {
    }

    public ViewPointRecorder(EventSink paramEventSink) {
        this.host = paramEventSink;
    }

    private void writeViewPoint(Point2 paramPoint2a, Point2 paramPoint2b,
            int paramInt, Projection paramProjection) {
        // Updated before writing, so a failed write still counts as recorded.
        this.lastCenter = paramPoint2a;
        this.lastZoom = paramInt;
        int i = 0;
        int j = paramPoint2a.getLatitudeE6();
        int k = paramPoint2a.getLongitudeE6();
        double d1 = j * 1.0E-006D;
        // Longitude span shrinks with the cosine of the latitude, converted to radians, then both
        // spans get the same fixed factor; at latitude 60 the cosine halves it.
        int i1 = (int) (paramProjection.getLongitudeSpan()
                * Math.cos(d1 * 0.017453292519943295D) * 0.33527612686157227D);
        int i2 = (int) (paramProjection.getLatitudeSpan() * 0.33527612686157227D);
        // The flag is set when no listener is attached.
        if (this.listener == null) {
            i = 1;
        }
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream localDataOutputStream = new DataOutputStream(
                localByteArrayOutputStream);
        try {
            // Layout: first point lat and lon, second point lat and lon, zoom as short, two spans,
            // the listener flag and a constant true.
            localDataOutputStream.writeInt(j);
            localDataOutputStream.writeInt(k);
            localDataOutputStream.writeInt(paramPoint2b.getLatitudeE6());
            localDataOutputStream.writeInt(paramPoint2b.getLongitudeE6());
            localDataOutputStream.writeShort(paramInt);
            localDataOutputStream.writeInt(i1);
            localDataOutputStream.writeInt(i2);
            localDataOutputStream.writeBoolean(i != 0);
            localDataOutputStream.writeBoolean(true);
            this.host.send(7, localByteArrayOutputStream.toByteArray(), false);
        } catch (IOException localIOException) {
            if (Logging.isLoggable("ViewPointRecoder", 6))
                Log.e("ViewPointRecoder", "Error writing on the stream",
                        localIOException);
        }
    }

    public final void clearCallback(ViewPointCallback paramViewPointCallback) {
        this.callback = null;
    }

    public final void record(DrawState paramDrawState) {
        int i = 0;
        Point2 localPoint2 = paramDrawState.getCenter();
        // Rounded and capped at 30, negatives become 0: 12.6 gives 13 and 31.2 gives 30.
        int j = Math.min(30, Math.round(paramDrawState.getZoom()));
        if (j < 0)
            j = i;
        if (j != this.lastZoom) {
            // On a zoom change both written points are the current center.
            writeViewPoint(localPoint2, localPoint2, j, paramDrawState.getVisibleArea()
                    .getProjection());
        } else if (!this.lastCenter.equals(localPoint2)) {
            Point2 localPoint2a = this.lastCenter;
            Point2 localPoint2b = paramDrawState.getCenter();
            // Pixel offsets from the last written center to the current one.
            int k = (int) ((localPoint2b.getX() - localPoint2a.getX()) / paramDrawState
                    .getUnitsPerPixel());
            int m = (int) ((localPoint2b.getY() - localPoint2a.getY()) / paramDrawState
                    .getUnitsPerPixel());
            int n = paramDrawState.getWidth();
            int i1 = paramDrawState.getHeight();
            int i2 = n / 2;
            int i3 = i1 / 2;
            Point2 localObject2 = null;
            // Past a full screen in either axis, the current center itself is the candidate.
            if ((Math.abs(k) > n) || (Math.abs(m) > i1))
                localObject2 = localPoint2b;
            else {
                // Snap the move to whole screens in each direction.
                int i4;
                // Snaps to whole screens: with width 800, an offset of -450 gives -800 and 300
                // gives 0.
                if (k < -i2)
                    i4 = -n;
                else if (k > i2)
                    i4 = n;
                else
                    i4 = 0;
                int i5;
                if (m < -i3)
                    i5 = -i1;
                else if (m > i3)
                    i5 = i1;
                else
                    i5 = 0;
                if ((i5 != 0) || (i4 != 0)) {
                    // The snapped pixel offset goes back into map units and is added to the last
                    // center.
                    int i6 = (int) (i4 * paramDrawState.getUnitsPerPixel());
                    int i7 = (int) (i5 * paramDrawState.getUnitsPerPixel());
                    this.scratchPoint.set(i6, i7);
                    localObject2 = localPoint2a.add(this.scratchPoint);
                }
            }
            // Written only when the candidate is nearer the current center than the last one:
            // moving 450 px right on an 800 px screen yields a candidate 350 px away, so it is
            // written.
            if ((localObject2 != null) && ((this.lastCenter == null)
                    || (localPoint2.distanceTo(localObject2) < localPoint2
                            .distanceTo(this.lastCenter))))
                writeViewPoint(localObject2, localPoint2, j,
                        paramDrawState.getVisibleArea().getProjection());
        }
    }

    public final void setListener(ViewPointListener paramViewPointListener) {
        this.listener = paramViewPointListener;
    }
}
