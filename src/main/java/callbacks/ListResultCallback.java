package callbacks;

import java.util.ArrayList;

/**
 * A generic interface used for callbacks.
 * 
 */
public interface ListResultCallback {
	/**
	 * listType tags the list, whose elements are untyped Objects the receiver must cast.
	 */
	public void onThreadSuccess(String listType, ArrayList<Object> list);

	public void onThreadFailure(String result);
}
