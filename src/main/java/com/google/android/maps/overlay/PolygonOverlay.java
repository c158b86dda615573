package com.google.android.maps.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.m4b.maps.collect.ReadOnlyList;
import com.google.android.maps.model.LatLng2;
import com.google.android.m4b.maps.ui.CircleShape;
import com.google.android.m4b.maps.ui.MapShape;
import com.google.android.m4b.maps.ui.PolygonShape;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Polyline;
import com.google.android.m4b.maps.vectortile.Quadrilateral;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws a MapShape's outline and holes. It keeps the projected polylines from the last draw so
 * taps can be tested against them.
 */
public final class PolygonOverlay implements MapShape.Observer, Overlay {
  private final MapShape shape;
  private final boolean filled;
  private Paint paint = new Paint();
  private OverlayManager controller;
  private List<Polyline> fillBounds;
  private List<Polyline> holeBounds;

  /**
   * Registers itself with the controller on construction; detach removes it again.
   */
  public PolygonOverlay(MapShape shape, boolean filled, OverlayManager controller) {
    this.shape = shape;
    this.controller = controller;
    this.filled = filled;
    controller.addOverlay(this);
    fillBounds = new ArrayList<Polyline>();
    holeBounds = new ArrayList<Polyline>();
  }

  @Override
  public void onShapeUpdated(int updateMask) {
    // Every shape change triggers a redraw, whatever the update mask.
    controller.invalidate();
  }

  @Override
  public float getZIndex() {
    return shape.getZIndex();
  }

