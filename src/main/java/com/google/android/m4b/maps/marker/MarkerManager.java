package com.google.android.m4b.maps.marker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.ViewTreeObserver;

import com.google.android.m4b.maps.collect.MapFactory;
import com.google.android.m4b.maps.overlay.OverlayMarker;
import com.google.android.m4b.maps.render.BitmapSource;
import com.google.android.m4b.maps.render.BubbleOverlay;
import com.google.android.m4b.maps.render.Feature;
import com.google.android.m4b.maps.render.Layer;
import com.google.android.m4b.maps.render.Marker;
import com.google.android.m4b.maps.render.MarkerCollection;
import com.google.android.m4b.maps.ui.MarkerController;
import com.google.android.m4b.maps.ui.MarkerItem;
import com.google.android.m4b.maps.util.ThreadChecker;

import java.util.List;
import java.util.Map;

/**
 * Manages {@link MarkerItem} instances
 */
public final class MarkerManager
        implements Feature.FeatureListener,
                   BubbleOverlay.BubbleListener,
                   MarkerCollection.MarkerCollectionListener,
                   MarkerController.MarkerHost {
    /**
     * View the markers are shown in.
     */
    private final MapView mapView;

    /**
     * Map camera
     */
    private final MapCamera camera;

    /**
     * Thread checker
     */
    private final ThreadChecker threadChecker;

    /**
     * Map of model objects (with IDs)
     */
    private final Map<String, MarkerItem> markersById = MapFactory.newMap();

    /**
     * Marker layer
     */
    private final MarkerCollection layer;

    /**
     * Bubble overlay, also used as lock for visibility checks.
     */
    private final BubbleOverlay lock;

    /**
     * Registers this manager with the marker layer and the bubble overlay.
     */
    private MarkerManager(MapView view, MapCamera cam, MarkerCollection markers, BubbleOverlay bubbles, ThreadChecker checker) {
        // The bubble overlay is kept both as the bubble source and as the lock that guards every
        // isShown check in this class.
        this.mapView = view;
        this.camera = cam;
        this.layer = markers;
        this.lock = bubbles;
        this.threadChecker = checker;

        // After these registrations, taps and lifecycle events for markers in this layer reach
        // this manager, which forwards them to the matching model.
        markers.addFeatureListener(this);
        markers.addMarkerCollectionListener(this);
        bubbles.setListener(this);
    }

    /**
     * Retrieves the layer managed by this object.
     */
    public final Layer getLayer() {
        return layer;
    }

    /**
     * Factory method.
     */
    public static MarkerManager create(
            MapView host,
            MapCamera camera,
            ThreadChecker checker) {
        // The manager creates its own marker layer, but it takes the bubble overlay from the host
        // instead of building one.
        MarkerCollection markerCollection = host.createLayer(Layer.LayerType.LAYER_MARKERS);
        BubbleOverlay lock = host.getBubbleOverlay();

        return new MarkerManager(host, camera, markerCollection, lock, checker);
    }

    /**
     * Returns whether at least one dimension of the map view is non-zero.
     */
    private boolean hasSize() {
        // Only a 0x0 view counts as unsized; a view with one zero dimension still counts as sized.
        return mapView.getWidth() != 0 || mapView.getHeight() != 0;
    }

    /**
     * Details of this marker need to be redrawn, update Mapview if visible.
     */
    public final void requestRedraw(MarkerUpdate update) {
        OverlayMarker marker = update.getMarker();
        // Markers that are no longer valid are skipped, so no redraw is requested for them.
        if (!marker.isValid()) {
            return;
        }
        // isShown is read under the same lock that isMarkerShown uses.
        synchronized (this.lock) {
            if (marker.isShown()) {
                mapView.invalidateOverlay();
            }
        }
    }

    /**
     * Refreshes the marker layer.
     */
    protected final void refreshLayer() {
        layer.refresh();
    }

    /**
     * Renders the marker's icon and applies it to the marker.
     */
    public final void applyBitmap(final MarkerUpdate update) {
        if (!this.hasSize()) {
            ViewTreeObserver observer = mapView.getView().getViewTreeObserver();
            // Retry once the view has been laid out.
            if (observer.isAlive()) {
                // The listener stays registered until a layout pass reports a size. It then
                // applies the bitmap and removes itself, so it runs only once.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        if (hasSize()) {
                            applyBitmap(update);
                            mapView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
                return;
            }
        }

        // When no retry was registered, the icon is rendered now using
        // the current view size.
        OverlayMarker marker = update.getMarker();
        MarkerItem model = update.getModel();
        if (!marker.isValid()) {
            return;
        }
        Bitmap bitmap = null;
        // A RemoteException from the renderer is printed and leaves the bitmap null, so the marker
        // keeps its current icon.
        try {
            bitmap = model.getEventSink().getIconRenderer().renderIcon(update.getModel(), mapView.getWidth(), mapView.getHeight());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            mapView.setMarkerIcon(marker, new BitmapSource(bitmap));
        }
    }

    /**
     * Tries to recover the marker model from a map object.
     */
    private MarkerItem findMarker(Marker feature) {
        OverlayMarker marker = asMarker(feature);
        if (marker == null) {
            return null;
        }
        // The lookup goes by ID, so a marker whose ID was never added through addMarker gives
        // null.
        String id = marker.getId();
        this.threadChecker.checkThread();

        return this.markersById.get(id);
    }

    /**
     * Helper to determine if a {@code Marker} is
     * actually a {@code OverlayMarker}.
     */
    private static OverlayMarker asMarker(Marker feature) {
        // instanceof is false for null, so a null feature also gives null.
        if (!(feature instanceof OverlayMarker)) {
            return null;
        }
        return (OverlayMarker) feature;
    }

    /**
     * Notification of a tap on a feature; animates to the marker if the tap is not handled.
     */
    @Override
    public final void onFeatureTapped(Marker feature) {
        this.threadChecker.checkThread();
        MarkerItem model = this.findMarker(feature);
        if (model == null) {
            return;
        }
        // When onClicked returns true, the default camera animation below is skipped.
        boolean handled = model.getEventSink().onClicked(model);
        if (!handled) {
            OverlayMarker marker = asMarker(feature);
            if (marker != null) {
                this.camera.animateTo(marker.getPoint(), 300);
            }
        }
    }

    /**
     * Invalidates the map after marker updates.
     */
    protected final void invalidateMap() {
        mapView.refreshOverlay();
    }

    /**
     * Adds a marker to the layer.
     */
    protected final void addMarker(MarkerUpdate update) {
        // The marker joins the layer before its model is registered by ID. A second add with the
        // same ID replaces the earlier model entry.
        layer.add(update.getMarker());
        final MarkerItem model = update.getModel();
        markersById.put(model.getId(), model);
        invalidateMap();
    }

    /**
     * Removes a marker from the layer.
     */
    public final void removeMarker(OverlayMarker marker) {
        // Removal goes by ID, so it drops whichever model is currently registered under that ID.
        markersById.remove(marker.getId());
        layer.remove(marker);
    }

    /**
     * Determines if a marker is shown.
     */
    protected final boolean isMarkerShown(OverlayMarker marker) {
        // This uses the bubble overlay lock, the same one requestRedraw holds when it reads
        // isShown.
        synchronized (this.lock) {
            return marker.isShown();
        }
    }

    /**
     * Notification of creation event.
     */
    @Override
    public final void onMarkerCreated(OverlayMarker marker) {
        this.threadChecker.checkThread();
        MarkerItem model = findMarker(marker);
        if (model != null) {
            model.getEventSink().onCreated(model);
        }
    }

    /**
     * Notification of destruction event.
     */
    @Override
    public final void onMarkerDestroyed(OverlayMarker marker) {
        this.threadChecker.checkThread();
        MarkerItem model = this.findMarker(marker);
        if (model != null) {
            model.getEventSink().onDestroyed(model);
        }
    }

    /**
     * Notification of movement event.
     */
    @Override
    public final void onMarkerMoved(OverlayMarker marker) {
        this.threadChecker.checkThread();
        MarkerItem model = this.findMarker(marker);
        if (model != null) {
            model.getEventSink().onMoved(model);
        }
    }

    /**
     * Notification of updated event.
     */
    @Override
    public final void onFeatureUpdated(Marker feature) {
        this.threadChecker.checkThread();
        MarkerItem model = this.findMarker(feature);
        if (model != null) {
            model.getEventSink().onUpdated(model);
        }
    }

    /**
     * Notification of release event.
     */
    @Override
    public final void onFeatureReleased(Marker feature) {
        threadChecker.checkThread();
        MarkerItem model = this.findMarker(feature);
        if (model != null) {
            model.getEventSink().onReleased(model);
        }
    }

    @Override
    public final MarkerItem.MarkerItemCallback createCallback(MarkerItem item) {
        // Each call returns a new MarkerUpdate bound to this manager; its marker is built only in
        // onCreate.
        return new MarkerUpdate(item, this);
    }

    @Override
    public final List<MarkerItem> getMarkers() {
        return this.layer.getMarkers();
    }
}
