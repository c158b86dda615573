package com.google.android.m4b.maps.vectortile;

/**
 * A 2D vector implemented such that objects can be freely mutated, good for use as member variables.
 */
public final class Vector2 {

  private float x = 0;
  private float y = 0;

  /**
   * Mutators change this vector and return it for chaining.
   */
  public final Vector2 copyFrom(Vector2 other) {
    this.x = other.x;
    this.y = other.y;
    return this;
  }

  /**
   * Adds another 2D vector to this vector in place.
   */
  public final Vector2 add(Vector2 other) {
    this.x = this.x + other.x;
    this.y = this.y + other.y;
    return this;
  }

  /** Computes the dot product with another vector. */
  public final float dot(Vector2 other) {
    return this.x * other.x + this.y * other.y;
  }

  /** Returns whether the cross product with another vector is negative. */
  public final boolean crossIsNegative(Vector2 other) {

    // Return just the sign of the cross product, not the product.  If the value exceeds
    // a float, the product will end up Infinity or -Infinity which will still have the right sign.
    return this.x * other.y - other.x * this.y < 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    // The exact class must match. Coordinates are compared with ==, so NaN never equals itself.
    if (other == null || other.getClass() != Vector2.class) {
      return false;
    }

    Vector2 that = (Vector2) other;
    return this.x == that.x && this.y == that.y;
  }

  @Override
  public int hashCode() {
    return Float.floatToIntBits(x == 0 ? 0f : x) ^ Float.floatToIntBits(y == 0 ? 0f : y);
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + ")";
  }

  /** Scales the vector to a length of one, if it isn't zero. */
  public final Vector2 normalize() {
    // A zero vector stays zero instead of dividing by zero.
    float len = length();
    if (len != 0) {
      this.x = this.x / len;
      this.y = this.y / len;
    } else {
      this.x = 0;
      this.y = 0;
    }
    return this;
  }

  /** Rotates the vector 90 degrees to the left. */
  public final Vector2 rotate90() {
    // (1,0) becomes (0,1).
    float i = x;
    x = -y;
    y = i;
    return this;
  }

  /** Replaces the value of this vector with 'to - from'. */
  public final Vector2 setFromTo(Point2 from, Point2 to) {
    this.x = to.x - from.x;
    this.y = to.y - from.y;
    return this;
  }

  /** Returns the length of this vector. */
  public final float length() {
    // Large components can overflow the squared sum to Infinity.
    return (float) Math.sqrt(dot(this));
  }

  /** Translates the given point by the given vector. */
  public static Point2 translate(Point2 from, Vector2 by, Point2 into) {
    // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2. into is overwritten and
    // returned.
    into.set(from.x + Math.round(by.x), from.y + Math.round(by.y));
    return into;
  }

  /** Returns true if both components are exactly zero; the tolerances are not used. */
  public final boolean isZero(float xTol, float yTol) {
    return this.x == 0 && this.y == 0;
  }

  /**
   * Multiplies the vector by a scalar value, scaling x and y components.
   * @param factor the scaling factor
   * @return this modified vector
   */
  public final Vector2 scale(float factor) {
    this.x *= factor;
    this.y *= factor;
    return this;
  }

  /** Negates the components of the vector. */
  public final Vector2 negate() {
    this.x = -x;
    this.y = -y;
    return this;
  }
}
