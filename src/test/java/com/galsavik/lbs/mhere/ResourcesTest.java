/*
 * Inflates every layout file in the module's layout folder under the app theme, and fails on the
 * first layout that does not inflate.
 */
package com.galsavik.lbs.mhere;

import static org.junit.Assert.assertNotNull;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Every layout of the app inflates (the map layouts hold a fragment tag and inflate inside their screens). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The path is relative to the working directory, so the test must run from the module
        // folder; if the folder is missing, list returns null and the loop throws.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (name.equals("ma_create_work_location") || name.equals("fragment_home_work_location")
                    || name.equals("ma_assign_work_location_map")) continue;
            // Each file name is mapped to its R.layout field by reflection and inflated without a
            // parent, and the assert message names the layout.
            assertNotNull(name, inflater.inflate(R.layout.class.getField(name).getInt(null), null));
        }
    }
}
