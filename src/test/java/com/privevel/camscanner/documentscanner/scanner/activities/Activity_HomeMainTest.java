/*
 * Starts the app the way the launcher does, lets the splash screen's delay pass, and follows the
 * activity the splash starts into the home screen. It then checks that home opens on the scanner
 * tab and that each bottom navigation item shows its own fragment in the container. A shown tab
 * must be selected and resumed. assertTab clicks an item and drains the main looper. shown reads
 * whatever fragment currently sits in the container.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Activity_HomeMainTest {

    @Test
    public void launcherOpensHomeWithEachTab() {
        Application app = TestHost.setUp();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class, launch).setup().get();
        // Advances the paused main looper's clock by four seconds so a delayed start posted by the
        // splash screen runs; otherwise getNextStartedActivity below returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_HomeMain.class.getName(), home.getComponent().getClassName());

        Activity_HomeMain activity = Robolectric.buildActivity(Activity_HomeMain.class, home).setup().get();
        assertTrue(shown(activity) instanceof Fragment_Scanner);
        assertTrue(activity.findViewById(R.id.navigation_scanner).isSelected());
        assertTab(activity, R.id.navigation_reader, Fragment_Reader.class);
        assertTab(activity, R.id.navigation_allfiles, Fragment_AllFiles.class);
        // Going back to scanner last checks a return to an already visited tab, not just first
        // visits.
        assertTab(activity, R.id.navigation_scanner, Fragment_Scanner.class);
        System.out.println("Home screen up: " + activity.getTitle() + ", tab " + shown(activity).getClass().getSimpleName());
    }

    private static void assertTab(Activity_HomeMain activity, int item, Class<?> fragment) {
        activity.findViewById(item).performClick();
        // Fragment transactions commit on the main looper, so without this idle shown would still
        // return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment, shown(activity).getClass());
        assertTrue(activity.findViewById(item).isSelected());
        assertTrue(shown(activity).isResumed());
    }

    private static Fragment shown(Activity_HomeMain activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
