/*
 * Draws one MarkerState as a textured, rotated quad through OpenGL ES 1.x and hit-tests taps
 * against it. applyChanges turns the marker's state into cached geometry selected by flag bits:
 * world offset, unit quad, icon extent and display extent. The constructor runs it with all bits
 * set, so every field exists before the first draw. Because draw and applyChanges are both
 * synchronized on the renderer, geometry is never swapped mid-frame. draw also locks the
 * MarkerState, and membership and alpha updates lock the owning RenderLayer.
 */
package com.google.android.m4b.maps.marker;

import com.google.android.m4b.maps.buffer.QuadBuffer;
import com.google.android.m4b.maps.buffer.VertexBuffer;
import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.vectortile.BoundingBox;
import com.google.android.m4b.maps.geo.Dimension;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.gl.Texture;
import com.google.android.maps.model.LatLng;
import com.google.android.maps.model.LatLngBounds;
import com.google.android.m4b.maps.render.MatrixHelper;
import com.google.android.m4b.maps.render.RenderPass;
import com.google.android.m4b.maps.render.RenderState;
import com.google.android.m4b.maps.ui.MarkerState;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a {@link MarkerState} as a textured quad.
 */
public final class MarkerRenderer implements Renderable, MarkerState.MarkerStateListener {

    private Dimension displaySize;
    private Dimension iconSize;
    private QuadBuffer quad;
    private Texture texture;
    private VertexBuffer vertices;
    private float alpha;
    private Point2 offset = new Point2();
    private final RenderLayer owner;
    private final MarkerState marker;

    /**
     * Constructor
     */
    public MarkerRenderer(RenderLayer owner, MarkerState marker) {
        this.owner = owner;
        this.marker = marker;
        // -1 has every bit set, so each branch of applyChanges runs, including a texture release
        // that does nothing yet and a redraw request on the owner.
        applyChanges(-1);
    }

