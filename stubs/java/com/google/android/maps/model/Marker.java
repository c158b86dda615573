// Stand-in for the map SDK: a marker on the map; it can move, hide, show its info window and be removed.
package com.google.android.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible = true;

    /** Made by the map; {@code owner} is the map's marker list, which {@link #remove()} takes it out of. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.position = options.position;
        this.icon = options.icon;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
