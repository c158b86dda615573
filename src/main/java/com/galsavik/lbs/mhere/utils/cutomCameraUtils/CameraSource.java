/*
 * Opens one camera per instance and streams its preview to two consumers. start() picks the
 * preview size closest to 640x480 and the fps range closest to the requested rate, works out the
 * frame rotation, queues four frame buffers and starts a worker thread before the preview. Buffers
 * travel from the camera thread through onPreviewFrame into the single pendingFrame slot under
 * frameLock, then to detectLoop, which feeds the detector and returns each buffer to the camera. A
 * static field ties instances together: starting one instance first stops any other open one.
 * stopCamera() ends the worker before it releases the camera.
 */
package com.galsavik.lbs.mhere.utils.cutomCameraUtils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.midebex.vishwamfrlib.FRCaptureView.FaceDect;
import com.midebex.vishwamfrlib.Tracker.Utils2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import frame.FrameData;

/**
 * Runs an android.hardware.Camera preview on a SurfaceHolder. Every preview frame goes, on the camera
 * callback thread, to the context when it is a FaceDect.OnNextFrameListener, and then to the detector
 * on a worker thread (only the newest pending frame is kept).
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private static final String TAG = "CameraSource";
    /**
     * Target for choosePreviewSize, which picks the supported size with the smallest sum of width
     * and height differences from these values.
     */
    private static final int WANTED_WIDTH = 640, WANTED_HEIGHT = 480;
    /**
     * The instance whose camera is currently open, read and written only under the
     * CameraSource.class lock.
     */
    private static CameraSource openSource;

    private final Context context;
    private final Detector<?> detector;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Frames per second; chooseFpsRange multiplies this by 1000 to match the camera's ranges,
     * which are given in thousandths of a frame per second.
     */
    private float requestedFps = 30.0f;

    /**
     * Non-null exactly while started, and guarded by this; detectLoop checks it before it hands a
     * buffer back.
     */
    private Camera camera;
    private Size previewSize;
    /**
     * Rotation of the frame data in degrees (0, 90, 180 or 270), set in start and read on both the
     * camera thread and the worker thread.
     */
    private int rotationDegrees;
    private Thread worker;
    private final Object frameLock = new Object();
    /**
     * At most one frame waiting for the detector, guarded by frameLock; a newer frame replaces it.
     */
    private byte[] pendingFrame;
    private boolean running;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /**
     * Each setter changes the one instance made in the constructor, so build() returns that same
     * object every time it is called.
     */
    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    /**
     * Null until start has succeeded; afterwards it is the size read back from the camera, not the
     * requested one.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    public int getFacing() {
        return facing;
    }

    /**
     * Calling start again while the camera is open changes nothing and returns this.
     */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        synchronized (CameraSource.class) {
            // This stops the other instance, joining its worker thread, while this instance's
            // monitor and the class lock are held.
            if (openSource != null && openSource != this) {
                openSource.stopCamera();
            }
            openSource = this;
        }
        int id = findCamera(facing);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        try {
            // A failed open is rethrown as an IOException with camera still null, so start can be
            // called again.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + id, e);
        }
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        int[] range = chooseFpsRange(params.getSupportedPreviewFpsRange());
        if (range != null) {
            params.setPreviewFpsRange(range[0], range[1]);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // Releasing here keeps a rejected configuration from leaving the device camera held
            // open.
            camera.release();
            camera = null;
            throw e;
        }
        // The size is read back so that previewSize, the buffer size and the Frame dimensions all
        // match the data the camera delivers, even when no size was chosen.
        Camera.Size actual = camera.getParameters().getPreviewSize();
        previewSize = new Size(actual.width, actual.height);

        int display = Utils2.getScreenRotation(context);
        // The front camera is mirrored, so its display orientation is the inverse angle. With a
        // display value of 0, a front camera at 270 gives rotationDegrees 270 and a display
        // orientation of 90, and a back camera at 90 gives 90 for both.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotationDegrees = (info.orientation + display) % 360;
            camera.setDisplayOrientation((360 - rotationDegrees) % 360);
        } else {
            rotationDegrees = (info.orientation - display + 360) % 360;
            camera.setDisplayOrientation(rotationDegrees);
        }

        // NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 + 1 = 460801 bytes.
        int bufferSize = actual.width * actual.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        // With four buffers, one can wait in pendingFrame and one can be with the detector while
        // the camera still has others to fill.
        for (int i = 0; i < 4; i++) {
            camera.addCallbackBuffer(new byte[bufferSize]);
        }
        // In buffered mode the camera writes only into queued buffers, so every buffer has to be
        // handed back with addCallbackBuffer or the frames stop.
        camera.setPreviewCallbackWithBuffer(this::onPreviewFrame);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            camera.release();
            camera = null;
            throw e;
        }
        // The worker runs before startPreview, so the first frame already has a consumer waiting.
        running = true;
        worker = new Thread(this::detectLoop, "CameraSource-detect");
        worker.start();
        camera.startPreview();
        return this;
    }

    /**
     * This method is not synchronized as a whole. The worker's finally block needs this lock to
     * return its buffer, and holding the lock during join would deadlock.
     */
    public void stopCamera() {
        Thread t;
        synchronized (this) {
            running = false;
            t = worker;
            worker = null;
            synchronized (frameLock) {
                pendingFrame = null;
                // Wakes a worker blocked in wait so it sees running false and returns.
                frameLock.notifyAll();
            }
        }
        // Skips the join when stopCamera runs on the worker thread itself, which would otherwise
        // wait on itself forever.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The camera is released only after the worker has ended, so no detector call is still
        // running on a buffer taken from it.
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear camera preview", e);
                }
                camera.release();
                camera = null;
            }
        }
        synchronized (CameraSource.class) {
            if (openSource == this) {
                openSource = null;
            }
        }
    }

    public void release() {
        stopCamera();
    }

    /**
     * This runs on the camera callback thread. The listener is given the array first, and the same
     * array is later queued again and overwritten.
     */
    private void onPreviewFrame(byte[] data, Camera cam) {
        if (!running || data == null) {
            return;
        }
        if (context instanceof FaceDect.OnNextFrameListener) {
            FrameData frameData = new FrameData(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21, rotationDegrees);
            ((FaceDect.OnNextFrameListener) context).onSetNextFrame(data, cam.getParameters(), frameData, rotationDegrees);
        }
        // With no detector, the buffer goes straight back to the camera.
        if (detector == null) {
            cam.addCallbackBuffer(data);
            return;
        }
        // Newest frame wins. If a slow detector leaves frame A pending when frame B arrives, A is
        // returned to the camera and B waits.
        synchronized (frameLock) {
            if (pendingFrame != null) {
                cam.addCallbackBuffer(pendingFrame);
            }
            pendingFrame = data;
            frameLock.notifyAll();
        }
    }

    /**
     * Frame ids restart at 0 for each start.
     */
    private void detectLoop() {
        int id = 0;
        while (true) {
            byte[] data;
            synchronized (frameLock) {
                // The loop re-checks its condition after every wakeup and ends once running is
                // false, even if a frame is pending.
                while (running && pendingFrame == null) {
                    try {
                        frameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!running) {
                    return;
                }
                data = pendingFrame;
                pendingFrame = null;
            }
            try {
                // Dividing by 90 turns 0, 90, 180 and 270 into the rotation codes 0 to 3.
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                        .setId(id++)
                        .setTimestampMillis(System.currentTimeMillis())
                        .setRotation(rotationDegrees / 90)
                        .build();
                detector.receiveFrame(frame);
            } catch (RuntimeException e) {
                // A failure on one frame is logged and the loop goes on to the next frame.
                Log.e(TAG, "Detector failed on a frame", e);
            } finally {
                synchronized (this) {
                    // After stopCamera has cleared camera, the buffer is dropped instead of being
                    // queued again.
                    if (camera != null) {
                        camera.addCallbackBuffer(data);
                    }
                }
            }
        }
    }

    /**
     * Returns the first camera with the requested facing, otherwise camera 0. It throws only when
     * the device reports no cameras.
     */
    private static int findCamera(int facing) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        if (count > 0) {
            return 0;
        }
        throw new IOException("No camera found");
    }

    /**
     * Example: 640x480 scores 0, 320x240 scores 560 and 1280x720 scores 880. On a tie the earlier
     * size is kept, and a null list yields null, so the camera's default size stays.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            int diff = Math.abs(s.width - WANTED_WIDTH) + Math.abs(s.height - WANTED_HEIGHT);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    /**
     * Example: at 30 fps the wanted value is 30000. The range [15000,30000] scores 15000 and
     * [30000,30000] scores 0, so the fixed range wins.
     */
    private int[] chooseFpsRange(List<int[]> ranges) {
        int wanted = (int) (requestedFps * 1000.0f);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        if (ranges == null) {
            return null;
        }
        for (int[] r : ranges) {
            int diff = Math.abs(wanted - r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = r;
                bestDiff = diff;
            }
        }
        return best;
    }
}
