package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.geometry.AngleInterval;

import java.io.DataInput;
import java.util.Arrays;

/**
 * An immutable polyline whose vertices are stored as x, y, z integer triples.
 * <p>
 * The polyline may be a closed "ring" whose first and last vertices are the
 * same.
 */
public final class Polyline {
  /**
   * Creates a polyline from a vertex coordinate array.
   */
  public static Polyline fromCoords(int[] coords) {
    // The array is kept without copying, so the caller must not change it afterwards. Its length
    // is expected to be a multiple of 3.
    return new Polyline(coords);
  }

  /**
   * Reads a polyline in the tile file format.
   *
   * @param in the data stream to read from
   * @param tile the tile this item is read for
   * @return the item
   */
  public static Polyline read(DataInput in, Tile tile) {
    int vertexCount = VarInt.readVarInt(in);
    // Capping the count at Integer.MAX_VALUE / 3 keeps vertexCount * 3 from overflowing: 715827882
    // * 3 = 2147483646 still fits in an int.
    if (vertexCount < 0 || vertexCount > Integer.MAX_VALUE / 3) {
      throw new IllegalArgumentException("Malformed Polyline, " + vertexCount + " vertices");
    }
    int[] coords = new int[vertexCount * 3];
    for (int i = 0; i < vertexCount; i++) {
      // Vertex i fills coords[3i] through coords[3i + 2].
      Point2.readInto(in, tile, coords, i);
    }
    return new Polyline(coords);
  }

  /**
   * Creates a polyline from a single line segment by copying the endpoints
   * into a newly-allocated coordinate array.
   */
  public static Polyline fromSegment(Point2 segP0, Point2 segP1) {
    // Two vertices of three ints each. The endpoints go into vertex slots 0 and 1.
    int[] coords = new int[3 * 2];
    segP0.writeTo(coords, 0);
    segP1.writeTo(coords, 1);
    return new Polyline(coords);
  }

  /**
   * Creates a polyline from x, y pairs; every z coordinate is set to 0.
   */
  public static Polyline fromXyPairs(int[] xyPairs) {
    // An odd-length input loses its trailing value: 5 ints give 2 vertices and 6 coordinates.
    int[] coords = new int[(xyPairs.length / 2) * 3];
    int outIdx = 0;
    int inIdx = 0;
    while (outIdx < coords.length) {
      coords[outIdx++] = xyPairs[inIdx++];
      coords[outIdx++] = xyPairs[inIdx++];
      coords[outIdx++] = 0;
    }
    return new Polyline(coords);
  }

  /**
   * Returns a copy of this polyline with each coordinate shifted by an
   * offset.
   */
  public final Polyline translate(Point2 offset) {
    int[] coords = new int[this.coords.length];
    for (int i = 0; i < this.coords.length; ++i) {
      // Each pass handles one vertex: the loop's ++i plus the two in the body advance i by 3. On
      // the next two lines the left-hand index is evaluated before the right side, so both sides
      // use the incremented i.
      coords[i] = this.coords[i] + offset.x;
      coords[++i] = this.coords[i] + offset.y;
      coords[++i] = this.coords[i] + offset.z;
    }
    return new Polyline(coords);
  }

  /**
   * Returns a polyline whose vertices beyond the given x value are moved by
   * 2^30: up when the wrap point is negative and the x lies below it, down
   * when the wrap point is not negative and the x lies above it. Returns this
   * polyline if no vertex was moved.
   */
  public final Polyline wrapAtMeridian(int wrapPoint) {
    // getBearing returns this same value when it can't determine a wrap point.
    if (wrapPoint == -536870912) {
      // This value means no wrapping is needed.
      return this;
    }

    boolean changed = false;
    // wrapSign chooses both the side that is tested and the direction of the 2^30 shift.
    int wrapSign = (wrapPoint < 0) ? 1 : -1;

    // The Builder drops consecutive duplicate vertices, so a changed result can have fewer
    // vertices than this polyline.
    Builder newCoords = new Builder(getVertexCount());
    Point2 vertex = new Point2();
    for (int i = 0, n = getVertexCount(); i < n; ++i) {
      copyVertex(i, vertex);
      if ((wrapSign > 0 && vertex.x < wrapPoint)
          || (wrapSign < 0 && vertex.x > wrapPoint)) {
        vertex.x += wrapSign * (1 << 30);
        changed = true;
      }
      newCoords.addVertex(vertex);
    }
    return changed ? newCoords.build() : this;
  }

