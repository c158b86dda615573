/*
 * Builds vectorMain, the one public instance, from eight private ones filled in this block.
 * vectorMain passes vectorFill three times, reaches vectorDash through vectorIcon and reaches
 * vectorLabel through vectorHalo. Most entries pass null. The only value that is neither null nor
 * an instance is the long 1L in vectorDash.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class VectorLayerAttributes {
    private static b_2 vectorFill = new b_2();

    private static b_2 vectorStroke = new b_2();

    private static b_2 vectorDash = new b_2();

    private static b_2 vectorIcon = new b_2();

    private static b_2 vectorLabel = new b_2();

    private static b_2 vectorHalo = new b_2();

    private static b_2 vectorBadge = new b_2();

    public final static b_2 vectorMain = new b_2();

    private static b_2 vectorExtra = new b_2();

    // All types exist before they are filled in, so entries may refer to types filled in later.
    static {
        vectorFill
            .a(533, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            .a(533, 5, null)
            .a(533, 6, null)
            .a(533, 7, null)
            ;

        vectorStroke
            .a(542, 1, null)
            .a(542, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            ;

        // Entries 1 and 2 share first argument 542 but differ in value: null for entry 1 and 1L
        // for entry 2.
        vectorDash
            .a(542, 1, null)
            .a(542, 2, 1L)
            .a(533, 3, null)
            ;

        // vectorIcon reaches vectorDash with first argument 1051, the same pairing vectorMain uses
        // for vectorStroke.
        vectorIcon
            .a(1051, 1, vectorDash)
            ;

        vectorLabel
            .a(533, 1, null)
            .a(533, 2, null)
            ;

        // The same vectorLabel object sits under second arguments 1, 2 and 3, so all three entries
        // refer to one instance.
        vectorHalo
            .a(539, 1, vectorLabel)
            .a(539, 2, vectorLabel)
            .a(539, 3, vectorLabel)
            ;

        vectorBadge
            .a(533, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            ;

        // vectorFill appears under second arguments 3, 4 and 11 as one shared object. Entry 5 uses
        // 1051, while every other instance-valued entry here uses 539.
        vectorMain
            .a(275, 1, null)
            .a(277, 2, null)
            .a(539, 3, vectorFill)
            .a(539, 4, vectorFill)
            .a(1051, 5, vectorStroke)
            .a(533, 6, null)
            .a(533, 7, null)
            .a(533, 8, null)
            .a(533, 9, null)
            .a(533, 10, null)
            .a(539, 11, vectorFill)
            .a(539, 12, vectorIcon)
            .a(539, 13, vectorHalo)
            .a(533, 14, null)
            .a(533, 15, null)
            .a(539, 16, vectorBadge)
            .a(539, 17, vectorExtra)
            ;

        // vectorMain passes vectorExtra as its entry 17 before this chain fills it. vectorExtra
        // covers second arguments 1 to 25, with 17 added between 10 and 11. Entry 5 is the only
        // one with first argument 536.
        vectorExtra
            .a(533, 1, null)
            .a(533, 2, null)
            .a(533, 3, null)
            .a(533, 4, null)
            .a(536, 5, null)
            .a(533, 6, null)
            .a(533, 7, null)
            .a(533, 8, null)
            .a(533, 9, null)
            .a(533, 10, null)
            .a(533, 17, null)
            .a(533, 11, null)
            .a(533, 12, null)
            .a(533, 13, null)
            .a(533, 14, null)
            .a(533, 15, null)
            .a(533, 16, null)
            .a(533, 18, null)
            .a(533, 19, null)
            .a(533, 20, null)
            .a(533, 21, null)
            .a(533, 22, null)
            .a(533, 23, null)
            .a(533, 24, null)
            .a(533, 25, null)
            ;
    }
}
