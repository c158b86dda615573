/*
 * Immutable holder for one int, which parseFeature uses as the feature id.
 */
package com.google.android.m4b.maps.vectortile;

public final class IntValue {
  
  private final int value;

  public IntValue(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