  /**
   * Collects vertices in an int array that doubles when full. A vertex equal to the previous one
   * is rejected.
   */
  public static final class Builder {
    private int[] coords;
    private int count;

    public Builder() {
      this(16);
    }

    public Builder(int initialCapacity) {
      this.coords = new int[initialCapacity * 3];
      this.count = 0;
    }

    /**
     * Returns the vertex at a given index.
     *
     * @param i the index of the vertex
     */
    public final Point2 getVertex(int i) {
      int j = i * 3;
      return new Point2(coords[j], coords[j + 1], coords[j + 2]);
    }

    /**
     * Returns {@code true} if the vertex was successfully added, or
     * {@code false} if the vertex is the same as the most recently added
     * vertex.
     *
     * @param p the vertex to add
     * @return {@code true} if the vertex was added
     */
    public final boolean addVertex(Point2 p) {
      int a = p.x;
      int b = p.y;
      int c = p.z;

      // Ensure capacity
      if (count * 3 == coords.length) {
        // Capacity grows before the duplicate check, so a rejected vertex can still cause a
        // doubling. For example, 16 vertices fill 48 ints, and the 17th call grows the array to
        // 96.
        int[] newcoords = new int[coords.length * 2];
        System.arraycopy(coords, 0, newcoords, 0, count * 3);
        coords = newcoords;
      }
      int i = count * 3;

      // Don't allow consecutive duplicates
      if ((count > 0)
          && (a == coords[i - 3]
          && b == coords[i - 2]
          && c == coords[i - 1])) {
        return false;
      }

      coords[i++] = a;
      coords[i++] = b;
      coords[i++] = c;

      count++;
      return true;
    }

    public final int size() {
      return count;
    }

    public final void clear() {
      // The array and its old contents are kept. Only count decides which vertices are live,
      // including the one the duplicate check compares against.
      count = 0;
    }

    public final Polyline build() {
      // The exact-size copy lets the builder be reused or cleared without affecting the built
      // polyline.
      int[] exactCoords = new int[count * 3];
      System.arraycopy(coords, 0, exactCoords, 0, count * 3);
      return new Polyline(exactCoords);
    }
  }

  /*
   * Per-thread pair of scratch points.
   */
  private static final ThreadLocal<Point2[]> scratchPoints = new ThreadLocal<Point2[]>() {
    @Override
    protected Point2[] initialValue() {
      return new Point2[] { new Point2(), new Point2() };
    }
  };

  /**
   * The coordinates of the vertices of this polyline. Each vertex is
   * represented by 3 integer coordinates - x, y and z.
   */
  private final int[] coords;

  /**
   * Cached length of this polyline, or -1.0 if it has not yet
   * been evaluated.
   */
  private volatile float cachedLength;

  /**
   * The bounding box of this polyline, null if it has not yet been
   * evaluated.
   */
  private volatile BoundingBox bounds;

  /**
   * Construct a Polyline directly from an array of coordinates, holding
   * the x, y, z coordinates of each vertex in turn.
   */
  private Polyline(int[] coords) {
    this.coords = coords;
    // -1 marks the length as not yet computed, since any real length is at least 0.
    this.cachedLength = -1f;
  }

  /**
   * Returns the number of vertices in this polyline.
   */
  public final int getVertexCount() {
    return coords.length / 3;
  }

  /**
   * Returns the vertex at a given index.
   *
   * @param i the index of the vertex
   */
  public final Point2 getVertex(int i) {
    i *= 3;
    return new Point2(coords[i], coords[i + 1], coords[i + 2]);
  }

