/*
 * Reports a background job's outcome: a Cursor on success, text on failure.
 */
package callbacks;

import android.database.Cursor;

public interface CursorCallback {
	public void onThreadSuccess(Cursor cursor);

	public void onThreadFailure(String result);
}
