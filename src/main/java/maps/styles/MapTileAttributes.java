/*
 * roadStyle passes the private roadBase as the value of its entry 2, and OverlayAttributes in turn
 * passes roadStyle as one of its values.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class MapTileAttributes {

    private static b_2 roadBase = new b_2();

    public final static b_2 roadStyle = new b_2();

    static {
        roadBase
            .a(292, 1, null)
            .a(277, 2, null)
            .a(548, 3, null);

        roadStyle
            .a(1060, 1, null)
            .a(1051, 2, roadBase)
            ;
    }
}