  /**
   * Copies the values of a vertex of this polyline into a destination
   * {@link Point2} value.
   *
   * @param i the index of the vertex to copy
   * @param p the destination Point2 value
   */
  public final void copyVertex(int i, Point2 p) {
    i *= 3;
    p.x = coords[i++];
    p.y = coords[i++];
    p.z = coords[i];
  }

  /**
   * Copies the last vertex of this polyline into a destination
   * {@link Point2} value.
   *
   * @param p the destination Point2 value
   */
  public final void copyLastVertex(Point2 p) {
    int i = coords.length - 3;
    p.x = coords[i++];
    p.y = coords[i++];
    p.z = coords[i];
  }

  /**
   * Returns the last vertex in this polyline.
   */
  public final Point2 getLastVertex() {
    int i = coords.length - 3;
    return new Point2(coords[i++], coords[i++], coords[i]);
  }

  /**
   * Return the specified vertex relative to the given origin point.
   *
   * @param i the vertex index
   * @param origin the origin point
   * @param v the relative vertex, a Point2 output value
   */
  public final void getOffsetFromVertex(int i, Point2 origin, Point2 v) {
    i *= 3;
    v.x = coords[i] - origin.x;
    v.y = coords[i + 1] - origin.y;
    v.z = coords[i + 2] - origin.z;
  }

  /**
   * Returns the length of a segment.
   *
   * @param i the segment index
   * @throws IndexOutOfBoundsException if {@code i >= getVertexCount() - 1}
   */
  public final float getSegmentLength(int i) {
    i *= 3;
    // After i *= 3, coords[i++] reads this vertex's x, and i + 2 then reaches the next vertex's x
    // (old i + 3). The same shift gives y. For z, i is old i + 2, so i + 3 is the next vertex's z.
    float dx = coords[i++] - coords[i + 2];
    float dy = coords[i++] - coords[i + 2];
    float dz = coords[i] - coords[i + 3];
    float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    return length;
  }

  /**
   * Returns the summed length of all segments of this polyline. The value is
   * cached after the first call.
   */
  public final float getLength() {
    // Two threads may both compute the length, but they store the same value. An empty polyline
    // gives n = -1 and a length of 0.
    if (cachedLength < 0f) {
      float total = 0f;
      int n = (coords.length / 3) - 1;
      for (int i = 0; i < n; i++) {
        total += getSegmentLength(i);
      }
      cachedLength = total;
    }
    return cachedLength;
  }

  /**
   * Returns the bearing of a segment.
   *
   * @param i the segment index
   * @throws IndexOutOfBoundsException if {@code i >= getVertexCount() - 1}
   */
  public final float getSegmentBearing(int i) {
    int o = i * 3;
    // o + 3 and o + 4 are the next vertex's x and y, so the segment's x and y deltas are passed in
    // that order. z is ignored.
    return GeometryUtils.fastAtan2Degrees(coords[o + 3] - coords[o], coords[o + 4] - coords[o + 1]);
  }

  /**
   * Marks the farthest vertices of a range to keep in the simplified polyline
   * and returns the number of newly kept vertices, not counting the start and
   * end vertices.
   */
  private int markFarthestVertices(float toleranceSqr, int direction, int startIndex,
      int endIndex, Point2 startVertex, Point2 endVertex, Point2 vertex, Point2 scratch,
      boolean[] keptVertices) {
    int retVal = 0;
    // startVertex and endVertex are scratch points shared by the whole recursion. Each call
    // reloads them here, so the first recursive call overwriting them does not disturb the second.
    copyVertex(startIndex, startVertex);
    copyVertex(endIndex, endVertex);
    // Starting at the squared tolerance means only vertices strictly farther than it are marked.
    // If none are, the range collapses to its two endpoints.
    float farthestDist = toleranceSqr;
    int farthestIndex = -1;
    /* Find the farthest vertex in the range. */
    for (int i = startIndex + direction; i <= endIndex - 1; i += direction) {
      copyVertex(i, vertex);
      float dist = Point2.segmentDistance(startVertex, endVertex, vertex, scratch);
      // Keep the vertex if it's farther than the approximation.
      if (dist > farthestDist) {
        farthestDist = dist;
        farthestIndex = i;
      }
    }
    if (farthestIndex >= 0) {
      keptVertices[farthestIndex] = true;
      retVal++;
      // Recursion happens only when vertices lie strictly between the endpoints. Its depth can
      // reach the vertex count.
      if (farthestIndex > startIndex + 1) {
        retVal += markFarthestVertices(toleranceSqr, direction, startIndex, farthestIndex,
            startVertex, endVertex, vertex, scratch, keptVertices);
      }
      if (farthestIndex < endIndex - 1) {
        retVal += markFarthestVertices(toleranceSqr, direction, farthestIndex, endIndex,
            startVertex, endVertex, vertex, scratch, keptVertices);
      }
    }
    return retVal;
  }

