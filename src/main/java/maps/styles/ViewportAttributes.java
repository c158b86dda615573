/*
 * Builds two public instances, wideStyle and narrowStyle. Each holds one entry that leads into a
 * private chain: wideStyle to iconHalo, and narrowStyle to iconShadow and from there to iconStyle.
 * labelStyleB passes labelStyleA and labelStyleC, which themselves hold only null values.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class ViewportAttributes {
    private static b_2 labelStyleA = new b_2();

    private static b_2 labelStyleB = new b_2();

    private static b_2 labelStyleC = new b_2();

    private static b_2 iconStyle = new b_2();

    public final static b_2 wideStyle = new b_2();

    public final static b_2 narrowStyle = new b_2();

    private static b_2 iconHalo = new b_2();

    private static b_2 iconShadow = new b_2();

    // All types exist before they are filled in, so entries may refer to types filled in later.
    static {
        // labelStyleA mixes first arguments 548, 1045, 533 and 530, and every value is null.
        labelStyleA
            .a(548, 1, null)
            .a(1045, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            .a(530, 5, null)
            .a(533, 6, null)
            .a(530, 7, null)
            ;

        // This is the only instance in this file that passes two other instances, one under 1051
        // and one under 539.
        labelStyleB
            .a(548, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(530, 4, null)
            .a(1051, 5, labelStyleA)
            .a(539, 6, labelStyleC)
            ;

        labelStyleC
            .a(548, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            .a(533, 5, null)
            .a(533, 6, null)
            ;

        // iconStyle is the only instance here that uses first argument 547, for its entries 1 and
        // 2.
        iconStyle
            .a(547, 1, null)
            .a(547, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            .a(533, 5, null)
            ;

        wideStyle
            .a(539, 1, iconHalo)
            ;

        narrowStyle
            .a(539, 1, iconShadow)
            ;

        // iconHalo is filled after wideStyle has already passed it. Its single entry uses 1060.
        iconHalo
            .a(1060, 1, null)
            ;

        iconShadow
            .a(539, 1, iconStyle)
            ;
    }
}
