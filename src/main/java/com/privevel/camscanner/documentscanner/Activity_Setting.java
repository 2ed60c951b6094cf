/*
 * Builds the settings screen from the default SharedPreferences and wires its opt-out checkbox,
 * share, rate and clear-recent actions. The checkbox and its row show only for users whose stored
 * free-choice value is 1. Unchecking it writes 0 and false to two preference keys and hides the
 * row. Clearing recent documents asks for confirmation first. It then runs on a background thread
 * that empties the cached pdfs folder and the recent-files store, and a toast appears once that
 * succeeds. The home button simply finishes the activity.
 */
package com.privevel.camscanner.documentscanner;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;

import java.io.File;

public class Activity_Setting extends AppCompatActivity {

    public SharedPreferences sharedPreferences;
    public CheckBox useIdleResourcesMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.settings));
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        useIdleResourcesMode = findViewById(R.id.use_idle_resources_mode);
        final LinearLayout linearLayout = findViewById(R.id.lyt_opt_out);
        final View separator = findViewById(R.id.lyt_opt_out_sep);
        // The opt-out row appears only when CHOICE_FREE holds exactly 1. A missing key reads as -1
        // and hides the row and its separator, while a stored 1 shows the box already checked.
        if (
        		
                Integer.valueOf(sharedPreferences.getInt(App_Config.CHOICE_FREE,-1))!=1){
            linearLayout.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }else {
        	useIdleResourcesMode.setChecked(true);
		}

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for(int i = 0; i<stackTrace.length; i++) {

            Log.d(">>>>_," ,">>>>>>>>>>>. " +stackTrace[i].toString());
        }

        useIdleResourcesMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the unchecking click does anything: CHOICE_FREE becomes 0, the remove-ads
                // flag becomes false, and the row is hidden. Because the row stays hidden while
                // CHOICE_FREE is not 1, the box cannot be re-checked from this screen.
                if (!useIdleResourcesMode.isChecked()) {
                    sharedPreferences.edit().putInt(App_Config.CHOICE_FREE,0).apply();
                    sharedPreferences.edit().putBoolean(App_Config.USER_PAYED_FOR_REMOVE_ADS,false).apply();
                    linearLayout.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                }
            }
        });

        View shareButton = findViewById(R.id.lyt_share);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_app();

            }
        });

        View rateButton = findViewById(R.id.lyt_rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pdf_Utils.rateAction(Activity_Setting.this);

            }
        });

        View clearButton = findViewById(R.id.clear_recent);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Setting.this);
                builder.setCancelable(true);
                builder.setTitle("Clear Recent");
                builder.setMessage("Are you sure you want to Clear Recent Document List.");
                builder.setPositiveButton("Clear",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clearlist returns at once, so the dialog closes while the
                                // deletion is still running and the toast arrives later.
                                clearlist( );
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });


    }
    /**
     * Runs the clearing off the main thread. doInBackground returns true when every step finished
     * and null when any step threw. onPostExecute checks for null, so the cleared toast appears
     * only on success and a failure passes silently.
     */
    public void clearlist() {
        AsyncTask<Void, Void,  Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    File cachefile = new File(getCacheDir(), "pdfs");
                    if (cachefile.exists())
                        deleteRecursive(cachefile);
                    // Recreating the folder leaves an empty pdfs directory in the cache whether or
                    // not one existed before.
                    cachefile.mkdir();
                    RecentFiles_Operations.getInstance(Activity_Setting.this).deleteAllRecentFiles();
                    return true;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (aBoolean != null) {
                    Toast.makeText(Activity_Setting.this, getString(R.string.list_cleared), Toast.LENGTH_LONG).show();
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of queueing
        // it behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Shares the app's share message, followed by its store page address built from the package
     * name, as plain text through a chooser. Any exception is dropped without feedback.
     */
    public void share_app(){

        try
        {
            Intent shareintent = new Intent(Intent.ACTION_SEND);
            shareintent.setType("text/plain");
            String shareMessage= getResources().getString(R.string.app_share_msg);
            shareMessage = shareMessage+"\n\nhttps://play.google.com/store/apps/details?id="+ getPackageName();
            shareintent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareintent, "Share using"));

        }
        catch (Exception e) {
        }
    }
    /**
     * Works depth-first, removing children before their directory, because File.delete fails on a
     * directory that still has entries. The boolean results of delete are ignored, so a file that
     * cannot be removed is skipped quietly.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Returns true for every item, so the event always counts as handled even though only home
        // acts.
        if(item.getItemId()==android.R.id.home) {
            this.finish();
        }
        return true;
    }
}
