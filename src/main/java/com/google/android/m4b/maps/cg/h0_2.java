/*
 * Builds a nearby-places request around one location, serializes it through the a_2 message
 * objects, and parses the reply into an array of b_2 places. The request path is a(DataOutput),
 * which nests the location, fixed spans and the optional radius in a root message. The reply path
 * is a(DataInput), which stores the status in g and fills h only when that status is zero. Once
 * the base class finishes in d(), the listener set with a(a_2) receives this query, and callers
 * then read results through h() and a(int).
 */
package com.google.android.m4b.maps.cg;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.OutputStream;

/**
 * Represents a places query.
 */
public final class h0_2 extends com.google.android.m4b.maps.ay.m_2 {
  /**
   * Listener to be notified when the query completes.
   */
  public interface a_2 {

    /**
     * Called once the request completes.
     */
    void a(h0_2 query);
  }

  /**
   * Represents a named place from the result.
   */
  public static final class b_2 {
    private final int b;
    private final String[] a;
    private final com.google.android.m4b.maps.ar.a_2 c;

    public b_2(int rank, String[] names, com.google.android.m4b.maps.ar.a_2 details) {
      this.b = rank;
      this.a = names;
      this.c = details;
    }

    /**
     * Joins the first two names with ", " and uses "" for any name that is absent, so {"Main St"}
     * gives "Main St, " and an empty array gives ", ".
     */
    public String a() {
      String name0 = a.length > 0 ? a[0] : "";
      String name1 = a.length > 1 ? a[1] : "";
      return new StringBuilder(2 + String.valueOf(name0).length() + String.valueOf(name1).length())
        .append(name0).append(", ").append(name1).toString();
    }
  }

  private final com.google.android.m4b.maps.model.m_2 a;
  private final double b;
  private final double c;
  private final float d;

  private volatile boolean e = false;
  private b_2[] h = null;
  private int g;
  private a_2 f;

  /**
   * Creates a query for the given location and search radius. Both spans are fixed.
   */
  public h0_2(com.google.android.m4b.maps.model.m_2 location, float searchRadius) {
    this.a = location;
    // Spans are in degrees, and each becomes 1 after the microdegree conversion in a(double).
    this.b = 0.000001;
    this.c = 0.000001;
    this.d = searchRadius;
  }

  public b_2 a(int i) {
    if (h != null && i >= 0 && i < h.length) {
      return h[i];
    }
    return null;
  }

  @Override
  public void d() {
    super.d();
    if (f != null) {
      f.a(this);
    }
  }

  public int h() {
    return h != null ? h.length : 0;
  }

  @Override
  public void a(DataOutput out) {
    com.google.android.m4b.maps.ar.a_2 root = new com.google.android.m4b.maps.ar.a_2(t1.b0_2.a);

    // The location is sent twice: here as field 1 of the root, and again inside the nearby
    // request.
    root.b(1, a(a));

    com.google.android.m4b.maps.model.m_2 location = this.a;
    double latSpan = b;
    double lngSpan = c;
    float rad = d;
    com.google.android.m4b.maps.ar.a_2 nearbyRequest = new com.google.android.m4b.maps.ar.a_2(t1.q_2.e);
    com.google.android.m4b.maps.ar.a_2 latLng = a(location);
    nearbyRequest.b(1, latLng);
    nearbyRequest.f(2, a(latSpan));
    nearbyRequest.f(3, a(lngSpan));
    // A radius of zero or less is left out of the message; a positive radius is truncated, so
    // 150.9 is sent as 150.
    if (rad > 0) {
      nearbyRequest.f(4, (int) rad);
    }
    root.b(3, nearbyRequest);
    root.a(4, true);
    root.a((OutputStream) out);
  }

  private static com.google.android.m4b.maps.ar.a_2 a(com.google.android.m4b.maps.model.m_2 location) {
    com.google.android.m4b.maps.ar.a_2 geocodedLocation = new com.google.android.m4b.maps.ar.a_2(t1.q_2.d);

    geocodedLocation.f(1, 1);
    com.google.android.m4b.maps.ar.a_2 point = new com.google.android.m4b.maps.ar.a_2(t1.q_2.a);
    point.f(1, a(location.latitude));
    point.f(2, a(location.longitude));
    geocodedLocation.b(2, point);

    return geocodedLocation;
  }

  /**
   * Converts degrees to rounded microdegrees, so 37.4219999 gives 37422000.
   */
  private static int a(double degrees) {
    return (int) Math.round(degrees * 1000000);
  }

  @Override
  public boolean a(DataInput in) {
    com.google.android.m4b.maps.ar.a_2 response = com.google.android.m4b.maps.ar.c_2.a(t1.b0_2.b, in);
    g = response.d(1);
    // On a nonzero status h is left as it was, so a query that never succeeded keeps h() at 0 and
    // a(int) at null.
    if (g == 0) {
      int placeCount = response.k(2);
      h = new b_2[placeCount];
      for (int i = 0; i < placeCount; ++i) {
        com.google.android.m4b.maps.ar.a_2 place = response.c(2, i);
        int rank = place.g(1).d(1);
        // Each place gets two names, entries 0 and 1 of its repeated field 2, with "" for any
        // entry that is absent.
        String streetAddress = a(2, 0, place);
        String locality = a(2, 1, place);
        com.google.android.m4b.maps.ar.a_2 details = place.j(3) ? place.g(3) : null;
        h[i] = new b_2(rank, new String[] { streetAddress, locality }, details);
      }
    }
    // The reply counts as handled whatever its status, so true is returned after every parse that
    // does not throw.
    e = true;
    return true;
  }

  private static String a(int t, int index, com.google.android.m4b.maps.ar.a_2 place) {
    if (place == null) {
      return "";
    }
    // Checks the index against the count of field 2, so a place with a single string yields "" for
    // index 1.
    return place.k(2) > index ? place.d(2, index) : "";
  }

  public void a(a_2 listener) {
    this.f = listener;
  }

  @Override
  public int g() {
    return 50;
  }
}