  /**
   * Returns a simplified copy that keeps the first and last vertices and
   * every vertex farther than the tolerance from its approximation, or this
   * polyline if nothing was removed.
   */
  public final Polyline simplify(float tolerance) {
    final int polylineLength = coords.length;
    // Six ints or fewer means at most two vertices, and both are always kept.
    if (polylineLength <= 6) {
      return this;
    }
    /*
     * We want to make sure the given start and end vertices don't get discarded.
     */
    int vertexCount = polylineLength / 3;
    boolean[] keptVertices = new boolean[vertexCount];
    final int firstVertex = 0;
    final int lastVertex = vertexCount - 1;
    keptVertices[firstVertex] = true;
    keptVertices[lastVertex] = true;
    int numVisitedVertices = 2;

    /* Simplify the polyline. */
    // the marking compares against the squared tolerance.
    float toleranceSqr = tolerance * tolerance;
    // Only the interior vertices newly kept are counted here. Adding the two endpoints gives the
    // size of the result.
    int countCollapsed = markFarthestVertices(
        toleranceSqr, 1, firstVertex, lastVertex, new Point2(),
        new Point2(), new Point2(), new Point2(), keptVertices);
    numVisitedVertices += countCollapsed;

    // Example: 10 vertices with 3 interior ones kept give 5 vertices and a 15-int copy. If all 10
    // are kept, this polyline is returned.
    if (numVisitedVertices == vertexCount) {
      return this;
    }

    // Copy over the kept vertices
    int[] newPolyline = new int[numVisitedVertices * 3];
    int newPolyVertex = 0;
    for (int i = 0; i < vertexCount; ++i) {
      if (keptVertices[i]) {
        int start = i * 3;
        newPolyline[newPolyVertex++] = coords[start++];
        newPolyline[newPolyVertex++] = coords[start++];
        newPolyline[newPolyVertex++] = coords[start];
      }
    }
    return new Polyline(newPolyline);
  }

