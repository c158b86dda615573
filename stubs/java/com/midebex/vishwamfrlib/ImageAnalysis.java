// Stand-in for the face SDK's frame analysis: luminance statistics of the preview frames of one capture session.
package com.midebex.vishwamfrlib;

import android.content.Context;
import android.content.res.AssetManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class ImageAnalysis {
    /** Frames are accepted only while this is true (the app clears it once a capture is being processed). */
    public static boolean canAddData = true;
    /** True once initImageAnalysis has run. */
    public static boolean readyForAnalysis = false;

    private static ImageAnalysis active;
    private static final int STEP = 4;

    private int frames;
    private int width;
    private int height;
    private double brightnessSum;
    private double contrastSum;
    private double sharpnessSum;
    private double bestSharpness = -1;
    private int bestIndex = -1;

    public ImageAnalysis(AssetManager assets, Context context) {
    }

    public void initImageAnalysis() {
        reset();
        readyForAnalysis = true;
    }

    /** Starts a new session on this instance; frames from now on are added to it. */
    public void setupImageAnalysis() {
        synchronized (ImageAnalysis.class) {
            reset();
            active = this;
        }
    }

    private void reset() {
        frames = 0;
        width = 0;
        height = 0;
        brightnessSum = 0;
        contrastSum = 0;
        sharpnessSum = 0;
        bestSharpness = -1;
        bestIndex = -1;
    }

    /** Adds one NV21/YUV preview frame (luma plane first) of the given size to the active session. */
    public static void addFrame(byte[] data, int frameWidth, int frameHeight) {
        synchronized (ImageAnalysis.class) {
            if (!canAddData || active == null || data == null || frameWidth < 3 || frameHeight < 3
                    || data.length < frameWidth * frameHeight) {
                return;
            }
            active.measure(data, frameWidth, frameHeight);
        }
    }

    private void measure(byte[] y, int w, int h) {
        long sum = 0, sumSq = 0, grad = 0;
        int n = 0;
        for (int row = 1; row < h - 1; row += STEP) {
            int base = row * w;
            for (int col = 1; col < w - 1; col += STEP) {
                int c = y[base + col] & 0xff;
                int lap = 4 * c - (y[base + col - 1] & 0xff) - (y[base + col + 1] & 0xff)
                        - (y[base - w + col] & 0xff) - (y[base + w + col] & 0xff);
                sum += c;
                sumSq += (long) c * c;
                grad += Math.abs(lap);
                n++;
            }
        }
        if (n == 0) {
            return;
        }
        double mean = (double) sum / n;
        double contrast = Math.sqrt(Math.max(0, (double) sumSq / n - mean * mean));
        double sharpness = (double) grad / n;
        width = w;
        height = h;
        brightnessSum += mean;
        contrastSum += contrast;
        sharpnessSum += sharpness;
        if (sharpness > bestSharpness) {
            bestSharpness = sharpness;
            bestIndex = frames;
        }
        frames++;
    }

    /** JSON summary of the active session, or null when no session has been set up. */
    public static String getMetaData() {
        synchronized (ImageAnalysis.class) {
            if (active == null) {
                return null;
            }
            ImageAnalysis a = active;
            JSONObject json = new JSONObject();
            try {
                json.put("frames", a.frames);
                json.put("width", a.width);
                json.put("height", a.height);
                if (a.frames > 0) {
                    json.put("brightness", round(a.brightnessSum / a.frames));
                    json.put("contrast", round(a.contrastSum / a.frames));
                    json.put("sharpness", round(a.sharpnessSum / a.frames));
                    json.put("best_index", a.bestIndex);
                }
            } catch (JSONException e) {
                return null;
            }
            return json.toString();
        }
    }

    /** Index (in arrival order) of the sharpest frame of the active session, or "" when none was analysed. */
    public static String getImageIndex() {
        synchronized (ImageAnalysis.class) {
            if (active == null || active.bestIndex < 0) {
                return "";
            }
            return String.valueOf(active.bestIndex);
        }
    }

    private static String round(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
