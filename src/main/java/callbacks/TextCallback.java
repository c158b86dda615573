package callbacks;

/**
 * A generic interface used for callbacks.
 * 
 */
public interface TextCallback {
	/**
	 * Success and failure both carry a single String value.
	 */
	public void onThreadSuccess(String value);

	public void onThreadFailure(String value);
}
