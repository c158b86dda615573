// Stand-in for the face SDK's capture guide: shows the prompt, feeds preview frames to ImageAnalysis and takes the picture once one frontal face is held.
package com.midebex.vishwamfrlib.FRCaptureView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midebex.vishwamfrlib.ImageAnalysis;

import java.io.ByteArrayOutputStream;

import frame.FrameData;

public class ParamsView extends LinearLayout {
    /** Set when the next preview frame is to be captured. */
    public static boolean takePicture = false;

    private static final long FALLBACK_MS = 3000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView statusView;
    private final boolean showStatus;
    private final int framesRequired;
    private int stableCount;
    private boolean captured;
    private long fallbackStart;

    public ParamsView(Context context, RelativeLayout parent, boolean showStatus, String title, boolean isRegistration) {
        super(context);
        this.showStatus = showStatus;
        this.framesRequired = isRegistration ? 5 : 3;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(0x88000000);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(lp);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);
        statusView = new TextView(context);
        statusView.setTextColor(Color.WHITE);
        statusView.setGravity(Gravity.CENTER);
        statusView.setVisibility(showStatus ? VISIBLE : GONE);
        statusView.setText("Place your face inside the frame");
        addView(statusView);
    }

    /** Result of one face detection pass: the number of faces found. */
    public void isFrontal(int numFaces) {
        if (captured) {
            return;
        }
        if (numFaces == 1 && FaceDect.lastFaceFrontal) {
            stableCount++;
            setStatus("Hold still");
            if (stableCount >= framesRequired) {
                takePicture = true;
            }
        } else {
            stableCount = 0;
            setStatus(numFaces == 0 ? "No face detected"
                    : numFaces > 1 ? "Multiple faces detected. Only one person should be in view"
                    : "Look straight at the camera");
        }
    }

    /** One preview frame: analysed, and handed to the capture listener as JPEG when a picture is due. */
    public void startImageAnalysis(byte[] data, Camera.Parameters parameters, FrameData frameData, int rotation) {
        if (data == null || frameData == null || captured) {
            return;
        }
        ImageAnalysis.addFrame(data, frameData.getWidth(), frameData.getHeight());
        if (!FaceDect.isDetectorOperational()) {
            // Without a working face detector the picture is taken after a short countdown.
            long now = System.currentTimeMillis();
            if (fallbackStart == 0) {
                fallbackStart = now;
            }
            long remaining = FALLBACK_MS - (now - fallbackStart);
            setStatus("Capturing in " + Math.max(0, (remaining + 999) / 1000) + " s");
            if (remaining <= 0) {
                takePicture = true;
            }
        }
        if (!takePicture) {
            return;
        }
        byte[] jpeg = toJpeg(data, frameData);
        if (jpeg == null) {
            return;
        }
        captured = true;
        takePicture = false;
        FaceDect.captureTime = System.currentTimeMillis();
        setStatus("Captured");
        final Context context = getContext();
        if (context instanceof FaceDect.OnCaptureListener) {
            mainHandler.post(() -> ((FaceDect.OnCaptureListener) context).onCapture(jpeg, rotation));
        }
    }

    private static byte[] toJpeg(byte[] data, FrameData frameData) {
        int format = frameData.getFormat();
        if (format != ImageFormat.NV21 && format != ImageFormat.YUY2) {
            return null;
        }
        int w = frameData.getWidth(), h = frameData.getHeight();
        YuvImage image = new YuvImage(data, format, w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(new Rect(0, 0, w, h), 95, out)) {
            return null;
        }
        return out.toByteArray();
    }

    private void setStatus(String text) {
        if (showStatus) {
            mainHandler.post(() -> statusView.setText(text));
        }
    }
}
