/*
 * Runnable that LayerListener.onCleared posts to the layer's handler. It tells the layer's
 * IIndoorStateChangeListener, then each registered observer, that the tile was cleared.
 */
package com.google.android.m4b.maps.marker;

import android.os.RemoteException;

import com.google.android.maps.model.RuntimeRemoteException;
import com.google.android.m4b.maps.ui.LayerObserver;

import java.util.Iterator;

/**
 * Notifies listeners that the tile was cleared.
 */
final class NotifyClearedTask implements Runnable {

    private LayerListener owner;

    NotifyClearedTask(LayerListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Locks the MarkerLayer, the same monitor setListener uses, so the listener field is not
        // replaced during dispatch.
        synchronized (this.owner.layer) {
            try {
                if (this.owner.layer.listener != null) {
                    this.owner.layer.listener.onIndoorBuildingFocused();
                }
                Iterator<LayerObserver> itr = this.owner.layer.listeners.iterator();
                while (itr.hasNext()) {
                    LayerObserver listener = itr.next();
                    listener.onCleared();
                }
            } catch (RemoteException e) {
                // A RemoteException from any call is rethrown unchecked and stops notification of
                // the remaining observers.
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
