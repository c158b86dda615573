/*
 * Pairs a list of tile records with a byte array, both fixed at construction.
 */
package com.google.android.m4b.maps.vectortile;

import java.util.List;

public final class TileData2 {
  
  private final List<TileRecord> records;
  private final byte[] data;

  public TileData2(List<TileRecord> records, byte[] data) {
    this.records = records;
    this.data = data;
  }

}
