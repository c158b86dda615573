/*
 * Called once a scan finishes, with a list of strings and a list of integer ids.
 */
package callbacks;

import java.util.ArrayList;

public interface ScanCompleteListener {
	void onScanComplete(ArrayList<String> scannedMediaFiles,
			ArrayList<Integer> scannedMediaIds);
}
