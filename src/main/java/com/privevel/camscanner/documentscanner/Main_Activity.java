/*
 * Main screen that records a start event, offers a PDF picker, and lists recent documents from the
 * recent-files store. onResume refreshes that list every time the screen returns. On the first
 * resume it builds the adapter and prunes entries whose files are gone. Each row's bottom menu
 * routes to share, remove or print. Picking a file first checks storage permission under request
 * code 42042, then opens ACTION_GET_CONTENT under request code 42 and hands the returned URI to
 * Activity_PDFView. The options menu leads to the rate flow and to Activity_Setting.
 */
package com.privevel.camscanner.documentscanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.adapter.RecentFiles_Adapter;
import com.privevel.camscanner.documentscanner.appstat.Service_AppStatistic;
import com.privevel.camscanner.documentscanner.appstat.enums.Stat_Events;
import com.privevel.camscanner.documentscanner.scanner.activities.Fragment_Home;

import java.io.File;
import java.util.List;

public class Main_Activity extends AppCompatActivity {

    /**
     * Created on the first onResume and kept. Later resumes only push a fresh list into it, so the
     * pruning done while creating it does not run again.
     */
    private RecentFiles_Adapter mRecentFilesAdapter;
    private Dialog mActionMenuDialog;
    /**
     * Saved from the first onCreateOptionsMenu call so hideRateUsIfNeeded can still reach the rate
     * item after a rate action from the toolbar.
     */
    private Menu mMenu;

    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.START_MAIN_ACTIVITY);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.pickFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pickFile();
            }
        });

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for(int i = 2; i<stackTrace.length; i++) {

            Log.d(">>>>>_..thread..", i + " : " +stackTrace[i].toString());
        }

        // A missing key reads as true, so the first launch flips the flag to false and later
        // launches skip the write.
        if (sharedPreferences.getBoolean(App_Config.USER_OPEN_APP_FIRST_TIME, true)) {
            sharedPreferences.edit().putBoolean(App_Config.USER_OPEN_APP_FIRST_TIME, false).apply();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        List<Recent_File> recentFiles = RecentFiles_Operations.getInstance(this).getRecentFiles();

        // An empty list shows the no-recent placeholder and hides the list container, and a
        // non-empty list does the reverse.
        boolean anyRecentFiles = recentFiles.size() > 0;

        findViewById(R.id.no_recent_files).setVisibility(anyRecentFiles ? View.GONE : View.VISIBLE);

        findViewById(R.id.recent_files_container).setVisibility(anyRecentFiles ? View.VISIBLE : View.GONE);

        if (mRecentFilesAdapter == null) {
            // The adapter takes a Fragment_Home: this one stands for the screen and hands the
            // row taps back to it.
            mRecentFilesAdapter = new RecentFiles_Adapter(new Fragment_Home() {
                @Override
                public Context getContext() {
                    return Main_Activity.this;
                }

                @Override
                public void openPDFView(int id) {
                    Main_Activity.this.startActivity(new Intent(Main_Activity.this, Activity_PDFView.class).putExtra("document_request_id", id));
                }

                @Override
                public void showSelectedItemMenu(Recent_File recentFile) {
                    Main_Activity.this.showSelectedItemMenu(recentFile);
                }
            });
            ListView recentList = findViewById(R.id.recent_list);
            if (recentList != null) {
                // Drop entries whose files no longer exist
                for (Recent_File file : recentFiles) {
                    if (!new File(file.getUri().getPath()).exists()) {
                        RecentFiles_Operations.getInstance(this).deleteRecentFile(file);
                    }
                }
                // The store is re-read so the adapter receives the list without the pruned
                // entries. The visibility choice above was made from the list before pruning.
                recentFiles = RecentFiles_Operations.getInstance(this).getRecentFiles();
            }
            recentList.setAdapter(mRecentFilesAdapter);
        }

        // Runs on every resume, so entries added or removed on other screens show up when the user
        // comes back.
        mRecentFilesAdapter.updateList(recentFiles);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once per activity. Later calls skip inflation but still
        // recheck the rate item.
        if (mMenu == null) {
            mMenu = menu;

            MenuInflater inflater = getMenuInflater();
            menu.clear();

            inflater.inflate(R.menu.main_options, menu);
        }

        hideRateUsIfNeeded();

        return true;
    }

    private void hideRateUsIfNeeded() {
        // This only ever hides the item and never shows it again: once shouldHideRateUs returns
        // true, the rate item stays hidden in this menu.
        if (mMenu != null && pdf_Utils.shouldHideRateUs(this)) {
            mMenu.findItem(R.id.rate_us).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        // Home finishes the activity but still falls through to the checks below. Every item then
        // returns true as handled.
        if (item.getItemId()==android.R.id.home){
            this.finish();
        }

        if (itemId == R.id.rate_us) {
            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.TOOLBAR_RATE_US);

            pdf_Utils.rateAction(this);
            hideRateUsIfNeeded();
        } else if (itemId == R.id.settings) {

            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.TOOLBAR_SETTINGS);
            Intent intent = new Intent(this, Activity_Setting.class);
            startActivity(intent);

        }

        return true;
    }
    /**
     * When permission is already granted the picker opens straight away. Otherwise the answer
     * arrives in onRequestPermissionsResult under request code 42042.
     */
    public void pickFile() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 42042);
        }
        else launchPicker();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        if (requestCode == 42042) {
            // A denied request, or one cancelled with empty grantResults, leaves the picker closed
            // and shows no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchPicker();
            }
        }
    }

    public void launchPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        try {
            // The pick comes back in onActivityResult under request code 42. A device with no app
            // able to supply a PDF shows the error toast instead.
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, so data is read only when the
        // picker returned OK.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            openPDFView(data.getData());
        }
    }

    /**
     * Unlike recent rows, which pass only document_request_id, this passes the external URI plus a
     * from_main_activity extra of 1 to Activity_PDFView.
     */
    public void openPDFView(Uri uri) {
        Log.d(">>>>>_..thread.."," :openPDFView ");

        Intent intent = new Intent(this, Activity_PDFView.class);
        intent.putExtra("external_document_request_uri", uri);
        intent.putExtra("from_main_activity", 1);
        startActivity(intent);
    }

    public void showSelectedItemMenu(final Recent_File recentFile) {
        mActionMenuDialog = getBottomSheetMenu(recentFile);
        mActionMenuDialog.show();
    }

    /**
     * Reuses the viewer's bottom menu with the file name as title and hides the dark mode, rate,
     * document info and bookmarks items. Print is also hidden for every password state except NO.
     * refresh runs after these visibility changes so the sheet reflects them.
     */
    private BottomSheet_MenuDialog getBottomSheetMenu(final Recent_File recentFile) {
        BottomSheet_MenuDialog bottomSheetDialog = new BottomSheet_MenuDialog(this, R.menu.viewer_bottom_menu);
        bottomSheetDialog.getTitleTextView().setText(recentFile.getName());
        bottomSheetDialog.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Each action logs its statistics event before running. Any other item id does
                // nothing.
                if (itemId == R.id.share_document) {
                    Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_SHARE);
                    sharePDF( recentFile);
                } else if (itemId == R.id.remove) {
                    Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_REMOVE_FROM_LIST);
                    removeRecentDocument( recentFile);
                } else if (itemId == R.id.print) {
                    Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_PRINT);
                    printDocument( recentFile);
                }
            }
        });
        bottomSheetDialog.getMenu().findItem(R.id.dark_mode).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.rate_us).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.document_info).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.bookmarks).setVisible(false);
        if (recentFile.isPasswordProtected() != Recent_File.PASSWORD_PROTECTED.NO) {
            bottomSheetDialog.getMenu().findItem(R.id.print).setVisible(false);
        }
        bottomSheetDialog.refresh();
        return bottomSheetDialog;
    }

    /**
     * Shares through a FileProvider URI. The authority string must match the provider declared for
     * the app. The read grant goes on the chooser intent, and any failure shows the cannot-share
     * toast.
     */
    public void sharePDF( Recent_File recentFile) {
        try {
            // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths, and that exception ends up in the catch below.
            startActivity(ShareCompat.IntentBuilder.from(this)
                    .setType("application/pdf")
                    .setStream(FileProvider.getUriForFile(this,
                            getString(R.string.file_provider_authority),
                            new File(recentFile.getUri().getPath()))
                    )
                    .setSubject(recentFile.getName())
                    .setChooserTitle(R.string.share_title)
                    .setText(getResources().getString(R.string.app_share_msg)+"\n\nhttps://play.google.com/store/apps/details?id="+ getPackageName())
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
        catch (Exception e) {
            Toast.makeText(this, R.string.cant_share_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes only the store entry and leaves the file on disk. Passing the re-read list to the
     * adapter makes the row disappear at once, without waiting for the next resume.
     */
    public void removeRecentDocument(Recent_File recentFile) {
        RecentFiles_Operations.getInstance(this).deleteRecentFile(recentFile);
        mRecentFilesAdapter.updateList(RecentFiles_Operations.getInstance(this).getRecentFiles());
    }

    /**
     * Gives Document_Adapter the path of the recent entry's file and lets the print framework
     * drive it with default attributes. Any exception is only printed to the log, so the user sees
     * nothing when printing fails to start.
     */
    public void printDocument( Recent_File recentFile) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            String jobName = "Document";
            Document_Adapter mDocumentPrintAdapter = new Document_Adapter(this, recentFile.getUri().getPath());
            printManager.print(jobName, mDocumentPrintAdapter,
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
