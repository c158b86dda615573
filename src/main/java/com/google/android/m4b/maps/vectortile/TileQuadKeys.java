package com.google.android.m4b.maps.vectortile;

/**
 * Converts tile X, Y and zoom into quad keys.
 */
public final class TileQuadKeys {
  /**
   * Converts tile X, Y and zoom into a quad key. Each zoom level contributes
   * two bits, taken from the lowest bits of tileX and tileY and placed from
   * least significant to most significant, followed by a marker bit.
   */
  public static long tileToQuadKey(int tileX, int tileY, int zoom) {
    int bitCount = zoom * 2;
    long result = 0L;
    // Each pass takes the lowest bit of tileX and tileY and writes a 2-bit quadrant at bit i.
    for (int i = 0; i < bitCount; i += 2) {
      int xBit = tileX & 1;
      int yBit = tileY & 1;
      long quadrant;
      if (xBit == 0 && yBit == 0) {
        quadrant = 0L;
      } else if (xBit == 0 && yBit == 1) {
        quadrant = 1L;
      } else if (xBit == 1 && yBit == 1) {
        quadrant = 2L;
      } else {
        quadrant = 3L;
      }
      result |= quadrant << i;
      tileX >>= 1;
      tileY >>= 1;
    }
    // Leftover bits mean a coordinate needs more than zoom bits, and a negative coordinate never
    // shifts to 0. Limiting bitCount to 62 keeps the marker bit clear of the sign bit. Example:
    // tileX 1, tileY 0, zoom 1 gives quadrant 3 and a key of 1 << 2 | 3 = 7.
    if (tileX != 0 || tileY != 0 || bitCount > 62) {
      throw new IllegalArgumentException(String.format(
          "Invalid map tile proto X = %d, Y = %d, zoom = %d", tileX, tileY, zoom));
    }

    // Mark the position above the highest level.
    return 1L << bitCount | result;
  }
}
