/*
 * Robolectric tests for the settings screen. Each test builds Activity_Setting through its
 * lifecycle, clicks a row, then checks what followed: the started intent, a dialog, a toast,
 * stored preferences or the recent-files store. setUp fetches the application and its default
 * preferences, which the opt-out test writes before opening the screen.
 */
package com.privevel.camscanner.documentscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.dailog.RateApp_Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class Activity_SettingTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        RecentFiles_Operations.getInstance(app).close();
    }

    /**
     * setup() takes the activity through create, start and resume, so the rows' click listeners
     * are in place before a test clicks them.
     */
    private Activity_Setting open() {
        return Robolectric.buildActivity(Activity_Setting.class).setup().get();
    }

    @After
    public void tearDown() {
        // The instrumentation outlives a test: later tests expect unchecked starts again.
        shadowOf(app).checkActivities(false);
    }

    @Test
    public void shareAppOpensChooserWithTheShareText() {
        Activity_Setting settings = open();
        settings.findViewById(R.id.lyt_share).performClick();
        // getNextStartedActivity removes and returns the oldest intent the activity started.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, so type and text are checked
        // there.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(app.getString(R.string.app_share_msg) + "\n\nhttps://play.google.com/store/apps/details?id="
                + app.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensTheStoreOrTheWebPageWhenNoStoreAnswers() {
        Activity_Setting settings = open();
        settings.findViewById(R.id.lyt_rate).performClick();
        // Activity checking is still off here, so the market Uri is started even though nothing
        // resolves it.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());

        // No store app: only a browser answers.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        settings.findViewById(R.id.lyt_rate).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getDataString());

        // The home screen's rating dialog falls back to the web page too.
        web = web.replace("http:", "https:");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        new RateApp_Dialog(settings).findViewById(R.id.tv_ok).performClick();
        assertEquals(web, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearRecentAsksThenEmptiesListAndCachedPdfs() throws Exception {
        // A cached PDF under cache/pdfs, added as a recent file with its file Uri passed for both
        // Uri arguments.
        File cached = new File(app.getCacheDir(), "pdfs/1000/a.pdf");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        RecentFiles_Operations.getInstance(app).addRecentFile("a.pdf", 0L, new Date(), Uri.fromFile(cached), false, Uri.fromFile(cached));
        // AsyncTask work runs inline on the calling thread, so clearing completes during the click
        // handling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Activity_Setting settings = open();
        settings.findViewById(R.id.clear_recent).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The first click only shows the dialog, so the entry must still be stored until the
        // positive button is pressed.
        assertEquals(1, RecentFiles_Operations.getInstance(app).getRecentFiles().size());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted work, such as showing the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.list_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(0, RecentFiles_Operations.getInstance(app).getRecentFiles().size());
        File pdfs = new File(app.getCacheDir(), "pdfs");
        // The pdfs folder itself survives; only its contents are deleted.
        assertTrue(pdfs.isDirectory());
        assertEquals(0, pdfs.list().length);
    }

    @Test
    public void optOutRowShowsOnlyForChoiceFreeOneAndUncheckingStoresZero() {
        // With nothing stored, the opt-out row starts hidden.
        assertEquals(View.GONE, open().findViewById(R.id.lyt_opt_out).getVisibility());

        // CHOICE_FREE of 1 together with the paid flag is what shows the row, with its box
        // checked.
        prefs.edit().putInt(App_Config.CHOICE_FREE, 1).putBoolean(App_Config.USER_PAYED_FOR_REMOVE_ADS, true).commit();
        Activity_Setting settings = open();
        CheckBox box = settings.findViewById(R.id.use_idle_resources_mode);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.lyt_opt_out).getVisibility());
        assertTrue(box.isChecked());
        // One uncheck stores 0 and false and hides both the row and its separator without
        // reopening the screen.
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(0, prefs.getInt(App_Config.CHOICE_FREE, -1));
        assertFalse(prefs.getBoolean(App_Config.USER_PAYED_FOR_REMOVE_ADS, true));
        assertEquals(View.GONE, settings.findViewById(R.id.lyt_opt_out).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.lyt_opt_out_sep).getVisibility());

        // A new screen reads the stored 0 and keeps the row hidden.
        assertEquals(View.GONE, open().findViewById(R.id.lyt_opt_out).getVisibility());
    }
}
