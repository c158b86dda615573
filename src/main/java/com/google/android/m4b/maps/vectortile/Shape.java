package com.google.android.m4b.maps.vectortile;

/**
 * Base class for shapes defined by a sequence of vertices.
 */
public abstract class Shape implements Region {

  public abstract Point2 getVertex(int index);

  @Override
  public abstract boolean containsPoint(Point2 point);

  public abstract int getVertexCount();

  /**
   * Returns the last vertex defined for the shape.
   */
  public Point2 lastVertex() {
    // An empty shape asks for vertex -1.
    return getVertex(getVertexCount() - 1);
  }

  @Override
  public BoundingBox getBounds() {
    // Needs at least one vertex. Bounds are recomputed on every call.
    int minX, maxX, minY, maxY;
    minX = getVertex(0).x;
    maxX = minX;
    minY = getVertex(0).y;
    maxY = minY;
    for (int i = 1; i < getVertexCount(); i++) {
      minX = Math.min(minX, getVertex(i).x);
      maxX = Math.max(maxX, getVertex(i).x);
      minY = Math.min(minY, getVertex(i).y);
      maxY = Math.max(maxY, getVertex(i).y);
    }
    return new BoundingBox(new Point2(minX, minY), new Point2(maxX, maxY));
  }

  /**
   * Returns whether this shape completely contains another shape.
   * 
   * @param shape the shape to test
   * @return {@code true} if shape is entirely contained by this shape
   */
  public boolean contains(Shape shape) {
    // Cheap bounds test first, which rules out most disjoint shapes.
    BoundingBox bb = getBounds();
    if (!bb.overlaps(shape.getBounds())) {
      return false;
    }
    for (int i = 0; i < shape.getVertexCount(); i++) {
      if (!containsPoint(shape.getVertex(i))) {
        return false;
      }
    }
    // All vertices inside is not enough for concave shapes, since an edge can leave and re-enter.
    return !hasEdgeCrossing(shape);
  }

  private boolean hasEdgeCrossing(Shape shape) {
    int numVertices = getVertexCount();
    int vertexCount = shape.getVertexCount();
    if (numVertices == 0 || vertexCount == 0) {
      return false;
    }
    // Each pass starts from the last vertex, so the closing edge is tested too. Shapes are treated
    // as closed rings.
    Point2 vertex1 = lastVertex();
    Point2 lastVertex2 = shape.lastVertex();
    for (int i = 0; i < numVertices; i++) {
      Point2 nextVertex1 = getVertex(i);
      Point2 vertex2 = lastVertex2;
      for (int j = 0; j < vertexCount; j++) {
        Point2 nextVertex2 = shape.getVertex(j);
        if (GeometryUtils.segmentsIntersect(vertex1, nextVertex1, vertex2, nextVertex2)) {
          return true;
        }
        vertex2 = nextVertex2;
      }
      vertex1 = nextVertex1;
    }
    return false;
  }

  /**
   * Returns whether this shape overlaps or is equal to another shape
   * 
   * @param shape the shape to check for overlap
   * @return {@code true} if shapes overlap
   */
  @Override
  public boolean overlaps(Shape shape) {
    // If no edges cross, the shapes are disjoint or one lies inside the other. Testing vertex 0 of
    // each is then enough.
    return getBounds().overlaps(shape.getBounds())
      && (containsPoint(shape.getVertex(0)) || shape.containsPoint(getVertex(0)) ||
          hasEdgeCrossing(shape));
  }
}
