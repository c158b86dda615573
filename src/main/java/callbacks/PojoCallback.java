/*
 * Delivers a LocationAddress when work succeeds, or a failure string otherwise.
 */
package callbacks;

import com.galsavik.lbs.mhere.pojos.LocationAddress;

public interface PojoCallback {
	public void onThreadSuccess(LocationAddress address);

	public void onThreadFailure(String result);
}
