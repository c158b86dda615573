/*
 * Fills routeDefault with eighteen entries. Fourteen of them take a public instance from another
 * style class, three take null and one takes a long. Initializing this class reads those fourteen
 * fields, so it first runs the static initializers of classes such as TrafficAttributes and
 * TransitAttributes, unless they are already running or finished.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class RouteAttributes {
    public final static b_2 routeDefault = new b_2();

    static {
        routeDefault
            .a(539, 1, TrafficAttributes.trafficOn)
            .a(539, 2, WaypointAttributes.waypointAlt)
            .a(539, 3, MarkerAttributes.markerMain)
            .a(539, 4, SatelliteAttributes.satelliteMain)
            .a(539, 5, RouteLabelAttributes.routeLabelMain)
            .a(1045, 6, null)
            .a(1059, 7, null)
            .a(539, 8, TransitAttributes.transitMain)
            .a(539, 9, BadgeAttributes.badgeMain)
            .a(533, 10, 15L)
            .a(1051, 12, TransitAttributes.transitAlt)
            .a(539, 13, TravelTimeAttributes.travelTimeMain)
            .a(546, 14, null)
            .a(539, 15, HouseNumberAttributes.houseNumberMain)
            .a(539, 16, CrestAttributes.crestMain)
            .a(539, 17, BusinessNameAttributes.businessNameMain)
            .a(539, 18, EndPointAttributes.endPointMain)
            .a(539, 99, LabelAttributes.labelDefault)
            ;
    }
}
