/*
 * Keeps tile data in a size-limited map and synchronizes every access on that map. Each value is
 * wrapped in an entry that holds it strongly or only through a soft reference, as
 * TileDataUtil.shouldCacheStrongly decides. get unwraps the entry and drops it when a soft value
 * has been reclaimed, so contains prunes too. putDefault stores one shared empty instance that
 * isDefaultValue matches by identity.
 */
package com.google.android.maps.cache;

import com.google.android.m4b.maps.util.SizedCache;
import com.google.android.m4b.maps.vectortile.EmptyTileData;
import com.google.android.m4b.maps.vectortile.Tile;
import com.google.android.m4b.maps.vectortile.TileData;
import com.google.android.m4b.maps.vectortile.TileDataUtil;

import java.lang.ref.SoftReference;

public final class TileCache implements Cache {
  /**
   * isDefaultValue compares by reference, so only this exact instance counts as the default, not
   * another empty tile.
   */
  private static final TileData defaultValue = new EmptyTileData();
  
  private SizedCache<Tile, CacheEntry> entries;

  public TileCache(int maxSize) {
    this.entries = new SizedCache<Tile, CacheEntry>(maxSize);
  }

  @Override
  public final void put(Tile tile, TileData value) {
    synchronized (entries) {
      entries.put(tile, new CacheEntry(value));
    }
  }

  @Override
  public final void putDefault(Tile tile) {
    put(tile, defaultValue);
  }

  @Override
  public final boolean contains(Tile tile) {
    // Goes through get, so an entry whose soft value was reclaimed is removed here and reported
    // absent.
    return get(tile) != null;
  }

  @Override
  public final TileData get(Tile tile) {
    synchronized (entries) {
      CacheEntry entry = entries.get(tile);

      if (entry == null) {
        return null;
      }

      TileData value = null;
      if (entry.strongValue != null) {
        value = entry.strongValue;
      } else if (entry.softValue != null) {
        value = entry.softValue.get();
      }
      if (value == null) {
        // remove this entry, if the soft reference has been GC'ed
        entries.remove(tile);
      }
      return value;
    }
  }

  @Override
  public final boolean clear() {
    synchronized (entries) {
      entries.clear();
    }
    // Reports success unconditionally.
    return true;
  }

  @Override
  public final boolean isDefaultValue(TileData value) {
    return value == defaultValue;
  }
  
  // Holds the value either strongly or through a soft reference.
  static final class CacheEntry {
    final TileData strongValue;
    final SoftReference<TileData> softValue;
    
    public CacheEntry(TileData value) {
      // Exactly one of the two fields is set; a softly held value may be collected under memory
      // pressure, after which get returns null.
      this.strongValue = TileDataUtil.shouldCacheStrongly(value) ? value : null;
      this.softValue =
          strongValue == null ? new SoftReference<TileData>(value) : null;
    }
  }

}
