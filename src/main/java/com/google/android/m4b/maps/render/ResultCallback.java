package com.google.android.m4b.maps.render;

import com.google.android.m4b.maps.camera.MapResult;

/**
 * Callback that receives a map result.
 */
public interface ResultCallback {
  /**
   * Receives the map result.
   */
  void onResult(MapResult result);
}
