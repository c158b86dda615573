/*
 * Converts among degrees, radians and turns, wraps and clamps values, and computes base-2 logs and
 * powers, signed angle differences, compass octants, a zoom level count and an easing curve. It
 * also converts between a direction vector and a heading and pitch. Every method is static, and
 * the only state is the cached log of 2.
 */
package com.google.android.m4b.maps.cg;

/**
 * Math helpers for angles in degrees, radians and turns.
 */
public final class j0_2 {
  /**
   * j and k are inverse scalings: j divides by 2π, so 2π radians give 1 turn.
   */
  public static float j(float rad) {
    return rad * 0.15915494f;
  }

  public static float k(float tur) {
    return tur * (float) (Math.PI * 2);
  }

  public static float l(float deg) {
    return deg * 0.0027777778f;
  }

  public static float m(float tur) {
    return tur * 360;
  }

  public static float n(float rad) {
    return rad * 57.29578f;
  }

  public static float o(float deg) {
    return deg * (float) (Math.PI / 180);
  }

  /**
   * Wraps into [0, 360): -90 gives -90 - 360 * floor(-0.25) = 270.
   */
  public static float a(float deg) {
    return deg - 360 * (float) Math.floor(deg / 360);
  }

  /**
   * Fractional part that is never negative: -0.25 gives 0.75.
   */
  public static float b(float x) {
    return x - (float) Math.floor(x);
  }

  public static float c(float x) {
    return a(x, 0, 1);
  }

  private static double a = Math.log(2.0);
  
  /**
   * Base-2 logarithm, so d(8) is 3; e is its inverse.
   */
  public static float d(float x) {
    return (float)(Math.log(x) / a);
  }

  public static float e(float x) {
    return (float)Math.exp(x * a);
  }

  /**
   * Tangent of an angle given in turns.
   */
  public static float f(float t) {
    return q(t) / r(t);
  }

  public static float g(float y) {
    return (float) Math.atan(y) * 0.15915494f;
  }

  public static float h(float x) {
    return (float) Math.sin(o(x));
  }

  public static float i(float x) {
    return (float) Math.cos(o(x));
  }

  private static float q(float t) {
    return (float) Math.sin(k(t));
  }

  private static float r(float t) {
    return (float) Math.cos(k(t));
  }

  public static int a(int n, int bottom, int top) {
    return Math.min(top, Math.max(bottom, n));
  }

  /**
   * Signed shortest difference in [-180, 180): deg1 = 10 and deg0 = 350 give a(-340) = 20.
   */
  public static float b(float deg1, float deg0) {
    float diff = a(deg1 - deg0);
    return diff < 180 ? diff : diff - 360;
  }

  public static float c(float t1, float t0) {
    float diff = b(t1 - t0);
    return diff < 0.5f ? diff : diff - 1;
  }

  /**
   * Gives the index, 0 to 7, of the 45-degree sector centred on the heading: 30 gives floor(1.17)
   * = 1, and 350 gives floor(8.28) = 8, which & 7 wraps to 0.
   */
  public static int p(float headingDegrees) {
    return (int) Math.floor((headingDegrees + 22.5f) / 45f) & 7;
  }

  public static float a(float n, float bottom, float top) {
    return Math.min(top, Math.max(bottom, n));
  }

  // Both angles are in turns; angle2 is 0 looking straight down and 0.5 looking straight up.
  // The result is always written to indices 0 to 2.
  public static void a(
      float angle1, float angle2, float[] x_y_z_out, int offset) {
    float sinAngle1 = q(angle1);
    float cosAngle1 = r(angle1);
    float sinAngle2 = q(angle2);
    float cosAngle2 = r(angle2);
    // angle2 = 0 gives (0, -1, 0); angle2 = 0.25 with angle1 = 0 gives (0, 0, 1).
    x_y_z_out[0] = -(sinAngle2 * sinAngle1);
    x_y_z_out[1] = -cosAngle2;
    x_y_z_out[2] = (sinAngle2 * cosAngle1);
  }

  // Writes heading and pitch to out, both as fractions of a turn.
  public static void a(float x, float y, float z, float[] out) {
    // Reverses the previous method when angle2 is strictly between 0 and 0.5: (0, 0, 1) gives
    // heading 0 and pitch atan2(1, 0) = 0.25 turns.
    out[0] = d(-x, z);
    out[1] = d((float) Math.sqrt(x * x + z * z), -y);
  }

  private static float d(float y, float x) {
    return b((float) Math.atan2(y, x) * 0.15915494f);
  }

  public static int a(int screenWidth, int screenHeight, int worldWidth, int worldHeight) {
    float ratioWidth = (float)screenWidth / worldWidth;
    float ratioHeight = (float)screenHeight / worldHeight;
    // Smallest power-of-two ratio that covers the screen, plus one. A 1024 by 512 screen on a 256
    // by 256 world gives ratios 4 and 2, ceil(log2 4) = 2 and result 3; a world larger than the
    // screen gives 1.
    return Math.max(0, (int)Math.ceil(d(Math.max(ratioHeight, ratioWidth)))) + 1;
  }

  // Eases with the fixed control values 0.1 and 0.95; the control-point arguments are not used.
  public static float a(float x1, float y1, float x2, float y2, float fraction) {
    float pt = 1 - fraction;
    double t = fraction;
    // A one-dimensional cubic Bézier running from 0 to 1; fraction 0.5 gives about 0.519.
    return (float) (Math.pow(pt, 3) * 0.0 + Math.pow(pt, 2) * 3.0 * t * 0.1f
        + pt * 3.0f * Math.pow(t, 2) * 0.95f + Math.pow(t, 3) * 1.0);
  }

  public static float a(float t, float period) {
    // Values already in [0, 360) are returned unchanged; others wrap by the fractional part of t /
    // 360, so -90 gives 270.
    if (t >= 0 && t < 360) return t;
    float ft = t/360;
    return (ft - (float)Math.floor(ft)) * 360;
  }
}
