package com.google.android.m4b.maps.marker;

import android.os.Handler;

import com.google.android.m4b.maps.base.Checks;
import com.google.android.m4b.maps.data.FeatureId;
import com.google.android.m4b.maps.data.FeatureRef;
import com.google.android.m4b.maps.internal.IIndoorStateChangeListener;
import com.google.android.m4b.maps.tiles.TileEngine;
import com.google.android.m4b.maps.ui.LayerHost;
import com.google.android.m4b.maps.ui.LayerObserver;
import com.google.android.m4b.maps.ui.LayerSink;
import com.google.android.m4b.maps.ui.TileHandle;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adapts a {@link TileEngine} to a layer host. Only one instance
 * can be active at a time.
 */
public final class MarkerLayer implements LayerHost {
    /**
     * Active layer ID, only one can be active at a time
     */
    private static long activeId = -1L;

    /**
     * Next layer id
     */
    private static final AtomicLong idCounter = new AtomicLong(0L);

    /**
     * Listener notified of tile changes
     */
    IIndoorStateChangeListener listener;

    /**
     * Layer ID
     */
    private final long id = MarkerLayer.idCounter.getAndIncrement();

    /**
     * Observers registered with this layer
     */
    final Set<LayerObserver> listeners = new HashSet<>();

    /**
     * Forwards tile engine events to this layer's listeners
     */
    private final LayerObserver callback = new LayerListener(this);

    /**
     * Tile engine
     */
    private final TileEngine engine;

    /**
     * Handler invoked for listener notifications
     */
    final Handler handler;

    /**
     * Passed along with tile change events
     */
    final LayerSink sink;

    /**
     * Constructor is private.  Use <code>create(...)</code> instead.
     */
    private MarkerLayer(
            TileEngine engine,
            Handler handler,
            LayerSink sink) {
        // All three are required; a null argument is rejected at construction.
        this.engine = Checks.checkNotNull(engine);
        this.handler = Checks.checkNotNull(handler);
        this.sink = Checks.checkNotNull(sink);
    }

    /**
     * Retrieves the tile engine instance
     */
    public final TileEngine getEngine() {
        return this.engine;
    }

    /**
     * Factory method. The {@code Handler} is used to invoke callbacks asynchronously.
     */
    public static MarkerLayer create(TileEngine engine,
                                   Handler handler,
                                   LayerSink sink) {
        MarkerLayer layer = new MarkerLayer(engine, handler, sink);
        // Every layer observes the engine, and LayerListener drops the events while this layer is
        // not the active one.
        layer.engine.addObserver(layer.callback);
        return layer;
    }

    /**
     * Deactivates this layer if it is the active one.
     */
    public final void release() {
        // Releasing a layer that is not active leaves the active layer unchanged.
        if (activeId == id) {
            activeId = -1L;
        }
    }

    /**
     * Returns the currently active tile.
     */
    @Override
    public final TileHandle currentTile() {
        // An inactive layer answers with null, -1 or false and skips writes, so only the active
        // layer touches the engine's state.
        if (isActive()) {
            return engine.getTile();
        }
        return null;
    }

    /**
     * Indicates whether this layer is the active one.
     */
    public final boolean isActive() {
        return id == activeId;
    }

    /**
     * Sets the current tile if this instance is active.
     */
    @Override
    public final void applyTile(TileHandle tile) {
        if (this.isActive()) {
            engine.setTile(tile);
        }
    }

    /**
     * Tries to activate the layer instance.
     * @return {@literal true} if the operation was successful
     */
    public final boolean tryActivate() {
        // This succeeds when no layer is active or this one already is, so calling it again is
        // harmless. While another layer is active, that layer must call release first.
        long id = activeId;
        if ((id != this.id) && (id != -1L)) {
            return false;
        }
        activeId = this.id;
        return true;
    }

    /**
     * Returns the index for the tile, or -1 if inactive.
     */
    @Override
    public final int indexOfTile(TileHandle tile) {
        if (isActive()) {
            return TileEngine.indexOf(tile);
        }
        return -1;
    }

    /**
     * Returns whether the tile is visible, {@literal false} if inactive.
     */
    @Override
    public final boolean isTileVisible(TileHandle tile) {
        if (isActive()) {
            return TileEngine.isVisible(tile);
        }
        return false;
    }

    /**
     * Looks up the index of the tile's feature, falling back to the
     * tile's index when the feature is not found.
     */
    @Override
    public final int featureIndex(TileHandle tile) {
        if (isActive()) {
            FeatureRef feature = engine.findFeature(tile.getFeatureKey());
            if (feature != null) {
                return tile.getFeatureIndex(feature);
            }
            // If the tile's feature is not found, the tile's own index is returned instead.
            return TileEngine.indexOf(tile);
        } else {
            return -1;
        }
    }

    /**
     * Remove an observer from this layer.
     */
    @Override
    public final void removeObserver(LayerObserver observer) {
        // listeners is a HashSet, so the same observer is stored only once and is removed in one
        // call.
        this.listeners.remove(observer);
    }

    @Override
    public final synchronized void setListener(IIndoorStateChangeListener listener) {
        // This is synchronized on the layer, the lock the notify tasks hold while reading the
        // listener.
        this.listener = listener;
    }

    /**
     * Add an observer to this layer.
     */
    @Override
    public final void addObserver(LayerObserver observer) {
        this.listeners.add(observer);
    }

    /**
     * Looks up a feature in the layer.
     */
    @Override
    public final FeatureRef findFeature(FeatureId.Key key) {
        if (isActive()) {
            return engine.findFeature(key);
        }
        return null;
    }

    /**
     * Registers a feature in the layer.
     */
    @Override
    public final void addFeature(FeatureRef feature) {
        if (isActive()) {
            engine.addFeature(feature);
        }
    }
}
