// Stand-in for the map SDK: Web Mercator projection between LatLng and screen pixels for one camera and view size.
package com.google.android.m4b.maps;

import android.graphics.Point;

import com.google.android.maps.model.CameraPosition;
import com.google.android.maps.model.LatLng;

public final class Projection {
    private static final double TILE_SIZE = 256;
    private static final double MAX_SIN = 0.9999;
    private final double worldSize;
    private final double originX;
    private final double originY;

    /** Snapshot of the camera: its target sits at the centre of a {@code width} x {@code height} view. */
    Projection(CameraPosition camera, int width, int height) {
        worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        originX = worldX(camera.target.longitude) - width / 2.0;
        originY = worldY(camera.target.latitude) - height / 2.0;
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-MAX_SIN, Math.min(MAX_SIN, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location.longitude) - originX),
                (int) Math.round(worldY(location.latitude) - originY));
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = (point.x + originX) / worldSize * 360 - 180;
        double mercator = (0.5 - (point.y + originY) / worldSize) * 2 * Math.PI;
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(mercator)) - Math.PI / 2);
        return new LatLng(latitude, longitude);
    }
}
