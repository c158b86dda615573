/*
 * Represents a union of regions: a point or shape counts as inside when any member region holds
 * it. Members are added one at a time, and each add grows a shared bounding box. Every query
 * checks that box first, so a miss outside it never walks the list. Members whose bounds are the
 * EMPTY_BOUNDS sentinel are dropped when added.
 */
package com.google.android.m4b.maps.vectortile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Region composed as union of zero or more simpler regions.
 *
 */
public final class CompositeRegion implements Region {

    private List<Region> regions;
    private BoundingBox bounds;
    /**
     * Shared sentinel for a composite with no members. It is compared by identity, so only this
     * exact instance means empty, and an empty composite added to another is skipped.
     */
    private static BoundingBox EMPTY_BOUNDS;

    static {
        Point2 corner = new Point2(Integer.MIN_VALUE, Integer.MIN_VALUE);
        EMPTY_BOUNDS = new BoundingBox(corner, corner);
    }

    public CompositeRegion() {
        regions = new ArrayList<Region>();
        bounds = EMPTY_BOUNDS;
    }

    public CompositeRegion(int capacity) {
        regions = com.google.android.m4b.maps.util.ListUtils.newListWithCapacity(capacity);
        bounds = EMPTY_BOUNDS;
    }

    public CompositeRegion(Region... regionList) {
        this(Arrays.asList(regionList));
    }

    /**
     * Presizes the list to the input length, then routes each member through addRegion, so empty
     * members are filtered out and the bounds grow.
     */
    private CompositeRegion(Collection<? extends Region> regionList) {
        this(regionList.size());

        for (Region region : regionList) {
            addRegion(region);
        }
    }

    public final void addRegion(Region region) {
        BoundingBox regionBounds = region.getBounds();

        // Skip empty regions.
        if (regionBounds == CompositeRegion.EMPTY_BOUNDS) {
            return;
        }
        // A new BoundingBox is made for the first non-empty member instead of reusing its box or
        // the sentinel, because the else branch changes bounds in place through expandToInclude.
        if (bounds == CompositeRegion.EMPTY_BOUNDS) {
            bounds = new BoundingBox(Point2.copy(regionBounds.min),
                    Point2.copy(regionBounds.max));
        } else {
            bounds.expandToInclude(regionBounds);
        }
        regions.add(region);
    }

    @Override
    public BoundingBox getBounds() {
        return bounds;
    }

    @Override
    public boolean containsPoint(Point2 point) {
        if (!bounds.containsPoint(point)) {
            return false;
        }

        // With no members the loop finds nothing, so the result is false whatever the bounds check
        // returned.
        for (int i = 0; i < regions.size(); ++i) {
            if (regions.get(i).containsPoint(point)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean overlaps(Shape shape) {
        BoundingBox shapeBounds = shape.getBounds();
        if (!bounds.overlaps((Shape) shapeBounds)) {
            return false;
        }

        for (int i = 0; i < regions.size(); ++i) {
            if (regions.get(i).overlaps(shape)) {
                return true;
            }
        }

        return false;
    }
}
