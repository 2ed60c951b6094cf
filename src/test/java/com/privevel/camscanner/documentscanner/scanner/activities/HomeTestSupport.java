package com.privevel.camscanner.documentscanner.scanner.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privevel.camscanner.documentscanner.R;

import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the home-screen tests: answering the system's permission prompt, row menus. */
final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** Answers the pending permission prompt as the system does, one result per permission asked. */
    static void answerPermissions(Activity activity, int result) {
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        String[] names = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, result);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible row-menu item with this id in a shown BottomSheet_MenuDialog, or null. */
    static MenuItem menuItem(Dialog menu, int id) {
        ListAdapter items = ((ListView) menu.findViewById(R.id.bottom_sheet_menu_list_view)).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) return (MenuItem) items.getItem(i);
        }
        return null;
    }

    /** Taps the row-menu item with this id. */
    static void clickMenu(Dialog menu, int id) {
        ListView list = menu.findViewById(R.id.bottom_sheet_menu_list_view);
        ListAdapter items = list.getAdapter();
        assertNotNull(menuItem(menu, id));
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == id) list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
