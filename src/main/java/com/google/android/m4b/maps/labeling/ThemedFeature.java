/*
 * Links a vector-tile feature to an optional Theme. Level and extent come from the feature, and
 * both parts are used for equality and hashing.
 */
package com.google.android.m4b.maps.labeling;

import com.google.android.m4b.maps.util.Checks;
import com.google.android.m4b.maps.vectortile.Feature;

/**
 * Pairs a feature with the label source it belongs to.
 */
public final class ThemedFeature {

  private final Feature position;

  /**
   * May be null; equals and hashCode both allow for that.
   */
  private final Theme label;

  public ThemedFeature(Feature position, Theme label) {
    Checks.checkNotNull(position);
    this.position = position;
    this.label = label;
  }

  public Feature getPosition() {
    return position;
  }

  public int getLevel() {
    return position.getLevel();
  }

  public Theme getLabel() {
    return label;
  }

  /** Returns the feature's extent plus a padding of 16. */
  public int getExtent() {
    // For example, a feature extent of 100 yields 116.
    return position.getExtent() + 16;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ThemedFeature.class != o.getClass()) {
      return false;
    }
    ThemedFeature that = (ThemedFeature) o;
    if (!this.position.equals(that.position)) {
      return false;
    }
    if (!Theme.equalSources(this.label, that.label)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = position.hashCode();
    // A null label leaves the feature's hash unchanged, which matches equals, where two null
    // labels compare equal.
    return label != null ? 31 * result + label.hashCode() : result;
  }
}
