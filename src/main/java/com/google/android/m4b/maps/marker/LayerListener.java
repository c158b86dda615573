package com.google.android.m4b.maps.marker;

import com.google.android.m4b.maps.ui.LayerObserver;
import com.google.android.m4b.maps.ui.TileHandle;

/**
 * Forwards tile engine events to the layer's listeners
 * on the layer's handler.
 */
final class LayerListener implements LayerObserver {

    /**
     * The layer we are associated with
     */
    final MarkerLayer layer;

    LayerListener(MarkerLayer layer) {
        this.layer = layer;
    }

    @Override
    public final void onCleared() {
        // Events are dropped while the layer is inactive. When it is active, delivery happens
        // later on the layer's handler, not on the calling thread.
        if (!this.layer.isActive()) {
            return;
        }
        this.layer.handler.post(new NotifyClearedTask(this));
    }

    @Override
    public final void onItem(TileHandle item) {
        if (!this.layer.isActive()) {
            return;
        }
        this.layer.handler.post(new NotifyItemTask(this, item));
    }
}
