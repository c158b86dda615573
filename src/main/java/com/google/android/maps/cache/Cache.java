/*
 * Declares a tile-keyed store of tile data, including a default marker value that putDefault
 * stores and isDefaultValue recognizes.
 */
package com.google.android.maps.cache;

import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TileData;

public interface Cache {
  public void put(Tile tile, TileData value);
  public void putDefault(Tile tile);
  public boolean contains(Tile tile);
  public TileData get(Tile tile);
  public boolean clear();
  public boolean isDefaultValue(TileData value);
}
