/*
 * Ties one MarkerItem to the OverlayMarker that MarkerManager shows. onCreate builds the marker
 * from the model and registers it, and onRemove unregisters it. onChanged copies individual model
 * properties onto the marker according to flag bits, invalidating the map after each. The marker
 * field stays null until onCreate, so every method that touches it needs onCreate to have run
 * first.
 */
package com.google.android.m4b.maps.marker;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.m4b.maps.data.LatLngE6;
import com.google.android.maps.model.LatLng;
import com.google.android.m4b.maps.overlay.OverlayMarker;
import com.google.android.m4b.maps.ui.MarkerItem;

/**
 * Keeps an {@link OverlayMarker} in sync with its {@link MarkerItem}.
 */
public final class MarkerUpdate implements MarkerItem.MarkerItemCallback {

    private OverlayMarker marker;
    private final MarkerItem model;
    private final MarkerManager manager;

    /**
     * Constructor
     */
    public MarkerUpdate(MarkerItem model, MarkerManager manager) {
        this.model = model;
        this.manager = manager;
    }

    /**
     * Creates a new marker
     */
    @Override
    public final void onCreate() {
        // The model's bitmap must be non-null, because createMarker reads its width and height to
        // turn fractional factors into pixels.
        Bitmap bitmap = this.model.getBitmap();
        MarkerItem item = this.model;
        this.marker = createMarker(item.getId(), item.getLocation(),
            bitmap, item.getIconWidthScale(), item.getIconHeightScale(),
            item.getAnchorX(), item.getAnchorY(), item.isVisible(),
            item.isSelectable(), item.isFlat(), item.getRotation(), item.getScale());

        // addMarker reads getMarker and getModel from this object, so the marker field is assigned
        // first. It also stores the model by id, which lets lifecycle and tap events on the marker
        // be traced back to it.
        this.manager.addMarker(this);
        this.manager.invalidateMap();
    }

    /**
     * Removes an existing marker
     */
    @Override
    public final void onRemove() {
        this.manager.removeMarker(this.marker);
        this.manager.invalidateMap();
    }

    /**
     * Icon loading was completed
     */
    @Override
    public final void onIconReady() {
        this.manager.applyBitmap(this);
        this.manager.invalidateMap();
    }

    /**
     * Marker changed, needs a redraw
     */
    @Override
    public final void onRedraw() {
        this.manager.requestRedraw(this);
        this.manager.invalidateMap();
    }

    /**
     * Copies the marker's position back to the model.
     */
    @Override
    public final void onPositionChanged() {
        MarkerItem item = this.model;
        LatLngE6 position = this.marker.getE6Position();
        // E6 values are millionths of a degree; e.g. latitude 37422000 becomes 37.422.
        item.setLocation(new LatLng(position.getLatitudeE6() * 1e-06, position.getLongitudeE6() * 1e-06));
    }

    /**
     * Returns whether the marker is shown.
     */
    @Override
    public final boolean isShown() {
        return this.manager.isMarkerShown(this.marker);
    }

    public final OverlayMarker getMarker() {
        return this.marker;
    }

    public final MarkerItem getModel() {
        return this.model;
    }

    /**
     * Returns the marker's bounds.
     */
    @Override
    public final Rect getBounds() {
        return this.marker.getBounds();
    }

    /**
     * Creates a new marker.
     */
    private OverlayMarker createMarker(
            String id,
            LatLng position,
            Bitmap bitmap,
            float anchorX, float anchorY,
            float sizeX, float sizeY,
            boolean visible,
            boolean clickable, boolean billboard,
            float rotation,
            float scale) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Fractions become pixels by rounding against the bitmap size. For a 64-pixel-wide bitmap,
        // factor 0.5 gives 32, and 0.33 gives 21.12, which rounds to 21.
        OverlayMarker marker = new OverlayMarker(
                Projections.toPoint(position),
                bitmap,
                null,
                Math.round(w * anchorX), Math.round(h * anchorY),
                null, null, false);

