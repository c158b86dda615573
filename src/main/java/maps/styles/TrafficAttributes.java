/*
 * Fills trafficOff with twelve entries, seven of them negative longs, and trafficOn, which passes
 * trafficOff as the value of three of its five entries. RouteAttributes passes trafficOn.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class TrafficAttributes {
    public final static b_2 trafficOff = new b_2();

    public final static b_2 trafficOn = new b_2();

    static {
        trafficOff
            .a(533, 1, -1L)
            .a(533, 2, -1L)
            .a(533, 3, -1L)
            .a(533, 4, -1L)
            .a(533, 5, -9999L)
            .a(533, 6, 0L)
            .a(533, 7, -1L)
            .a(533, 8, -1L)
            .a(539, 9, CompassAttributes.compassMain)
            .a(542, 10, null)
            .a(533, 11, null)
            .a(533, 12, null)
            ;

        trafficOn
            .a(283, 1, trafficOff)
            .a(275, 2, null)
            .a(1051, 3, trafficOff)
            .a(1051, 4, trafficOff)
            .a(533, 5, 0L)
            ;
    }
}
