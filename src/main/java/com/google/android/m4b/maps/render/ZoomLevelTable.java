package com.google.android.m4b.maps.render;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * A zoom-level table that converts a floating-point value into a zoom level.
 * It also gives the start and end scale of each zoom level and the previous
 * and next zoom levels in the table.
 */
public final class ZoomLevelTable {
    // The default, empty zoom table.
    public static final ZoomLevelTable DEFAULT = new ZoomLevelTable(
            21);

    // The original zoom level mapping table.
    private final int zoomBreaks[];
    // Number of table entries per unit.
    private final int scale;

    // The default zoom level.
    private final int defaultZoom;
    // The first and last zoom level values.
    private final int firstZoom;
    private final int lastZoom;
    private final int offset;

    // A table that maps from zoom level to the scaling range.
    private final float startScale[];
    private final float endScale[];

    // The table of zoom levels to use.
    private TreeSet<Integer> zoomSet;

    // For each zoom value z, containing the next-smaller zoom value (or -1,
    // if z is the smallest value in the array).
    private final int prevZoom[];
    // For each zoom value z, containing the next-larger zoom value (or -1,
    // if z is the largest value in the array).
    private final int nextZoom[];

    /**
     * Creates the default table without any zoom levels.
     */
    private ZoomLevelTable(int n) {
        // The argument is ignored. All arrays are empty, so the getters return -1. zoomAt returns
        // 21 for ratios above 21 and -1 for ratios at or below 21.
        zoomBreaks = new int[0];
        scale = 1;
        defaultZoom = 21;
        firstZoom = -1;
        lastZoom = 21;
        offset = 22;
        startScale = new float[0];
        endScale = new float[0];
        zoomSet = new TreeSet<Integer>();
        prevZoom = new int[0];
        nextZoom = new int[0];
    }

    /**
     * Creates a zoom level table from a waypoint table and scale.
     *
     * @param zoomBreaks The zoom levels table with inflection points.
     * @param offset The level at which index 0 in the table begins.
     * @param scale The number of table entries per unit.
     * @param defaultZoom The default display zoom level.
     */
    public ZoomLevelTable(int[] zoomBreaks, int offset, int scale,
            int defaultZoom) {
        // zoomBreaks must be non-empty, and its last entry must be the largest, because the arrays
        // are sized by it. Every entry must also be at least the offset.
        this.zoomBreaks = zoomBreaks;
        this.scale = scale;
        float zoomScale = 1.0F / scale;
        this.defaultZoom = defaultZoom;
        int length = zoomBreaks.length;
        firstZoom = zoomBreaks[0];
        lastZoom = zoomBreaks[length - 1];
        this.offset = offset;
        startScale = new float[lastZoom + 1];
        endScale = new float[lastZoom + 1];
        Arrays.fill(startScale, -1.0F);
        Arrays.fill(endScale, -1.0F);
        zoomSet = new TreeSet<Integer>();

        // Fill the start and end scale of every zoom level from the offset up
        // to the zoom levels in the table.
        float rangeStart = offset;
        // Each distinct level starts where the previous one ended. The range end for table
        // position i is offset + i / scale. A repeated zoom is skipped because its start is
        // already set. The last level's end stays -1.
        for (int i = 0, pos = offset; i < length; i++) {
            zoomSet.add(zoomBreaks[i]);
            int zoom = zoomBreaks[i];
            if (startScale[zoom] >= 0) {
                continue;
            }
            float rangeEnd = zoomScale * i + offset;
            while (pos < zoom) {
                startScale[pos] = rangeStart;
                endScale[pos] = rangeEnd;
                pos++;
            }
            startScale[pos] = rangeEnd;
            rangeStart = rangeEnd;
        }
        prevZoom = new int[lastZoom + 1];
        nextZoom = new int[lastZoom + 1];
        Arrays.fill(prevZoom, -1);
        Arrays.fill(nextZoom, -1);
        int prev = -1;
        // The TreeSet iterates in ascending order, so each level links to its nearest neighbours.
        // Zooms not in the table keep -1.
        for (int zoom : zoomSet) {
            prevZoom[zoom] = prev;
            if (prev >= 0) {
                nextZoom[prev] = zoom;
            }
            prev = zoom;
        }
    }

    public int getDefaultZoom() {
        return defaultZoom;
    }

    public int getLastZoom() {
        return lastZoom;
    }

    /**
     * Gets the next higher zoom level for the given source zoom level.
     */
    public int getNextZoom(int zoom) {
        return zoom >= 0 && zoom < nextZoom.length ? nextZoom[zoom] : -1;
    }

    /**
     * Whether the given zoom level is one of the zoom levels in the table.
     */
    public boolean containsZoom(int zoom) {
        return zoomSet.contains(zoom);
    }

    /**
     * Gets the scale start value for the given zoom level.
     */
    public float getStartScale(int n) {
        return n >= 0 && n < startScale.length ? startScale[n] : -1.0F;
    }

    /**
     * Gets the scale end value for the given zoom level.
     */
    public float getEndScale(int n) {
        return n >= 0 && n < startScale.length ? endScale[n] : -1.0F;
    }

    /**
     * Gives the zoom level for the given scaling ratio.
     */
    public int zoomAt(float ratio) {
        // The cast truncates toward zero, so a ratio less than one entry below the offset still
        // maps to the first entry. With offset 0 and scale 2, a ratio of 1.2 gives index 2.
        int index = (int) ((ratio - offset) * scale);
        if (index >= zoomBreaks.length) {
            return lastZoom;
        } else if (index < 0) {
            return -1;
        } else {
            return zoomBreaks[index];
        }
    }

    /**
     * Gets the previous zoom level for the given zoom level.
     */
    public int getPrevZoom(int zoom) {
        return zoom >= 0 && zoom < prevZoom.length ? prevZoom[zoom] : -1;
    }
}
