/*
 * Wraps a byte payload as a tile feature, together with its offset into that payload, a style and
 * an int array exposed as its indices; it always reports the tile-layer render mode and format id
 * 6.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;

/**
 * A tile feature carrying a raw data payload.
 */
public final class TileLayer implements Feature {

  public TileLayer(int format, int version, byte[] payload, int payloadOffset,
      Attributes2 attributes, int[] bbox) {
    // The payload and bbox arrays are kept by reference, so later caller changes show through
    // getData and getIndices.
    this.indices = bbox;
    this.data = payload;
    this.style = attributes;
    this.offset = payloadOffset;
    this.vertexCount = version;
    this.flags = format;
  }

  @Override
  public FeatureId getRenderMode() {
    return FeatureId.TILE_LAYER;
  }

  @Override
  public int getFormatId() {
    return 6;
  }

  @Override
  public int getByteSize() {
    // A 100-byte payload reports 136.
    return data.length + 36;
  }

  public byte[] getData() {
    return data;
  }

  @Override
  public Attributes2 getStyle() {
    return style;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public int[] getIndices() {
    return indices;
  }

  private final int flags;
  private final int vertexCount;
  private final byte[] data;
  private final int offset;
  private final Attributes2 style;
  private final int[] indices;
}
