/*
 * Hosts a SurfaceView that shows a camera preview and keeps an optional graphic overlay sized to
 * match it. The camera starts only when two flags are both set: startPending, set when start
 * supplies a camera source, and surfaceReady, set by the surface callback. startCameraIfReady is
 * retried from the surface callback, from setCameraSource and from every layout pass, so whichever
 * of these happens last triggers the start. Layout sizes every child to the preview's aspect ratio
 * within the view's bounds.
 */
package com.galsavik.lbs.mhere.utils.cutomCameraUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.midebex.vishwamfrlib.Tracker.GraphicOverlay;
import com.midebex.vishwamfrlib.Tracker.Utils2;

import java.io.IOException;

public class CamSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";
    /**
     * Makes sure the SurfaceView is added as a child only once across repeated start calls.
     */
    private boolean                previewAdded = false;

    private SurfaceView surfaceView;
    private boolean startPending;
    private boolean surfaceReady = false;
    private CameraSource cameraSource;

    private GraphicOverlay overlay;
    private int screenWidth;
    private int targetHeight;


    public CamSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Assumes a 4:3 portrait frame; for example, a screen 1080 pixels wide gives a
        // targetHeight of 1440.
        targetHeight =  Utils2.getScreenWidth(context)*4/3;
        screenWidth = Utils2.getScreenWidth(context);
        Utils2.getScreenRotation(context);
        startPending = false;
        surfaceReady = false;

        surfaceView = new SurfaceView(context);

        // The SurfaceView is not attached here; setCameraSource adds it, so surface callbacks can
        // only begin after start.
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback(){
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            if (overlay != null) {
                overlay.bringToFront();
            }
            try {
                startCameraIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Keeps startCameraIfReady from using the holder until a new surface is created.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {

        }


    };

    private void setCameraSource(CameraSource cameraSource) {
        // A null source stops the current camera before the field is cleared.
        if (cameraSource == null) {
            stop();
        }

        this.cameraSource = cameraSource;

        if (cameraSource != null) {
            startPending = true;
            if (previewAdded == false){
                this.addView(surfaceView);
                previewAdded = true;
            }
            try {
                startCameraIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }
    }


    /**
     * Does nothing unless both flags are set. startPending is cleared only after a successful
     * start, so a SecurityException or IOException leaves it set and the next layout pass or
     * surface creation tries again.
     */
    private void startCameraIfReady() throws IOException {
        if (startPending && surfaceReady ) {

            try{
                cameraSource.start(surfaceView.getHolder());
                if (overlay != null) {
                    com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
                    if (size != null) {
                        int min = Math.min(size.getWidth(), size.getHeight());
                        int max = Math.max(size.getWidth(), size.getHeight());
                        // The overlay receives a quarter of the preview size, short side first;
                        // for example, a 1280x720 preview gives 180 by 320.
                        overlay.setCameraInfo(min/4, max/4, cameraSource.getFacing());
                        overlay.clear();
                    } else {
                        // With no preview size known, the camera is stopped, which also clears
                        // startPending.
                        stop();
                    }
                }

                startPending = false;
            }catch(SecurityException ex){
                Log.d(TAG,"SECURITY EXCEPTION: "+ ex);
            }

        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        setCameraSource(cameraSource);
    }

    public void stop() {
        startPending = false;
        if (cameraSource != null) {
            cameraSource.stopCamera();

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // A width of 720 is the fallback until a camera source reports its preview size.
        int width = 720;

        if (cameraSource != null) {
            com.google.android.gms.common.images.Size size = cameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                size.getHeight();
            }
        }

        int c_width = right-left;
        int c_height = bottom-top;

        // Fit the preview to the view's width, or to its height if it would be too tall
        int previewWidth = screenWidth * width/targetHeight;

        // Worked example with screenWidth 1080, targetHeight 1440 and a preview width of 1280:
        // previewWidth is 1080*1280/1440 = 960. A 1080x1920 view then gives w_ratio 1.125 and
        // height 1440, which fits, so children are laid out at 1080x1440.
        float w_ratio = (float)c_width/(float)previewWidth;

        int height = (int)(w_ratio*width);
        if (height > c_height){
            // When the width-fitted height exceeds the view, the height is kept and the width is
            // scaled down by the same ratio.
            float h_ratio = (float)c_height/(float)width;
            c_width = (int)(h_ratio*previewWidth);
        }else{
            c_height = height;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            // Every child is laid out at the top-left corner with the same size.
            getChildAt(i).layout(0, 0, c_width, c_height);
        }

        try {
            // Retrying here starts the camera when the surface became ready before start supplied
            // a source, or when an earlier attempt failed.
            startCameraIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

}
