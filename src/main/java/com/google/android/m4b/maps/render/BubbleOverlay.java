/*
 * Draws a bitmap "bubble" anchored above a selected marker and handles taps on it. setMarker takes
 * the bitmap from a BitmapSource and pads it into bubbleBitmap. onPrepare records the
 * world-units-per-pixel scale and rebuilds the padded bitmap when the view size changes. draw
 * turns bubbleBitmap into a GL texture on first use and renders it as a scaled quad at the
 * marker's position. Hit testing, tap, tap-down and release all go through containsPoint against
 * the unpadded bitmap size. All marker, bitmap and texture state is guarded by the instance lock.
 */
package com.google.android.m4b.maps.render;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.m4b.maps.ColorResourceIds;
import com.google.android.m4b.maps.animation.FadeAnimation;
import com.google.android.m4b.maps.style.Style;
import com.google.android.m4b.maps.style.StyleRegistry;
import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.gl.Texture;
import com.google.android.m4b.maps.buffer.TexCoordBuffer;
import com.google.android.m4b.maps.buffer.VertexBuffer;
import com.google.android.m4b.maps.vectortile.Extent;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.Viewport;
import com.google.android.m4b.maps.feature.FeatureKey;

import javax.microedition.khronos.opengles.GL10;

/**
 * A map overlay that draws a bitmap when a map feature is selected.
 */
public final class BubbleOverlay extends Layer {

  /**
   * onBubbleTap fires from onTap when a tap lands inside the bubble; onBubbleDraw fires from
   * needsRedraw every time it is queried, even when no marker is set.
   */
  public interface BubbleListener {
    void onBubbleTap(Marker marker);
    void onBubbleDraw(Marker marker);
  }

  /**
   * Attaches to a map pin.
   */
  private Marker marker;
  private BitmapSource source;
  private BubbleListener listener;
  private final Layer.Kind kind;

  /**
   * Scratch buffer for projecting the draw position.
   */
  private final float[] vertices = new float[8];
  /**
   * Built lazily in draw from bubbleBitmap; releaseTexture sets it back to null so the next draw
   * uploads the current padded bitmap again.
   */
  private Texture texture;

  /**
   * The original bubble bitmap, prior to padding.
   */
  private Bitmap bitmap;

  /**
   * The padded bubble bitmap used to create the corresponding OpenGL texture.
   */
  private Bitmap bubbleBitmap;

  /**
   * Last known view dimensions, used to determine when the padded bubble bitmap should be
   * regenerated.
   */
  private int viewWidth;
  private int viewHeight;

  /**
   * Width and height of the original bubble bitmap, prior to padding.
   */
  private int bitmapWidth;
  private int bitmapHeight;

  /**
   * Reusable objects.
   */
  private final Point2 tmpPoint = new Point2();

  /**
   * World units per screen pixel at the current zoom, set in onPrepare and passed to
   * MatrixHelper.applyTransform in draw.
   */
  private float scale;

  /**
   * Read as 0xRRGGBB, with the top byte used as alpha in draw; 0xffff00 is used when no Resources
   * were given.
   */
  private final int highlightColor;

  /**
   * Fade animation.
   */
  private final FadeAnimation fadeAnimation =
      new FadeAnimation(3000L, 10000L, FadeAnimation.Mode.FADE_BETWEEN, 0x10000, 0x08000);

  public BubbleOverlay(Resources res) {
    this(Kind.BUBBLE, res);
  }

  private BubbleOverlay(Kind kind, Resources res) {
    this.kind = kind;
    highlightColor = res == null
        ? 0xffff00
        : res.getColor(ColorResourceIds.maps_bubble_highlight);
  }

