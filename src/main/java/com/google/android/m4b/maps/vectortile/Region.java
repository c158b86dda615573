package com.google.android.m4b.maps.vectortile;

/**
 * Interface representing a region of 2D space.
 *
 */
public interface Region {
    /** Get the bounds of the region. */
    BoundingBox getBounds();

    /**
     * Returns true if <code>point</code> is inside the area.
     */
    boolean containsPoint(Point2 point);

    /**
     * Returns true if area intersects {@code figure}.
     */
    boolean overlaps(Shape figure);
}
