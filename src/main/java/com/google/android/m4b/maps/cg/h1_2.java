/*
 * Keeps one reference-counted Bitmap per g1_2 key. The entry is created on the first a(g1_2) for
 * that key, using the process context, and is dropped when c(g1_2) releases the last reference.
 * b(g1_2) only looks an entry up and neither creates it nor changes its count, so each a call
 * should be matched by one c call.
 */
package com.google.android.m4b.maps.cg;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

/**
 * A cache for imageData items.
 */
public final class h1_2 {

  /**
   * Holds the Bitmap obtained from image data together with a reference count; the entry leaves
   * the cache when its last reference is released.
   */
  public static final class a_2 {
    private final Bitmap b;
    /**
     * Number of outstanding references; it starts at 1 for the acquire that created the entry.
     */
    private int a;

    public a_2(Bitmap bitmap) {
      this.b = com.google.android.m4b.maps.z.k_2.a(bitmap);
      a = 1;
    }

    void a() {
      a++;
    }

    void b() {
      a--;
    }

    public Bitmap c() {
      return b;
    }

    public int d() {
      return a;
    }
  }

  private final Map<g1_2, a_2> a;
  private final Context b;

  private h1_2(Context context) {
    this.a = com.google.android.m4b.maps.ab.y_2.b();
    this.b = com.google.android.m4b.maps.z.k_2.a(context, "processContext");
  }

  public static h1_2 a(Context context) {
    return new h1_2(context);
  }

  public a_2 b(g1_2 imageData) {
    return a.get(imageData);
  }

  public void c(g1_2 imageData) {
    a_2 entry = a.get(imageData);
    com.google.android.m4b.maps.z.k_2.a(entry != null, "Released unknown imageData reference");
    // An entry at count 1 is removed rather than decremented, so a stored count never reaches
    // zero; two acquires and two releases go 1, 2, 1, then remove.
    if (entry.d() == 1) {
      a.remove(imageData);
    } else {
      entry.b();
    }
  }

  public void a(g1_2 imageData) {
    a_2 entry = a.get(imageData);
    if (entry == null) {
      Bitmap bitmap = imageData.a(b);
      entry = new a_2(bitmap);
      a.put(imageData, entry);
    } else {
      entry.a();
    }
  }
}