  /**
   * Returns a simplified copy in which every vertex whose following segment is
   * no longer than the threshold is merged with its neighbour at a weighted
   * average position. The z coordinates of the result are 0. Returns this
   * polyline if it is too short to simplify, the threshold is not positive,
   * or the vertex count did not change.
   */
  public final Polyline simplifyByArea(float minimumAreaThreshold) {
    final int n = coords.length / 3;
    final boolean ringClosed = isClosed();
    if (n <= 2 || minimumAreaThreshold <= 0) {
      // Can't simplify a single-segment polyline anymore, just return the
      // original.
      return this;
    }

    if (n <= 3 && ringClosed) {
      // A closed ring with only one real segment can't be simplified either.
      return this;
    }

    final Builder simplified = new Builder(n);

    // Load the first four vertices to work on, without their z coordinates.
    int firstCoord = ringClosed ? (n - 1) - 1 : 1;
    // For a closed ring, p, cur and next start at vertices n-3, n-2 and n-1, and k wraps to 0. For
    // an open line they start at vertices 0, 1 and 2, and k is 9, or 0 when n is 3.
    int off = (firstCoord - 1) * 3;
    Point2 p = new Point2(coords[off], coords[off + 1], 0);
    off = firstCoord * 3;
    Point2 cur = new Point2(coords[off], coords[off + 1], 0);
    off = ((firstCoord + 1) % n) * 3;
    Point2 next = new Point2(coords[off], coords[off + 1], 0);
    int k = ((firstCoord + 2) % n) * 3;
    Point2 ppp = new Point2(coords[k], coords[k + 1], 0);
    // The first vertex of a closed ring, added only at the end.
    Point2 newVertex = new Point2();

    {
      // When this is true, the loop substitutes the deferred first vertex for ppp and skips the
      // repeated closing vertex.
      boolean hasCycleAtStart = ringClosed && (cur.distanceTo(next) <= minimumAreaThreshold);

      if (!ringClosed) {
        simplified.addVertex(p);
        // A k of 0 here means the open line has exactly three vertices. The middle one is kept
        // only if both of its segments exceed the threshold.
        if (k == 0) {
          if (p.distanceTo(cur) > minimumAreaThreshold
              && cur.distanceTo(next) > minimumAreaThreshold) {
            simplified.addVertex(cur);
          }
          simplified.addVertex(next);
          return simplified.build();
        }
        // Short leading segments are absorbed by holding p fixed while cur, next and ppp slide
        // forward one vertex at a time.
        while (p.distanceTo(cur) <= minimumAreaThreshold) {
          // Keep on removing the short segments at the start.
          k += 3;
          // k has passed the last vertex, so no vertex is left to load after ppp.
          if (k == n * 3) {
            // All of the segments are tiny.
            if (p.distanceTo(next) > minimumAreaThreshold
                && next.distanceTo(ppp) > minimumAreaThreshold) {
              simplified.addVertex(next);
            }
            simplified.addVertex(ppp);
            return simplified.build();
          }
          cur.set(next);
          next.set(ppp);
          ppp.setXYZ(coords[k], coords[k + 1], 0);
        }
      }

      // Process the rest of the vertices.
      final int start = k;
      for (int j = start; j < n * 3; j += 3) {
        // For an open line the first pass reloads ppp with the vertex it already holds. z stays 0
        // because only x and y are set.
        ppp.setXY(coords[j], coords[j + 1]);
        if (hasCycleAtStart) {
          if (j == (n - 1 - 1) * 3) {
            ppp.set(newVertex);
          } else if (j == (n - 1) * 3) {
            // skip the last vertex, it is the same as the first.
            continue;
          }
        }

        float nc = cur.distanceTo(next); // new chord
        if (nc > minimumAreaThreshold) {
          // Keep this vertex
          if (ringClosed && j == start) {
            // defer adding the first vertex of the ring.
            newVertex.set(cur);
          } else {
            simplified.addVertex(cur);
          }
          p.set(cur);
          cur.set(next);
          next.set(ppp);
          continue;
        }

        // Merge cur and next into a point weighted by the adjacent chords.
        float pc = p.distanceTo(cur); // previous chord
        float c_n = next.distanceTo(ppp); // chord to the next point

        // Each point is weighted by the chord on its outer side plus the shared chord. Example:
        // cur (0,0), next (10,0), pc 30, nc 10 and c_n 10 give w1 40 and w2 20, so x = 200 / 60 ≈
        // 3.33, which rounds to 3.
        double w1 = pc + nc;
        double w2 = c_n + nc;
        double newX = (cur.x * w1 + next.x * w2) / (w1 + w2);
        double newY = (cur.y * w1 + next.y * w2) / (w1 + w2);
        cur.setXY((int) Math.round(newX), (int) Math.round(newY));
        if (hasCycleAtStart && j == start) {
          // The merged point takes the place of the ring's first vertex.
          newVertex.set(cur);
        }
        // p is not advanced after a merge, so the merged point is tested again against the
        // following chord.
        next.set(ppp);
      }

      // An open line drops its final cur when the segment to the last vertex is short. A ring
      // always keeps it.
      if (ringClosed || cur.distanceTo(next) > minimumAreaThreshold) {
        simplified.addVertex(cur);
      }
    }
    if (ringClosed) {
      // Repeat the first vertex to close the ring.
      simplified.addVertex(simplified.getVertex(0));
    } else {
      simplified.addVertex(next);
    }

    // An equal count returns the original, which also keeps its z values instead of the zeros used
    // here.
    if (simplified.size() == n) {
      // Didn't reduce the number of vertices, just return the original.
      return this;
    }

    return simplified.build();
  }

