/*
 * Checks under Robolectric that the app name string and the installed application label both read
 * "Haptics", and that each of four launcher mipmap ids maps back to its expected entry name and
 * loads a drawable.
 */
package com.draledex.blindside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public final class AppResourcesTest {

    @Test
    public void resourcesResolveAtTheIdsThatRGives() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        assertEquals("Haptics", context.getString(R.string.app_name));
        assertEquals("Haptics",
                context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());

        // The ids and names arrays are parallel, so entry i of one must describe entry i of the
        // other; adding an icon means adding to both at the same index.
        int[] ids = {R.mipmap.app_icon, R.mipmap.app_icon_round,
            R.mipmap.ic_launcher_background, R.mipmap.ic_launcher_foreground};
        String[] names = {"app_icon", "app_icon_round",
            "ic_launcher_background", "ic_launcher_foreground"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], resources.getResourceEntryName(ids[i]));
            // The resource name doubles as the failure message, so a missing drawable reports
            // which icon failed.
            assertNotNull(names[i], resources.getDrawable(ids[i], null));
        }
    }
}
