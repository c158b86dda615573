/*
 * Feature with no geometry id that reports type code 5 and estimates its size from a fixed 44 plus
 * its header, label and style.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;

public final class MutableFeature implements Feature {

  private int featureId;
  private Polyline header;
  private Attributes2 style;
  private final int layer;
  private final String label;
  private int priority;
  private int opacity;
  private final int[] indices;

  public MutableFeature(int featureId, Polyline header, Attributes2 style, int layer, String label,
      int priority, int opacity, int[] indices) {
    this.featureId = featureId;
    this.header = header;
    this.style = style;
    this.layer = layer;
    this.label = label;
    this.priority = priority;
    this.opacity = opacity;
    this.indices = indices;
  }

  @Override
  public FeatureId getGeometry() {
    // Always null, where the other feature types store an id read from the stream or passed in.
    return null;
  }

  @Override
  public int getType() {
    return 5;
  }

  public Polyline getHeader() {
    return header;
  }

  @Override
  public Attributes2 getStyle() {
    return style;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  @Override
  public int[] getIndices() {
    return indices;
  }

  @Override
  public int getByteSize() {
    // Base 44 is below the 60 used by BasicFeature and StyledFeature; layer, opacity and indices
    // add nothing.
    return header.getSizeInBytes() + 44 + BitFlags.sizeOf(label) + BitFlags.sizeOf(style);
  }
}
