/*
 * Fills indoorMain with four entries whose second arguments run 1 to 4, and every value is null.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class IndoorAttributes {
    public final static b_2 indoorMain = new b_2();

    static {
        indoorMain
            .a(542, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            ;
    }
}
