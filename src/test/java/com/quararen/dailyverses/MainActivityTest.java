/*
 * Checks with Robolectric that the package's launch intent resolves to MainActivity, and that the
 * activity started through its full lifecycle with that intent is not finishing.
 */
package com.quararen.dailyverses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentStartsMainActivity() {
        // The launch intent comes from the manifest's launcher entry; if none matches, launch is
        // null and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quararen.dailyverses");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() drives create, start, post-create, resume and visible in order.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
