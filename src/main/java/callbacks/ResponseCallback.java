package callbacks;

import okhttp3.e0_2;

public interface ResponseCallback {
	/**
	 * Success delivers an okhttp3 e0_2; failure delivers only a string.
	 */
	public void onThreadSuccess(e0_2 result);

	public void onThreadFailure(String result);
}
