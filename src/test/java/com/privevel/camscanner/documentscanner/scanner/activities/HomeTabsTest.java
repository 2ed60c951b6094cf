/*
 * Exercises the home activity's two dialogs under Robolectric: the exit dialog raised by back,
 * with its cancel, share, messaging-app and yes buttons, and the rating prompt shown at start. The
 * prompt is governed by the firsttime preference, which home() seeds before the activity is built.
 * Each Ok adds one to that count and opens the store page, and once the count reaches two no
 * prompt appears. Results are read from the activity's started-intent queue, the latest dialog and
 * the latest toast.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.dailog.Exit_Dailog;
import com.privevel.camscanner.documentscanner.dailog.RateApp_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's own dialogs: exit on back, and the rating prompt at start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The count is seeded before the activity is built so that start-up sees it, and idling
     * afterwards shows any dialog posted at start.
     */
    private Activity_HomeMain home(int rateCount) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("firsttime", rateCount).commit();
        Activity_HomeMain activity = Robolectric.buildActivity(Activity_HomeMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Back does not finish the activity directly: it must show an Exit_Dailog, which is returned
     * so its buttons can be tapped.
     */
    private static Exit_Dailog back(Activity_HomeMain activity) {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Exit_Dailog && dialog.isShowing());
        return (Exit_Dailog) dialog;
    }

    /**
     * Idles after the click so posted work, such as an activity start or a dismissal, finishes
     * before the assertions run.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The instrumentation outlives a test: later tests expect unchecked starts again.
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void backOpensExitDialogWithCancelShareWhatsAppAndYes() {
        // A count of 2 keeps the rating prompt away, so the latest dialog after back is the exit
        // dialog.
        Activity_HomeMain activity = home(2);
        String shareText = app.getString(R.string.app_share_msg);

        Exit_Dailog exit = back(activity);
        tap(exit, R.id.tv_cancle);
        assertFalse(exit.isShowing());
        // Cancel closes the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());

        exit = back(activity);
        tap(exit, R.id.tv_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The text is the app's share message, a blank line, then the store address built from
        // this package name.
        assertEquals(shareText + "\n\nhttps://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(exit.isShowing());

        // WhatsApp absent: the toast, and the dialog stays.
        shadowOf(app).checkActivities(true);
        // Once checkActivities is on, an intent that nothing resolves cannot start, which is how
        // the tap finds the messaging app missing.
        exit = back(activity);
        tap(exit, R.id.whatsapp);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertTrue(exit.isShowing());
        // Nothing was started while the target app was missing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // WhatsApp present: the text goes to it.
        Intent toWhatsApp = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        // A resolver registered for exactly this intent makes the target app appear to be
        // installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(toWhatsApp, whatsApp);
        // The same dialog, still open, is tapped again and now hands the text to that package.
        tap(exit, R.id.whatsapp);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(shareText));
        assertFalse(exit.isShowing());

        exit = back(activity);
        tap(exit, R.id.tv_yes);
        assertFalse(exit.isShowing());
        // Yes closes the dialog and finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogAtStartCountsOkUntilTwoAndNotNowJustCloses() {
        // A count of 0 makes the prompt show at start.
        Activity_HomeMain activity = home(0);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateApp_Dialog && rate.isShowing());
        ((RatingBar) rate.findViewById(R.id.rating_1)).setRating(4);
        // Four stars map to the Very Good label.
        assertEquals("Very Good", ((TextView) rate.findViewById(R.id.tv_review)).getText().toString());
        tap(rate, R.id.tv_ok);
        assertFalse(rate.isShowing());
        // Ok raises the count from 0 to 1 and opens this package's store page.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("firsttime", 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // Still below 2: asked again; "Not now" closes without counting.
        activity = Robolectric.buildActivity(Activity_HomeMain.class).setup().get();
        // With the count still at 1, building a new home shows the prompt again.
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateApp_Dialog && rate.isShowing());
        tap(rate, R.id.tv_not);
        assertFalse(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Not now closes the prompt, starts nothing and leaves the count at 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("firsttime", 0));

        // The second Ok makes 2, and the prompt stops.
        Robolectric.buildActivity(Activity_HomeMain.class).setup();
        rate = ShadowDialog.getLatestDialog();
        tap(rate, R.id.tv_ok);
        // The second Ok raises the count to 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("firsttime", 0));
        Robolectric.buildActivity(Activity_HomeMain.class).setup();
        // With 2 stored, a new home shows no dialog, so the latest dialog is still the prompt that
        // was just closed.
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void rateLabelsFollowTheStars() {
        // Built on a home with count 2 so no prompt is already showing; this dialog is never
        // shown, only its views are read.
        RateApp_Dialog rate = new RateApp_Dialog(home(2));
        RatingBar stars = rate.findViewById(R.id.rating_1);
        TextView label = rate.findViewById(R.id.tv_review);
        // The index is the star count, and index 0, the empty label, is checked after the loop.
        String[] expected = {"", "Bad", "Not Good", "Okay", "Very Good", "Grate !!!"};
        for (int i = 1; i <= 5; i++) {
            stars.setRating(i);
            assertEquals(expected[i], label.getText().toString());
        }
        // Setting zero stars clears the label.
        stars.setRating(0);
        assertEquals("", label.getText().toString());
    }
}
