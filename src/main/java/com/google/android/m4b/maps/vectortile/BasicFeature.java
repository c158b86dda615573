/*
 * Immutable feature record holding a polyline header, optional paragraph attributes, a style, a
 * geometry id, priority, flag bits and tile indices. The flag tests combine with the style to
 * decide renderability, and getByteSize estimates memory from a fixed base plus the sizes of the
 * parts.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;

public final class BasicFeature implements Feature {
  private final int featureId;
  private final FeatureId geometry;
  private final Polyline header;
  private final Paragraph[] attributes;
  private final Attributes2 style;
  private final int layerIndex;
  private final String label;
  private final int kind;
  private final int priority;
  private final int flags;
  private final int[] indices;

  public BasicFeature(int featureId, FeatureId geometry, Polyline header,
                      Paragraph[] attributes, Attributes2 style, int styleIndex, String name,
                      int kind, int priority, int flags, int[] tileIndices) {
    this.featureId = featureId;
    this.geometry = geometry;
    this.header = header;
    this.attributes = attributes;
    this.style = style;
    this.layerIndex = styleIndex;
    this.label = name;
    this.kind = kind;
    this.priority = priority;
    this.flags = flags;
    this.indices = tileIndices;
  }

  @Override
  public int getType() {
    // Type code 2, distinct from 8 for StyledFeature and 5 for MutableFeature.
    return 2;
  }

  @Override
  public FeatureId getGeometry() {
    return geometry;
  }

  public Polyline getHeader() {
    return header;
  }

  public int getAttributeCount() {
    // A null attributes array counts as empty, so loops up to this count need no null check.
    return attributes == null ? 0 : attributes.length;
  }

  public boolean hasNestedAttribute() {
    // True as soon as any paragraph's first span reports isDisplayed; paragraphs with no spans are
    // skipped.
    for (int i = 0; i < getAttributeCount(); ++i) {
      Paragraph a = attributes[i];
      boolean hasHref = (a.getSpanCount() > 0
          && ((a.getSpan(0).isDisplayed())));

      if (hasHref) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Attributes2 getStyle() {
    return style;
  }

  public boolean hasFlagOne() {
    return BitFlags.hasFlag(flags, 1);
  }

  public boolean isRenderable() {
    // Needs a style with values (or flag 32 without flag 8), flag 1 or 2, a kind below 128 and
    // flag 8 clear; flags 1 with kind 5 and a valued style passes, flags 9 fails on flag 8.
    boolean hasStyle = style.hasValues() || hasFlagThirtyTwo();
    boolean hasFlag =  hasFlagOne() || BitFlags.hasFlag(flags, 2);
    return hasStyle && hasFlag && kind < 128 && !BitFlags.hasFlag(flags, 8);
  }

  @Override
  public int getPriority() {
    return priority;
  }

  public boolean hasFlagThirtyTwo() {
    // Flag 8 overrides flag 32, so flags 40 gives false.
    return BitFlags.hasFlag(flags, 32) &&
      !BitFlags.hasFlag(flags, 8);
  }

  public boolean hasFlagSixtyFour() {
    return BitFlags.hasFlag(flags, 64);
  }

  @Override
  public int[] getIndices() {
    return indices;
  }

  @Override
  public int getByteSize()
  {
    // Fixed 60 plus the header, then each paragraph's size (zero when attributes is null) and
    // BitFlags.sizeOf of geometry, style and label.
    int n = (60 + header.getSizeInBytes());
    Paragraph[] attributes = this.attributes;
    int byteSize = 0;
    if (attributes != null)
    {
      int m = byteSize;
      int i = attributes.length;
      int j = 0;
      while (j < i)
      {
        m = attributes[j].getByteSize() + m;
        j += 1;
      }
      byteSize = m;
    }
    return n + (byteSize + BitFlags.sizeOf(this.geometry) + BitFlags.sizeOf(this.style) + BitFlags.sizeOf(this.label));
  }

  public boolean hasFlagOneTwentyEight() {
    return BitFlags.hasFlag(flags, 128);
  }

  public Paragraph getAttribute(int paramInt)
  {
    return this.attributes[paramInt];
  }
}
