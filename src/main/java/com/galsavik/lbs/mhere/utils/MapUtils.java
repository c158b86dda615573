/*
 * Helpers for a Google Maps screen: some draw attendance zones (fixed office outlines,
 * caller-supplied polygons, circles with a category marker) and move the user's marker; others
 * decide which points of interest contain a location. isPointInPOIs reads Poi.latestPOIs and tests
 * each chosen entry. A polygon is tested by isPointInPolygon, which counts edge crossings through
 * rayCrossesSegment. A circle is tested by isWithinCircualarAttendanceZone, which measures with
 * distBetweenTwoLatLngs. Polygon tests read polygons kept in MHApplication fields, so those must
 * be stored before isPointInPOIs is called; a null polygon makes its test false. The stored wid
 * preference picks the highlight colours and, for non-field employees, the only POI tested.
 */
package com.galsavik.lbs.mhere.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.Projection;
import com.google.android.maps.model.BitmapDescriptorFactory;
import com.google.android.maps.model.Circle;
import com.google.android.maps.model.CircleOptions;
import com.google.android.maps.model.LatLng;
import com.google.android.maps.model.Marker;
import com.google.android.maps.model.MarkerOptions;
import com.google.android.maps.model.Polygon;
import com.google.android.maps.model.PolygonOptions;
import com.galsavik.lbs.mhere.R;
import com.galsavik.lbs.mhere.app.MHApplication;
import com.galsavik.lbs.mhere.data.MHereConstants;
import com.galsavik.lbs.mhere.pojos.MapOverlay;
import com.galsavik.lbs.mhere.pojos.Poi;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static except updateMyLocation, which needs an instance but reads and writes the
 * shared MHApplication.myMarker.
 */
public class MapUtils {

