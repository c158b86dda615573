package com.google.android.m4b.maps.render;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;

/**
 * Facilities for rendering text using the Android graphics system.
 */
public final class TextRenderer {
  /**
   * Starting capacity of the label cache; resizeCache can replace the cache with one of another
   * size.
   */
  private static final int MAX_CACHED_LABELS = 64;
  /**
   * Halo width per side is this times the device scale factor, e.g. 2.1 * 2.0 = 4.2 pixels.
   */
  private static final float HALO_RADIUS_MULTIPLIER = 2.1f;

  /**
   * Rendering styles that can be applied to text.
   */
  public static final class TextStyle {
    private TextStyle() {}
  }

  /**  Regular font-style text */
  public static final TextStyle NORMAL = new TextStyle();

  public static final TextStyle BOLD = new TextStyle();
  
  /** Rendered with the bold typeface. */
  public static final TextStyle NONE = new TextStyle();
  

  /**
   * Measuring and drawing share this Paint, so every method sets its typeface and size before use
   * rather than relying on an earlier call.
   */
  private final Paint textPaint = new Paint();
  private final Paint strokePaint;
  private final float haloWidth;
  /**
   * Reused by every getLabel call; getTextPath replaces its contents each time.
   */
  private final Path textPath;
  private static com.google.android.m4b.maps.vectortile.TextParams lastParams;

  /**
   * Cache key for rendered labels: two keys are equal only if every input that affects the bitmap
   * matches. text and style must be non-null, since hashCode dereferences both.
   */
  static final class LabelKey {
    private final String text;
    private final TextStyle style;
    private final com.google.android.m4b.maps.vectortile.TextParams params;
    private final float size;
    private final int fillColor;
    private final int haloColor;
    private final int backgroundColor;

    public LabelKey(String text, TextStyle style, com.google.android.m4b.maps.vectortile.TextParams params,
        float size, int fillColor, int haloColor, int backgroundColor) {
      this.text = text;
      this.style = style;
      this.params = params;
      this.size = size;
      this.fillColor = fillColor;
      this.haloColor = haloColor;
      this.backgroundColor = backgroundColor;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof LabelKey) {
        LabelKey other = (LabelKey) obj;
        // style is compared by identity, which holds because TextStyle can only be created here,
        // as the three constants. A null params matches only another null params.
        return (other.size == size) && (other.fillColor == fillColor)
          && (other.haloColor == haloColor) && (other.backgroundColor == backgroundColor)
          && (other.style == style)
          && ((other.params == params) || ((other.params != null) && other.params.equals(params)))
          && (other.text.equals(text));
      }
      return false;
    }