  /**
   * The bubble spans bitmapWidth centred on the marker's screen x and rises bitmapHeight above its
   * screen y. For an anchor at (200, 300) and a 100x40 bitmap, x must be in 150..250 and y in
   * 260..300. It is false with no marker or a marker without a feature.
   */
  private boolean containsPoint(float x, float y, DrawState view) {
    if ((marker == null) || (marker.getFeature() == null)) return false;

    int screenCoord[] = view.toScreen(marker.getPoint());
    int offset = screenCoord[0] - bitmapWidth / 2;
    if (x < offset || x > offset + bitmapWidth) {
      return false;
    }
    if (y < (screenCoord[1] - bitmapHeight) || y > screenCoord[1]) {
      return false;
    }
    return true;
  }

  public synchronized void setListener(BubbleListener listener) {
    this.listener = listener;
  }

  @Override
  public synchronized void onDeselect() {
    // not implemented
  }

  @Override
  protected boolean needsRedraw() {
    boolean rv = super.needsRedraw();

    // With a listener set, a redraw is always reported and the listener is told about the marker
    // on every query.
    if (listener != null) {
      rv = true;
      listener.onBubbleDraw(marker);
    }

    return rv;
  }

  @Override
  public boolean hitTest(float x, float y, DrawState view) {
    synchronized (this) {
      return containsPoint(x, y, view);
    }
  }

  @Override
  public synchronized boolean onTap(float x, float y, Point2 center, DrawState view) {
    // A hit is consumed (true) even when no listener is set.
    if (containsPoint(x, y, view)) {
      if (listener != null) listener.onBubbleTap(marker);
      onDeselect();
      return true;
    }
    return false;
  }

  @Override
  public Layer.Kind getKind() {
    return kind;
  }

  public synchronized void clearMarker() {
    // The old marker is detached before the reference is dropped, so it no longer refers to this
    // overlay's state.
    if (marker != null) marker.detach();
    marker = null;
  }

  /**
   * Releases the OpenGL texture and its associated bitmap.
   */
  private void releaseTexture() {
    if (texture != null) {
      texture.release();
      texture = null;
    }
    if (bubbleBitmap != null) {
      bubbleBitmap.recycle();
      bubbleBitmap = null;
    }
  }

  /**
   * Pads the bubble bitmap to texture-friendly dimensions, drawing it centered horizontally
   * and bottom-aligned.
   */
  private Bitmap createBubbleBitmap() {
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    // The padded size comes from Texture.roundUp with 64 for the width and 32 for the height.
    // bitmapWidth and bitmapHeight keep the unpadded size for hit testing.
    int width = Texture.roundUp(bitmapWidth, 64);
    int height = Texture.roundUp(bitmapHeight, 32);
    Bitmap bitmapBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmapBuffer.eraseColor(0);
    Canvas canvas = new Canvas(bitmapBuffer);
    // Centres horizontally and aligns to the bottom: a 100x40 bitmap padded to 128x64 is drawn at
    // (14, 24). Integer division puts an odd leftover pixel on the right.
    canvas.translate((width - bitmapWidth) / 2, height - bitmapHeight);
    canvas.drawBitmap(bitmap, 0, 0, new Paint());
    return bitmapBuffer;
  }

  @Override
  public synchronized void onContextCreated(DrawContext renderer, Invalidator invalidator) {
    // The OpenGL texture will be lazily created, in the draw method. We can, however, already
    // prepare the bubble bitmap at this point, if we have a marker already.
    if (marker != null && bitmap != null) {
      bubbleBitmap = createBubbleBitmap();
    }
  }

  @Override
  public synchronized void onContextLost(DrawContext renderer) {
    // Release references to any OpenGL resources.
    releaseTexture();
  }

  @Override
  public synchronized boolean onPrepare(DrawState view, DrawContext renderer) {
    // Runs before draw, so draw always uses the scale for the current zoom.
    scale = view.toWorldUnits(1.0f, view.getZoomLevel());
    // viewWidth and viewHeight start at 0, so the first prepare counts as a size change and
    // rebuilds any bubble bitmap that already exists.
    if ((view.getWidth() != viewWidth) || (view.getHeight() != viewHeight)) {
      viewWidth = view.getWidth();
      viewHeight = view.getHeight();
      if (bubbleBitmap != null) {
        // Regenerate the bubble bitmap.
        releaseTexture();
        bubbleBitmap = createBubbleBitmap();
      }
    }

    return true;
  }