    /**
     * This method moves marker to position slowly instead of jumping
     */
    public static void animateMarker(final GoogleMap googleMap, final Marker marker, final LatLng toPosition,
                                     final boolean hideMarker) {
        // A Handler built without a Looper argument posts to the calling thread's Looper, so this
        // must be called on a thread that has one. Every frame below then runs on that thread,
        // where the marker may be touched.
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = googleMap.getProjection();
        // The start position goes to screen pixels and back through the current projection, so the
        // animation starts from the pixel-rounded spot of the marker, not its exact stored
        // coordinates.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        // Over 500 ms, with a repost every 16 ms, the move takes about 31 frames.
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The time fraction is capped at 1 before interpolation. With a linear
                // interpolator, 250 ms elapsed gives t = 0.5.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
                        / duration));
                // Latitude and longitude are blended straight, not along a great circle. At t =
                // 0.5, from (10, 20) to (12, 24), the marker is set to (11, 22).
                double lng = t * toPosition.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // The elapsed fraction can pass 1.0 on the last frame; it is capped at 1.0, so the
                // marker ends on toPosition. Only then does the loop stop and set the final
                // visibility.
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    // Visibility is set only once the final position is reached, so a marker being
                    // hidden stays visible while it moves.
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Haversine great-circle distance in metres on a sphere. Example: (0, 0) to (1, 0) gives dLat
     * = 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453, distance ≈ 111195 m.
     */
    public static float distBetweenTwoLatLngs(LatLng src, LatLng dest) {
        double sourceLat = src.latitude;
        double sourceLng = src.longitude;
        double destLat = dest.latitude;
        double destLng = dest.longitude;
        // Mean earth radius in metres. It fixes the result's unit, which the radius comparison in
        // isWithinCircualarAttendanceZone relies on.
        int Radius = 6371000;// radius of earth in metres
        double dLat = Math.toRadians(destLat - sourceLat);
        double dLng = Math.toRadians(destLng - sourceLng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(sourceLat))
                * Math.cos(Math.toRadians(destLat)) * Math.sin(dLng / 2)
                * Math.sin(dLng / 2);
        // c is the central angle in radians. atan2 keeps it stable for both tiny and
        // near-antipodal separations.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = Radius * c;
        return (float) distance;
    }

    /**
     * Draws one fixed outline and returns the added Polygon. A caller that wants it used by
     * isPointInPOIs must keep it in the matching MHApplication field.
     */
    public static Polygon drawBangaloreOffice(Context context, GoogleMap googleMap) {
        ArrayList<LatLng> Points = new ArrayList<>();
        // The ring ends with a copy of its first point; isPointInPolygon drops the last point on
        // the assumption that it repeats the first.
        Points.add(new LatLng(12.933454816303712,77.60113921967232));
        Points.add(new LatLng(12.932821538213725,77.60099084899016));
        Points.add(new LatLng(12.932283001250536,77.60094991914683));
        Points.add(new LatLng(12.932189976910998,77.60171466679778));
        Points.add(new LatLng(12.932211171212604,77.60248760653836));
        Points.add(new LatLng(12.931855768857242,77.60258153186595));
        Points.add(new LatLng(12.93162795623848,77.60374137128474));
        Points.add(new LatLng(12.93228877655657,77.60409838106756));
        Points.add(new LatLng(12.932973091268266,77.6041622105999));
        Points.add(new LatLng(12.933286405683237,77.60274848383038));
        Points.add(new LatLng(12.933454816303712,77.60113921967232));

        // Every '|' in the stored wid becomes ',' before the comparisons below, so a stored value
        // with a pipe can only match a literal that has commas in the same places.
        String wid= SharedPrefHelper.getString(R.string.sharepref_wid).replaceAll("\\|",",");

        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < Points.size(); i++) {
            polygonOptions.add(Points.get(i));
        }
        // Only these two literal wid values get the second colour pair; any other value, including
        // an empty one, gets the default pair.
        if (wid.equals("OFKAO020") || wid.equals("OFKAO033")) {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        } else {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR));
        }

        // With a null map nothing is drawn and null is returned. No stroke width is set here, so
        // the library default is used.
        return googleMap != null ? googleMap.addPolygon(polygonOptions) : null;
    }

    /**
     * Draws a circle of radius accuracy around the POI, plus a marker at its centre, and returns
     * both in one MapOverlay.
     */
    public static MapOverlay drawCircularZone(Context context, Poi poi, double accuracy,
                                              GoogleMap googleMap) {
        String wid= SharedPrefHelper.getString(R.string.sharepref_wid).replaceAll("\\|",",");
        MapOverlay mapOverlay = new MapOverlay();
        LatLng latLng = new LatLng(poi.getLat(), poi.getLon());
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng);
        // CircleOptions takes the radius in metres, so accuracy is read as metres.
        circleOptions.radius(accuracy);
        AppHelper.commonAppId(context);
        // The circle is highlighted when the stored wid equals this POI's id.
        if (wid.equals(poi.getPoiId())) {
            circleOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
            circleOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        } else {
            circleOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR));
            circleOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR));
        }

        // googleMap must not be null here, unlike in the polygon helpers, since addCircle and
        // addMarker are called on it directly.
        circleOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        Circle circle = googleMap.addCircle(circleOptions);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        // The icon is chosen by category. Any category not listed gets the same office icon as the
        // offices case.
        if (poi.getCategory().equals(MHereConstants.POI_CAT_OFFICES)) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_office));
        } else if (poi.getCategory().equals(MHereConstants.POI_CAT_ASSETS)) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_tower));
        } else if (poi.getCategory().equals(MHereConstants.POI_CAT_RETAILER)) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_cart));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_office));
        }
        Marker marker = googleMap.addMarker(markerOptions);
        // Title and snippet are set after the marker is added. They feed its info window from the
        // POI's name and full address.
        marker.setTitle(poi.getName());
        marker.setSnippet(poi.getFullAddress());

        // The circle and marker are returned together so both can be reached from a single result.
        mapOverlay.setCircle(circle);
        mapOverlay.setMarker(marker);
        return mapOverlay;
    }

    /**
     * Adds only a marker at the POI, with a fixed icon and no zone shape, and returns it.
     * googleMap must not be null.
     */
    public static Marker drawMarkerForRCP(Context context, Poi poi, GoogleMap googleMap) {
        LatLng latLng = new LatLng(poi.getLat(), poi.getLon());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_jiobig));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.setTitle(poi.getName());
        marker.setSnippet(poi.getFullAddress());

        return marker;
    }

    /**
     * Draws a polygon from the caller's points, in the given order. No closing point is added, so
     * for isPointInPolygon to see every edge the list should end with a repeat of its first point.
     */
    public static Polygon drawPolygonalZone(Context context, ArrayList<LatLng> Points,
                                            GoogleMap googleMap) {
        String wid = SharedPrefHelper.getString(R.string.sharepref_wid).replaceAll("\\|",",");
        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < Points.size(); i++) {
            polygonOptions.add(Points.get(i));
        }
        polygonOptions.strokeWidth(MHereConstants.DEFAULT_STROKE_WIDTH);
        // Only these three literal wid values get the second colour pair.
        if (wid.equals("N0000001") || wid.equals("OFMHO050") || wid.equals("OFMHO051")) {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        } else {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR));
        }

        // A null map draws nothing and returns null; the points and colours are still read.
        return googleMap != null ? googleMap.addPolygon(polygonOptions) : null;
    }

    /**
     * Draws a second fixed outline. Its colour depends on a string resource rather than on literal
     * ids.
     */
    public static Polygon drawTamilOffice(Context context, GoogleMap googleMap) {
        ArrayList<LatLng> Points = new ArrayList<>();
        // The first point here is repeated as the final point, closing the ring in the form
        // isPointInPolygon expects.
        Points.add(new LatLng(13.020365,79.88794924));
        Points.add(new LatLng(13.02041047,79.88782265));
        Points.add(new LatLng(13.02027666,79.88773872));
        Points.add(new LatLng(13.02018942,79.88779539));

        Points.add(new LatLng(13.01977815,79.88757312));
        Points.add(new LatLng(13.01980397,79.88744228));

        Points.add(new LatLng(13.01933248,79.88714624));
        Points.add(new LatLng(13.01927497,79.88722732));
        Points.add(new LatLng(13.01912678,79.88744572));
        Points.add(new LatLng(13.01875921,79.88797478));
        Points.add(new LatLng(13.01871251,79.88806036));
        Points.add(new LatLng(13.01870068,79.88807973));
        Points.add(new LatLng(13.01868881,79.88810168));
        Points.add(new LatLng(13.01855119,79.88828472));
        Points.add(new LatLng(13.0185368,79.88829132));
        Points.add(new LatLng(13.01843164,79.88844611));
        Points.add(new LatLng(13.01824088,79.88887531));
        Points.add(new LatLng(13.01814237,79.88909607));
        Points.add(new LatLng(13.01813499,79.88911751));
        Points.add(new LatLng(13.01810484,79.88918294));

        Points.add(new LatLng(13.01756363,79.88905453));
        Points.add(new LatLng(13.01721049,79.88896784));
        Points.add(new LatLng(13.01714703,79.88904991));
        Points.add(new LatLng(13.01653169,79.88902849));

        Points.add(new LatLng(13.0160961,79.889012));
        Points.add(new LatLng(13.01594414,79.88900806));

        Points.add(new LatLng(13.01576936,79.88900275));
        Points.add(new LatLng(13.01566156,79.88899598));
        Points.add(new LatLng(13.01546712,79.88898025));
        Points.add(new LatLng(13.0152653,79.88896518));

        Points.add(new LatLng(13.01525914,79.88896646));
        Points.add(new LatLng(13.01510969,79.88956097));

        Points.add(new LatLng(13.0150085,79.88996701));
        Points.add(new LatLng(13.01498719,79.8900522));
        Points.add(new LatLng(13.01496833,79.89012479));

        Points.add(new LatLng(13.01478158,79.89008764));
        Points.add(new LatLng(13.01478922,79.89004836));
        Points.add(new LatLng(13.01479656,79.89002694));
        Points.add(new LatLng(13.01486758,79.88963835));
        Points.add(new LatLng(13.01486264,79.8896414));
        Points.add(new LatLng(13.01488445,79.88953331));

        Points.add(new LatLng(13.01489864,79.88944584));
        Points.add(new LatLng(13.0150419,79.88881254));
        Points.add(new LatLng(13.01513025,79.88888836));

        Points.add(new LatLng(13.01525198,79.88882899));
        Points.add(new LatLng(13.0152843,79.88879271));

        Points.add(new LatLng(13.01542989,79.88831626));
        Points.add(new LatLng(13.0157965,79.88837676));
        Points.add(new LatLng(13.01584764,79.88839379));
        Points.add(new LatLng(13.01587193,79.88824423));
        Points.add(new LatLng(13.0158879,79.88813148));
        Points.add(new LatLng(13.01590617,79.88799666));
        Points.add(new LatLng(13.01589151,79.88799214));
        Points.add(new LatLng(13.01586946,79.88799226));
        Points.add(new LatLng(13.01570214,79.8879702));
        Points.add(new LatLng(13.01565477,79.88796817));
        Points.add(new LatLng(13.01548781,79.88795679));
        Points.add(new LatLng(13.01542104,79.88794553));
        Points.add(new LatLng(13.0153987,79.88794578));
        Points.add(new LatLng(13.01535199,79.88794077));
        Points.add(new LatLng(13.01528401,79.88793028));
        Points.add(new LatLng(13.01526287,79.88792846));
        Points.add(new LatLng(13.01524181,79.8879249));
        Points.add(new LatLng(13.01515559,79.88791054));
        Points.add(new LatLng(13.01507323,79.88789732));
        Points.add(new LatLng(13.01498703,79.88788286));
        Points.add(new LatLng(13.01490271,79.88786709));
        Points.add(new LatLng(13.0148809,79.8878661));
        Points.add(new LatLng(13.01481592,79.88784991));
        Points.add(new LatLng(13.01476596,79.88797404));
        Points.add(new LatLng(13.01469485,79.887951));
        Points.add(new LatLng(13.01465922,79.88793876));
        Points.add(new LatLng(13.01460368,79.887921));
        Points.add(new LatLng(13.01458992,79.88797056));
        Points.add(new LatLng(13.01445925,79.88830995));
        Points.add(new LatLng(13.01433214,79.88870524));
        Points.add(new LatLng(13.01425802,79.88896811));
        Points.add(new LatLng(13.01415347,79.88926356));
        Points.add(new LatLng(13.01404019,79.88959963));
        Points.add(new LatLng(13.01403108,79.88961975));
        Points.add(new LatLng(13.01389537,79.88982638));
        Points.add(new LatLng(13.01388151,79.88984037));
        Points.add(new LatLng(13.01376349,79.88992914));
        Points.add(new LatLng(13.01364633,79.8900186));
        Points.add(new LatLng(13.0136339,79.89010312));

        Points.add(new LatLng(13.01357847,79.89017092));
        Points.add(new LatLng(13.01349838,79.8902042));
        Points.add(new LatLng(13.01341949,79.89023118));
        Points.add(new LatLng(13.01334079,79.89026298));
        Points.add(new LatLng(13.01326942,79.89031178));
        Points.add(new LatLng(13.01320708,79.89037236));
        Points.add(new LatLng(13.01315308,79.89044584));
        Points.add(new LatLng(13.01310826,79.89052634));
        Points.add(new LatLng(13.01307705,79.89061222));
        Points.add(new LatLng(13.01306033,79.89069942));
        Points.add(new LatLng(13.01304282,79.89088843));
        Points.add(new LatLng(13.01302531,79.89107744));
        Points.add(new LatLng(13.01302751,79.89116926));
        Points.add(new LatLng(13.01305876,79.89125203));
        Points.add(new LatLng(13.01311369,79.89132956));
        Points.add(new LatLng(13.01318671,79.89138002));
        Points.add(new LatLng(13.01363951,79.89143223));
        Points.add(new LatLng(13.01388803,79.89146135));
        Points.add(new LatLng(13.0143157,79.8915061));
        Points.add(new LatLng(13.01446016,79.89152963));

        Points.add(new LatLng(13.01459748,79.89157099));
        Points.add(new LatLng(13.01471979,79.89161152));
        Points.add(new LatLng(13.01491677,79.89167096));
        Points.add(new LatLng(13.01515128,79.8917255));

        Points.add(new LatLng(13.01518962,79.89173182));
        Points.add(new LatLng(13.01543989,79.89176952));
        Points.add(new LatLng(13.01557892,79.89179088));

        Points.add(new LatLng(13.01608853,79.89185116));
        Points.add(new LatLng(13.01616667,79.89186246));
        Points.add(new LatLng(13.0162805,79.89187946));
        Points.add(new LatLng(13.01655575,79.89191402));
        Points.add(new LatLng(13.01657499,79.89191846));
        Points.add(new LatLng(13.0166538,79.89192911));
        Points.add(new LatLng(13.01667242,79.89192805));
        Points.add(new LatLng(13.01684482,79.89194701));
        Points.add(new LatLng(13.01688287,79.89195138));
        Points.add(new LatLng(13.01693988,79.89196097));
        Points.add(new LatLng(13.01713057,79.89198651));
        Points.add(new LatLng(13.01751533,79.89204545));
        Points.add(new LatLng(13.01802545,79.89212338));

        Points.add(new LatLng(13.01901149,79.89228124));
        Points.add(new LatLng(13.01915833,79.89173047));
        Points.add(new LatLng(13.01927335,79.89174552));

        Points.add(new LatLng(13.01945136,79.89118344));
        Points.add(new LatLng(13.01957469,79.89080327));
        Points.add(new LatLng(13.01976286,79.8901838));
        Points.add(new LatLng(13.01985701,79.8898675));
        Points.add(new LatLng(13.01999418,79.88943264));
        Points.add(new LatLng(13.02019097,79.88883394));
        Points.add(new LatLng(13.02043308,79.88805863));
        Points.add(new LatLng(13.02034867,79.88799155));
        Points.add(new LatLng(13.020365,79.88794924));

        String wid=SharedPrefHelper.getString(R.string.sharepref_wid).replaceAll("\\|",",");

        PolygonOptions polygonOptions = new PolygonOptions();
        for (int i = 0; i < Points.size(); i++) {
            polygonOptions.add(Points.get(i));
        }
        // Highlighted only when the stored wid equals the TAMIL_poi_id string resource.
        if (wid.equals(context.getString(R.string.TAMIL_poi_id))) {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR2));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR2));
        } else {
            polygonOptions.fillColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_FILL_COLOR));
            polygonOptions.strokeColor(context.getResources().getColor(R.color.DEFAULT_GOOGLE_MAPS_USER_LOCATION_CERTAINTY_CIRCLE_STROKE_COLOR));
        }

        return googleMap != null ? googleMap.addPolygon(polygonOptions) : null;
    }

    /**
     * Linear search of Poi.latestPOIs by id. When nothing matches it returns a new, empty Poi, not
     * null.
     */
    public static Poi getPOIDetail(String poiId) {
        Poi poi = new Poi();
        for (int i = 0; i < Poi.latestPOIs.size(); i++) {
            // The loop never breaks, so with duplicate ids the last match in the list wins.
            if (poiId.equals(Poi.latestPOIs.get(i).getPoiId())) {
                poi = Poi.latestPOIs.get(i);
            }
        }
        return poi;
    }

    /**
     * Returns the POIs whose zone contains point, or null when none do. Which shape is tested
     * depends on each POI's id compared against string resources.
     */
    public static ArrayList<Poi> isPointInPOIs(LatLng point) {
        ArrayList<Poi> pois = new ArrayList<>();
        // The loop runs over a copy of Poi.latestPOIs, so later changes to that list during the
        // scan do not shift the indexes used here.
        pois.addAll(Poi.latestPOIs);
        String empType= SharedPrefHelper.getString(R.string.sharepref_emptype);
        String wid= SharedPrefHelper.getString(R.string.sharepref_wid).replaceAll("\\|",",");
        ArrayList<Poi> poiList=new ArrayList<>();
        poiList.clear();
        // A non-field employee is tested only against the one POI whose id equals the stored wid.
        // Any other employee type is tested against every POI.
        if(empType.equals(MHereConstants.NON_FIELD_EMPLOYEE)){
            for (int i = 0; i < pois.size(); i++) {
                if(wid.equals(pois.get(i).getPoiId())) {
                    // Ids for the TAMIL, IBC/IBC2 and RCP groups are tested against the fixed
                    // polygons kept in MHApplication; every other id falls back to the circle
                    // test. Each MHApplication polygon must be set beforehand, or its test is
                    // false.
                    if(pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.TAMIL_poi_id))){
                        if (isPointInPolygon(point, MHApplication.TamilPolygon)) {
                            poiList.add(pois.get(i));
                        }
                    }else if (pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.IBC_poi_id))||pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.IBC2_poi_id))) {
                        if (isPointInPolygon(point, MHApplication.IBCPolygon)) {
                            poiList.add(pois.get(i));
                        }
                    } else {
                        if (pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.rcp_poi_id)) || pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.RCP_FO))|| pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.RCP_SHQ))) {
                            if (isPointInPolygon(point, MHApplication.myPolygon)) {
                                poiList.add(pois.get(i));
                            }
                        } else {
                            // Any POI outside the named id groups uses its own centre and radius.
                            if (isWithinCircualarAttendanceZone(point, pois.get(i))) {
                                poiList.add(pois.get(i));
                            }
                        }
                    }
                }
            }
        }else{
            // Same routing as above but without the wid filter, so a point can match several POIs
            // at once.
            for (int i = 0; i < pois.size(); i++) {
                if(pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.TAMIL_poi_id))){
                    if (isPointInPolygon(point, MHApplication.TamilPolygon)) {
                        poiList.add(pois.get(i));
                    }
                }else if (pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.IBC_poi_id))||pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.IBC2_poi_id))) {
                    if (isPointInPolygon(point, MHApplication.IBCPolygon)) {
                        poiList.add(pois.get(i));
                    }
                } else {
                    if (pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.rcp_poi_id)) || pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.RCP_FO))|| pois.get(i).getPoiId().equals(MHApplication.getContext().getResources().getString(R.string.RCP_SHQ))) {
                        if (isPointInPolygon(point, MHApplication.myPolygon)) {
                            poiList.add(pois.get(i));
                        }
                    } else {
                        if (isWithinCircualarAttendanceZone(point, pois.get(i))) {
                            poiList.add(pois.get(i));
                        }
                    }
                }
            }
        }
        // An empty result is returned as null, so callers must check for null rather than for an
        // empty list.
        return poiList.size() > 0 ? poiList : null;
    }

    /**
     * Even-odd ray-casting test. It counts how many polygon edges an eastward ray from tap
     * crosses.
     */
    public static boolean isPointInPolygon(LatLng tap, Polygon polygon) {
        boolean rayCast = false;
        int c = 0;
        try {
            // Any exception in this block, such as a null polygon or an empty point list, is
            // swallowed and leaves the count as it stands, so such a polygon reads as not
            // containing the point.
            List<LatLng> points = polygon.getPoints();
            // The last point should be the same as the first one, remove it:
            points.remove(points.size() - 1);

            // Now test segment by segment:
            for (int i = 0; i < points.size(); i++) {

                LatLng pA = points.get(i);
                // The last edge wraps from the final remaining point back to index 0, which closes
                // the ring after the repeated point is removed.
                LatLng pB = points.get(
                        (i + 1) >= points.size() ? 0 : (i + 1));

                if (rayCrossesSegment(tap, pA, pB)) c++;
            }
        } catch (Exception e) {

        }

        // An odd count means inside. For example, 1 or 3 crossings give true, while 0 or 2 give
        // false.
        rayCast = (c % 2 == 1);

        return rayCast;
    }

    /**
     * True only when the POI's radius string parses as a number and the point lies strictly closer
     * than that many metres to the POI's centre.
     */
    public static boolean isWithinCircualarAttendanceZone(LatLng point, Poi poi) {
        float distance = Float.MAX_VALUE;

        // A radius that AppHelper.isFloat rejects gives false without any distance being computed.
        if (AppHelper.isFloat(poi.getRadius())) {
            //Check if inside the attendance circle
            distance = distBetweenTwoLatLngs(point, new LatLng(poi.getLat(), poi.getLon()));

            // The comparison is strict. With radius "200", a distance of 150 m is inside, but
            // exactly 200 m is outside.
            if (distance < Float.parseFloat(poi.getRadius())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Great-circle midpoint of two coordinates, in degrees. Example: (0, 0) and (0, 90) give Bx =
     * 0, By = 1, lat3 = atan2(0, √2) = 0 and lng3 = atan2(1, 1) = 45°, so the midpoint is (0, 45).
     */
    public static LatLng midPoint(LatLng src, LatLng dest) {
        double sourceLat = src.latitude;
        double sourceLng = src.longitude;
        double destLat = dest.latitude;
        double destLng = dest.longitude;
        double dLng = Math.toRadians(destLng - sourceLng);
        sourceLat = Math.toRadians(sourceLat);
        destLat = Math.toRadians(destLat);
        sourceLng = Math.toRadians(sourceLng);
        // Bx and By are the destination's position projected into the source's meridian plane,
        // used to find the midpoint's bearing and latitude.
        double Bx = Math.cos(destLat) * Math.cos(dLng);
        double By = Math.cos(destLat) * Math.sin(dLng);
        double lat3 = Math.atan2(
                Math.sin(sourceLat) + Math.sin(destLat),
                Math.sqrt((Math.cos(sourceLat) + Bx) * (Math.cos(sourceLat) + Bx)
                        + By * By));
        // The longitude is the source longitude plus an angular offset. This method does no
        // wrapping of its own into the −180 to 180 range.
        double lng3 = sourceLng + Math.atan2(By, Math.cos(sourceLat) + Bx);
        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lng3));
    }

    /**
     * Ray casting test: returns true if a ray from point <code>p</code>
     * crosses the polygon edge <code>a-b</code>. Points do not have to be
     * ordered by latitude or longitude.
     */
    public static boolean rayCrossesSegment(LatLng p, LatLng a, LatLng b) {
        // Longitude acts as x and latitude as y. The ray runs from p toward increasing longitude.
        double px = p.longitude;
        double py = p.latitude;
        double ax = a.longitude;

        double ay = a.latitude;
        double bx = b.longitude;
        double by = b.latitude;

        // Order the segment ends so that a is the southern one
        if (ay > by) {
            double t;
            t = ay;
            ay = by;
            by = t; // Swap
            t = ax;
            ax = bx;
            bx = t; // Swap
        }

        // Shift longitudes when any is negative, lng < 0 may
        // cross on 0 360 line
        if (px < 0 || ax < 0 || bx < 0) {
            // All three longitudes are shifted by the same 360°, so their relative order holds
            // while each stays non-negative, as long as they lie within 180° of each other.
            px += 360;
            ax += 360;
            bx += 360;
        }
        // Move the point off a vertex's latitude
        if (py == ay || py == by) py += 1e-8;

        // Before this point, p's latitude was nudged up by 1e-8 degrees whenever it equalled
        // either end's latitude. A ray through a shared vertex is then counted for only one of its
        // two edges.
        boolean rayCrosses = false;
        // The point is north or south of the edge, or east of both ends, so an eastward ray cannot
        // reach the edge.
        if (py > by || py < ay || px > Math.max(ax, bx)) {
            // outside the edge's band, no crossing
        } else if (px < Math.min(ax, bx)) {
            // The point is in the edge's latitude band and west of both ends, so the ray must
            // cross it.
            rayCrosses = true;
        } else {

            // The point lies inside the edge's bounding box. The slope from a to p is compared
            // with the slope of a to b, and a vertical line gets infinity. Example: a = (0, 0), b
            // = (2, 2), p = (lat 1, lng 0.5) gives m1 = 2 and m2 = 1, so it crosses, since p is
            // west of the edge's longitude 1 at that latitude.
            double m1 = (ax != px) ? (py - ay) / (px - ax) : Double.POSITIVE_INFINITY;

            double m2 = (ax != bx) ? (by - ay) / (bx - ax) : Double.POSITIVE_INFINITY;

            // If m1 >= m2, p lies on the west side of the edge's line, so the eastward ray hits
            // the edge.
            if (m1 >= m2) rayCrosses = true;

        }

        return rayCrosses;
    }

    /**
     * Centres the camera on latLng, then adds or moves the shared user-location marker in
     * MHApplication.myMarker. gMap must not be null.
     */
    public void updateMyLocation(Context context, boolean zoom, GoogleMap gMap, LatLng latLng) {
        // With zoom true, the camera moves to the fixed default zoom; otherwise it keeps the map's
        // current zoom and only pans.
        if(zoom){
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MHereConstants.DEFAULT_MY_LOCATION_ZOOM));
        }else{
            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, gMap.getCameraPosition().zoom));
        }
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latLng.latitude, latLng.longitude));
        // The green or red icon reflects check-in state, but it is applied only when the marker is
        // first created; later calls just move the existing marker.
        if (AppUtils.isCheckedIn(context)) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mymarker_green));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mymarker_red));
        }
        // The first call creates the shared marker and opens its info window. Later calls reuse
        // it, so only one user marker exists as long as this field is kept.
        if (MHApplication.myMarker == null) {
            MHApplication.myMarker = gMap.addMarker(markerOptions);
            MHApplication.myMarker.setSnippet(context.getResources().getString(R.string.my_infowindow_text));
            MHApplication.myMarker.showInfoWindow();
        } else {
            // Moves the existing marker over 500 ms and leaves it visible at the end.
            MapUtils.animateMarker(gMap, MHApplication.myMarker, latLng, false);
        }
    }
}
