/*
 * Builds eight b_2 instances in a static initializer, three public and five private, through
 * chained calls to a that each pass two ints and a third value: null, a long, or another instance
 * from this class. The private instances appear only as that third value, so code outside this
 * class reaches them through baseMapMain, baseMapAlt and baseMapLabels.
 */
package maps.styles;

import com.google.android.m4b.maps.ar.b_2;

final public class BaseMapAttributes {
    public final static b_2 baseMapMain = new b_2();

    public final static b_2 baseMapAlt = new b_2();

    private static b_2 baseMapRoads = new b_2();

    private static b_2 baseMapTerrain = new b_2();

    public final static b_2 baseMapLabels = new b_2();

    private static b_2 baseMapWater = new b_2();

    private static b_2 baseMapBuildings = new b_2();

    private static b_2 baseMapIcons = new b_2();

    // All types exist before they are filled in, so entries may refer to types filled in later.
    static {
        baseMapMain
            .a(539, 1, baseMapRoads)
            ;

        baseMapAlt
            .a(539, 1, baseMapTerrain)
            ;

        baseMapRoads
            .a(1043, 1, null)
            ;

        // baseMapTerrain and baseMapWater both pass baseMapIcons with the same first two
        // arguments, 539 and 2, so the alt and labels chains share one object.
        baseMapTerrain
            .a(1059, 1, null)
            .a(539, 2, baseMapIcons)
            ;

        baseMapLabels
            .a(539, 1, baseMapWater)
            ;

        baseMapWater
            .a(539, 1, baseMapBuildings)
            .a(539, 2, baseMapIcons)
            ;

        // This value is the long 0L, not null. baseMapIcons begins with the same entry.
        baseMapBuildings
            .a(533, 1, 0L)
            ;

        // baseMapIcons is the only instance here with first arguments 530 or 536. Its second
        // arguments run without a gap from 50 to 74 after entry 1.
        baseMapIcons
            .a(533, 1, 0L)
            .a(533, 50, null)
            .a(533, 51, null)
            .a(533, 52, null)
            .a(530, 53, null)
            .a(533, 54, null)
            .a(533, 55, null)
            .a(533, 56, null)
            .a(533, 57, null)
            .a(533, 58, null)
            .a(530, 59, null)
            .a(530, 60, null)
            .a(530, 61, null)
            .a(533, 62, null)
            .a(533, 63, null)
            .a(533, 64, null)
            .a(533, 65, null)
            .a(533, 66, null)
            .a(533, 67, null)
            .a(533, 68, null)
            .a(533, 69, null)
            .a(533, 70, null)
            .a(533, 71, null)
            .a(533, 72, null)
            .a(536, 73, null)
            .a(536, 74, null)
            ;
    }
}
