package com.google.android.m4b.maps.cg;

import android.graphics.Bitmap;

/**
 * Interface for receiving a Bitmap.
 */
public interface i0_2 {

  /**
   * Notifies that the requested Bitmap is ready.
   */
  void b(Bitmap bitmap, com.google.android.m4b.maps.y.p_2 entry,
                     boolean warmedUp);
}
