/*
 * Fills satelliteMain with long values, a_2.a, TilePropertyAttributes.tilePropertyMain and the
 * private satelliteOverlay. satelliteOverlay itself holds two null-valued entries under first
 * argument 1045.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.a_2;
import com.google.android.m4b.maps.ar.b_2;

final public class SatelliteAttributes {
    private static b_2 satelliteOverlay = new b_2();

    public final static b_2 satelliteMain = new b_2();

    static {
        satelliteOverlay
            .a(1045, 1, null)
            .a(1045, 2, null)
            ;

        satelliteMain
            .a(535, 1, 1L)
            .a(536, 2, a_2.a)
            .a(539, 3, TilePropertyAttributes.tilePropertyMain)
            .a(533, 4, 0L)
            .a(539, 5, satelliteOverlay)
            .a(536, 6, a_2.a)
            .a(536, 9998, a_2.a)
            ;
    }
}
