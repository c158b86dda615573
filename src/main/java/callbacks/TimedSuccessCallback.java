package callbacks;

/**
 * A generic interface used for timed callbacks.
 * 
 *
 */
public interface TimedSuccessCallback {
	/**
	 * Reports success with a time value alongside the result; failure carries no time.
	 */
	public void onThreadSuccess(String result, long time);

	public void onThreadFailure(String result);
}