        marker.setId(id);
        marker.setVisible(visible);
        marker.setSelectable(clickable);
        marker.setFlat(!billboard);
        marker.setRotation(rotation);
        marker.setIconSize(Math.round(w * sizeX), Math.round(h * sizeY));
        marker.setScale(scale);
        marker.setItem(this.model);

        return marker;
    }

    /**
     * Marker changed, apply changes.
     */
    @Override
    public final void onChanged(int flags) {
        // Each bit is tested independently in a fixed order, so one call can apply several
        // changes; e.g. flags 0x21 first moves the marker and then updates its visibility.
        if ((flags & 1) != 0) {
            LatLng latlng = this.model.getPosition();
            this.marker.setPosition(Projections.toPoint(latlng));
            this.manager.refreshLayer();
            this.manager.invalidateMap();
        }
        if ((flags & 2) != 0) {
            String title = this.model.getTitle();
            String snippet = this.model.getSnippet();
            // The old marker leaves the layer and the id map before the rebuilt one is added, and
            // addMarker stores the model again under the same id. Title and snippet are read
            // beforehand and copied onto the replacement. Branches after this one in the same call
            // act on the new marker.
            this.manager.removeMarker(this.marker);
            MarkerItem item = this.model;
            this.marker = createMarker(item.getId(), item.getLocation(),
                item.getBitmap(), item.getDisplayWidthScale(), item.getDisplayHeightScale(),
                item.getDisplayAnchorX(), item.getDisplayAnchorY(), item.isVisible(),
                item.isSelectable(), item.isFlat(), item.getRotation(), item.getScale());
            this.marker.setTitle(title);
            this.marker.setSnippet(snippet);
            this.manager.addMarker(this);
            this.manager.invalidateMap();
        }
        if ((flags & 4) != 0) {
            float x = this.model.getIconWidthScale();
            float y = this.model.getIconHeightScale();
            // Pixel values come from the marker's own bitmap, so they follow whichever bitmap the
            // last create or rebuild used.
            this.marker.setOffset(
                Math.round(x * marker.getBitmap().getWidth()),
                Math.round(y * marker.getBitmap().getHeight()));
            this.manager.invalidateMap();
        }
        if ((flags & 8) != 0) {
            boolean flat = this.model.isFlat();
            this.marker.setFlat(!flat);
            this.manager.invalidateMap();
        }
        if ((flags & 0x10) != 0) {
            this.marker.setRotation(this.model.getRotation());
            this.manager.invalidateMap();
        }
        if ((flags & 0x40) != 0) {
            boolean clickable = this.model.isSelectable();
            // When selection is being turned off, the redraw is requested while the marker is
            // still selectable; only then is the flag changed and the layer refreshed.
            if (!clickable) {
                this.manager.requestRedraw(this);
            }
            this.marker.setSelectable(clickable);
            this.manager.invalidateMap();
            this.manager.refreshLayer();
        }
        if ((flags & 0x400) != 0) {
            this.marker.setScale(this.model.getScale());
            this.manager.invalidateMap();
        }
        if ((flags & 0x200) != 0) {
            float x = this.model.getAnchorX();
            float y = this.model.getAnchorY();
            this.marker.setIconSize(
                Math.round(x * marker.getBitmap().getWidth()),
                Math.round(y * marker.getBitmap().getHeight()));
            this.manager.invalidateMap();
        }
        if ((flags & 0x80) != 0) {
            String iconId = this.model.getIconId();
            this.marker.setTitle(iconId);
            this.manager.invalidateMap();
        }
        if ((flags & 0x20) != 0) {
            this.marker.setVisible(this.model.isVisible());
            this.manager.invalidateMap();
        }
        if ((flags & 0x100) != 0) {
            this.marker.setScale(this.model.getAlpha());
            this.manager.invalidateMap();
        }
    }
}
