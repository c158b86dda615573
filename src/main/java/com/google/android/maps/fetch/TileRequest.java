/*
 * Immutable value pairing a tile with a fetch token and a flag marking the request as local;
 * toString joins all three.
 */
package com.google.android.maps.fetch;

import com.google.android.m4b.maps.vectortile.Tile;

/**
 * TileRequest represents a requested tile along with additional fields used by
 * the TileRequestQueue.
 */
public final class TileRequest {
  public final Tile tile;
  public final boolean isLocalRequest;
  public final long fetchToken;

  public TileRequest(Tile tile, long fetchToken, boolean isLocalRequest) {
    this.tile = tile;
    this.isLocalRequest = isLocalRequest;
    this.fetchToken = fetchToken;
  }
  
  @Override
  public final String toString() {
    String tileString = String.valueOf(tile);
    boolean localReqString = isLocalRequest;
    long fetchTokenString = fetchToken;
    // The tile text length plus 55 is only an initial capacity hint; the builder grows if the
    // appended text is longer.
    return new StringBuilder(tileString.length() + 55)
      .append(tileString)
      .append(", isLocalRequest=")
      .append(localReqString)
      .append(", fetchToken=")
      .append(fetchTokenString)
      .toString();
  }
}