    @Override
    public int hashCode() {
      int result = 31 + text.hashCode();
      result = (31 * result) + style.hashCode();
      // A null params adds nothing to the hash, which agrees with equals, where null matches only
      // null.
      if (params != null) {
        result = (31 * result) + params.hashCode();
      }
      result = (31 * result) + Float.floatToIntBits(size);
      result = (31 * result) + fillColor;
      result = (31 * result) + haloColor;
      result = (31 * result) + backgroundColor;
      return result;
    }
  }

  private com.google.android.m4b.maps.opengl.Texture.Cache<LabelKey> labelCache;

  /**
   * Create a TextRenderer using the supplied device scaling factor.
   *
   * @param deviceScaleFactor the scaling factor to apply; halo sizes will be multiplied
   *        by this factor.
   */
  public TextRenderer(float deviceScaleFactor) {
    textPaint.setAntiAlias(true);
    textPaint.setStyle(Style.FILL);
    textPath = new Path();
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Style.STROKE);
    labelCache = new com.google.android.m4b.maps.opengl.Texture.Cache<LabelKey>(MAX_CACHED_LABELS);
    haloWidth = HALO_RADIUS_MULTIPLIER * deviceScaleFactor;
  }

  /**
   * Change the cache capacity to newSize, discarding the previous cache.
   */
  public void resizeCache(int newSize) {
    // The same size keeps the existing entries; any other size starts over with an empty cache.
    if (newSize != labelCache.getCapacity()) {
      labelCache.clear();
      labelCache = new com.google.android.m4b.maps.opengl.Texture.Cache<LabelKey>(newSize);
    }
  }

  /**
   * Trim the label cache to half its capacity, but no fewer than 8 entries.
   */
  public void trimCache() {
    com.google.android.m4b.maps.util.KeyedCache cache = labelCache;
    // For example, capacity 64 trims to 32, and capacity 10 trims to 8 because half would be only
    // 5.
    cache.trimToSize(Math.max(cache.getCapacity() / 2, 8));
  }

  /**
   * Measure the advance width of a string, using the supplied rendering style,
   * text size, and paragraph layout parameters.
   */
  public float measureText(String string, TextStyle style,
      com.google.android.m4b.maps.vectortile.TextParams params, float textSize) {
    applyTypeface(style, params);
    textPaint.setTextSize(textSize);
    return textPaint.measureText(string);
  }

  /**
   * Measure the size and baseline position of a string, using the supplied rendering style,
   * text size, and paragraph layout parameters.
   *
   * @param string the text string to be measured
   * @param style the rendering style to be applied
   * @param params text rendering parameters
   * @param textSize the size of the text in device pixels
   * @param hasHalo if true infer the width and height required to draw a halo
   * @param lineSpacing a spacing factor to be applied as the line height
   * @return a float[4] containing the string width, the height, and the top and bottom
   *        paddings of the text bounding box adjusted for the line spacing
   */
  public float[] getTextMetrics(String string, TextStyle style,
      com.google.android.m4b.maps.vectortile.TextParams params, float textSize, boolean hasHalo, float lineSpacing) {
    applyTypeface(style, params);
    textPaint.setTextSize(textSize);

    float width = textPaint.measureText(string);
    FontMetrics fontMetrics = textPaint.getFontMetrics();
    // ascent is negative, so this is the full glyph height, rounded up to a whole pixel, e.g. 3.1
    // - (-11.2) = 14.3 becomes 15.
    float lineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    // top is at or above ascent, so this is extra room for glyphs that rise past the ascent.
    float baselinePadding = fontMetrics.ascent - fontMetrics.top;
    float bottomPadding = fontMetrics.bottom - fontMetrics.descent;
    // A lineSpacing of 1.0 adds nothing; 1.5 with a lineHeight of 20 adds 10, which is split as 5
    // above and 5 below.
    float extraSpacing = (lineSpacing - 1.0f) * lineHeight;

    // An empty string gets no halo, so its width stays 0.
    if (hasHalo && (width > 0)) {
      width += haloWidth * 2;
      baselinePadding += haloWidth;
      bottomPadding += haloWidth;
    }

    // Height is taken before the spacing is split, so lineSpacing shifts the returned paddings but
    // never changes the height.
    float height = lineHeight + (baselinePadding + bottomPadding);
    float centering = extraSpacing / 2;
    baselinePadding -= centering;
    bottomPadding -= centering;
    return new float[] { width, height, baselinePadding, bottomPadding };
  }

  /**
   * Measure the size and position of all the individual characters
   * in a string, under the supplied parameters.
   *
   * @param string the text string to be measured
   * @param style the rendering style to be applied
   * @param params text rendering parameters
   * @param textSize the size of the text in device pixels
   * @param hasHalo not used; the halo width is always included
   * @return a float[] containing the start offset of each character, followed by
   *        the total width
   */
  public float[] getCharWidths(String string, TextStyle style,
      com.google.android.m4b.maps.vectortile.TextParams params, float textSize, boolean hasHalo) {
    float[] raw = new float[string.length() + 1];
    if (raw.length == 0) {
      return raw;
    }
    applyTypeface(style, params);
    textPaint.setTextSize(textSize);
    // Get character widths.
    textPaint.getTextWidths(string, raw);

    // Shift the width array values up. Except, the first value
    // becomes the starting offset for the text layout and the last
    // value is the total text width to the right of the last character.
    float previous = haloWidth;
    // Widths [5, 6, 0] with haloWidth 2 become [2, 7, 13]; the two lines below then make this [0,
    // 7, 15], where 15 = 5 + 6 + 2 * 2.
    for (int i = 0, length = raw.length; i < length; ++i) {
      float current = previous + raw[i];
      raw[i] = previous;
      previous = current;
    }
    raw[0] -= haloWidth;
    raw[raw.length - 1] += haloWidth;
    return raw;
  }

  /**
   * Returns the cached label for the supplied parameters, acquired, or null if there is none.
   */
  public com.google.android.m4b.maps.opengl.Texture findLabel(String text, TextStyle style,
      com.google.android.m4b.maps.vectortile.TextParams params, float textSize, int fillColor,
      int haloColor, int backgroundColor) {
	// On a hit the label is acquired once for the caller, just as getLabel does.
	LabelKey key = new LabelKey(text, style, params, textSize, fillColor, haloColor, backgroundColor);
    com.google.android.m4b.maps.opengl.Texture label = labelCache.get(key);
    if (label != null) {
      label.acquire();
    }
    return label;
  }

  /**
   * Draw a label with the supplied rendering style, colors, and paragraph
   * layout parameters. The returned {@link com.google.android.m4b.maps.opengl.Texture} has
   * been acquired once for the caller.
   *
   * @param drawContext an OpenGL drawing context
   * @param text the text string to be drawn
   * @param style the rendering style to be applied
   * @param params text rendering parameters
   * @param textSize the size of the text in device pixels
   * @param fillColor the color to be used for the interior of the text
   * @param haloColor the color to be used for the halo stroke around the text
   * @param backgroundColor the color the label bitmap is cleared to
   * @return a {@link com.google.android.m4b.maps.opengl.Texture} which if displayed would render the label
   */
  public com.google.android.m4b.maps.opengl.Texture getLabel(com.google.android.m4b.maps.opengl.DrawContext drawContext,
      String text, TextStyle style, com.google.android.m4b.maps.vectortile.TextParams params, float textSize,
      int fillColor, int haloColor, int backgroundColor) {
	LabelKey key = new LabelKey(text, style, params, textSize, fillColor, haloColor, backgroundColor);
    com.google.android.m4b.maps.opengl.Texture label = labelCache.get(key);
    if (label == null) {
      // A background color also counts as a halo, so it gets the same padding.
      boolean hasHalo = (haloColor != 0) || (backgroundColor != 0);

      applyTypeface(style, params);
      // Labels are rasterized at 1.5 times the size and truncated, e.g. 13 becomes 19.
      textPaint.setTextSize(textSize = (int) (1.5f * textSize));
      float haloRadius = hasHalo ? haloWidth : 0;
      // getTextMetrics sets the same typeface and size again, so it measures at the enlarged size.
      float[] metrics = getTextMetrics(text, style, params, textSize, hasHalo, 1.0f);

      // Width gets 1.6% plus one pixel of slack, e.g. 100 gives ceil(101.6) + 1 = 103.
      int bw = (int) Math.ceil(metrics[0] * 1.016f) + 1;
      int bh = (int) Math.ceil(metrics[1]);

      int w = com.google.android.m4b.maps.opengl.Texture.getTextureSize(bw, 8);
      int h = com.google.android.m4b.maps.opengl.Texture.getTextureSize(bh, 8);
      int cw = drawContext.getMaxTextureSize();
      int textureW;
      int textureH;
      // If either side exceeds the GL limit, both sides are clamped to it, and anything drawn
      // beyond the bitmap is clipped.
      if ((w > cw) || (h > cw)) {
        textureW = cw;
        textureH = cw;
      } else {
        textureW = w;
        textureH = h;
      }

      // Pure black or pure white fill uses the 16-bit format, half the memory of ARGB_8888.
      Config config =
        (fillColor == Color.BLACK) || (fillColor == Color.WHITE) ? Config.ARGB_4444 :
          Config.ARGB_8888;
      Bitmap bitmap = drawContext.getBitmapPool().obtain(textureW, textureH, config);
      // Every pixel is set, so areas without text show the background color.
      bitmap.eraseColor(backgroundColor);

      Canvas textCanvas = new Canvas();
      textCanvas.setBitmap(bitmap);

      float x = haloRadius;
      // top is negative, so the tallest glyph starts haloRadius pixels below the bitmap edge.
      float y = -textPaint.getFontMetrics().top + haloRadius;

      strokePaint.setColor(haloColor);
      strokePaint.setStrokeWidth(haloRadius * 2);
      textPaint.setColor(fillColor);

      // The stroke is drawn before the fill, so the fill covers the inner half of the stroke and
      // the halo shows only outside the glyphs.
      boolean hasStroke = (haloColor != 0) && (haloRadius > 0);
      boolean hasFill = fillColor != 0;
      int ofx = (int) ((float) Math.ceil(x));
      int ofy = (int) Math.ceil(y);
      textPaint.getTextPath(text, 0, text.length(), ofx, ofy, textPath);
      if (hasStroke) {
        textCanvas.drawPath(textPath, strokePaint);
      }
      if (hasFill) {
        textCanvas.drawPath(textPath, textPaint);
      }

      label = new com.google.android.m4b.maps.opengl.Texture(drawContext, false);
      label.setStatic(true);
      label.setBitmap(bitmap, bw, bh);
      bitmap.recycle();
      labelCache.put(key, label);
    }
    // Always acquire it.
    label.acquire();
    return label;
  }

  public void clearCache() {
    labelCache.clear();
  }

  private void applyTypeface(TextStyle style,
      com.google.android.m4b.maps.vectortile.TextParams params) {
    // BOLD and NONE set bold from the style; params can add bold and italic on top.
    int textStyle = style == BOLD || style == NONE ? Typeface.BOLD : 0;
    if (params != null) {
      textStyle |= (params.isBold() ? Typeface.BOLD : 0);
      textStyle |= (params.isItalic() ? Typeface.ITALIC : 0);
    }

    Typeface typeface = Typeface.defaultFromStyle(textStyle);
    textPaint.setTypeface(typeface);
  }
}
