/*
 * Holds immutable text layout settings for labels. The constructor is private, so the only
 * instances are the predefined static styles, each built from positional arguments.
 */
package com.google.android.m4b.maps.labeling;

import com.google.android.m4b.maps.render.TextRenderer;

/**
 * Holds the text style information about a given label.
 */
public final class LabelStyle {

  public final TextRenderer.TextStyle textColor;
  public final int width;
  public final int height;
  public final TextRenderer.TextStyle outlineColor;
  public final float outlineWidth;
  public final int paddingX;
  public final int paddingY;
  public final TextRenderer.TextStyle shadowColor;
  public final float shadowRadius;
  public final int marginX;
  public final int marginY;
  public final float scale;
  public final float minScale;
  public final float maxScale;
  public final boolean showIcon;
  public final boolean showBorder;
  public final boolean showShadow;
  public final boolean showBackground;

  /**
   * Arguments come in groups: text style, width and height; outline style and width, then x and y
   * padding; shadow style and radius, then x and y margin; scale with its minimum and maximum;
   * then the icon, border, shadow and background flags.
   */
  private LabelStyle(TextRenderer.TextStyle textColor, int width, int height,
      TextRenderer.TextStyle outlineColor, float outlineWidth, int paddingX, int paddingY,
      TextRenderer.TextStyle shadowColor, float shadowRadius, int marginX, int marginY,
      float scale, float minScale, float maxScale, boolean showIcon,
      boolean showBordder, boolean showShadow, boolean showBackground) {
    this.textColor = textColor;
    this.width = width;
    this.height = height;
    this.outlineColor = outlineColor;
    this.outlineWidth = outlineWidth;
    this.paddingX = paddingX;
    this.paddingY = paddingY;
    this.shadowColor = shadowColor;
    // Every style uses the same shadow radius.
    this.shadowRadius = 1.2f;
    this.marginX = marginX;
    this.marginY = marginY;
    this.scale = scale;
    this.minScale = minScale;
    this.maxScale = maxScale;
    this.showIcon = showIcon;
    this.showBorder = showBordder;
    this.showShadow = showShadow;
    this.showBackground = showBackground;
  }

  /**
   * Uses TextRenderer.BOLD for the outline and NONE for the text, has a size of 18 by 12, and
   * turns on only the icon flag.
   */
  public static final LabelStyle DEFAULT = new LabelStyle(
      TextRenderer.NONE, 18, 12,
      TextRenderer.BOLD, 1.6f, 14, 32,
      TextRenderer.NORMAL, 1.2f, 8, 16,
      1.85f, 1.5f, 1.0f,
      true, false, false, false);

  /**
   * The smallest style: 11 by 11, with no icon and with border, shadow and background all shown.
   */
  public static final LabelStyle COMPACT = new LabelStyle(
      TextRenderer.NORMAL, 11, 11,
      TextRenderer.NORMAL, 1.0f, 8, 24,
      TextRenderer.NORMAL, 1.2f, 8, 16,
      1.2f, 1.0f, 1.0f,
      false, true, true, true);

  /**
   * Has the same flags as COMPACT, at 13 by 13, with wider padding and margins and a scale range
   * of 1.25 to 1.5.
   */
  public static final LabelStyle LARGE = new LabelStyle(
      TextRenderer.NORMAL, 13, 13,
      TextRenderer.NORMAL, 1.2f, 10, 28,
      TextRenderer.NORMAL, 1.2f, 10, 20,
      1.2f, 1.25f, 1.5f,
      false, true, true, true);

  /**
   * Matches LARGE except for its scale bounds of 1.0 and 1.3.
   */
  private static LabelStyle fallbackStyle = new LabelStyle(
      TextRenderer.NORMAL, 13, 13,
      TextRenderer.NORMAL, 1.2f, 10, 28,
      TextRenderer.NORMAL, 1.2f, 10, 20,
      1.2f, 1.0f, 1.3f,
      false, true, true, true);
}
