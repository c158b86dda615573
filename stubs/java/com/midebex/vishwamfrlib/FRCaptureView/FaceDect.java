// Stand-in for the face SDK's face detection front: builds the Play-services face detector, judges frontal faces, crops faces.
package com.midebex.vishwamfrlib.FRCaptureView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.midebex.vishwamfrlib.R;
import com.midebex.vishwamfrlib.Tracker.GraphicOverlay;

import java.util.ArrayList;
import java.util.List;

import frame.FrameData;

public class FaceDect {
    private static final String TAG = "FaceDect";

    public static FaceDetector authFaceDetector;
    public static FaceDetector previewFaceDetector;
    /** Frontal-face limits: eye-to-nose ratio (x), eyes-nose to nose-mouth ratio (y), eye-line slope in degrees. */
    public static double Rx_L = 0.70, Rx_U = 1.40, Ry_L = 0.80, Ry_U = 1.70, slope_T = 18.00;

    /** Whether the last detection result held exactly one frontal face. */
    static volatile boolean lastFaceFrontal;
    /** When ParamsView last took a picture (ms). */
    static volatile long captureTime;

    public interface OnNextFrameListener {
        void onSetNextFrame(byte[] data, Camera.Parameters parameters, FrameData frameData, int rotation);
    }

    public interface OnMultipleFacesDetectedListener {
        void onMultipleFacesDetected(int numFaces);
    }

    public interface OnCaptureListener {
        void onCapture(byte[] jpeg, int rotation);
    }

    private final Context context;
    private final GraphicOverlay overlay;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long createdAt = System.currentTimeMillis();

    public FaceDect(Context context, GraphicOverlay overlay) {
        this.context = context;
        this.overlay = overlay;
        lastFaceFrontal = false;
        FaceDetector detector = null;
        try {
            detector = new FaceDetector.Builder(context)
                    .setTrackingEnabled(true)
                    .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                    .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                    .setMode(FaceDetector.FAST_MODE)
                    .build();
            detector.setProcessor(new FaceProcessor());
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "face detector unavailable", e);
            detector = null;
        }
        authFaceDetector = detector;
        previewFaceDetector = detector;
    }

    /** True when a face detector exists and its native part is loaded. */
    static boolean isDetectorOperational() {
        FaceDetector d = previewFaceDetector != null ? previewFaceDetector : authFaceDetector;
        try {
            return d != null && d.isOperational();
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** The largest detected face of the bitmap with a 20% margin, or null when no face is found. */
    public Bitmap getCroppedFace(Bitmap bitmap) {
        if (bitmap == null || !isDetectorOperational()) {
            return null;
        }
        SparseArray<Face> faces;
        try {
            faces = previewFaceDetector.detect(new Frame.Builder().setBitmap(bitmap).build());
        } catch (RuntimeException e) {
            Log.w(TAG, "face detection failed", e);
            return null;
        }
        Face largest = null;
        for (int i = 0; i < faces.size(); i++) {
            Face f = faces.valueAt(i);
            if (largest == null || f.getWidth() * f.getHeight() > largest.getWidth() * largest.getHeight()) {
                largest = f;
            }
        }
        if (largest == null) {
            return null;
        }
        float mx = largest.getWidth() * 0.2f, my = largest.getHeight() * 0.2f;
        int left = Math.max(0, (int) (largest.getPosition().x - mx));
        int top = Math.max(0, (int) (largest.getPosition().y - my));
        int right = Math.min(bitmap.getWidth(), (int) (largest.getPosition().x + largest.getWidth() + mx));
        int bottom = Math.min(bitmap.getHeight(), (int) (largest.getPosition().y + largest.getHeight() + my));
        if (right - left < 2 || bottom - top < 2) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /** The centred square of the bitmap. */
    public Bitmap getSquareBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /** Milliseconds from this detector's creation to the capture (or to now, before a capture). */
    public long getDelay() {
        long end = captureTime >= createdAt ? captureTime : System.currentTimeMillis();
        return end - createdAt;
    }

    public String getVersion() {
        return context.getString(R.string.sdk_version);
    }

    static boolean isFrontal(Face face) {
        PointF leftEye = null, rightEye = null, nose = null, mouth = null;
        for (Landmark l : face.getLandmarks()) {
            switch (l.getType()) {
                case Landmark.LEFT_EYE: leftEye = l.getPosition(); break;
                case Landmark.RIGHT_EYE: rightEye = l.getPosition(); break;
                case Landmark.NOSE_BASE: nose = l.getPosition(); break;
                case Landmark.BOTTOM_MOUTH: mouth = l.getPosition(); break;
                default: break;
            }
        }
        if (leftEye == null || rightEye == null || nose == null) {
            return Math.abs(face.getEulerY()) <= slope_T && Math.abs(face.getEulerZ()) <= slope_T;
        }
        double dl = Math.abs(nose.x - leftEye.x), dr = Math.abs(rightEye.x - nose.x);
        double slope = Math.toDegrees(Math.atan2(rightEye.y - leftEye.y, rightEye.x - leftEye.x));
        if (slope > 90) slope -= 180;
        if (slope < -90) slope += 180;
        if (dr == 0 || Math.abs(slope) > slope_T) {
            return false;
        }
        double rx = dl / dr;
        if (rx < Rx_L || rx > Rx_U) {
            return false;
        }
        if (mouth != null) {
            double eyesToNose = nose.y - (leftEye.y + rightEye.y) / 2;
            double noseToMouth = mouth.y - nose.y;
            if (noseToMouth <= 0) {
                return false;
            }
            double ry = eyesToNose / noseToMouth;
            return ry >= Ry_L && ry <= Ry_U;
        }
        return true;
    }

    private class FaceProcessor implements Detector.Processor<Face> {
        @Override
        public void receiveDetections(Detector.Detections<Face> detections) {
            SparseArray<Face> items = detections.getDetectedItems();
            final int count = items.size();
            Frame.Metadata md = detections.getFrameMetadata();
            boolean turned = md.getRotation() == Frame.ROTATION_90 || md.getRotation() == Frame.ROTATION_270;
            int w = turned ? md.getHeight() : md.getWidth();
            int h = turned ? md.getWidth() : md.getHeight();
            List<RectF> boxes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Face f = items.valueAt(i);
                PointF p = f.getPosition();
                boxes.add(new RectF(p.x, p.y, p.x + f.getWidth(), p.y + f.getHeight()));
            }
            lastFaceFrontal = count == 1 && isFrontal(items.valueAt(0));
            if (overlay != null) {
                overlay.setFaces(boxes, w, h);
            }
            if (context instanceof OnMultipleFacesDetectedListener) {
                mainHandler.post(() -> ((OnMultipleFacesDetectedListener) context).onMultipleFacesDetected(count));
            }
        }

        @Override
        public void release() {
            if (overlay != null) {
                overlay.clear();
            }
        }
    }
}