  /**
   * Returns true if the first and last vertices of this polyline are equal.
   */
  public final boolean isClosed() {
    // An empty polyline is not closed, and a single vertex counts as closed.
    return coords.length > 0
        && coords[0] == coords[coords.length - 3]
        && coords[1] == coords[coords.length - 2]
        && coords[2] == coords[coords.length - 1];
  }

  /**
   * Returns true if the point lies inside this polyline, counting ray
   * crossings of its segments.
   */
  public final boolean containsPoint(Point2 point) {
    // The bounding-box test rejects distant points early. Fewer than two vertices never contain a
    // point.
    if (coords.length / 3 > 1 && getBounds().containsPoint(point)) {
      int numSegments;
      Point2 prev;
      // A closed ring skips its repeated last vertex. An open polyline is closed implicitly by a
      // segment from its last vertex back to the first.
      if (isClosed()) {
        numSegments = (coords.length / 3) - 1;
        // Start with the second to last vertex
        prev = getVertex(numSegments - 1);
      } else {
        numSegments = coords.length / 3;
        prev = getLastVertex();
      }

      int crossings = 0;
      final Point2 cur = new Point2();
      for (int i = 0; i < numSegments; i++) {
        copyVertex(i, cur);
        if (GeometryUtils.crossesRay(prev, cur, point)) {
          crossings++;
        }
        // prev is a fresh copy from getVertex or getLastVertex, so updating it leaves coords
        // unchanged.
        prev.set(cur);
      }

      // Even-odd rule: an odd number of ray crossings means the point is inside.
      if ((crossings & 1) == 1) {
        // Found odd number of crossings, point is inside
        return true;
      }
    }
    return false;
  }

  /**
   * Reverses the vertex order of this polyline to produce a new one with
   * inverted geometry direction.
   */
  public final Polyline reverse() {
    final int sz = coords.length;
    int[] reversed = new int[sz];
    // Vertex i takes vertex n-1-i, so (A, B, C) becomes (C, B, A). A closed ring stays closed.
    for (int i = 0; i < coords.length; i += 3) {
      reversed[i] = coords[sz - i - 3];
      reversed[i + 1] = coords[sz - i - 2];
      reversed[i + 2] = coords[sz - i - 1];
    }
    return new Polyline(reversed);
  }

  /**
   * Calculate the signed winding of a polyline. If any segment on it intersects it is
   * not guaranteed to return correct results.
   *
   * @return {@code true} if the signed area sum is positive
   */
  public final boolean isCounterClockwise() {
    int n = coords.length / 3;
    // Products are formed in long because an int product of two coordinates can overflow. The sum
    // is twice the signed shoelace area.
    long sum = 0;
    for (int i = 0; i < n - 1; i++) {
      Point2 a = getVertex(i);
      Point2 b = getVertex(i + 1);
      sum += (long) a.x * b.y - (long) b.x * a.y;
    }

    // An open polyline gets the closing term from its last vertex to its first. A closed one
    // already has it as its final segment.
    if (!isClosed()) {
      Point2 a = getLastVertex();
      Point2 b = getVertex(0);
      sum += (long) a.x * b.y - (long) b.x * a.y;
    }

    // A zero sum, for example from collinear points or fewer than three vertices, gives false.
    return sum > 0;
  }

  /**
   * Returns the wrapped x coordinate opposite the x range covered by this
   * polyline, or -536870912 if it can't be determined.
   */
  public final int getBearing() {
    int n = coords.length / 3;
    if (n == 0) {
      return -536870912;
    }
    AngleInterval normal = AngleInterval.empty();
    Point2 cur = new Point2();
    getVertex(0).copyTo(cur);
    // Each consecutive pair of wrapped x values, taken as angles, adds the interval between them.
    // The union is the angular span the polyline covers.
    for (int i = 1; i < n; i++) {
      Point2 prev = new Point2(cur);
      getVertex(i).copyTo(cur);
      normal = normal.union(AngleInterval.fromPointPair(
          AngleInterval.toRadians(Point2.wrapCoordinate(prev.x)),
          AngleInterval.toRadians(Point2.wrapCoordinate(cur.x))));
    }
    if (normal.isEmpty()) {
      return -536870912;
    }
    double minAngle = AngleInterval.toRadians(-536870912);
    // -π and +π are the same angle, so -π is tested as +π.
    if (!normal.contains(minAngle == -Math.PI ? Math.PI : minAngle)) {
      return -536870912;
    }
    // The complement's center is the angle opposite the covered span. Dividing by π and scaling by
    // 536870912 turns it back into an x value, so a center of π/2 gives 268435456.
    int linearVal = (int) (normal.complement().getCenter() / Math.PI * 5.36870912E08);
    return Point2.wrapCoordinate(linearVal);
  }

