/*
 * Runs the launch screen. It makes the window fullscreen, obtains storage and camera permissions,
 * and then waits a fixed delay before either showing a Facebook interstitial or opening
 * Activity_HomeMain. onCreate calls checkPermision, which either requests the missing permissions
 * or calls startapp directly; the permission result callback, the settings dialog and onResume
 * each lead back into checkPermision. Separately, getonlineData fetches a JSON product list with
 * Volley and publishes one randomly chosen entry through static fields of Serverclasss. The static
 * splashLoaded flag makes only the first startapp in a process schedule the timed splash; later
 * calls go straight to the home screen.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.dailog.Serverclasss;
import com.privevel.camscanner.documentscanner.dailog.TLSSocketFactory;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Screen extends AppCompatActivity {
    /**
     * Created only when the random pick in onCreate is 0 and otherwise stays null, which both the
     * timer in startapp and onDestroy check before use.
     */
    private InterstitialAd inter_facebook;
    /**
     * Assigned in getonlineData after the request object is built; the listeners read this field
     * only when they fire, and by then it has been set.
     */
    private RequestQueue queue;
    /**
     * Static, so it outlives this activity and stays true for the rest of the process once the
     * first timed splash has been scheduled.
     */
    private static boolean splashLoaded;
    private final String TAG = ">>>>_";
    /**
     * Filled by the response listener with one map per accepted product, keyed appname, url, uid,
     * icontype and name.
     */
    ArrayList<HashMap<String, String>> online_listData = new ArrayList<>();
    /**
     * Delay in milliseconds before the timer in startapp chooses between showing the ad and
     * opening the home screen.
     */
    int splashtime = 4000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            View decorView = getWindow().getDecorView();
            // setSystemUiVisibility replaces the whole flag set rather than merging, so the second
            // call overrides the first.
            int uiOptions = 8;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        setContentView(R.layout.activity_splash);

        // Runs before the ad is created, but startapp only posts a delayed task; inter_facebook is
        // read when that task runs on the main thread after onCreate has returned, so the
        // assignment below is already done.
        checkPermision();


        Random random = new Random();
        // nextInt(3) yields 0 to 2. One launch in three uses this activity's own interstitial. The
        // other two hand off to Ads_Common with loadeFromsplash set first.
        int index = random.nextInt(3);
        if (index == 0)
            loadAdnShowFbINte(this);
        else {
            Ads_Common.loadeFromsplash = true;
            Ads_Common.LoadAndFbINter(this);
        }
        // Runs on every onCreate, whether or not the permissions were granted.
        getonlineData();

    }


    /**
     * finish removes the splash from the back stack, so pressing back on the home screen does not
     * return here.
     */
    private void startNextSCcreen(final Activity activity) {
        startActivity(new Intent(Splash_Screen.this, Activity_HomeMain.class));
        finish();
    }

    /**
     * Only loads the ad. Showing it is left to the timer in startapp, and happens only if loading
     * has completed by then.
     */
    private void loadAdnShowFbINte(final Activity activity) {
        inter_facebook = new InterstitialAd(this, "" + getResources().getString(R.string.facebook_inter_start));
        inter_facebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

                // Dismissing the ad is the only path from the ad to the home screen. On a load
                // error nothing happens here, and the timer in startapp takes over.
                startNextSCcreen(activity);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
        // loadAd returns immediately; the outcome arrives later through the listener above.
        inter_facebook.loadAd();


    }

    /**
     * Returns true only when an active network exists and reports both connected and available; in
     * every other case, including no active network, it shows a toast and returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
            return true;
        }
        Toast.makeText(this, "No Internet connection!", Toast.LENGTH_LONG).show();
        return false;
    }

    public void getonlineData() {

        System.out.println(">>>kkkkkk-------data--1");

        System.out.println(">>>kkkkkk-------data--2");
        // The request is only built here. Nothing is sent until it is added to the queue at the
        // end of the method.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://moreapps.example/maxplayer/getdata.php", new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                // The queue serves this one request, so its threads stop with the answer.
                queue.stop();
                Log.e("kkkko..kkkkkk......", "response :::: " + response);

                JSONObject parantObjet = null;
                try {
                    Log.e("kkkko....kkkkkk....", "try :::: ");
                    // Expects an object with a products array whose elements carry appname, url,
                    // uid, icontype and name strings; a missing key throws JSONException, which
                    // ends parsing with only the earlier entries kept and Serverclasss left
                    // untouched.
                    parantObjet = new JSONObject(response);

                    JSONArray parentarray = parantObjet.getJSONArray("products");
                    for (int i = 0; i < parentarray.length(); i++) {
                        JSONObject jsonObject = parentarray.getJSONObject(i);
                        // Entries whose url contains this app's package name are skipped, so this
                        // app's own listing is not picked.
                        if (!jsonObject.getString("url").contains(getPackageName())) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("appname", jsonObject.getString("appname"));
                            map.put("url", jsonObject.getString("url"));
                            map.put("uid", jsonObject.getString("uid"));
                            map.put("icontype", jsonObject.getString("icontype"));
                            // The name field holds only a file name; the image base URL is
                            // prepended so the stored value is a full icon address.
                            map.put("name", "https://moreapps.example/maxplayer/image/" + jsonObject.getString("name"));
                            online_listData.add(map);
                        }

                    }
                    System.out.println(">>>kkkkkk-------data--" + online_listData.toString());

                    Random random = new Random();
                    int size = online_listData.size();
                    // Nothing to pick from when the list is empty
                    if (size == 0) {
                        return;
                    }
                    // Example: with 3 accepted entries, nextInt(3) returns 0, 1 or 2, each equally
                    // likely.
                    int index = random.nextInt(size);
                    System.out.println(">>>kkkkkk-------data--size" + online_listData.size() + "   i = " + index);

                    // Publishes the chosen entry through static fields; moreapploaded is set only
                    // after the three values are in place.
                    Serverclasss.packagename = online_listData.get(index).get("url");
                    Serverclasss.appname = online_listData.get(index).get("appname");
                    Serverclasss.iconUrl = online_listData.get(index).get("name");
                    Serverclasss.moreapploaded = true;
                    System.out.println(">>>kkkkkk-------data--Serverclasss.packagename = " + Serverclasss.packagename);
                    System.out.println(">>>kkkkkk-------data--Serverclasss.appname = " + Serverclasss.appname);
                    System.out.println(">>>kkkkkk-------data--Serverclasss.iconUrl = " + Serverclasss.iconUrl);


                } catch (JSONException e) {
                    System.out.println(">>>kkkkkk-------data--3");
                    Log.e("okkkkkkkk........", "catch :::: " + e.toString());
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The queue is stopped on failure as well, so nothing is fetched again from this
                // activity.
                queue.stop();
                Log.e("kkkko........", "error :::: " + error);

            }
        });
        queue = null;
        // API levels 16 to 19 get a HurlStack built with TLSSocketFactory; all other levels use
        // Volley's default stack.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 19){
            queue = Volley.newRequestQueue(this, (HttpStack) new HurlStack(null, new TLSSocketFactory()));
        } else queue = Volley.newRequestQueue(this);

        queue.add(stringRequest);
    }


    /**
     * Set to 1 when the user is sent to app settings; onResume reads it to recheck permissions
     * once on return, then clears it.
     */
    public static int perm;

    @Override
    public void onResume() {
        // Both branches reset perm, so the check runs once per trip to settings; checkPermision
        // itself calls startapp on success or asks again on failure.
        if (perm == 1) {
            if (checkPermision()) {
                perm = 0;
            } else {
                perm = 0;
            }
        }
        Log.e("vvvvv................", "onResume");
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The interstitial and its listener would otherwise keep this activity.
        if (inter_facebook != null) {
            inter_facebook.destroy();
        }
        super.onDestroy();
    }

    /**
     * Reached from checkPermision's granted branch or from onRequestPermissionsResult once the
     * first two permissions are granted.
     */
    public void startapp() {

        if (!splashLoaded) {
            checkFirstRun();
            setContentView(R.layout.activity_splash);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Nothing follows once the user has left the splash, e.g. with back.
                    if (isFinishing() || isDestroyed()) return;
                    // The ad is shown only if it finished loading within splashtime. When it is
                    // dismissed, the home screen is started from onInterstitialDismissed.
                    // Otherwise the home screen is started here. When the random pick in onCreate was
                    // not 0, inter_facebook is null, so this branch always goes directly home.
                    if (inter_facebook != null && inter_facebook.isAdLoaded()) {
                        inter_facebook.show();
                    } else {
                        startActivity(new Intent(Splash_Screen.this, Activity_HomeMain.class));
                        finish();
                    }


                }
            }, splashtime);
            // Set after the timer is posted, so any later startapp in the same process, such as
            // from a recreated splash, takes the else branch and skips the delay and the ad.
            splashLoaded = true;
        } else {
            checkFirstRun();
            // REORDER_TO_FRONT brings an existing Activity_HomeMain in the task to the front
            // instead of stacking a new instance.
            Intent goToMainActivity = new Intent(Splash_Screen.this, Activity_HomeMain.class);
            goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(goToMainActivity);
            finish();
        }

    }


    /**
     * Request code that onRequestPermissionsResult matches to recognise this request.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE = 201;

    /**
     * Returns true and calls startapp when all three permissions are granted or the device is
     * below API 23, where runtime requests don't apply; otherwise it requests all three together
     * and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermision() {

        int writeStorageState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorageState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (writeStorageState != PackageManager.PERMISSION_GRANTED || readStorageState != PackageManager.PERMISSION_GRANTED || cameraState != PackageManager.PERMISSION_GRANTED)) {
            Log.e("vvvv......", "...NA.........checkPermision.........else......................");

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    MY_PERMISSION_REQUEST_STORAGE);
            return false;
        } else {
            Log.e("vvvv......", "...NA.........checkPermision.........if......................");

            startapp();
            return true;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE:
                // grantResults follows the order of the array passed in checkPermision, so index 0 is write
                // storage and index 1 is read storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("vvvv......", "...NA.........onRequestPermissionsResult.........if........!!!!!!..............");
                    startapp();
                } else {
                    // After a denial, shouldShowRequestPermissionRationale is false once the user
                    // has chosen not to be asked again; if none of the three wants a rationale, a
                    // new request would show no prompt, so the settings dialog is offered instead.
                    boolean showWriteRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    boolean showReadRationale = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                    boolean showCameraRationale = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    if (showWriteRationale || showReadRationale || showCameraRationale) {
                        Log.e("vvvv......", "...NA.........onRequestPermissionsResult.........else......................");
                        // Requests again, which brings the system prompt back.
                        checkPermision();
                    } else {
                        Log.e("vvvv......", "...NA.........onRequestPermissionsResult.........if......................");
                        openSettingsDialog();
                    }

                }
                break;
        }

    }


    private void openSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the settings button is the only way to leave the dialog.
        builder.setCancelable(false);
        builder.setTitle("Required Permissions");
        builder.setMessage("This app require permission to use awesome feature. Grant them in app settings.");
        builder.setPositiveButton("Take Me To SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                perm = 1;
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // On return from settings the activity resumes, and onResume acts on perm to check
                // again.
                startActivityForResult(intent, 101);
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton yields the button only once the dialog has been created, which is why the
        // styling follows show.
        Button settingsButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        settingsButton.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        settingsButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

    }

    /**
     * Called from both branches of startapp, but the deletion runs only while isFirstRun is absent
     * or true in the PREFERENCE store; the flag is then written false with apply, which saves
     * asynchronously.
     */
    public void checkFirstRun() {
        if (getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("isFirstRun", true)) {
            Splash_Screen.deleteDirectory(new File(getFilesDir().toString(), "/PdfScanner"));
            getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).apply();
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. For
     * PdfScanner/a/b.pdf, b.pdf goes first, then a, then PdfScanner. The first failed deletion
     * stops the walk and returns false, leaving the remaining files in place. A path that does not
     * exist is not a directory, and File.delete returns false for it.
     */
    public static boolean deleteDirectory(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (!deleteDirectory(child)) {
                    return false;
                }
            }
        }
        System.out.println("removing file or directory : " + file.getName());
        return file.delete();
    }
}
