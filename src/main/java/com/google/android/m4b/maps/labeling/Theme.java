/*
 * Identifies a labeling source by an optional label string and an enabled flag fixed at
 * construction. The one-argument and no-argument constructors leave it disabled.
 */
package com.google.android.m4b.maps.labeling;

/**
 * A type that identifies which labeling source a label came from
 * or should belong to.
 */
public class Theme {

  private final String label;

  private final boolean enabled;

  public Theme() {
    this(null);
  }

  public Theme(String label) {
    this(label, false);
  }

  public Theme(String label, boolean enable) {
    this.label = label;
    this.enabled = enable;
  }

  /*
   * Returns true if the provided label sources are equal. False otherwise.
   */
  public static boolean equalSources(Theme ls1, Theme ls2) {
    // Two nulls are equal; a null and a non-null are never equal.
    if (ls1 == null) {
      return ls2 == null;
    }
    return ls1.equals(ls2);
  }

  public final boolean isEnabled() {
    return enabled;
  }

  @Override
  public String toString() {
    if (label == null) {
      return super.toString();
    }
    String labelString = label;
    // A capacity of 15 covers "[LabelSource: " (14 chars) plus "]".
    return new StringBuilder(15 + labelString.length())
        .append("[LabelSource: ").append(labelString).append("]").toString();
  }
}
