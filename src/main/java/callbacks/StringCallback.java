/*
 * Delivers one string on success and a separate string on failure.
 */
package callbacks;

public interface StringCallback {
	public void onThreadSuccess(String result);

	public void onThreadFailure(String result);
}
