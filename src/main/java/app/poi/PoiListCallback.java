package app.poi;

import com.galsavik.lbs.mhere.pojos.Poi;

import java.util.ArrayList;

/**
 * Receives the POIs read from the local database.
 */
public interface PoiListCallback {

    public void getPOIList(ArrayList<Poi> poiList);
}