  /**
   * Returns {@code true} if an overlay which is only a bounding box can be said
   * to be hit by the given tap.
   */
  private boolean hitTestBox (float tapX, float tapY) {
    int boxHalfWidth = 30;
    int boxHalfHeight = 30;

    int tapX1 = (int) tapX;
    int tapY1 = (int) tapY;
    Quadrilateral tapBox =
        Quadrilateral.fromCorners(new Point2(tapX1 - boxHalfWidth, tapY1 - boxHalfHeight),
                new Point2(tapX1 + boxHalfWidth, tapY1 - boxHalfHeight),
                new Point2(tapX1 - boxHalfWidth, tapY1 + boxHalfHeight),
                new Point2(tapX1 + boxHalfWidth, tapY1 + boxHalfHeight));

    for (Polyline line : fillBounds) {
      if (line.anySegmentMatches(tapBox)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void detach() {
    controller.removeOverlay(this);
  }

  /**
   * Emits one shifted copy of the ring per visible world repetition and adds one polyline per copy
   * to polygonOut. vertices must not be empty.
   */
  private static void addWrappedPath(Path path, List<LatLng2> vertices,
      TileProjection projection, List<Polyline> polygonOut) {
    float worldSize = (float) projection.getWorldSize();
    // Given the screen width and size of the world, ceil((width - worldSize) /
    // (worldSize * 2)) gives the index of the left most world we could be
    // looking at. To add one more world to the left for buffer, negate the
    // number.
    int leftWorld =
        -(int) Math.ceil((projection.width - worldSize) / (2 * worldSize));
    // Similar to before, finds the right most world we could possibly be
    // looking at. Note that, on some screen widths where |worldSize * 2 *
    // count == width|, the returned last world is with one extra buffer. This
    // *should* be harmless.
    int rightWorld =
        (int) Math.ceil((projection.width - worldSize) / (2 * worldSize));

    List<Point> bounds = new ArrayList<Point>();
    // Do our projection of LatLng points to pixel coordinates.
    for (int worldId = leftWorld, numSyncP = rightWorld;
         worldId <= numSyncP;
         ++worldId) {
      Point first = projection.latLngToPoint(vertices.get(0));
      Point p = null;
      Point pLast = first;
      List<Point> poly = new ArrayList<Point>();
      int wrapOffset = 0;
      path.moveTo(first.x + worldId * worldSize, first.y);
      poly.add(new Point((int) (first.x + worldId * worldSize), first.y));

      for (int i = 1; i < vertices.size(); ++i) {
        p = projection.latLngToPoint(vertices.get(i));
        // A jump of more than half a world counts as crossing the antimeridian. Later points shift
        // one world so the edge does not span the whole map.
        if (p.x - pLast.x > worldSize / 2) {
          wrapOffset--;
        } else if (p.x - pLast.x < -worldSize / 2) {
          wrapOffset++;
        }
        path.lineTo((float) (p.x + ((worldId + wrapOffset) * worldSize)), p.y);
        poly.add(
            new Point(
                (int) (p.x + ((worldId + wrapOffset) * worldSize)), p.y));
        pLast = p;
      }

      // The path is closed only when the last point, after the wrap shift is undone, lands exactly
      // on the first.
      if (first.x == pLast.x + (wrapOffset * worldSize) && first.y == pLast.y) {
        // Looks like we drew a polygon.
        path.close();
      }

      polygonOut.add(toPolygon(poly));
    }
  }

  private static Polyline toPolygon(List<Point> points) {
    int[] xys = new int[points.size() * 2];
    int n = 0;
    for (Point p : points) {
      xys[n * 2] = p.x;
      xys[n * 2 + 1] = p.y;
      n++;
    }
    return Polyline.fromXyPairs(xys);
  }

  @Override
  public void drawOverlay(Canvas canvas, TileProjection projection) {
    if (!shape.isVisible()) {
      return;
    }
    Path path = new Path();
    // Bounds are rebuilt on each draw, so taps use the latest projection.
    fillBounds = new ArrayList<Polyline>();
    holeBounds = new ArrayList<Polyline>();
    addWrappedPath(path, shape.getPoints(), projection, fillBounds);
    // Holes share one path with the outline so even-odd filling leaves them empty. Their polylines
    // are kept apart for tap tests.
    Iterator iterator = shape.getHoles().elements();
    while (iterator.hasNext()) {
      addWrappedPath(path, (ReadOnlyList) iterator.next(), projection, holeBounds);
    }

    paint.setAntiAlias(true);
    // Even-odd filling leaves holes and overlapping areas unfilled.
    path.setFillType(Path.FillType.EVEN_ODD);

    // Draw the fill first
    if (filled && shape.getFillColor() != Color.TRANSPARENT) {
      paint.setColor(shape.getFillColor());
      paint.setStyle(Paint.Style.FILL);
      canvas.drawPath(path, paint);
    }

    // Draw the stroke
    if (shape.getStrokeColor() != Color.TRANSPARENT) {
      paint.setColor(shape.getStrokeColor());
      paint.setStrokeWidth(shape.getStrokeWidth());
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawPath(path, paint);
    }
  }

  @Override
  public boolean onTap(float tapX, float tapY) {
    if (shape instanceof PolygonShape) {
      PolygonShape quad = (PolygonShape) shape;
      if (!quad.isClickable()) {
        return false;
      }

      // A tap inside the outline but also inside a hole is not a hit. Such a tap still gets the
      // near-edge box test.
      boolean handled = false;
      Point2 tap = new Point2((int) tapX, (int) tapY);
      for (Polyline poly : fillBounds) {
        if (poly.containsPoint(tap)) {
          handled = true;
          break;
        }
      }
      if (handled) {
        for (Polyline poly : holeBounds) {
          if (poly.containsPoint(tap)) {
            handled = false;
            break;
          }
        }
      }

      if (!handled && !hitTestBox(tapX, tapY)) {
        return false;
      }

      // Okay either the actual poly bounds
      // have been hit, or a "close enough" hit test case
      // has occurred.
      quad.dispatchClick();
      return true;
    } else if (shape instanceof CircleShape) {
      CircleShape circle = (CircleShape) shape;
      if (!circle.isClickable()) {
        return false;
      }

      // Circles use only the box test against their fill polylines.
      if (!hitTestBox(tapX, tapY)) {
        return false;
      }

      // Okay we're close enough.
      circle.dispatchClick();
      return true;
    }

    return false;
  }
}
