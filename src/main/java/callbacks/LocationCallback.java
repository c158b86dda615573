/*
 * Reports a job's outcome: a Location on success, text on failure.
 */
package callbacks;

import android.location.Location;

public interface LocationCallback {
	public void onThreadSuccess(Location result);

	public void onThreadFailure(String result);
}
