package callbacks;

import com.google.android.maps.model.m_2;

/**
 * A generic interface used for callbacks.
 * 
 */
public interface ModelCallback {
	/**
	 * Success passes an m_2 instance; failure passes only a string.
	 */
	public void onThreadSuccess(m_2 result);

	public void onThreadFailure(String result);
}
