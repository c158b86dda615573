/*
 * Fills labelDefault with seven entries whose values mix null, the a_2 constants a and b, a long
 * and MarkerAttributes.markerAlt. RouteAttributes passes it as its entry 99.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.a_2;
import com.google.android.m4b.maps.ar.b_2;

final public class LabelAttributes {
    public final static b_2 labelDefault = new b_2();

    static {
        labelDefault
            .a(533, 1, null)
            .a(536, 2, a_2.b)
            .a(1051, 3, MarkerAttributes.markerAlt)
            .a(536, 4, a_2.a)
            .a(1060, 5, null)
            .a(536, 6, a_2.b)
            .a(532, 7, 0L)
            ;
    }
}
