package com.google.android.maps.overlay;

import android.graphics.Point;

import com.google.android.m4b.maps.base.Checks;
import com.google.android.m4b.maps.common.ObjectEquality;
import com.google.android.maps.model.CameraPosition;
import com.google.android.maps.model.LatLng2;
import com.google.android.maps.model.LatLngBounds;
import com.google.android.maps.model.VisibleRegion;
import com.google.android.m4b.maps.ui.ProjectionHost;

import java.util.Arrays;

/**
 * Projects LatLng -> Pixel coordinates on the current map view.
 */
public final class TileProjection implements
    ProjectionHost.Projector {
  /** The x-coordinate of the first pixel in the view */
  public final int originX;
  /** The y-coordinate of the first pixel in the view */
  public final int originY;
  /** The x-coordinate parameter supplied inset pixels into the right of the view */
  public final int insetX;
  /** The y-coordinate parameter supplied inset pixels into the bottom of the view */
  public final int insetY;
  /** The camera projected onto. */
  public final CameraPosition camera;
  /** The width of the projection region. */
  public final int width;
  /** The height of the projection region. */
  public final int height;
  /**
   * Multiplier applied to the world size; see worldSize.
   */
  public final double scale;
  /** The camera zoom level. May be a non-integer. */
  private final double zoom;
  /**
   * Pixel position at which the camera target is displayed.
   */
  private final Point centerOffset;

  public TileProjection(CameraPosition camera, int width, int height, double scale,
                        int originX, int originY, int insetX, int insetY) {
    Checks.checkNotNull(camera);
    this.originX = originX;
    this.originY = originY;
    this.insetX = insetX;
    this.insetY = insetY;
    this.camera = camera;
    this.width = width;
    this.height = height;
    this.scale = scale;
    this.zoom = camera.zoom;
    // Midpoint between the origin and the inset edge. For example, width 1000, originX 100 and
    // insetX 200 give 100 + 700 / 2 = 450.
    this.centerOffset = new Point(originX+(width-originX-insetX)/2, originY+(height-originY-insetY)/2);
  }

  /**
   * Projects the given LatLng into world coordinates based on the given zoom.
   */
  public static WorldPoint projectLatLng(LatLng2 target, double zoom, double scale) {
    Checks.checkArgument(zoom >= 0);
    Checks.checkNotNull(target);

    double lng = target.longitude;
    double size = worldSize(zoom, scale);
    double halfSize = size / 2.0d;
    double x = halfSize + lng / 360 * size;

    double lat = target.latitude;
    double sinLat = Math.sin(Math.toRadians(lat));
    double y =
        halfSize
            - Math.log((1 + sinLat) / (1 - sinLat)) / 4
             / Math.PI * size;
    return new WorldPoint((long) x, (long) y);
  }

  public long getWorldSize() {
    return (long) worldSize(zoom, scale);
  }

  /**
   * zoom and centerOffset are left out because they derive from fields already compared.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof TileProjection)) {
      return false;
    }
    TileProjection other = (TileProjection) obj;
    return
        ObjectEquality.equal(camera, other.camera)
            && ObjectEquality.equal(width, other.width)
            && ObjectEquality.equal(height, other.height)
            && ObjectEquality.equal(scale, other.scale)
            && ObjectEquality.equal(originX, other.originX)
            && ObjectEquality.equal(originY, other.originY)
            && ObjectEquality.equal(insetX, other.insetX)
            && ObjectEquality.equal(insetY, other.insetY);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(
        new Object[] { camera, width, height, scale, originX, originY, insetX, insetY});
  }

  /**
   * Given the map's zoom level, returns the width and height of the world in pixels.
   */
  public static double worldSize(double zoom, double scale) {
    // Example: zoom 2 and scale 2 give 256 * 4 * 2 = 2048 pixels.
    return 256.0d * Math.pow(2, zoom) * scale;
  }

  @Override
  public LatLng2 pointToLatLng(Point point) {
    // Inverse of latLngToPoint, measured from the camera target. The returned longitude is not
    // wrapped into -180 to 180.
    WorldPoint target = projectLatLng(camera.target, zoom, scale);
    WorldPoint world = new WorldPoint(
        target.worldX - centerOffset.x + point.x,
        target.worldY - centerOffset.y + point.y);

    double size = worldSize(zoom, scale);
    double lng = (world.worldX / size - 0.5d) * 2 * Math.PI;
    double lat = 2 * (Math.atan(Math.exp((0.5d - world.worldY / size) * 2 * Math.PI))) - Math.PI
        / 2;

    return new LatLng2(
        Math.toDegrees(lat),
        Math.toDegrees(lng));
  }

  @Override
  public Point latLngToPoint(LatLng2 coord) {
    WorldPoint projectedCoord = projectLatLng(coord, zoom, scale);
    WorldPoint projectedTarget = projectLatLng(camera.target, zoom, scale);
    long dx = projectedCoord.worldX - projectedTarget.worldX;
    long worldSize = getWorldSize();
    // Keeps dx within half a world so points land on the copy nearest the camera target. For
    // example, world size 1024 and dx 900 become -124.
    if (dx > worldSize / 2) {
      dx -= worldSize;
    }
    if (dx < -worldSize / 2) {
      dx += worldSize;
    }
    return new Point(
        (int) (centerOffset.x + dx),
        (int) (centerOffset.y + (projectedCoord.worldY - projectedTarget.worldY)));
  }

  @Override
  public VisibleRegion getVisibleBounds() {
    LatLng2 nearLeft =
        pointToLatLng(new Point(originX, originY));
    LatLng2 nearRight =
        pointToLatLng(new Point(width - insetX, originY));
    LatLng2 farLeft =
        pointToLatLng(new Point(originX, height - insetY));
    LatLng2 farRight =
        pointToLatLng(new Point(width - insetX, height - insetY));

    // farLeft is the bottom-left corner and nearRight the top-right corner.
    LatLngBounds latLngBounds = new LatLngBounds(farLeft, nearRight);

    return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, latLngBounds);
  }

  /**
   * A point in world coordinates, derived from mercator projection.
   */
  public static final class WorldPoint {
    /**
     * Mutable fields, so the hash changes if a stored point is modified.
     */
    public long worldX;
    public long worldY;

    public WorldPoint(long x, long y) {
      this.worldX = x;
      this.worldY = y;
    }

    @Override
    public boolean equals(Object that) {
      if (this == that) {
        return true;
      }

      if (that == null) {
        return false;
      }

      if (!(that instanceof WorldPoint)) {
        return false;
      }

      WorldPoint other = (WorldPoint) that;
      return ObjectEquality.equal(worldX, other.worldX) && ObjectEquality.equal(worldY, other.worldY);
    }

    @Override
    public int hashCode() {
      return Arrays.hashCode(new Object[] { worldX, worldY });
    }
  }
}
