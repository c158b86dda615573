/*
 * Builds overlayDefault partly from public instances of other style classes and partly from the
 * private overlayBase, which wraps AttributionAttributes.attributionMain. Reading those static
 * fields runs each other class's static initializer first, unless it is already running or
 * finished. overlayAlt holds the same three entries as roadBase in MapTileAttributes.
 */
package maps.styles;

import attribution.AttributionAttributes;

import com.google.android.m4b.maps.ar.b_2;

final public class OverlayAttributes {

    private static b_2 overlayBase = new b_2();

    public final static b_2 overlayDefault = new b_2();

    public final static b_2 overlayAlt = new b_2();

    static {
        overlayBase
            .a(539, 1, AttributionAttributes.attributionMain)
            ;

        overlayDefault
            .a(292, 1, null)
            .a(277, 2, null)
            .a(283, 3, MapTileAttributes.roadStyle)
            .a(539, 4, TilePropertyAttributes.tilePropertyMain)
            .a(539, 5, CompassAttributes.compassMain)
            .a(548, 6, null)
            .a(539, 9999, overlayBase)
            ;

        overlayAlt
            .a(292, 1, null)
            .a(277, 2, null)
            .a(548, 3, null)
            ;
    }
}