    /**
     * Helper to recycle textures
     */
    private void releaseTexture() {
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    /**
     * Registers with the owning layer and requests a redraw.
     */
    @Override
    public final void onCreate() {
        // Adding under the owner's monitor matches the owner-locked alpha update in applyChanges;
        // the redraw request is made after that lock is released.
        synchronized (owner) {
            owner.add(this);
        }
        owner.requestRedraw();
    }

    /**
     * Releases the texture.
     */
    @Override
    public final synchronized void onRemove() {
        releaseTexture();
    }

    /**
     * Releases the texture.
     */
    @Override
    public final synchronized void onRelease() {
        releaseTexture();
    }

    /**
     * Unique ID of this object
     */
    @Override
    public final String getId() {
        return this.marker.getId();
    }

    @Override
    public final float getAlpha() {
        return alpha;
    }

    /**
     * Draws the textured quad if the marker is visible.
     */
    @Override
    public final synchronized void draw(DrawContext context, DrawState state, RenderPass pass) {
        synchronized (this.marker) {
            if (!this.marker.isVisible()) {
                return;
            }
            // Drawing is skipped only when both conditions hold: the viewport does not contain
            // displaySize's bounds, and the origin/extent comparison is true. displaySize is the
            // rotation-safe box from applyChanges.
            if (!state.getViewport().contains(displaySize.getBounds())
                    && displaySize.getOrigin().getX() <= displaySize.getExtent().getX()) {
                return;
            }
            GL10 gl = context.getGl();

            quad.bind(context);
            context.endFrame();

            // Created on the first visible draw and kept until onRemove, onRelease or icon flag 4
            // clears it. It is marked premultiplied to match the GL_ONE source factor used below.
            if (texture == null) {
                texture = new Texture(context);
                texture.setPremultiplied(true);
                texture.setMipmapped(true);
                texture.setDensity(marker.getIconSpec().getDensity());
            }

            // Texture-coordinate strip (0,0),(0,h),(w,0),(w,h), in the same corner order as the
            // quad from applyChanges. It is sized from the texture on first draw and kept for the
            // renderer's lifetime.
            if (this.vertices == null) {
                vertices = new VertexBuffer(8);
                float xRange = texture.getWidth();
                float yRange = texture.getHeight();
                vertices.add(0.0f, 0.0f);
                vertices.add(0.0f, yRange);
                vertices.add(xRange, 0.0f);
                vertices.add(xRange, yRange);
            }
            gl.glBlendFunc(
                    GL10.GL_ONE,
                    GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glTexEnvx(
                    GL10.GL_TEXTURE_ENV,
                    GL10.GL_TEXTURE_ENV_MODE,
                    GL10.GL_MODULATE);

            // With premultiplied texels and MODULATE, scaling all four channels by a fades the
            // whole icon evenly; e.g. fade 0.25 gives a = 0.75.
            float a = 1.0f - this.marker.getFadeAmount();
            gl.glColor4f(a, a, a, a);

            gl.glPushMatrix();
            // Order matters here. The matrix first moves to the anchor's world offset, then
            // rotates about the negative z axis by the marker's rotation around that anchor, then
            // scales the unit quad to the icon's extent.
            MatrixHelper.apply(context, state, this.offset, 1.0f);
            gl.glRotatef(marker.getRotation(), 0.0f, 0.0f, -1.0f);
            Dimension display = Projections.getExtent(this.marker.getBounds());
            gl.glScalef(display.getWidth(), display.getHeight(), 1.0f);

            vertices.bind(context);
            texture.bind(gl);
            gl.glDrawArrays(
                    GL10.GL_TRIANGLE_STRIP,
                    0, 4);

            gl.glPopMatrix();
        }
    }

    /**
     * Handle map taps on the drawn marker.
     */
    @Override
    public final boolean onClick(float x, float y, Point2 point, DrawState state) {
        if (marker.isClickable()) {
            double angle = (double) marker.getRotation();
            // Rotates the tap point around the anchor by the marker's rotation so it can be tested
            // against the unrotated iconSize. The method returns true, consuming the tap, only for
            // a hit on a clickable marker.
            Point2 offsetWorld = point.rotateAround(offset, angle);
            if (iconSize.containsPoint(offsetWorld)) {
                marker.onClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Apply any relevant flags to modify the object to its new state.
     */
    @Override
    public final synchronized void applyChanges(int flags) {
        if ((flags & 0x10) != 0) {
            LatLngBounds bounds = marker.getBounds();
            LatLng northeast = bounds.northeast;
            Point2 east;
            // Bounds crossing the antimeridian: shift the east edge by 2^30.
            if (northeast.longitude < bounds.southwest.longitude) {
                east = Projections.toPoint(northeast).add(new Point2(1073741824, 0));
            } else {
                east = Projections.toPoint(northeast);
            }
            Point2 west = Projections.toPoint(bounds.southwest);
            double anchorX = marker.getOffsetX();
            double anchorY = marker.getOffsetY();
            // Interpolates the anchor between the bounds' edges. With anchorX 0.5, west x 100 and
            // east x 300, the result is 200. anchorY 0 picks the northeast y and anchorY 1 picks
            // the southwest y.
            offset = new Point2((int) ((1.0 - anchorX) * west.getX() + anchorX * east.getX()),
                    (int) ((1.0 - anchorY) * east.getY() + anchorY * west.getY()));
        }
        // 0x17 covers bits 1, 2, 4 and 0x10, so a bounds change also rebuilds the quad and display
        // size. This branch runs after the offset branch, so displaySize uses the new offset.
        if ((flags & 0x17) != 0) {
            quad = new QuadBuffer(4);
            // Builds a unit square shifted so the anchor sits at the origin. For example, offsets
            // 0.5 and 1.0 give x from -0.5 to 0.5 and y from 1.0 down to 0.0.
            quad.add(-marker.getOffsetX(), marker.getOffsetY(), 0.0f);
            quad.add(-marker.getOffsetX(), marker.getOffsetY() - 1.0f, 0.0f);
            quad.add(1.0f - marker.getOffsetX(), marker.getOffsetY(), 0.0f);
            quad.add(1.0f - marker.getOffsetX(), marker.getOffsetY() - 1.0f, 0.0f);
            iconSize = Projections.getExtent(this.marker.getBounds());
            if (marker.getRotation() == 0.0f) {
                displaySize = iconSize;
            } else {
                // A square whose half-side equals the icon's diagonal contains the icon at any
                // rotation about the anchor. For example, a 30 by 40 extent gives mag 50, so the
                // box spans offset minus 50 to offset plus 50 on each axis.
                double mag = Math.hypot(iconSize.getWidth(), iconSize.getHeight());
                Point2 corner = new Point2((int) mag, (int) mag);
                displaySize = Dimension.fromBounds(new BoundingBox(offset.subtract(corner), offset.add(corner)));
            }
        }
        if ((flags & 4) != 0) {
            releaseTexture();
        }
        // alpha is written and the owner invalidated while holding the owner's monitor, the same
        // lock onCreate uses when registering.
        if ((flags & 8) != 0) {
            synchronized (owner) {
                this.alpha = 1.0f - this.marker.getFadeAmount();
                owner.invalidate();
            }
        }
        owner.requestRedraw();
    }

    @Override
    public final void onDrawState(DrawState state, DrawContext context) {}

    @Override
    public final void onStateChanged(DrawContext context, RenderState renderState) {}

    @Override
    public final void onVisibility(boolean visible) {}

    @Override
    public final void onLayerChanged(int layer) {}

    @Override
    public final void onDetach() {}

    /**
     * Determine if the object can actually be drawn
     */
    @Override
    public final boolean isReady() {
        // Always true, because draw itself checks visibility and creates the texture on demand.
        return true;
    }
}
