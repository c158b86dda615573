/*
 * Wraps a label source together with a non-null key and bases equality, hashing and the printed
 * form on both. It is itself a Theme whose label is the key's string and which is always enabled.
 */
package com.google.android.m4b.maps.labeling;

import com.google.android.m4b.maps.util.Checks;

/**
 * A label source that is identified by a key.
 *
 * @param <T> the type of key used to identify the source
 */
public final class KeyedLabelSource<T> extends Theme {
  private final T key;
  private final Theme labelSource;

  /**
   * Construct a LabelSource with a key. The key must not be null.
   * @param labelSource the original label source
   */
  public KeyedLabelSource(Theme labelSource, T key, boolean labelMe) {
    // The super call must come first, so it tolerates a null key and gives a null label before the
    // key check runs.
    super(key != null ? key.toString() : null, true);
    Checks.checkNotNull(key);
    this.labelSource = labelSource;
    this.key = key;
  }

  public T getKey() {
    return key;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || KeyedLabelSource.class != o.getClass()) {
      return false;
    }
    KeyedLabelSource<?> that = (KeyedLabelSource<?>) o;
    // Requires exactly the same class and compares the wrapped sources with Theme.equalSources,
    // which treats two null sources as equal.
    return Theme.equalSources(labelSource, that.labelSource)
        && key.equals(that.key);
  }

  @Override
  public int hashCode() {
    return 31 * (labelSource != null ? labelSource.hashCode() : 0)
        + key.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("[KeyedLabelSource: ");
    if (labelSource != null) {
      builder.append(labelSource).append(", ");
    }
    builder.append(key).append("]");
    return builder.toString();
  }
}
