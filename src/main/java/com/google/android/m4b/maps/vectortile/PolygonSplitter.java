package com.google.android.m4b.maps.vectortile;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits polylines along contour boundaries.
 *
 */
public final class PolygonSplitter {

    /**
     * Growable list of ints holding the source vertex indices of an
     * output polyline.
     */
    static final class IntList {
        private int[] values;
        private int size;

        final void add(int value) {
            // The capacity doubles when full. The private constructor is only reached with 16, so
            // the capacity is never zero.
            if (size == values.length) {
                // Resize the backing array.
                int[] newValues = new int[values.length * 2];
                System.arraycopy(values, 0, newValues, 0, values.length);
                values = newValues;
            }
            values[size++] = value;
        }

        final void clear() {
            size = 0;
        }

        final int size() {
            return size;
        }


        /**
         * The result has exactly size entries. Later adds do not change it.
         */
        final int[] toArray() {
            int[] result = new int[size];
            System.arraycopy(values, 0, result, 0, size);
            return result;
        }

        private IntList(int initialCapacity) {
            this.values = new int[initialCapacity];
            this.size = 0;
        }

        IntList() {
            this(16);
        }
    }

    /**
     * Array of polylines which we are building as we split.
     */
    private final ArrayList<Polyline.Builder> groups;

    /**
     * Array of indices for each point as a result of the split
     */
    private final ArrayList<IntList> indexGroups;

    /**
     * Number of vertices in the outer contour.
     */
    private int ringCount;

    /**
     * Last point seen at each contour edge (as we go from 0...ringCount)
     */
    private Point2[] pointBuffers;

    /**
     * Outer contour for the polygon splitter.
     */
    private Shape contour;

    /**
     * Number of populated polylines
     */
    private int outputCount;

    /** Whether source vertex indices are recorded. */
    private boolean collecting;


    /** Create a polygon splitter for a given contour */
    public PolygonSplitter(Shape contour) {
        groups = new ArrayList<Polyline.Builder>();
        indexGroups = new ArrayList<IntList>();
        setContour(contour);
    }

    /**
     * Set up the polygon splitter with a contour (outer boundary)
     * @param contour outer boundary for the polygon splitter
     */
    private void setContour(Shape contour) {
        this.contour = contour;
        this.ringCount = contour.getVertexCount();
        this.pointBuffers = new Point2[ringCount];
        for (int i = 0; i < pointBuffers.length; i++) {
            pointBuffers[i] = new Point2();
        }
    }

    /**
     * Clips a point against the contour edges from {@code level} on, appending
     * the surviving point and any edge crossings to the output polylines.
     *
     * @param level index of the contour edge to test the point against
     * @param point point being processed
     * @param index source vertex index recorded when collecting
     * @param insideContour true if the point starts a new output polyline
     */
    private void scanLevel(int level, Point2 point, int index, boolean insideContour) {
        // A point that passes every edge lies inside the contour and is emitted. Builders are
        // reused across split calls, and a new one is only created when every existing one is in
        // use.
        if (level == ringCount) {
            if (insideContour) {
                if (outputCount == groups.size()) {
                    Polyline.Builder newPolyline = new Polyline.Builder();
                    groups.add(newPolyline);
                    IntList newIndexList = new IntList();
                    indexGroups.add(newIndexList);
                }
                ++outputCount;
            }
            // Without insideContour, the point extends the current piece. This relies on a piece
            // already having been started.
            Polyline.Builder polyline = groups.get(outputCount - 1);
            if (polyline.addVertex(point) && collecting) {
                IntList idx = indexGroups.get(outputCount - 1);
                idx.add(index);
            }
            return;
        }

        Point2 begin;
        Point2 end;
        // Level 0 tests the closing edge, from the last vertex back to the first.
        if (level == 0) {
            begin = contour.lastVertex();
            end = contour.getVertex(0);
        } else {
            begin = contour.getVertex(level - 1);
            end = contour.getVertex(level);
        }

        // A non-negative orientation is the inside of this edge, so points exactly on the edge
        // count as inside.
        if (GeometryUtils.orientation(begin, end, point) >= 0) {
            // pointBuffers[level] is the previous point that reached this level. The crossing is
            // emitted before the point itself, so the new piece begins on the boundary.
            if (!insideContour && GeometryUtils.orientation(begin, end,
                    pointBuffers[level]) < 0) {
                // Out->In transition: start a new piece at the crossing
                // point and scan deeper with it.
                Point2 cp = new Point2();
                GeometryUtils.intersectSegments(begin, end, point,
                        pointBuffers[level], cp);
                scanLevel(level + 1, cp, index, true);
            }

            // The point is inside this edge.
            // Scan deeper with the original point.
            scanLevel(level + 1, point, index, insideContour);
        } else {
            if (!insideContour && GeometryUtils.orientation(begin, end,
                    pointBuffers[level]) >= 0) {
                // In->Out transition: end the current piece at the crossing
                // point.
                Point2 cp = new Point2();
                GeometryUtils.intersectSegments(begin, end,
                        pointBuffers[level], point, cp);
                // The exit crossing is the last vertex of the current piece. A later entry starts
                // a new piece.
                scanLevel(level + 1, cp, index, false);
            }

            // The point is outside this edge, just record the original point.
        }

        // The buffer is updated only after the crossing tests, so those tests compare against the
        // previous point.
        pointBuffers[level].set(point);
    }

    /**
     * Split polyline into clipped parts and add them to the output list.
     */
    public final void split(Polyline polyline, List<Polyline> output) {
        // Counters reset on every call. Builders and index lists from earlier calls stay allocated
        // for reuse.
        outputCount = 0;
        collecting = false;
        BoundingBox bounds = polyline.getBounds();
        // A polyline whose bounds miss the contour produces no output.
        if (!contour.overlaps(bounds)) {
            return;
        }

        // When the contour holds the whole bounding box, the original polyline is added without
        // being copied.
        if (contour.contains(bounds)) {
            output.add(polyline);
            if (collecting) {
                throw null;
            }
            return;
        }

        Point2 v = new Point2();
        int vertexCount = polyline.getVertexCount();
        polyline.copyVertex(0, v);
        if (collecting) {
            throw null;
        }
        // The first vertex opens a piece. With insideContour set, the crossing checks skip
        // pointBuffers, which may still hold points from an earlier call.
        scanLevel(0, v, 0, true);
        for (int i = 1; i < vertexCount; ++i) {
            polyline.copyVertex(i, v);
            if (collecting) {
                throw null;
            }
            // Scan each consecutive point through the contour
            scanLevel(0, v, 0, false);
        }

        for (int i = 0; i < outputCount; ++i) {
            Polyline.Builder polylineBuilder = groups.get(i);
            // Pieces with fewer than two vertices are dropped. Every builder is cleared so the
            // next call starts empty.
            if (polylineBuilder.size() > 1) {
                output.add(polylineBuilder.build());
            }
            polylineBuilder.clear();
            if (collecting) {
                IntList list = indexGroups.get(i);
                if (list.size() > 1) {
                    list.toArray();
                    throw null;
                }
                list.clear();
            }
        }
    }
}
