/*
 * Lets the user frame a document page on a photo and cut it out as a flat rectangle. Once OpenCV
 * loads, the image named in the intent is decoded and fitted to the frame. EdgeAsyncTask then
 * finds four corner points for the View_Polygon overlay, and setColorButtons fills the filter
 * thumbnails; rotate and filter clicks later replace the shown bitmap. Submit reads the four
 * points, getScannedBitmap warps that quadrilateral into result, and LoadAsyncTask passes it to
 * saveCroppedPage, which stores a compressed copy in app storage with a database row and clears
 * temporary files. The bitmap fields scaledBitmap, rotatedBitmap, filtered and cropped are shared
 * state, and which one a step uses depends on which of them are non-null.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.helper.PicCompressTask;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.privevel.camscanner.documentscanner.scanner.models.View_Polygon;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Polygon_ViewScreen extends AppCompatActivity implements View.OnClickListener {


    String imageUriFromGallery;
    /**
     * Corner points written by EdgeAsyncTask on its background thread and read in its
     * onPostExecute; keys 0 to 3 are top-left, top-right, bottom-left and bottom-right.
     */
    Map<Integer, PointF> pointFs;
    ProgressDialog pdLoading;
    public FrameLayout sourceFrame;
    String uriString;
    public Uri uri;
    private Uri chosenUri;
    /**
     * original is the decoded input and scaledBitmap its copy fitted to the frame. filtered is the
     * bitmap chosen by the last filter click, and cropped and scanOutput hold the latest warp
     * output. result is the bitmap getScannedBitmap last produced, which LoadAsyncTask hands to
     * Utils.getUri.
     */
    public Bitmap scanOutput, scaledBitmap, filtered, original, cropped, result;
    public Intent nextIntent;
    public SharedPreferences preferences;

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to the screen reloads the image and reruns
        // edge detection, replacing the current corners. If the bundled OpenCV fails to load, only
        // a log line is written and no image is shown, since the callback below is the only caller
        // of getBitmap.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not found. Using OpenCV Manager for initialization");

        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
            // Calling the callback directly with SUCCESS loads the image without any OpenCV
            // Manager connection.
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(Polygon_ViewScreen.this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i("OpenCV", "OpenCV loaded successfully");
                    // Posting to sourceFrame defers the load to the main thread's queue, and
                    // setBitmap then reads the frame's width and height to size the shown bitmap.
                    // A null bitmap, as when decoding fails, leaves the screen empty.
                    sourceFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            original = getBitmap();
                            if (original != null) {
                                setBitmap(original);
                            }
                        }
                    });
                    break;
                }
                default: {
                    super.onManagerConnected(status);
                    break;
                }
            }
        }
    };

    private void setLightStatusBar(Activity activity) {
        // The light status bar flag needs API 23; on older versions the bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Submit, and the re-detection after a rotation, run only while this is 0.
     */
    int status = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setLightStatusBar(this);
        pdLoading = new ProgressDialog(this);

        folder = getIntent().getStringExtra("folder");

        imageView = findViewById(R.id.img1);
        polygonView = findViewById(R.id.polygonView);
        sourceFrame = findViewById(R.id.sourceFrame);

        // Hands the two magnifier containers and views to the overlay; the magnified image itself
        // is set later through setImageMag.
        polygonView.setMagnifiers(
                findViewById(R.id.start_mag_container),
                findViewById(R.id.end_mag_container),
                findViewById(R.id.start_mag),
                findViewById(R.id.end_mag)
        );


        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = 2; i < stackTrace.length; i++) {
            Log.d(">>>>>_..thread..", i + " : " + stackTrace[i].toString());
        }


        grievanceProgressBar = findViewById(R.id.grievanceProgressBar);
        edit = getIntent().getStringExtra("edit");
        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // count names the page folder in saveCroppedPage and is the value passed to
        // insertPagePath; it is read once here.
        count = preferences.getInt("count", 0);


        sourceFrame = findViewById(R.id.sourceFrame);
        submit = findViewById(R.id.submit);
        cancel = findViewById(R.id.cancel);

        findViewById(R.id.cancel_cont).setOnClickListener(this);
        rotateleft = findViewById(R.id.rotateleft);
        findViewById(R.id.rotateleft_cont).setOnClickListener(this);
        rotateright = findViewById(R.id.rotateright);
        findViewById(R.id.rotateright_cont).setOnClickListener(this);
        findViewById(R.id.submit_cont).setOnClickListener(this);
        expandSelection = findViewById(R.id.expandSelection);
        findViewById(R.id.expandSelection_cont).setOnClickListener(this);

        // The filter thumbnails get their click listener only in setColorButtons, after the first
        // corner detection finishes.
        ivBlackWhite = findViewById(R.id.myImageViewBW);
        ivLighten = findViewById(R.id.myImageViewLighten);
        ivGray = findViewById(R.id.myImageViewGray);
        ivNormal = findViewById(R.id.myImageViewNormal);
        ivEnhace = findViewById(R.id.myImageViewEnhance);

    }

    /**
     * Every item returns true; the home button behaves like back.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    private Uri imageUriFromCamera, imageUriFromBatch;
    public Bitmap rotatedBitmap;
    private ImageView rotateleft, rotateright, expandSelection;
    private ImageView submit, cancel;
    /**
     * totalRotation is the sum of all rotation clicks, applied in one step to the unrotated
     * source, so turns never compound on an already rotated bitmap; left then right gives 270 + 90
     * = 360, the upright orientation.
     */
    int totalRotation, lastRotation;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
            case R.id.cancel_cont:
                onBackPressed();
                break;
            case R.id.expandSelection:
            case R.id.expandSelection_cont:
                // Nothing has been loaded yet when both are null.
                if (rotatedBitmap == null && original == null) {
                    return;
                }
                Bitmap base = rotatedBitmap == null ? original : rotatedBitmap;
                // forceFullSelection makes getOutlinePoints skip detection and return its default
                // corners. onPreExecute swaps in the bitmap shown in imageView when there is one,
                // so the corners follow the displayed size rather than the size of base.
                new EdgeAsyncTask(this, base, true).execute(new Void[0]);
                break;
            // Every filter starts from the unfiltered base, either the rotated or the original
            // bitmap, so switching filters never stacks them. filtered records the chosen result
            // for the crop.
            case R.id.myImageViewBW:
                Bitmap bwb = rotatedBitmap == null ? original : rotatedBitmap;
                bwb = setBlackAndWhite(bwb);
                filtered = bwb;
                setBitmapAndFilter(bwb, ivBlackWhite);
                last_selected_filter = LAST_SELECTED_FILLTER.BW;
                // false only recolours the labels; true would replay this click.
                markSelectedFilterText(false);
                break;
            case R.id.myImageViewEnhance:

                // The centre weight 5 minus the four neighbours sums to 1, so a flat area keeps
                // its value (5 × 100 − 4 × 100 = 100) while edges gain contrast.
                float[] sharpenKernel = new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0};

                Bitmap enhb = rotatedBitmap == null ? original : rotatedBitmap;
                enhb = sharpenImage(enhb, sharpenKernel);
                filtered = enhb;
                setBitmapAndFilter(enhb, ivEnhace);
                last_selected_filter = LAST_SELECTED_FILLTER.ENHANCED;
                markSelectedFilterText(false);
                break;
            case R.id.myImageViewGray:
                Bitmap grayb = rotatedBitmap == null ? original : rotatedBitmap;
                grayb = toGrayscale(grayb);
                filtered = grayb;
                setBitmapAndFilter(grayb, ivGray);
                last_selected_filter = LAST_SELECTED_FILLTER.GRAY;
                markSelectedFilterText(false);
                break;
            case R.id.myImageViewLighten:
                Bitmap lb = rotatedBitmap == null ? original : rotatedBitmap;
                lb = toLightenBitmap(lb);
                filtered = lb;
                setBitmapAndFilter(lb, ivLighten);
                last_selected_filter = LAST_SELECTED_FILLTER.LIGHTEN;
                markSelectedFilterText(false);
                break;
            case R.id.myImageViewNormal:
                Bitmap normalb = rotatedBitmap == null ? original : rotatedBitmap;
                // The Normal filter stores the base itself, so filtered and rotatedBitmap can be
                // one object.
                filtered = normalb;
                setBitmapAndFilter(normalb, ivNormal);
                last_selected_filter = LAST_SELECTED_FILLTER.NORMAL;
                markSelectedFilterText(false);
                break;
            case R.id.rotateleft:
            case R.id.rotateleft_cont:
                // Rotation starts from the cropped output once a crop has run, else from the
                // frame-sized bitmap, never from original or a filtered bitmap.
                if (cropped == null) {
                    rotationSource = scaledBitmap;
                } else {
                    rotationSource = cropped;
                }

                lastRotation = 270;
                totalRotation += lastRotation;
                // Clearing filtered makes the next crop use rotatedBitmap. When status is 0,
                // EdgeAsyncTask rebuilds the thumbnails from the rotated bitmap and passes
                // wasRotated, so the last filter is not replayed onto the new image.
                filtered = null;
                if (rotatedBitmap != null) {
                    // The previous rotation is recycled before its replacement is made; filtered
                    // was cleared above, so the crop does not reach the recycled bitmap through
                    // that field.
                    rotatedBitmap.recycle();
                }
                rotatedBitmap = RotateBitmap(rotationSource, totalRotation);
                imageView.setImageBitmap(rotatedBitmap);


                if (status == 0) {
                    // Corners are detected again on the rotated bitmap, whose width and height
                    // swap on 90 and 270 degree turns.
                    new EdgeAsyncTask(rotatedBitmap, false, true).execute(new Void[0]);
                }
                polygonView.setImageMag(rotatedBitmap);


                break;
            case R.id.rotateright:
            case R.id.rotateright_cont:
                if (cropped == null) {
                    rotationSource = scaledBitmap;
                } else {
                    rotationSource = cropped;
                }

                // Same steps as rotate-left, with 90 degrees per click.
                lastRotation = 90;
                totalRotation += lastRotation;
                filtered = null;
                if (rotatedBitmap != null) {
                    rotatedBitmap.recycle();
                }
                rotatedBitmap = RotateBitmap(rotationSource, totalRotation);
                imageView.setImageBitmap(rotatedBitmap);
                if (status == 0) {
                    new EdgeAsyncTask(rotatedBitmap, false, true).execute(new Void[0]);
                }
                polygonView.setImageMag(rotatedBitmap);
                break;
            case R.id.submit:
            case R.id.submit_cont:
                if (status == 0) {
                    // The points are in overlay coordinates with keys 0 to 3; getScannedBitmap
                    // converts them to bitmap pixels during the scan.
                    Map<Integer, PointF> points = polygonView.getPoints();
                    if (isScanPointsValid(points)) {
                        new ScanAsyncTask(points).execute(new Void[0]);
                    } else {
                        Toast.makeText(this, R.string.error_points, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * postRotate turns about the origin, and createBitmap sizes its output to the rotated bounds;
     * a 600×800 bitmap turned 90 or 270 degrees comes back 800×600.
     */
    public Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    private Bitmap bitmap;


    public Bitmap getBitmap() {
        // getUri must run first, because it sets imageUriFromCamera, which picks the decoder
        // below. On an IOException the field keeps its earlier value, which is null on the first
        // load.
        uri = getUri();
        if (imageUriFromCamera != null) {
            try {
                bitmap = Utils.getBitmap(Polygon_ViewScreen.this, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = decodeForScreen(uri);
        }
        return bitmap;
    }

    private Bitmap decodeForScreen(Uri uri) {
        // uri.getPath() is read as a file path, so this suits file uris such as the one getUri
        // builds from the gallery path.
        File imageFile = new File(uri.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, which Utils.calculateInSampleSize compares
        // with the display size. The second pass decodes with that sample size, so the bitmap is
        // subsampled by that factor.
        options.inJustDecodeBounds = true;
        FileInputStream fis1 = null;
        try {
            fis1 = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(fis1, null, options);
            fis1.close();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            options.inSampleSize = Utils.calculateInSampleSize(options, displayMetrics.widthPixels, displayMetrics.heightPixels);
            options.inJustDecodeBounds = false;
            FileInputStream fis2 = new FileInputStream(imageFile);
            bitmap = BitmapFactory.decodeStream(fis2, null, options);
            fis2.close();

            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF outRect = new RectF(0, 0, 800, 800);
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.CENTER);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), null, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Uri getUri() {
        // Gallery path wins unless a batch uri is also present, then a camera uri, then the batch
        // uri. One of the three extras must be present, as uri.toString() is read right after.
        imageUriFromGallery = getIntent().getStringExtra("imageTest1");
        imageUriFromCamera = getIntent().getParcelableExtra("imageTest");
        imageUriFromBatch = getIntent().getParcelableExtra("image2");
        if (imageUriFromGallery != null && imageUriFromBatch == null) {
            uri = Uri.fromFile(new File(imageUriFromGallery));
        } else if (imageUriFromCamera != null) {
            uri = getIntent().getParcelableExtra("imageTest");
        } else {
            uri = getIntent().getParcelableExtra("image2");
        }
        uriString = uri.toString();
        chosenUri = uri;
        Log.i("test test2 ", chosenUri.toString());

        return uri;
    }


    public void setBitmap(Bitmap original) {
        // The shown bitmap is fitted to the frame, while the magnifier gets the full decoded
        // original. Corners are detected on the fitted copy, so the points are in its pixel space.
        scaledBitmap = scaledBitmap(original, sourceFrame.getWidth(), sourceFrame.getHeight());
        imageView.setImageBitmap(scaledBitmap);
        polygonView.setImageMag(original);
        new EdgeAsyncTask(this, scaledBitmap).execute(new Void[0]);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first; in edit mode the photo list is then
        // reopened with the same folder.
        super.onBackPressed();
        if (edit != null) {
            Intent intent = new Intent(Polygon_ViewScreen.this, Activity_ShowPhoto.class);
            intent.putExtra("folder", folder);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        }

    }

    /**
     * When the bitmap is at least as tall as the display width minus 70, the target height becomes
     * that value, since h − (h − s) = s. For a 1080-pixel-wide display, a 1200×1600 bitmap and a
     * 1080×1500 frame, the box is 1080×1010, and a CENTER fit scales by min(1080/1200, 1010/1600)
     * ≈ 0.631 to about 757×1010. Shorter bitmaps are fitted to the frame size as passed.
     */
    private Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        Matrix m = new Matrix();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x - 70;
        int screenHeight = size.y;

        if (bitmap.getHeight() >= screenWidth) {
            int targetHeight = bitmap.getHeight() - (bitmap.getHeight() - screenWidth);
            Log.i("TEMP", String.valueOf(targetHeight));
            if (targetHeight > 0) {
                height = targetHeight;
            }
            // A frame not yet laid out reports 0, so the bitmap's own size is used and the scale
            // is 1.
            if (height <= 0 || width <= 0) {

                height = bitmap.getHeight();
                width = bitmap.getWidth();
            }
            m.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, width, height), Matrix.ScaleToFit.CENTER);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (Error e) {
                e.printStackTrace();
                // retry at half the target size
                m.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, (int) (width * 0.5D), (int) (height * 0.5D)), Matrix.ScaleToFit.CENTER);
                try {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                } catch (Error e2) {
                }
                // If the retry also throws, the unscaled input is returned.
                return bitmap;
            }
        } else {
            m.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, width, height), Matrix.ScaleToFit.CENTER);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * Scales the bitmap to fit inside width × height while keeping its aspect ratio.
     * getScannedBitmap passes the bitmap's own size, so the scale is 1 and the dimensions do not
     * change.
     */
    private Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();


        matrix.setRectToRect(new RectF(0.0F, 0.0F, bitmap.getWidth(), bitmap.getHeight()), new RectF(0.0F, 0.0F, width, height), Matrix.ScaleToFit.CENTER);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;

    }


    /**
     * Only the count is checked, so any four positions pass, including crossed or collapsed ones.
     */
    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points.size() == 4;
    }

    /**
     * Detects corners off the main thread, then sizes and shows the overlay. Detection and the
     * overlay layout both use tempBitmap, which keeps the points and the overlay in one coordinate
     * space.
     */
    private class EdgeAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        boolean forceFullSelection;
        boolean wasRotated;
        Bitmap tempBitmap;

        /**
         * Both shorter constructors defer to the three-argument one with isRotated false.
         */
        public EdgeAsyncTask(Polygon_ViewScreen context, Bitmap original) {
            this(original, false, false);
        }

        public EdgeAsyncTask(Polygon_ViewScreen context, Bitmap original, boolean forceFullSelection) {
            this(original, forceFullSelection, false);
        }

        public EdgeAsyncTask(Bitmap original, boolean forceFullSelection, boolean isRotated) {
            this.forceFullSelection = forceFullSelection;
            wasRotated = isRotated;
            this.tempBitmap = original;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (imageView != null) {
                if (imageView.getDrawable() != null) {
                    // The displayed bitmap replaces the constructor's bitmap whenever imageView
                    // holds a drawable, so the corners match what is on screen. Without a
                    // drawable, the constructor's bitmap is kept and must be non-null for the size
                    // logs below.
                    tempBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                }
            }
            Log.i("WDDD", String.valueOf(tempBitmap.getWidth()));
            Log.i("HEEE", String.valueOf(tempBitmap.getHeight()));


        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Writes the shared pointFs field and returns nothing; onPostExecute reads the field
            // on the main thread.
            pointFs = getOutlinePoints(tempBitmap, this.forceFullSelection);
            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            polygonView.setPoints(pointFs);
            polygonView.setVisibility(View.VISIBLE);
            // The overlay is the bitmap size plus the padding on every side, then centred; a
            // 757×1010 bitmap with 16-pixel padding gives a 789×1042 overlay.
            int padding = (int) getResources().getDimension(R.dimen.scanPadding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(tempBitmap.getWidth() + 2 * padding, tempBitmap.getHeight() + 2 * padding);
            layoutParams.setMargins(padding, padding, padding, padding);
            layoutParams.gravity = Gravity.CENTER;
            polygonView.setLayoutParams(layoutParams);
            grievanceProgressBar.setVisibility(View.GONE);

            try {


                // Exceptions from building the thumbnails are caught, so the overlay stays in
                // place if a filter throws.
                setColorButtons(wasRotated);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ScanAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        public Map<Integer, PointF> points;

        public ScanAsyncTask(Map<Integer, PointF> points) {
            this.points = points;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // The crop runs inside this runnable on the main thread, and the background thread
            // returns at once. LoadAsyncTask starts only after cropped has been set.
            Polygon_ViewScreen.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // filtered can be the same object as rotatedBitmap when the Normal filter is
                    // selected. A later rotation recycles rotatedBitmap, which is why recycling is
                    // checked before use.
                    if (filtered != null && !filtered.isRecycled()) {
                        scanOutput = getScannedBitmap(filtered, points);
                    } else {
                        if (rotatedBitmap != null) {
                            scanOutput = getScannedBitmap(rotatedBitmap, points);
                        } else {
                            scanOutput = getScannedBitmap(scaledBitmap, points);
                        }
                    }
                    // Later rotations start from cropped, so once a crop has run they rotate the
                    // cropped image instead of the scaled one.
                    cropped = scanOutput;
                    new LoadAsyncTask().execute(new Void[0]);
                }
            });
            return scaledBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

        }
    }

    private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The dialog is not shown when the activity is already finishing.
            pdLoading.setMessage(getString(R.string.cropping_image));
            if (!Polygon_ViewScreen.this.isFinishing()) {
                pdLoading.show();
            }
        }


        @Override
        public Void doInBackground(Void... params) {


            // result is the bitmap getScannedBitmap left in the field, so this task must start
            // after the crop. ScanAsyncTask ensures that by starting this task from the same
            // runnable.
            uri = Utils.getUri(Polygon_ViewScreen.this, result);
            Log.i("RESULT_WD", String.valueOf(result.getWidth()));
            Log.i("RESULT_HE", String.valueOf(result.getHeight()));
            nextIntent = new Intent(Polygon_ViewScreen.this, Activity_ColorPic.class);
            nextIntent.putExtra("image", Utils.getFilePath(Polygon_ViewScreen.this, uri));
            if (edit != null) {
                nextIntent.putExtra("edit", "edit");
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            // saveCroppedPage reads the file behind uri, so it runs after doInBackground has set
            // uri.
            saveCroppedPage(uri);

            // The activity closes two seconds later; the save task started in saveCroppedPage runs
            // on its own, apart from this delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from being left attached to the destroyed window.
        if (pdLoading != null && pdLoading.isShowing()) {
            pdLoading.dismiss();
        }
    }

    public Bitmap getScannedBitmap(Bitmap original, Map<Integer, PointF> points) {
        // Points are in imageView coordinates, and the ratios map them to the pixels of original.
        // With imageView 1080×1500 and original 540×750, both ratios are 0.5, and the point (400,
        // 600) becomes (200, 300). Each value is truncated to an int.
        float xRatio = (float) original.getWidth() / (float) imageView.getWidth();
        float yRatio = (float) original.getHeight() / (float) imageView.getHeight();
        int x1 = (int) (points.get(0).x * xRatio);
        int x2 = (int) (points.get(1).x * xRatio);
        int x3 = (int) (points.get(2).x * xRatio);
        int x4 = (int) (points.get(3).x * xRatio);
        int y1 = (int) (points.get(0).y * yRatio);
        int y2 = (int) (points.get(1).y * yRatio);
        int y3 = (int) (points.get(2).y * yRatio);
        int y4 = (int) (points.get(3).y * yRatio);
        try {
            Integer.valueOf(3);
            Integer.valueOf(2);
        } catch (Error e4) {
            this.result = getScannedBitmaps(this.scaledBitmap, points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, points.get(3).x, points.get(3).y);
            Bitmap scaledResult2 = fitBitmap(this.result, this.result.getWidth(), this.result.getHeight());
            this.result.recycle();
            this.result = scaledResult2;
            this.polygonView.setVisibility(View.GONE);
            return this.result;
        }
        // If the warp throws an Error, result keeps whatever it held before the call.
        try {
            this.result = getScannedBitmaps(original, x1, y1, x2, y2, x3, y3, x4, y4);
        } catch (Error e) {
        }
        try {
            // An exception from the resize leaves result as the unresized warp output.
            Bitmap scaledResult = fitBitmap(this.result, this.result.getWidth(), this.result.getHeight());
            this.result.recycle();
            this.result = scaledResult;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // The overlay is hidden once a crop has run.
        this.polygonView.setVisibility(View.GONE);
        return this.result;
    }

    /**
     * Point order must be top-left, top-right, bottom-left, bottom-right, the key order of the
     * points map.
     */
    public Bitmap getScannedBitmaps(Bitmap original, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        Mat originalMat = bitmapToMat(original);

        return matToBitmap(scan(originalMat, x1, y1, x2, y2, x3, y3, x4, y4));
    }

    private static Mat scan(Mat original, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Each candidate is the length of one edge, and the smaller of the two is kept. For
        // example, a bottom edge of 280 and a top edge of 300 give a width of 280. The height is
        // chosen the same way from the two sides.
        float resultWidth = (float) Math.sqrt(Math.pow(x3 - x4, 2.0d) + Math.pow(y3 - y4, 2.0d));
        float topWidth = (float) Math.sqrt(Math.pow(x2 - x1, 2.0d) + Math.pow(y2 - y1, 2.0d));
        if (resultWidth < topWidth) {
        } else {
            resultWidth = topWidth;
        }
        float resultHeight = (float) Math.sqrt(Math.pow(x2 - x4, 2.0d) + Math.pow(y2 - y4, 2.0d));
        float leftHeight = (float) Math.sqrt(Math.pow(x1 - x3, 2.0d) + Math.pow(y1 - y3, 2.0d));
        if (resultHeight >= leftHeight) {
            resultHeight = leftHeight;
        }
        // With corners (10,10), (310,20), (20,410) and (300,400), the width is min(280.2, 300.2) =
        // 280.2 and the height is min(380.1, 400.1) = 380.1, so the output is about 280×380.
        Mat result = Mat.zeros(new Size(resultWidth, resultHeight), CvType.CV_8UC3);
        // src lists the output rectangle's corners in the same order as dst: top-left, top-right,
        // bottom-left, bottom-right.
        List<org.opencv.core.Point> src = new ArrayList<>();
        src.add(new org.opencv.core.Point(0.0d, 0.0d));
        src.add(new org.opencv.core.Point(resultWidth - 1.0f, 0.0d));
        src.add(new org.opencv.core.Point(0.0d, resultHeight - 1.0f));
        src.add(new org.opencv.core.Point(resultWidth - 1.0f, resultHeight - 1.0f));
        List<org.opencv.core.Point> dst = new ArrayList<>();
        dst.add(new org.opencv.core.Point(x1, y1));
        dst.add(new org.opencv.core.Point(x2, y2));
        dst.add(new org.opencv.core.Point(x3, y3));
        dst.add(new org.opencv.core.Point(x4, y4));
        // The transform maps the user's quadrilateral onto that rectangle, and warpPerspective
        // fills result with the flattened page.
        Mat perspective = Imgproc.getPerspectiveTransform(new MatOfPoint2f(dst.get(0), dst.get(1), dst.get(2), dst.get(3)), new MatOfPoint2f(src.get(0), src.get(1), src.get(2), src.get(3)));
        Imgproc.warpPerspective(original, result, perspective, result.size());
        return result;
    }

    private static Mat bitmapToMat(Bitmap bitmap) {
        // The copy converts the input to ARGB_8888, which yields a four-channel RGBA Mat and
        // leaves the input bitmap unchanged.
        System.gc();
        Mat mat = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap.copy(Bitmap.Config.ARGB_8888, true), mat);
        return mat;
    }

    private static Bitmap matToBitmap(Mat m) {
        try {
            // A CvException leaves here as an unchecked RuntimeException, which the Error handlers
            // in getScannedBitmap do not catch.
            Bitmap bm = Bitmap.createBitmap(m.width(), m.height(), Bitmap.Config.ARGB_8888);
            org.opencv.android.Utils.matToBitmap(m, bm);
            return bm;
        } catch (CvException e) {
            throw new RuntimeException("Not able to convert mat to bitmap", e);
        }
    }

    /**
     * When forceFullSelection is true, detection is skipped and the default corners are always
     * used. They are also used when detection throws or finds nothing. For example, a 600 × 800
     * bitmap gets (20,20), (600,20), (20,800) and (600,800), in the same key order that
     * findLargestRect produces.
     */
    public Map<Integer, PointF> getOutlinePoints(Bitmap tempBitmap, boolean forceFullSelection) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        if (!forceFullSelection) {

            try {
                outlinePoints = findLargestRect(tempBitmap);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // findLargestRect returns either an empty map or one with all four keys, so this size test
        // is the whole fallback check.
        if (outlinePoints.size() == 0) {
            outlinePoints.put(0, new PointF(20, 20));
            outlinePoints.put(1, new PointF(tempBitmap.getWidth(), 20));
            outlinePoints.put(2, new PointF(20, tempBitmap.getHeight()));
            outlinePoints.put(3, new PointF(tempBitmap.getWidth(), tempBitmap.getHeight()));
        }
        return outlinePoints;
    }


    ImageView ivBlackWhite, ivLighten, ivGray, ivNormal, ivEnhace;

    /**
     * Thumbnails come from rotatedBitmap if set, else from scaledBitmap, while filter clicks in
     * onClick apply the same filter to rotatedBitmap or the full-size original. Each thumbnail
     * filter builds a new bitmap from the unfiltered base.
     */
    public void setColorButtons(boolean isRotated) {


        ivGray.setOnClickListener(this);
        ivBlackWhite.setOnClickListener(this);
        ivNormal.setOnClickListener(this);
        ivEnhace.setOnClickListener(this);
        ivLighten.setOnClickListener(this);


        Bitmap sImg = rotatedBitmap == null ? scaledBitmap : rotatedBitmap;
        glideImageToView(setBlackAndWhite(sImg), ivBlackWhite);


        sImg = rotatedBitmap == null ? scaledBitmap : rotatedBitmap;
        glideImageToView(toLightenBitmap(sImg), ivLighten);


        sImg = rotatedBitmap == null ? scaledBitmap : rotatedBitmap;
        glideImageToView(toGrayscale(sImg), ivGray);


        float[] sharpenKernel = new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0};


        sImg = rotatedBitmap == null ? scaledBitmap : rotatedBitmap;
        glideImageToView(sharpenImage(sImg, sharpenKernel), ivEnhace);

        sImg = rotatedBitmap == null ? scaledBitmap : rotatedBitmap;
        glideImageToView(sImg, ivNormal);

        // last_selected_filter is static, so the previous choice carries over to a new instance of
        // this screen within the process; it defaults to Normal only while still null.
        if (last_selected_filter == null) {
            last_selected_filter = LAST_SELECTED_FILLTER.NORMAL;
        }

        // After the first detection, the stored filter is replayed onto the new image through
        // onClick. After a rotation, only the thumbnails are rebuilt, and the rotated image stays
        // unfiltered.
        if (!isRotated) {
            markSelectedFilterText(true);
        }
    }


    /**
     * Acts only when the given view's drawable shares its constant state with the ic_photo
     * resource. It then applies a multiply tint to that drawable and clears the color filters of
     * the listed thumbnail drawables.
     */
    public void setColorFilter(ImageView currentImage) {

        if (currentImage != null && currentImage.getDrawable() != null) {

            if (currentImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_photo).getConstantState()) {
                currentImage.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
                ivEnhace.getDrawable().clearColorFilter();
                ivEnhace.getDrawable().clearColorFilter();
                ivBlackWhite.getDrawable().clearColorFilter();
                ivGray.getDrawable().clearColorFilter();
                ivLighten.getDrawable().clearColorFilter();
            } else if (currentImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_photo).getConstantState()) {
                currentImage.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
                ivNormal.getDrawable().clearColorFilter();
                ivBlackWhite.getDrawable().clearColorFilter();
                ivGray.getDrawable().clearColorFilter();
                ivLighten.getDrawable().clearColorFilter();
            } else if (currentImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_photo).getConstantState()) {
                currentImage.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
                ivNormal.getDrawable().clearColorFilter();
                ivEnhace.getDrawable().clearColorFilter();
                ivGray.getDrawable().clearColorFilter();
                ivLighten.getDrawable().clearColorFilter();
            } else if (currentImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_photo).getConstantState()) {
                currentImage.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
                ivNormal.getDrawable().clearColorFilter();
                ivEnhace.getDrawable().clearColorFilter();
                ivBlackWhite.getDrawable().clearColorFilter();
                ivLighten.getDrawable().clearColorFilter();
            } else if (currentImage.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_photo).getConstantState()) {
                currentImage.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
                ivNormal.getDrawable().clearColorFilter();
                ivEnhace.getDrawable().clearColorFilter();
                ivBlackWhite.getDrawable().clearColorFilter();
                ivGray.getDrawable().clearColorFilter();
            }
        }


    }

    /**
     * Shared by every instance of this screen in the process, and null until a filter is first
     * recorded.
     */
    private static LAST_SELECTED_FILLTER last_selected_filter;

    /**
     * Paints the label of last_selected_filter blue and the others white. With trigger true, it
     * also replays the click for that filter; onClick calls back here with false, so the replay
     * does not repeat.
     */
    private void markSelectedFilterText(boolean trigger) {

        TextView normalText, bwText, gyText, lgText, enText;

        normalText = findViewById(R.id.myTextViewNormal);
        bwText = findViewById(R.id.myTextViewBW);
        enText = findViewById(R.id.myTextViewEnhance);
        gyText = findViewById(R.id.myTextViewGray);
        lgText = findViewById(R.id.myTextViewLighten);


        normalText.setTextColor(getResources().getColor(last_selected_filter == LAST_SELECTED_FILLTER.NORMAL ? R.color.blue : R.color.white));
        bwText.setTextColor(getResources().getColor(last_selected_filter == LAST_SELECTED_FILLTER.BW ? R.color.blue : R.color.white));
        enText.setTextColor(getResources().getColor(last_selected_filter == LAST_SELECTED_FILLTER.ENHANCED ? R.color.blue : R.color.white));
        gyText.setTextColor(getResources().getColor(last_selected_filter == LAST_SELECTED_FILLTER.GRAY ? R.color.blue : R.color.white));
        lgText.setTextColor(getResources().getColor(last_selected_filter == LAST_SELECTED_FILLTER.LIGHTEN ? R.color.blue : R.color.white));

        if (trigger && last_selected_filter != null) {
            switch (last_selected_filter) {
                case NORMAL:
                    onClick(ivNormal);
                    break;
                case BW:
                    onClick(ivBlackWhite);
                    break;
                case GRAY:
                    onClick(ivGray);
                    break;
                case ENHANCED:
                    onClick(ivEnhace);
                    break;
                case LIGHTEN:
                    onClick(ivLighten);
                    break;
            }
        }

    }


    /**
     * Filter choices kept in last_selected_filter; each matches one thumbnail and one case in
     * onClick.
     */
    enum LAST_SELECTED_FILLTER {
        NORMAL,
        ENHANCED,
        LIGHTEN,
        GRAY,
        BW
    };

    /**
     * Runs a 3×3 convolution with the nine given weights through RenderScript, creating and
     * destroying a RenderScript context on each call. On an Error it returns a copy of src, so the
     * caller still gets a separate bitmap.
     */
    public Bitmap sharpenImage(Bitmap src, float[] sharpenKernel) {
        int width;
        int height;
        Bitmap dst;


        height = src.getHeight();
        width = src.getWidth();

        try {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            RenderScript rs = RenderScript.create(this);

            // Element.U8_4 means four 8-bit channels per pixel, matching the ARGB_8888 output
            // bitmap.
            ScriptIntrinsicConvolve3x3 convolution = ScriptIntrinsicConvolve3x3.create(rs, Element.U8_4(rs));

            Allocation input = Allocation.createFromBitmap(rs, src);
            Allocation output = Allocation.createFromBitmap(rs, dst);


            convolution.setInput(input);
            convolution.setCoefficients(sharpenKernel);
            convolution.forEach(output);


            output.copyTo(dst);

            rs.destroy();
            return dst;
        } catch (Error e) {
            return src.copy(src.getConfig(), src.isMutable());
        }
    }

    /**
     * The gray image goes through a mean adaptive threshold with 35×35 blocks and offset 9: a
     * pixel becomes 255 when it is above its local mean minus 9, else 0. With a local mean of 120,
     * a pixel of 115 is above 111 and turns white, while one of 100 turns black.
     */
    public static Bitmap setBlackAndWhite(Bitmap bitmap) {
        Mat src = new Mat();
        // true un-premultiplies alpha, so translucent pixels keep their colour values in the Mat.
        org.opencv.android.Utils.bitmapToMat(bitmap, src, true);
        Bitmap resultBitmap = Bitmap.createBitmap(src.clone().width(), src.clone().height(), Bitmap.Config.ARGB_8888);
        Imgproc.cvtColor(src, src, Imgproc.COLOR_BGR2GRAY);


        Imgproc.adaptiveThreshold(src, src, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 35, 9);
        org.opencv.android.Utils.matToBitmap(src, resultBitmap, true);
        return resultBitmap;

    }

    public Bitmap toLightenBitmap(Bitmap bmpOriginal) {
        Bitmap lightened = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(lightened);
        Paint paint = new Paint();
        // The multiply term keeps each channel as it is, and the add term raises red, green and
        // blue by 0x33 (51), clamped at 255; a channel of 100 becomes 151, and one of 230 becomes
        // 255.
        LightingColorFilter filter = new LightingColorFilter(0xFFFFFFFF, 0x00333333); // lighten
        paint.setColorFilter(filter);

        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return lightened;
    }

    /**
     * Saturation 0 turns each pixel into a weighted gray while keeping alpha, drawn onto a new
     * bitmap of the same size.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    /**
     * Both caches are off, so each call shows the bitmap passed in rather than a cached result for
     * an earlier one.
     */
    public void glideImageToView(Bitmap bitmap, ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(this).asBitmap().load(bitmap).apply(options.skipMemoryCache(true)).into(imageView);

    }


    /**
     * The main image loads through Glide and so updates asynchronously, while the magnifier gets
     * the bitmap at once; the crop later reads filtered, not the view.
     */
    public void setBitmapAndFilter(Bitmap transfer, ImageView currentImage) {


        glideImageToView(transfer, imageView);
        polygonView.setImageMag(transfer);
        setColorFilter(currentImage);
    }


    /**
     * Saves one page image into the app's PdfScanner folder, records its path with DB_Helper, and
     * opens Activity_ShowPhoto. It uses its own progress dialog, separate from the activity's
     * pdLoading.
     */
    private class SaveImageToStorageAsynTask extends AsyncTask<String, Void, Bitmap> {
        String imageName = "Images";
        String path;
        String directoryName;
        File directory;
        Bitmap bitmapImage;
        final ProgressDialog pdLoading = new ProgressDialog(Polygon_ViewScreen.this);

        /**
         * The stored bitmap is decoded here, on the calling thread, from the file
         * Utils.getCompressed makes from path. All reading of path therefore finishes before
         * saveCroppedPage goes on to delete its temporary folders.
         */
        public SaveImageToStorageAsynTask(String imagename, Bitmap bitmap, String path, String folderName) {
            this.imageName = imagename;
            this.path = path;
            this.directoryName = folderName;
            File file = null;
            try {
                file = Utils.getCompressed(Polygon_ViewScreen.this, path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bitmapImage = Utils.getBitmap(Polygon_ViewScreen.this, Uri.fromFile(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        public void onPreExecute() {
            try {
                super.onPreExecute();
                this.pdLoading.setMessage(getString(R.string.adding_page));
                this.pdLoading.show();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        public Bitmap doInBackground(String... arg0) {
            // In edit mode the page joins the existing folder; otherwise it goes to directoryName,
            // which is created on first use.
            path = getFilesDir() + "/PdfScanner/";
            if (edit != null) {
                directory = new File(path, folder);
            } else {
                directory = new File(path, directoryName);
            }
            if (!this.directory.exists()) {
                this.directory.mkdirs();
            }
            // The file name is the time in whole seconds, so two saves into one folder within the
            // same second write the same file.
            String name = String.valueOf((int) (new Date().getTime() / 1000));

            File myImageFile = new File(this.directory, name + ".jpg");

            try {
                FileOutputStream fos = new FileOutputStream(myImageFile);
                // For PNG the quality argument is ignored, as the format is lossless.
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.close();
                DB_Helper helper = new DB_Helper(Polygon_ViewScreen.this);
                bitmapImage.recycle();
                // The database row is written only after the file is closed, and an exception
                // anywhere above skips it.
                helper.insertPagePath(count, myImageFile.getAbsolutePath());

            } catch (Exception e) {
                Log.i("exception", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (this.pdLoading != null && this.pdLoading.isShowing()) {
                try {
                    this.pdLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                if (edit != null) {
                    Intent intent = new Intent(Polygon_ViewScreen.this, Activity_ShowPhoto.class);
                    intent.putExtra("folder", folder);
                    intent.putExtra("isEdit", true);
                    startActivity(intent);
                } else {
                    // A new document clears the saved "folderName" preference and passes both
                    // folder and the generated directory name to the list screen.
                    SharedPreferences.Editor editor = preferences.edit();
                    Intent intent = new Intent(Polygon_ViewScreen.this, Activity_ShowPhoto.class);
                    editor.putString("folderName", "");
                    editor.apply();
                    intent.putExtra("folder", folder);
                    intent.putExtra("directory_name", directoryName);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Compresses the cropped file through PicCompressTask and queues the save task. It then
     * removes the temporary ImageCompressor folder and every entry in the folder that holds the
     * cropped file.
     */
    public void saveCroppedPage(Uri uri) {
        PicCompressTask compressTask = new PicCompressTask(this, Utils.getFilePath(this, uri), Utils.getCompreesion());
        String finalPath = compressTask.getCompressPath();

        Bitmap compressed = BitmapFactory.decodeFile(finalPath);
        Log.i("FINAL_B", String.valueOf(compressed.getWidth()));
        Log.i("FINAL_B", String.valueOf(compressed.getHeight()));
        String baseName = Utils.SCANNER_NAME;
        long currentTime = new Date().getTime() / 1000;
        int time = (int) currentTime;
        String imageName = String.valueOf(time);
        // With count 3 the folder is SCANNER_NAME followed by 3; a negative count uses the bare
        // base name.
        if (count >= 0) {
            String folderName = baseName + count;

            // The task's constructor reads finalPath right away, before the deletions below run.
            SaveImageToStorageAsynTask saveTask = new SaveImageToStorageAsynTask(imageName, compressed, finalPath, folderName);
            saveTask.execute();
        } else {
            SaveImageToStorageAsynTask saveTask = new SaveImageToStorageAsynTask(imageName, compressed, finalPath, baseName);
            saveTask.execute();
        }


        // The external cache is preferred, and the internal cache is used when the external one is
        // not available.
        File cacheFolderPath = getExternalCacheDir();

        if (cacheFolderPath == null) {
            cacheFolderPath = getCacheDir();
        }

        deleteDirectory(new File(cacheFolderPath.getAbsolutePath() + "/ImageCompressor"));


        String pathToRemove = Utils.getFilePath(this, uri);
        // dir is the parent folder of the cropped file, taken up to and including the last slash.
        final File dir = new File(pathToRemove.substring(0, pathToRemove.lastIndexOf("/") + 1));

        DeleteRecursive(dir);
    }

    /**
     * Empties the given directory depth-first but keeps the directory itself. It must be an
     * existing directory, since listFiles returns null otherwise.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory()) {
                DeleteRecursive(child);
            }
            child.delete();
        }

    }

    /**
     * Deletes the tree depth-first, then the path itself. The result comes only from that last
     * delete, so a missing path returns false.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * When folder is non-empty, writes the image as PNG into that folder and reopens it in edit
     * mode; otherwise writes into folder_name and opens that directory. folder must be non-null
     * here.
     */
    public void writeFile(String fileName, Bitmap finalImage, String folder_name) {
        String path = getFilesDir() + "/PdfScanner/";
        if (!folder.matches("")) {
            try {
                File myImageFile = new File(new File(path, folder), fileName);
                FileOutputStream out = new FileOutputStream(myImageFile);
                finalImage.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Polygon_ViewScreen.this, Activity_ShowPhoto.class);
            intent.putExtra("folder", folder);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        } else {
            try {
                File myImageFile = new File(new File(path, folder_name), fileName);
                FileOutputStream out = new FileOutputStream(myImageFile);
                finalImage.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(Polygon_ViewScreen.this, Activity_ShowPhoto.class);
            intent.putExtra("directory_name", folder_name);
            startActivity(intent);
        }
    }


    /**
     * folder is the "folder" extra, naming the existing document when editing.
     */
    String folder;
    public ImageView imageView;
    public View_Polygon polygonView;
    private Bitmap tempBitmap;
    private Bitmap rotationSource;
    /**
     * Read from preferences in onCreate and used by saveCroppedPage and the save task.
     */
    int count;
    public ProgressBar grievanceProgressBar;
    /**
     * Non-null only when the intent carried an "edit" extra; it switches back navigation and
     * saving to the existing folder.
     */
    String edit;


    /**
     * Finds page corners in bitmap pixels through edge detection and a contour search. The largest
     * four-vertex contour is used if its area times 1.5 beats the largest many-vertex contour;
     * otherwise corners are gathered from the extremes of the larger contours. An empty map means
     * nothing big enough was found.
     */
    private Map<Integer, PointF> findLargestRect(Bitmap bitmap) {
        Map<Integer, PointF> pointFMap = new HashMap<>();
        Mat mat = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, mat);
        // bitmapToMat gives an RGBA Mat here, which is reduced to one gray channel before
        // thresholding.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);

        int mat_image_width = mat.width();
        int mat_image_height = mat.height();
        Log.w("myApp", "mat image width, from makedefault() is " + mat_image_width);
        Log.w("myApp", "mat image height from, makedefault() is " + mat_image_height);

        //get otsu threshold
        Mat binaryMat = new Mat();
        // The Otsu value only drives the Canny thresholds, and the binary image in binaryMat is not
        // read. For example, an Otsu value of 120 gives Canny thresholds of 60 and 120.
        double otsu_thresh_val = Imgproc.threshold(
                mat, binaryMat, 0, 255, Imgproc.THRESH_OTSU
        );
        Log.w("myApp", "otsu threshold is " + otsu_thresh_val);

        //do edge detection
        double low_thresh = 0.5 * otsu_thresh_val;
        double high_thresh = otsu_thresh_val;
        // Canny writes a binary edge map over mat. The 3×3 blur then spreads each edge line to its
        // neighbours, so thin edges become wider non-zero bands for findContours.
        Imgproc.Canny(mat.clone(), mat, low_thresh, high_thresh);
        Imgproc.GaussianBlur(mat, mat, new Size(3,3), 3);


        // find the contours
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
        Mat hierarchy = new Mat();
        // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE stores only the
        // end points of straight runs.
        Imgproc.findContours(mat, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

        if (contours.size()==0){
            return pointFMap;
        }
        MatOfPoint2f approxCurve = new MatOfPoint2f();
        // Both areas start at -1, meaning none has been found yet.
        double largest_rect_area = -1;
        double largest_quad_area = -1;
        org.opencv.core.Point outTop_left = new org.opencv.core.Point();
        org.opencv.core.Point outTop_right = new org.opencv.core.Point();
        org.opencv.core.Point outBotom_left = new org.opencv.core.Point();
        org.opencv.core.Point outBotom_right = new org.opencv.core.Point();
        org.opencv.core.Point top_left = new org.opencv.core.Point();
        org.opencv.core.Point top_right = new org.opencv.core.Point();
        org.opencv.core.Point botom_left = new org.opencv.core.Point();
        org.opencv.core.Point botom_right = new org.opencv.core.Point();

        //get largest rectangle
        for (int i = 0; i < contours.size(); i++) {
            MatOfPoint contour = contours.get(i);
            double contourArea = Imgproc.contourArea(contour);
            // A contour must beat the last accepted many-vertex contour and exceed 50 pixels of
            // area. Because largest_rect_area only rises, each accepted contour is larger than the
            // one before.
            if (contourArea<=largest_rect_area ||contourArea<=50 ) {
                continue;
            }

            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            int contourSize = (int) contour.total();
            MatOfPoint2f approxCurve2f = new MatOfPoint2f();
            // The tolerance is 5% of the contour's stored point count, not its perimeter; a
            // contour of 200 points is simplified with a tolerance of 10 pixels.
            Imgproc.approxPolyDP(curve, approxCurve2f, contourSize * 0.05, true);
            if (approxCurve2f.total() < 4) {
                continue;
            }
            // A four-vertex shape larger than the best so far becomes the quad candidate and skips
            // the corner logic; a four-vertex shape that is not larger falls through to it.
            if (approxCurve2f.total() == 4 && contourArea > largest_quad_area) {
                approxCurve = approxCurve2f;
                largest_quad_area = contourArea;
                continue;
            }

            // These hold the topmost and bottommost vertex y; 0 is read as not set yet.
            double outTop_y = 0;
            double outBotom_y = 0;


            for (int j = 0; j < approxCurve2f.total(); j++) {
                double[] temp_double = approxCurve2f.get(j, 0);
                org.opencv.core.Point p = new org.opencv.core.Point(temp_double[0], temp_double[1]);
                if (outTop_y == 0 || p.y < outTop_y) {
                    outTop_y = p.y;
                }
                if (outBotom_y == 0 || p.y > outBotom_y) {
                    outBotom_y = p.y;
                }
            }
            top_left = new org.opencv.core.Point();
            top_right = new org.opencv.core.Point();
            botom_left = new org.opencv.core.Point();
            botom_right = new org.opencv.core.Point();
            for (int j = 0; j < approxCurve2f.total(); j++) {
                double[] temp_double = approxCurve2f.get(j, 0);
                org.opencv.core.Point p = new org.opencv.core.Point(temp_double[0], temp_double[1]);
                if (top_left.x == 0 || p.x < top_left.x) {
                    // Only vertices within 200 pixels of the topmost y count as top corners, and
                    // of those the leftmost and rightmost win; bottom corners use the same band
                    // from the bottommost y. With vertices at y 50 and 400 and the top at 50, only
                    // the vertex at 50 qualifies. An x of 0 is treated as unset and can be
                    // replaced.
                    if (p.y - 200 < outTop_y) {
                        top_left.x = p.x;
                        top_left.y = p.y;
                    }
                }
                if (top_right.x == 0 || p.x > top_right.x) {
                    if (p.y - 200 < outTop_y) {
                        top_right.x = p.x;
                        top_right.y = p.y;
                    }
                }
                if (botom_left.x == 0 || p.x < botom_left.x) {
                    if (p.y + 200 > outBotom_y) {
                        botom_left.x = p.x;
                        botom_left.y = p.y;
                    }
                }
                if (botom_right.x == 0 || p.x > botom_right.x) {
                    if (p.y + 200 > outBotom_y) {
                        botom_right.x = p.x;
                        botom_right.y = p.y;
                    }
                }
            }

            // The first accepted contour supplies all four outer corners. A later contour replaces
            // a corner only when its own lies further out on both axes, for example a top-left
            // that is both left of and above the current one.
            if (outTop_left.x == 0 && outTop_left.y == 0) {
                outTop_left = top_left;
                outTop_right = top_right;
                outBotom_left = botom_left;
                outBotom_right = botom_right;
            } else {
                if (outTop_left.x >= top_left.x && outTop_left.y >= top_left.y) {
                    outTop_left.x = top_left.x;
                    outTop_left.y = top_left.y;
                }
                if (outTop_right.x <= top_right.x && outTop_right.y >= top_right.y) {
                    outTop_right.x = top_right.x;
                    outTop_right.y = top_right.y;
                }
                if (outBotom_left.x >= botom_left.x && outBotom_left.y <= botom_left.y) {
                    outBotom_left.x = botom_left.x;
                    outBotom_left.y = botom_left.y;
                }
                if (outBotom_right.x <= botom_right.x && outBotom_right.y <= botom_right.y) {
                    outBotom_right.x = botom_right.x;
                    outBotom_right.y = botom_right.y;
                }
            }
            largest_rect_area = contourArea;
        }
        List<org.opencv.core.Point> bottomPair = new ArrayList<org.opencv.core.Point>();
        List<org.opencv.core.Point> tempPs = new ArrayList<org.opencv.core.Point>();
        List<org.opencv.core.Point> topPair = new ArrayList<org.opencv.core.Point>();
        List<org.opencv.core.Point> output = new ArrayList<org.opencv.core.Point>();
        // no large rectangle or quad found: merge the collected corners
        if (largest_rect_area < 100000 && largest_quad_area < 100000) {
            outTop_left.x = Math.min(outTop_left.x, top_left.x);
            outTop_left.y = Math.min(outTop_left.y, top_left.y);
            outTop_right.x = Math.max(outTop_right.x, top_right.x);
            outTop_right.y = Math.min(outTop_right.y, top_right.y);
            outBotom_left.x = Math.min(outBotom_left.x, botom_left.x);
            outBotom_left.y = Math.max(outBotom_left.y, botom_left.y);
            outBotom_right.x = Math.max(outBotom_right.x, botom_right.x);
            outBotom_right.y = Math.max(outBotom_right.y, botom_right.y);
            // boxArea is the top edge's width times the left side's height. With a 300-pixel top
            // edge and a 300-pixel left side it is 90000, below 100000, so the empty map is
            // returned.
            double boxArea = Math.abs((outTop_right.x - outTop_left.x) * (outTop_left.y - outBotom_left.y));
            if (boxArea < 100000) {
                return pointFMap;
            }
            // Setting 500000 forces the corner path below, since the quad area here is under
            // 100000 and 1.5 times it cannot exceed 500000.
            largest_rect_area = 500000;
        }
        // The quad wins when 1.5 times its area exceeds the many-vertex area; 200000 against
        // 280000 gives 300000, so the quad is used. With no quad, its area is -1 and this test
        // fails.
        if (largest_quad_area * 1.5 > largest_rect_area) {
            double[] point1 = approxCurve.get(0, 0);
            tempPs.add(new org.opencv.core.Point(point1[0], point1[1]));
            point1 = approxCurve.get(1, 0);
            tempPs.add(new org.opencv.core.Point(point1[0], point1[1]));
            point1 = approxCurve.get(2, 0);
            tempPs.add(new org.opencv.core.Point(point1[0], point1[1]));
            point1 = approxCurve.get(3, 0);
            tempPs.add(new org.opencv.core.Point(point1[0], point1[1]));
        } else {
            // Two top corners with the same x would give a zero-width edge, so one takes a bottom
            // corner's x. The top-left takes it when it lies more than 100 pixels from the
            // bottom-left x; otherwise the top-right does.
            if (outTop_left.x == outTop_right.x) {
                if (Math.abs(outTop_left.x - outBotom_left.x) > 100) {
                    outTop_left.x = outBotom_left.x;
                } else {
                    outTop_right.x = outBotom_right.x;
                }
            }
            if (outBotom_left.x == outBotom_right.x) {
                if (Math.abs(outTop_left.x - outBotom_left.x) > 100) {
                    outBotom_left.x = outTop_left.x;
                } else {
                    outBotom_right.x = outTop_right.x;
                }
            }
            // The top corners move 20 pixels down, both bottom corners take the larger y, and the
            // left corners move 20 pixels right. The second assignment reads the top-left y just
            // raised by the first: with top-left y 50 and top-right y 60, top-left becomes 70 and
            // top-right becomes min(70, 60) + 20 = 80.
            outTop_left.y = Math.min(outTop_left.y, outTop_right.y) + 20;
            outTop_right.y = Math.min(outTop_left.y, outTop_right.y) + 20;
            outBotom_left.y = Math.max(outBotom_left.y, outBotom_right.y);
            outBotom_right.y = Math.max(outBotom_left.y, outBotom_right.y);
            outTop_left.x = outTop_left.x + 20;
            outBotom_left.x = outBotom_left.x + 20;
            tempPs.add(outTop_left);
            tempPs.add(outTop_right);
            tempPs.add(outBotom_left);
            tempPs.add(outBotom_right);
        }
        // Sorting by y puts the two upper points first, and each pair is then sorted by x. This
        // gives keys 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, the order
        // getScannedBitmap and scan expect.
        Collections.sort(tempPs, new Comparator<org.opencv.core.Point>() {
            @Override
            public int compare(org.opencv.core.Point lhs, org.opencv.core.Point rhs) {
                return Double.compare(lhs.y, rhs.y);
            }
        });
        topPair.add(tempPs.get(0));
        topPair.add(tempPs.get(1));
        Collections.sort(topPair, new Comparator<org.opencv.core.Point>() {
            @Override
            public int compare(org.opencv.core.Point lhs, org.opencv.core.Point rhs) {
                return Double.compare(lhs.x, rhs.x);
            }
        });
        bottomPair.clear();
        bottomPair.add(tempPs.get(2));
        bottomPair.add(tempPs.get(3));
        Collections.sort(bottomPair, new Comparator<org.opencv.core.Point>() {
            @Override
            public int compare(org.opencv.core.Point lhs, org.opencv.core.Point rhs) {
                return Double.compare(lhs.x, rhs.x);
            }
        });
        tempPs.clear();
        tempPs.add(topPair.get(0));
        tempPs.add(bottomPair.get(0));
        tempPs.add(bottomPair.get(1));
        tempPs.add(topPair.get(1));
        pointFMap.put(0, convertPointToPointF(topPair.get(0)));
        pointFMap.put(1, convertPointToPointF(topPair.get(1)));
        pointFMap.put(2, convertPointToPointF(bottomPair.get(0)));
        pointFMap.put(3, convertPointToPointF(bottomPair.get(1)));
        return pointFMap;
    }

    private PointF convertPointToPointF(org.opencv.core.Point point) {
        return new PointF((float) point.x, (float) point.y);
    }
}