  @Override
  public synchronized boolean onTapDown(float x, float y, DrawState view) {
    if (containsPoint(x, y, view)) {
      // Pressing inside the bubble restarts the fade animation and claims the touch.
      fadeAnimation.start();
      return true;
    }
    return false;
  }

  @SuppressLint("WrongCall")
  @Override
  public void draw(DrawContext renderer, DrawState view, PassState state) {
    // Only the first render pass draws the bubble.
    if (state.getPass() != 0) return;

    synchronized (this) {
      if (marker == null || bubbleBitmap == null) return;
      Point2 coords = marker.getPoint();
      FeatureKey key = marker.getKey();
      if (key != null && coords != null) {
        Style style = StyleRegistry.getInstance().lookup(key.getId());
        if (style != null) {
          // Works on tmpPoint so the style offset never changes the marker's own point.
          tmpPoint.copyFrom(coords);
          tmpPoint.setOffset((int) style.computeScale(view, coords));
          coords = tmpPoint;
        }
      }
      Viewport viewport = view.getViewport();
      Extent extent = viewport.getBounds();
      if (coords == null) {
        return;
      } else {
        // Inside both the extent and the viewport, drawing goes ahead. Otherwise it goes ahead
        // only if the marker reports itself visible or the bubble's screen box still overlaps the
        // view.
        if (extent.contains(coords) && viewport.contains(coords)) {
        } else {
          if (!marker.isVisible(view)) {
            boolean dimensionsUnknown = (bubbleBitmap == null);
            if (dimensionsUnknown) {
              return;
            } else {
              // Check whether the draw position is still on screen.
              int screenCoords[] = view.toScreen(marker.getPoint());
              int w = bubbleBitmap.getWidth() / 2;
              int h = bubbleBitmap.getHeight();
              // The box uses half the padded width on each side and the full padded height both
              // above and below the anchor, so a bubble partly on screen still draws.
              boolean visible = screenCoords[0] + w >= 0 && screenCoords[0] - w < view.getWidth()
                  && screenCoords[1] + h >= 0 && screenCoords[1] - h < view.getHeight();
              if (!visible) return;
            }
          }
        }

        if (!view.isProjected()) {
          // For a view that is not projected, the point is taken to screen space and back to get
          // the world position under that pixel. A null result drops the frame.
          view.project(coords, vertices);
          coords = view.fromScreen(
              Math.round(vertices[0]),
              Math.round(vertices[1]));
        }

        if (coords == null) {
          // Reject entire draw if we can't determine drawing position.
          return;
        }
      }

      GL10 gl10 = renderer.getGl();
      renderer.prepare();
      // The source is added unscaled over a destination scaled by its inverse alpha, so the
      // texture is treated as premultiplied. REPLACE makes the texture colour ignore the current
      // GL colour.
      gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

      if (texture == null) {
        texture = new Texture(renderer);
        texture.load(bubbleBitmap);
      }
      gl10.glPushMatrix();

      MatrixHelper.applyTransform(renderer, view, coords, scale);
      MatrixHelper.applyOrientation(gl10, view);

      float pScale = Point2.pixelScale(view.getZoom(), view.getCamera(), coords);
      float width = bubbleBitmap.getWidth() * pScale;
      float height = bubbleBitmap.getHeight() * pScale;
      // The shared quad is shifted left by half its scaled width and stretched to the bitmap's
      // pixel size times pScale in x and z, keeping it horizontally centred on the anchor as
      // containsPoint assumes.
      gl10.glTranslatef(-width * 0.5f, 0, 0);
      gl10.glScalef(width, 1, height);

      if (source != null && source.isHighlighted()) {
        gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        // MODULATE multiplies the texture by the highlight colour. Each 8-bit channel is moved
        // into bits 8-15 of a 16.16 fixed-point value, so a channel of 0xff becomes 0xff00, just
        // under 1.0.
        int red   = (highlightColor & 0xff0000) >> 8;
        int green = (highlightColor & 0x00ff00);
        int blue  = (highlightColor & 0x0000ff) << 8;
        int alpha = (highlightColor >> 16) & 0xff00;
        gl10.glColor4x(red, green, blue, alpha);
      }
      drawQuad(gl10, renderer, renderer.quadVertices, renderer.quadTexCoords);
      gl10.glPopMatrix();
    }
    // Reached only after the quad is drawn; every early return skips this callback.
    if (source != null) source.onDrawComplete();
  }

