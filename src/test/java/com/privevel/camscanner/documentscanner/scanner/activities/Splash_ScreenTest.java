/*
 * Checks the splash activity's launch flow under Robolectric. When all three permissions are
 * granted, the first launch of a process deletes the PdfScanner scans folder, waits four seconds
 * and opens home, while a later launch goes home at once. When they are denied, the splash asks
 * again if a rationale is due for any of them; otherwise it shows a settings dialog and checks
 * again on resume. setUp resets splashLoaded and Splash_Screen.perm so that each test starts like
 * a fresh process.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Splash_ScreenTest {
    /**
     * The permissions the splash requests, in the order of its request.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A static that outlives one launch: each test starts as a fresh process would.
        Field loaded = Splash_Screen.class.getDeclaredField("splashLoaded");
        loaded.setAccessible(true);
        // The field is static, so null serves as the instance.
        loaded.setBoolean(null, false);
        Splash_Screen.perm = 0;
    }

    private Splash_Screen launch() {
        // Starts with the package's launch intent, as the launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Splash_Screen.class, launch).setup().get();
    }

    private static void assertOpensHome(Intent started) {
        assertEquals(Activity_HomeMain.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void grantedClearsScansOnFirstRunOnlyWaitsFourSecondsThenLaterStartGoesStraightHome() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // A nested folder holding a file checks that the delete removes contents too.
        File scans = new File(app.getFilesDir(), "PdfScanner/doc1");
        scans.mkdirs();
        assertTrue(new File(scans, "page.jpg").createNewFile());

        Splash_Screen splash = launch();
        // The folder is already gone after setup, before any timer runs.
        assertFalse(new File(app.getFilesDir(), "PdfScanner").exists());
        // At 3.9 s nothing has started, and the remaining 100 ms reaches the 4 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Offline no interstitial loads, so the timer opens home itself.
        assertOpensHome(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // mkdirs returns true only if the folder was absent, which confirms the earlier delete;
        // the folder is recreated to see whether the second launch keeps it.
        assertTrue(scans.mkdirs());
        Splash_Screen again = launch();
        // The second launch skips the wait: the home intent is already queued right after setup.
        Intent home = shadowOf(again).getNextStartedActivity();
        assertOpensHome(home);
        // Masking isolates the reorder flag, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        assertTrue(again.isFinishing());
        assertTrue("scans kept after the first run", scans.exists());
    }

    @Test
    public void deniedForGoodShowsSettingsDialogAndChecksAgainOnReturn() {
        shadowOf(app).denyPermissions(PERMS);
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<Splash_Screen> controller = Robolectric.buildActivity(Splash_Screen.class).setup();
        Splash_Screen splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The request carries the splash's own storage request code and all three permissions.
        assertEquals(Splash_Screen.MY_PERMISSION_REQUEST_STORAGE, request.requestCode);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(request.requestedPermissions));

        // No rationale for any: "don't ask again" was ticked.
        HomeTestSupport.answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Required Permissions", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The positive button opens the system details page for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());

        // Granted in settings: back in the splash, the flow starts.
        shadowOf(app).grantPermissions(PERMS);
        // Pausing and resuming plays the return from settings, and the check on resume now sees
        // the grant and starts the 4 s wait.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertOpensHome(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void deniedOnceAsksAgain() {
        shadowOf(app).denyPermissions(PERMS);
        Splash_Screen splash = Robolectric.buildActivity(Splash_Screen.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // A rationale for CAMERA alone is enough for the splash to ask again rather than show the
        // settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        HomeTestSupport.answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest second = shadowOf(splash).getLastRequestedPermission();
        // A different request object shows that a second request was made, for the same three
        // permissions.
        assertNotSame(first, second);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(second.requestedPermissions));
        // No settings dialog appears on this path.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
