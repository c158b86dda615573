package com.google.android.m4b.maps.vectortile;

/**
 * Holds a shared empty string array.
 */
public final class EmptyStrings {
  /**
   * A zero-length array has no elements that could change, so one instance can be shared.
   */
  private static final String[] EMPTY_STRINGS = new String[0];
}
