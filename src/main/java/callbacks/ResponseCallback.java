package callbacks;

import okhttp3.Response;

public interface ResponseCallback {
	/**
	 * Success delivers an okhttp3 Response; failure delivers only a string.
	 */
	public void onThreadSuccess(Response result);

	public void onThreadFailure(String result);
}
