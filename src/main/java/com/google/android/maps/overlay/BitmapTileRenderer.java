/*
 * Renders a snapshot by drawing the render view into a caller-supplied bitmap on the given
 * executor, then post-processes the bitmap and hands it to the callback.
 */
package com.google.android.maps.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.m4b.maps.internal.SnapshotReadyCallback;
import com.google.android.m4b.maps.ui.RenderInspector;
import com.google.android.m4b.maps.ui.SnapshotRenderer;

import java.util.concurrent.Executor;

public final class BitmapTileRenderer extends SnapshotRenderer {
  protected BitmapTileRenderer(View canvasView, View renderRoot, View mapView, Executor executor,
      RenderInspector inspector) {
    super(canvasView, renderRoot, mapView, false, executor, inspector);
  }

  @Override
  protected void renderAsync(final Bitmap bitmap, final SnapshotReadyCallback callback,
      final boolean logoProxy) {
    // Drawing, processing and delivery run as one task on the executor, so the bitmap is written
    // on that thread and delivered only after drawing finishes.
    executor.execute(new Runnable() {

      @Override
      public void run() {
        Canvas canvas = new Canvas(bitmap);
        renderView.draw(canvas);
        processBitmap(bitmap, logoProxy);
        deliverSnapshot(callback, bitmap);
      }

    });
  }
}
