/*
 * A marker anchored at a vector feature. It takes its position, size, padding and anchor from the
 * MarkerBase superclass and uses them for screen hit tests, tap distance and label layout, while
 * the title comes from the feature. layoutLabel fills labelBounds through BubbleOverlay before the
 * superclass layout runs, so getLabelBounds returns the bounds from the most recent layout.
 */
package com.google.android.m4b.maps.overlay;

import com.google.android.m4b.maps.image.Icon;
import com.google.android.m4b.maps.camera.DrawState;
import com.google.android.m4b.maps.gl.DrawContext;
import com.google.android.m4b.maps.labeling.Theme;
import com.google.android.m4b.maps.render.BubbleOverlay;
import com.google.android.m4b.maps.render.Marker;
import com.google.android.m4b.maps.vectortile.Point2;
import com.google.android.m4b.maps.vectortile.TextStyle;
import com.google.android.m4b.maps.vectortile.VectorFeature;

/**
 * A marker anchored at a vector feature.
 */
public final class MarkerItem
    extends MarkerBase
    implements Marker {
  private boolean dirty;

  // The last computed label bounds.
  private final Point2 labelBounds = new Point2();

  private final VectorFeature anchorPoint;

  private final boolean clickable;

  MarkerItem(VectorFeature anchorPoint, Theme style, String iconName,
      TextStyle textStyle, TextStyle backgroundTextStyle, float horizontalAnchor,
      float verticalAnchor, boolean flat, boolean clickable, Padding padding,
      Padding bgTexturePadding, Decoration[] decorations, boolean active) {
    super(anchorPoint, style, iconName, textStyle, backgroundTextStyle,
        horizontalAnchor, verticalAnchor, flat, clickable, padding,
        bgTexturePadding, decorations, active, true, null);
    this.anchorPoint = anchorPoint;
    this.clickable = clickable;
  }

  @Override
  public void markDirty() {
    this.dirty = true;
  }

  /**
   * Returns whether this marker is currently on the visible screen, based on
   * the current projection given in the state.
   */
  @Override
  public boolean isOnScreen(DrawState state) {
    // Visible when the marker box, spanning from x+left to x+width and from y+top to y+height
    // around the projected point, overlaps the screen at all. For example, with x 500, left -20
    // and screen width 480, 480 < 480 fails, so the marker counts as off screen.
    float x, y;
    int[] screenPosition = state.toScreen(position.getPoint());

    x = screenPosition[0];
    y = screenPosition[1];
    return x + left < state.getWidth() && x + width >= 0
        && y + top < state.getHeight() && y + height >= 0;
  }

  @Override
  public Point2 getPosition() {
    return position.getPoint();
  }

  @Override
  public String getTitle() {
    return anchorPoint.getTitle();
  }

  public VectorFeature getAnchor() {
    return anchorPoint;
  }

  @Override
  public void clearDirty() {
    dirty = false;
  }

  @Override
  public Point2 getLabelBounds() {
    return labelBounds;
  }

  @Override
  public int distanceSquared(float winx, float winy, DrawState state) {
    int[] screenPosition = state.toScreen(position.getPoint());
    float dx = winx - screenPosition[0];
    float dy = winy - screenPosition[1];
    // Squared pixel distance, truncated to int; a tap 3 px right and 4 px below the point gives
    // 25.
    int distsq = (int) (dx * dx + dy * dy);
    return distsq;
  }

  @Override
  public boolean layoutLabel(DrawState state, DrawContext context) {
    Point2 p = position.getPoint();
    int xCenterOffset = 0;
    // Lifts the bubble by half the marker height, so a height of 40 gives 20. ABOVE_CENTER with
    // padding of height 6 gives 26, which is cast to int for layoutBubble.
    float yCenterOffset = size.getHeight() / 2.0f;
    if (padding != null && anchor.alignment == Alignment.ABOVE_CENTER) {
      // Also offset by the height of the padding.
      yCenterOffset += padding.getHeight();
    }
    // Project the anchor point and compute the label bounds around it.
    BubbleOverlay.layoutBubble(state, p, xCenterOffset, (int) yCenterOffset,
        labelBounds);

    // Runs after labelBounds is filled, so the superclass layout sees this call's bounds.
    return super.layoutLabel(state, context);
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean isClickable() {
    return clickable;
  }
}
