package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

/**
 * An immutable list of triangles.
 */
public final class TriangleList {
  /**
   * Reads a TriangleList in the tile file format.
   *
   * @param in the stream to read it from
   * @param tile the tile being read
   * @return the TriangleList
   * @throws IOException if the data is malformed
   */
  public static TriangleList readTriangleList(DataInput in, Tile tile) throws IOException {
    int vertexCount = VarInt.readVarInt(in);
    // The count must be a multiple of 3 so the vertices form whole triangles. It must also be at
    // most Integer.MAX_VALUE / 3 so that 3 * vertexCount fits in an int.
    if (vertexCount < 0 || vertexCount > Integer.MAX_VALUE / 3 || vertexCount % 3 != 0) {
      throw new IOException("Malformed TriangleList, " + vertexCount + " vertices");
    }

    // Three ints per vertex, so nine per triangle.
    int[] tbuffer = new int[3 * vertexCount];
    for (int i = 0; i < vertexCount; i++) {
      Point2.readInto(in, tile, tbuffer, i);
    }
    // A null index array marks a list that was read without indices.
    return new TriangleList(tbuffer, null);
  }

  /**
   * Reads an indexed TriangleList in the tile file format: the vertices
   * followed by a list of indices.
   *
   * @param in the stream to read it from
   * @param formatVersion supplies the tile being read
   * @return the TriangleList
   * @throws IOException if the data is malformed
   */
  public static TriangleList readIndexedTriangleList(DataInput in,
      FormatVersion formatVersion) throws IOException {
    // The vertices are read with the delta decoder. The number of vertices
    // must be divisible by 3.
    int vertexCount = VarInt.readVarInt(in);
    if (vertexCount < 0 || vertexCount > Integer.MAX_VALUE / 3 || vertexCount % 3 != 0) {
      throw new IOException("Malformed TriangleList, " + vertexCount + " vertices");
    }
    int[] buffer = new int[3 * vertexCount];

    final Tile tile = formatVersion.getTile();
    for (int i = 0; i < vertexCount; i++) {
      Point2.readDeltaInto(in, tile, buffer, i);
    }

    // Only a negative count is rejected. The index values are stored as read.
    int indexCount = VarInt.readVarInt(in);
    if (indexCount < 0) {
      throw new IOException("Malformed TriangleList, " + indexCount + " indices");
    }
    int[] indices = new int[indexCount];
    for (int i = 0; i < indexCount; i++) {
      indices[i] = VarInt.readVarInt(in);
    }
    return new TriangleList(buffer, indices);
  }

  private TriangleList(int[] vertices, int[] indices) {
    this.vertices = vertices;
    this.indices = indices;
  }

  public final int getTriangleCount() {
    // Each triangle takes nine ints, and the index array does not affect the count.
    return vertices.length / 9;
  }

  public final void getTriangle(int i, Point2 p0, Point2 p1, Point2 p2) {
    // Triangle i occupies vertices[9i] through vertices[9i + 8], holding three vertices in order.
    int j = 9 * i;
    p0.x = vertices[j++];
    p0.y = vertices[j++];
    p0.z = vertices[j++];
    p1.x = vertices[j++];
    p1.y = vertices[j++];
    p1.z = vertices[j++];
    p2.x = vertices[j++];
    p2.y = vertices[j++];
    p2.z = vertices[j++];
  }

  public final void getRelativeTriangle(int i, Point2 base, Point2 p0, Point2 p1, Point2 p2) {
    int j = 9 * i;
    p0.x = vertices[j++] - base.x;
    p0.y = vertices[j++] - base.y;
    p0.z = vertices[j++] - base.z;
    p1.x = vertices[j++] - base.x;
    p1.y = vertices[j++] - base.y;
    p1.z = vertices[j++] - base.z;
    p2.x = vertices[j++] - base.x;
    p2.y = vertices[j++] - base.y;
    p2.z = vertices[j++] - base.z;
  }

  /*
   * Adds each triangle to the given region as a polygon.
   */
  public final void forEachTriangle(CompositeRegion region) {
    for (int i = 0, n = getTriangleCount(); i < n; i++) {
      // New points are created for each triangle, so no two polygons share point objects.
      Point2[] trianglePoints = new Point2[] { new Point2(), new Point2(), new Point2() };
      getTriangle(i, trianglePoints[0], trianglePoints[1], trianglePoints[2]);
      Polygon poly = new Polygon(trianglePoints);
      region.addRegion(poly);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    if (!(obj instanceof TriangleList)) {
      return false;
    }
    TriangleList that = (TriangleList) obj;
    // Arrays.equals treats two null index arrays as equal, and a null array as unequal to any
    // non-null one.
    return Arrays.equals(this.vertices, that.vertices)
        && Arrays.equals(this.indices, that.indices);
  }

  @Override
  public final int hashCode() {
    // A null index array hashes to 0.
    return Arrays.hashCode(vertices) + Arrays.hashCode(indices);
  }

  public final int getByteSize() {
    // A fixed 28 bytes plus four per stored int.
    return 7 * 4
        + vertices.length * 4
        + (indices == null ? 0 : indices.length * 4);
  }

  private final int[] vertices;
  private final int[] indices;
}