  public final boolean anySegmentMatches(SegmentPredicate matcher) {
    // Fewer than two vertices form no segment.
    int numSegments = coords.length / 3;
    if (numSegments <= 1) {
      // Polyline doesn't have enough vertices to form a segment
      return false;
    }
    Point2 startPoint = new Point2();
    copyVertex(0, startPoint);
    Point2 endPoint = new Point2();
    // Segments are visited in order from vertex 0, and the search stops at the first match.
    for (int v = 1; v < numSegments; v++) {
      copyVertex(v, endPoint);
      if (matcher.matches(startPoint, endPoint)) {
        // Return when we find the first matching segment
        return true;
      }
      startPoint.set(endPoint);
    }
    return false;
  }

  /**
   * Returns a point a certain fraction along the length of the polyline
   */
  public final Point2 pointAtFraction(float fraction) {
    // Fractions at or beyond either end return the end vertex, including values outside 0 to 1.
    if (fraction <= 0f) {
      return getVertex(0);
    } else if (fraction >= 1f) {
      return getLastVertex();
    }

    // Example: segments of 4 and 6 with fraction 0.5 give 5. The first segment leaves 1, which
    // lies 1/6 of the way along the second.
    float remainingLength = fraction * getLength();
    for (int i = 0, n = (coords.length / 3) - 1; i < n; i++) {
      float segmentLength = getSegmentLength(i);
      if (segmentLength >= remainingLength) {
        Point2 start = new Point2();
        Point2 result = new Point2();
        copyVertex(i, start);
        copyVertex(i + 1, result);
        Point2.interpolate(start, result, remainingLength / segmentLength, result);
        return result;
      } else {
        remainingLength -= segmentLength;
      }
    }
    // Reached only when float rounding leaves some length after the last segment.
    return getLastVertex();
  }

  /**
   * Returns the bounding box of this polyline.
   */
  public final BoundingBox getBounds() {
    // Two threads may both compute the box, and they produce identical results.
    if (bounds == null) {
      // Only x and y are bounded, and z is ignored. An empty polyline gets a box made of two
      // default points.
      if (coords.length / 3 > 0) {
        // p is a fresh copy, so copyVertex can overwrite it and it can serve as the box's min
        // corner.
        Point2 p = getVertex(0);
        int xMin = p.x;
        int xMax = xMin;
        int yMin = p.y;
        int yMax = yMin;
        for (int i = 1; i < coords.length / 3; ++i) {
          copyVertex(i, p);
          if (p.x < xMin) {
            xMin = p.x;
          }
          if (p.x > xMax) {
            xMax = p.x;
          }
          if (p.y < yMin) {
            yMin = p.y;
          }
          if (p.y > yMax) {
            yMax = p.y;
          }
        }
        p.setXY(xMin, yMin);
        Point2 q = new Point2(xMax, yMax);
        bounds = new BoundingBox(p, q);
      } else {
        bounds = new BoundingBox(new Point2(), new Point2());
      }
    }
    return bounds;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj instanceof Polyline) {
      Polyline that = (Polyline) obj;
      // Only coordinates are compared, not the cached length or bounds. A reversed polyline is
      // therefore a different value.
      return Arrays.equals(this.coords, that.coords);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(this.coords);
  }

  public final int getSizeInBytes() {
    // Four bytes per coordinate plus a fixed 160.
    return 4 * coords.length + 160;
  }
}
