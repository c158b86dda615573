/*
 * Fills the single public b_2 with two null-valued entries. OverlayAttributes and
 * TrafficAttributes both pass it as a value.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class CompassAttributes {
    public final static b_2 compassMain = new b_2();

    static {
        compassMain
            .a(279, 1, null)
            .a(279, 2, null)
            ;
    }
}
