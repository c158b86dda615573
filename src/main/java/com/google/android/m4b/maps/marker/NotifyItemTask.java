/*
 * Runnable that LayerListener.onItem posts to the layer's handler. It reports the new tile to the
 * layer's IIndoorStateChangeListener as a ChangeEvent carrying the layer, the tile and the layer's
 * sink, then passes the tile to each registered observer.
 */
package com.google.android.m4b.maps.marker;

import android.os.RemoteException;

import com.google.android.maps.model.RuntimeRemoteException;
import com.google.android.m4b.maps.ui.ChangeEvent;
import com.google.android.m4b.maps.ui.LayerObserver;
import com.google.android.m4b.maps.ui.TileHandle;

import java.util.Iterator;

/**
 * Notifies listeners that a tile was set.
 */
final class NotifyItemTask implements Runnable {

    private LayerListener owner;
    /**
     * Captured when the event is posted, so observers get that event's tile even if the engine's
     * tile changes before the handler runs.
     */
    private TileHandle item;

    NotifyItemTask(LayerListener owner, TileHandle item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same MarkerLayer monitor as setListener, so the listener cannot be swapped mid-dispatch.
        // A RemoteException ends the loop and is rethrown unchecked.
        synchronized (this.owner.layer) {
            try {
                if (this.owner.layer.listener != null) {
                    MarkerLayer layer = this.owner.layer;
                    this.owner.layer.listener.onIndoorLevelActivated(new ChangeEvent(layer, item, layer.sink));
                }
                Iterator<LayerObserver> itr = this.owner.layer.listeners.iterator();
                while (itr.hasNext()) {
                    LayerObserver listener = itr.next();
                    listener.onItem(this.item);
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
