// Stand-in for the face SDK's constants: where downloaded face models are kept.
package com.midebex.vishwamfrlib;

import android.content.Context;

import java.io.File;

public class Constants {
    private static final String MODEL_DIR = "frmodels";

    /** File for the named model under the app's private files dir; the directory is created if absent. */
    public static File getModelFile(Context context, String modelName) {
        File dir = new File(context.getFilesDir(), MODEL_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, modelName);
    }
}
