/*
 * Builds eight b_2 instances. transitMain holds a single null entry. transitAlt and transitOverlay
 * fan out to the five private instances, and two of those bring in instances from
 * TransitLayerAttributes. RouteAttributes passes transitMain and transitAlt.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

import transit.TransitLayerAttributes;

final public class TransitAttributes {
    public final static b_2 transitMain = new b_2();

    private static b_2 transitLines = new b_2();

    private static b_2 transitStops = new b_2();

    public final static b_2 transitAlt = new b_2();

    private static b_2 transitLabels = new b_2();

    private static b_2 transitIcons = new b_2();

    private static b_2 transitBadges = new b_2();

    public final static b_2 transitOverlay = new b_2();

    static {
        transitMain
            .a(286, 1, null)
            ;

        // transitLines and transitStops each hold the same single entry, 533, 1, null. They are
        // still separate objects, so transitAlt refers to two distinct instances.
        transitLines
            .a(533, 1, null)
            ;

        transitStops
            .a(533, 1, null)
            ;

        transitAlt
            .a(542, 1, null)
            .a(548, 2, null)
            .a(539, 3, transitLines)
            .a(539, 4, transitStops)
            ;

        transitLabels
            .a(548, 1, null)
            .a(1043, 2, null)
            ;

        transitIcons
            .a(539, 1, TransitLayerAttributes.transitLayerAlt)
            ;

        // transitBadges has its one entry under second argument 3, not 1.
        transitBadges
            .a(539, 3, TransitLayerAttributes.transitLayerMain)
            ;

        transitOverlay
            .a(1051, 1, transitLabels)
            .a(539, 2, transitIcons)
            .a(539, 3, transitBadges)
            ;
    }
}
