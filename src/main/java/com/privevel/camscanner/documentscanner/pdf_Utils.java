/*
 * Static helpers for the app: opening the store page for rating, a version label,
 * preference-backed values, first-run timing, pixel and dp conversion, file names from Uris, and
 * sharing a recent PDF. The stored values live in the default SharedPreferences. The first-run
 * time is written by setFirstRunIfNeeded and read by isFirstRunUver under the same
 * "first_run_second" key; isFirstRunUver calls setFirstRunIfNeeded first, so the key is set before
 * it is read. sharePDF looks the file up through RecentFiles_Operations and wraps it in a chooser
 * intent.
 */
package com.privevel.camscanner.documentscanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class pdf_Utils {
    public static final String FIREBASE_PUSH_TOKEN = "firebase_push_token";
    public static final String FIREBASE_USER_UUID = "firebase_user_uuid";
    public static final double FREE_DELIMITER = 0.25;
    public static void rateAction(Activity activity) {
        // The market: scheme opens the store app; when no activity handles it, the web page for
        // the same package id opens instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }


    public static String getVersionName(Context context) {
        String appVer;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins the localized version label with versionName; the unknown string is used only
            // when the package lookup fails.
            appVer = context.getString(R.string.version) + " " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            appVer = context.getString(R.string.unknown);
        }
        return appVer;
    }

    public static boolean shouldHideRateUs(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(App_Config.HIDE_RATE_US_TOOLBAR_BUTTON_MEM_KEY, false);
    }

    public static String getUserId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Creates a random UUID on first use and stores it, so later calls return the same id;
        // apply writes asynchronously, but the new id is returned at once.
        String userId = sp.getString(App_Config.USER_KEY, null);
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        userId = UUID.randomUUID().toString();
        sp.edit().putString(App_Config.USER_KEY, userId).apply();
        return userId;
    }

    public static Boolean setFirstRunIfNeeded(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String FIRST_RUN = "first_run_second";
        // The stored value is seconds since the epoch, with 0 meaning never set; true is returned
        // only on the call that writes it.
        long firstRun = sp.getLong(FIRST_RUN, 0);
        if (firstRun != 0) {
            return false;
        }
        sp.edit().putLong(FIRST_RUN, (new Date().getTime() / 1000)).apply();
        return true;
    }

    public static Boolean isFirstRunUver(Context context, long param) {
        Boolean itis = false;
        // The very first call records the time and reports false. After that, the result is true
        // once more than param seconds have passed since that record; for example, param 86400
        // with 90000 elapsed seconds gives true. Math.abs stops a clock set backwards from making
        // the gap negative.
        if (setFirstRunIfNeeded(context)){
            return itis;
        }
        long diff = (new Date().getTime() / 1000);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long firstRun = sp.getLong("first_run_second", 0);
        diff = Math.abs(diff - firstRun);
        if (diff > param) {
            itis = true;
        }
        return itis;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static int pxToDp(int px) {
        // Uses the system display density and truncates the result; at density 2.75, 100 px gives
        // 36 dp and dpToPx(10) gives 27 px.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    public static String getFileNameFromUri(Context context, Uri uri, String defaultName) {
        if (uri == null || context == null) {
            return defaultName;
        }
        String result = null;
        // For content Uris the provider's display name is preferred; any query failure is logged
        // and falls through to the path.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result != null) {
            return result;
        }
        // The fallback keeps the last path segment, so /storage/docs/scan.pdf gives scan.pdf; a
        // path with no slash is returned whole.
        result = uri.getPath();
        int cut = result.lastIndexOf('/');
        if (cut != -1) {
            result = result.substring(cut + 1);
        }
        return result;
    }


    public static void sharePDF(final Activity activity, Integer whichOne, RecentFiles_Operations dbHelper, LocalFiles_Operations dbHelper2) {
        Boolean isshared = false;
        try {
            // The first attempt shares a FileProvider Uri built from the stored file path and
            // grants read access to the receiving app. FileProvider.getUriForFile throws if the
            // path lies outside the authority's configured roots, which lands in the catch.
            Recent_File recent = dbHelper.getFileFromDB(whichOne);
            Intent intentShareFile = ShareCompat.IntentBuilder.from(activity).setType("application/pdf").setStream(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(recent.getUri().getPath()))).setSubject(recent.getName()).setChooserTitle(R.string.share_title).setText(activity.getResources().getString(R.string.app_share_msg) + "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName()).createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intentShareFile);
            // Set only after the chooser has started, so any exception before this point lets the
            // fallback run.
            isshared = true;
        } catch (Exception e) {
           e.printStackTrace();
        }
        if (!isshared){
            // The fallback reads the record again and shares its stored Uri directly; if this also
            // fails, the user sees a toast.
            try {
                Recent_File recent = dbHelper.getFileFromDB(whichOne);
                Intent intentShareFile = ShareCompat.IntentBuilder.from(activity).setType("application/pdf").setStream(recent.getUri()).setSubject(recent.getName()).setText(activity.getString(R.string.app_share_msg) + "\n\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName())
                         .setChooserTitle(R.string.share_title).createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intentShareFile);
            } catch (Exception e) {
               e.printStackTrace();
               Toast.makeText(activity, R.string.cant_share_file, Toast.LENGTH_LONG).show();
            }
        }
    }
}
