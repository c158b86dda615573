package callbacks;

import com.google.android.maps.model.LatLng;

/**
 * A generic interface used for callbacks.
 * 
 */
public interface ModelCallback {
	/**
	 * Success passes a LatLng; failure passes only a string.
	 */
	public void onThreadSuccess(LatLng result);

	public void onThreadFailure(String result);
}
