/*
 * Axis-aligned integer rectangle used as a four-vertex Shape, with builders from points, corners
 * or a center. Min and max are stored; the other two corners are built lazily and cached, and
 * expandToInclude grows the box in place and clears those caches so they are rebuilt from the new
 * extents.
 */
package com.google.android.m4b.maps.vectortile;

public final class BoundingBox extends Shape {
  
  protected Point2 min;
  protected Point2 max;
  
  /**
   * Off-diagonal corners, created on first use by getVertex; volatile so a corner built on one
   * thread is seen whole on another.
   */
  private volatile Point2 northWestCorner;
  private volatile Point2 southEastCorner;

  public BoundingBox(Point2 min, Point2 max) {
    this.min = min;
    this.max = max;
  }
  
  @Override
  public Point2 getVertex(int index) {
    // Counter-clockwise with y upward: 0 is (max.x, min.y), 1 is max, 2 is (min.x, max.y), 3 is
    // min, so vertex 3 also matches lastVertex.
    switch (index) {
      case 0:
        if (southEastCorner == null) {
          southEastCorner = new Point2(max.x, min.y);
        }
        return southEastCorner;
      case 1: return max;
      case 2:
        if (northWestCorner == null) {
          northWestCorner = new Point2(min.x, max.y);
        }
        return northWestCorner;
      case 3: return min;
      default:
        throw new ArrayIndexOutOfBoundsException();
    }
  }

  @Override
  public int getVertexCount() {
    return 4;
  }
  
  @Override
  public BoundingBox getBounds() {
    return this;
  }

  @Override
  public boolean contains(Shape s) {
    // Only the other shape's bounding box is compared, inclusively, so containment reduces to
    // box-in-box.
    BoundingBox bb = s.getBounds();
    return min.x <= bb.min.x && min.y <= bb.min.y &&
      max.x >= bb.max.x && max.y >= bb.max.y;
  }

  @Override
  public Point2 lastVertex() {
    return min;
  }

  public static BoundingBox boundingOf(Point2[] vertices) {
    // Needs at least one vertex; an empty array throws before the scan.
    Point2 p = vertices[0];
    int minX = p.x;
    int minY = p.y;
    int maxX = minX;
    int maxY = minY;
    for (int i = 1; i < vertices.length; i++) {
      p = vertices[i];
      if (p.x < minX) {
        minX = p.x;
      }
      if (p.x > maxX) {
        maxX = p.x;
      }
      if (p.y < minY) {
        minY = p.y;
      }
      if (p.y > maxY) {
        maxY = p.y;
      }
    }
    return new BoundingBox(new Point2(minX, minY), new Point2(maxX, maxY));
  }

  public Point2 getMin() {
    return min;
  }

  public Point2 getMax() {
    return max;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof BoundingBox) {
      BoundingBox bb = (BoundingBox) o;
      if (bb.max.equals(max) && bb.min.equals(min)) {
        return true;
      }
    }
    return false;
  }

  public Point2 getCenter() {
    // Integer division truncates: min (0,0) and max (3,5) give center (1,2).
    return new Point2((min.x + max.x) / 2, (min.y + max.y) / 2);
  }

  public int getWidth() {
    return max.x - min.x;
  }

  public int getHeight() {
    return max.y - min.y;
  }

  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + max.hashCode();
    result = prime * result + min.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "[" + min + ", " + max + "]";
  }

  public static BoundingBox fromCorners(Point2 p, Point2 q) {
    // Each axis is ordered on its own: p (5,1) and q (2,4) give min (2,1) and max (5,4).
    int minX = p.x;
    int maxX = q.x;
    if (minX >= maxX) {
      minX = q.x;
      maxX = p.x;
    }
    int minY = p.y;
    int maxY = q.y;
    if (minY >= maxY) {
      minY = q.y;
      maxY = p.y;
    }
    Point2 min = new Point2(minX, minY);
    Point2 max = new Point2(maxX, maxY);
    return new BoundingBox(min, max);
  }

  public static BoundingBox aroundPoint(Point2 center, int halfEdge) {
    Point2 min = new Point2(center.x - halfEdge, center.y - halfEdge);
    Point2 max = new Point2(center.x + halfEdge, center.y + halfEdge);
    return new BoundingBox(min, max);
  }

  @Override
  public boolean containsPoint(Point2 point) {
    return point.x >= min.x && point.x <= max.x &&
      point.y >= min.y && point.y <= max.y;
  }
  
  @Override
  public boolean overlaps(Shape s) {
    if (s instanceof BoundingBox) {
      BoundingBox bb = (BoundingBox) s;
      // Edges are inclusive, so boxes touching only at a side or corner overlap; other shapes use
      // the vertex and edge tests in Shape.
      return min.x <= bb.max.x && min.y <= bb.max.y &&
        max.x >= bb.min.x && max.y >= bb.min.y;
    } else {
      return super.overlaps(s);
    }
  }
  
  final void expandToInclude(BoundingBox bb) {
    // Mutates the min and max points in place, which also changes this box's equals and hashCode
    // results.
    min.x = Math.min(min.x, bb.min.x);
    min.y = Math.min(min.y, bb.min.y);
    max.x = Math.max(max.x, bb.max.x);
    max.y = Math.max(max.y, bb.max.y);
    // reset non-diagonal corners in case min and max have been modified
    northWestCorner = null;
    southEastCorner = null;
  }
}
