// Stand-in for the map SDK: a map without tiles that keeps its overlays, camera, map type and listeners.
package com.google.android.m4b.maps;

import com.google.android.maps.model.CameraPosition;
import com.google.android.maps.model.Circle;
import com.google.android.maps.model.CircleOptions;
import com.google.android.maps.model.LatLng;
import com.google.android.maps.model.Marker;
import com.google.android.maps.model.MarkerOptions;
import com.google.android.maps.model.Polygon;
import com.google.android.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = 1;
    /**
     * Projections assume a 1080 x 1920 view until the fragment's view reports its size, rather
     * than using the real map view's size.
     */
    private int viewWidth = 1080;
    private int viewHeight = 1920;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, circle and polygon. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** Moves the camera at once and tells the camera-change listener. */
    public void animateCamera(CameraUpdate update) {
        // There is no animation here, so the camera-change listener runs inside this call, before
        // animateCamera returns.
        camera = new CameraPosition(update.target, update.zoom);
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth, viewHeight);
    }

    void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the map at {@code point}: calls the map-click listener. */
    public void performClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** A tap on {@code marker}: calls the marker-click listener; unless it consumes the tap, shows the info window. */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) marker.showInfoWindow();
        return consumed;
    }
}