  private void drawQuad(
      GL10 gl, DrawContext renderer, VertexBuffer vertices, TexCoordBuffer texCoords) {
    vertices.bind(renderer);
    texCoords.bind(renderer);
    texture.bind(gl);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  @Override
  public boolean onRelease(float x, float y, Point2 origin, DrawState view) {
    synchronized (this) {
      // A release inside the bubble keeps it and reports the touch as handled. A release elsewhere
      // clears the marker. needsRedraw's result is unused here; the call fires onBubbleDraw when a
      // listener is set.
      if (containsPoint(x, y, view)) {
        needsRedraw();
        return true;
      } else {
        if (marker != null) {
          clearMarker();
          needsRedraw();
        }
      }
      return false;
    }
  }

  public synchronized void setMarker(Marker marker, BitmapSource bitmapSource) {
    this.source = bitmapSource;
    fadeAnimation.start();
    // The same marker and the same bitmap only refresh the marker and rebuild the padded bitmap.
    // The fade animation restarts on every call either way.
    if ((this.marker == marker) && (bitmap == bitmapSource.getBitmap())) {
      if (this.marker != null) this.marker.refresh();

      if (bitmap != null) {
        releaseTexture();
        bubbleBitmap = createBubbleBitmap();
      }

      return;
    } else {
      // The previous marker is detached only when it is being replaced. A null bitmapSource leaves
      // the previous bitmap in place.
      if (this.marker != null && this.marker != marker) this.marker.detach();
      this.marker = marker;
      if (this.marker != null) this.marker.refresh();
      if (bitmapSource != null) {
        bitmap = bitmapSource.getBitmap();
      }
      if (bitmap != null) {
        releaseTexture();
        bubbleBitmap = createBubbleBitmap();
      }
    }
  }

  /**
   * Turns pixel offsets into world units and rotates them by the camera's bearing. The vertical
   * offset is split into a ground part (cos tilt) and a height part (sin tilt). With tilt 0,
   * rotation 90 and offsetY worth 10 world units, the point moves +10 in x and 0 in y.
   */
  public static void project(
      DrawState view, Point2 geoPoint, int offsetX, int offsetY, Point2 point) {
    float y = view.toWorldUnits(offsetY, view.getZoomLevel());
    float x = view.toWorldUnits(offsetX, view.getZoomLevel());
    double cosTilt = Math.cos(Math.toRadians(view.getTilt()));
    double sinTilt = Math.sin(Math.toRadians(view.getTilt()));
    double cosRotation = Math.cos(Math.toRadians(view.getRotation()));
    double sinRotation = Math.sin(Math.toRadians(view.getRotation()));
    int baseX = geoPoint.getX();
    double yGround = cosTilt * y;
    point.set(
        baseX + (int)(yGround * sinRotation + x * cosRotation),
        geoPoint.getY() + (int)(yGround * cosRotation - x * sinRotation),
        geoPoint.getZ() + (int)(y * sinTilt));
  }
}
