/*
 * Lets the user pick one of five looks for a scanned page and saves the chosen one under
 * PdfScanner in the app's files directory. onCreate decodes a downscaled copy of the file named by
 * the "image" extra into original and builds black-and-white, lightened, grayscale and sharpened
 * previews from it. The field filtered tracks the look last picked in onClick. The first submit
 * runs popup_request, which compresses the choice and then either overwrites an existing page
 * through writeFile or adds a new timestamped page through SaveImageToStorageAsynTask. Both paths
 * end by opening Activity_ShowPhoto and by clearing temporary image folders.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.helper.PicCompressTask;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Activity_ColorPic extends AppCompatActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private TextView submit;
    ImageView ivBlackWhite, ivLighten, ivGray, ivNormal, ivEnhace;
    /**
     * Counts submit taps; onClick saves only while this is zero, so one activity instance saves at
     * most one page.
     */
    private int submitCount = 0;
    FrameLayout sourceFrame;
    private Bitmap original;
    /**
     * Bitmap that submit saves; each preview tap replaces it with a new filter of original, or
     * with original itself for Normal.
     */
    private Bitmap filtered;
    /**
     * Read from the "count" preference (default 0); used as the suffix of directoryName and as the
     * page key passed to DB_Helper.insertPagePath.
     */
    int count;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * folder comes from the "folderName" preference and edit from the intent; a non-empty folder
     * picks the target in writeFile and in the file_name lookup, while a non-null edit picks it in
     * the async save.
     */
    public String folder, edit;
    /**
     * Reused scratch path: popup_request sets it to the temporary file, then the compressed file,
     * then the temporary file again, and doInBackground overwrites it with the PdfScanner root on
     * its worker thread.
     */
    public String path;
    public FileOutputStream fos;
    private String imagePath;
    public File mypath;
    private String dir;
    public File directory;
    public String directoryName;
    DB_Helper dbHelper;

    private PicCompressTask imageCompressTask;
    ImageView actual_image;
    private Uri uri;
    private String file_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanned_image);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.adjust_color));
        dbHelper = new DB_Helper(this);

        sourceFrame = findViewById(R.id.sourceFrame);
        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        dir = getIntent().getStringExtra("directory");
        // Logs each frame of the current call stack from index 2 onward; nothing else reads this
        // array.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for(int i=2;i<stackTrace.length;i++)
        {
            Log.d(">>>>>_..thread..",i+" : "+stackTrace[i].toString());
        }
        count = preferences.getInt("count", 0);
        actual_image = findViewById(R.id.img11);
        submit = findViewById(R.id.submit);
        imagePath = getIntent().getStringExtra("image");
        // getBitmap reads this uri, so it must be set before original is loaded below.
        uri = Uri.fromFile(new File(imagePath));

        file_name=getIntent().getStringExtra("file_name");
        folder = preferences.getString("folderName", "");
        edit=getIntent().getStringExtra("edit");
        ivBlackWhite = findViewById(R.id.myImageViewBW);
        ivLighten = findViewById(R.id.myImageViewLighten);
        ivGray = findViewById(R.id.myImageViewGray);
        ivNormal = findViewById(R.id.myImageViewNormal);
        ivEnhace = findViewById(R.id.myImageViewEnhance);

        original = getBitmap();
        filtered = original;
        actual_image.setImageBitmap(original);
        // Highlights the Normal preview and its label, matching filtered == original as the
        // starting choice.
        setColorFilter(ivNormal); //initial color

        submit.setOnClickListener(this);
        ivGray.setOnClickListener(this);
        ivBlackWhite.setOnClickListener(this);
        ivNormal.setOnClickListener(this);
        ivEnhace.setOnClickListener(this);
        ivLighten.setOnClickListener(this);

        // Each preview assigns filtered, and Normal comes last, so submitting without tapping a
        // preview saves the original, which is the highlighted one.
        glideImageToView(filtered = setBlackAndWhite(original), ivBlackWhite);
        glideImageToView(filtered = toLightenBitmap(original), ivLighten);
        glideImageToView(filtered = toGrayscale(original), ivGray);
        // Sharpening kernel: centre weight 5 and the four edge neighbours at -1, summing to 1, so
        // flat areas stay the same. A pixel of 100 with neighbours of 90 gives 500 - 360 = 140.
        glideImageToView(filtered = sharpenImage(original, new float[]{0.0f, -1.0f, 0.0f,
                -1.0f, 5.0f, -1.0f,
                0.0f, -1.0f, 0.0f}), ivEnhace);
        glideImageToView(filtered = original, ivNormal);
    }
    /**
     * Both the disk and the memory cache are turned off, so no Glide cache entry is written or
     * read for these loads.
     */
    public void glideImageToView(Bitmap bmp, ImageView imageView) {
        Glide.with(this).asBitmap().load(bmp)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .into(imageView);
    }
    /**
     * Shows bmp in the large view and moves the highlight to the tapped preview.
     */
    public void setBitmapAndFilter(Bitmap bmp, ImageView imageView) {
        glideImageToView(bmp, actual_image);
        setColorFilter(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled; only home does anything.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Each preview case recomputes its filter from original rather than chaining on the
        // previous choice, so picking Gray after B/W still grays the unfiltered page.
        switch (view.getId()) {
            case R.id.myImageViewBW:
                setBitmapAndFilter(filtered = setBlackAndWhite(original), ivBlackWhite);
                break;
            case R.id.myImageViewEnhance:
                setBitmapAndFilter(filtered = sharpenImage(original, new float[]{0.0f, -1.0f, 0.0f,
                        -1.0f, 5.0f, -1.0f,
                        0.0f, -1.0f, 0.0f}), ivEnhace);
                break;
            case R.id.myImageViewGray:
                setBitmapAndFilter(filtered = toGrayscale(original), ivGray);
                break;
            case R.id.myImageViewNormal:
                setBitmapAndFilter(filtered = original, ivNormal);
                break;
            case R.id.myImageViewLighten:
                setBitmapAndFilter(filtered = toLightenBitmap(original), ivLighten);
                break;
            case R.id.submit:
                // Later taps fall through without effect, which keeps a second tap from starting
                // another compress and save.
                if (submitCount == 0) {
                    if (filtered != null) {
                        popup_request(filtered);
                    } else {
                        popup_request(original);
                    }
                    submitCount++;
                }

                break;

        }

    }

    // sharpen
    public Bitmap sharpenImage(Bitmap source, float[] filterMatrix) {
        // The destination is ARGB_8888 to match the four-byte U8_4 element of the convolution. A
        // RenderScript context is created and destroyed on each call.
        Bitmap dest = Bitmap.createBitmap(
                source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(renderScript, source);
        Allocation output = Allocation.createFromBitmap(renderScript, dest);
        ScriptIntrinsicConvolve3x3 scriptIntrinsicConvolve3x3 = ScriptIntrinsicConvolve3x3
                .create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicConvolve3x3.setInput(input);
        scriptIntrinsicConvolve3x3.setCoefficients(filterMatrix);
        // Runs the kernel over every pixel of input into output; copyTo then moves the result into
        // dest's pixels.
        scriptIntrinsicConvolve3x3.forEach(output);
        output.copyTo(dest);
        renderScript.destroy();
        return dest;
    }

    /**
     * bitmapToMat gives a four-channel Mat. The output bitmap takes the Mat's size, and the
     * single-channel result is written back into it.
     */
    public static Bitmap setBlackAndWhite(Bitmap bitmap) {
        Mat mat = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, mat, true);
        Bitmap outputBitmap = Bitmap.createBitmap(mat.clone().width(), mat.clone().height(), Bitmap.Config.ARGB_8888);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGR2GRAY);
        // Mean-C thresholding: each pixel becomes 255 if it is above the mean of its 35x35
        // neighbourhood minus 9, else 0. With a local mean of 120, the cut-off is 111, so 115
        // turns white and 100 turns black.
        Imgproc.adaptiveThreshold(mat, mat, 255,
                Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 35, 9);
        org.opencv.android.Utils.matToBitmap(mat, outputBitmap, true);
        return outputBitmap;
    }

    //lighten
    public Bitmap toLightenBitmap(Bitmap bitmap) {
        Bitmap lightened = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(lightened);
        Paint paint = new Paint();
        // The multiplier keeps each channel as it is and the add term raises each of R, G and B by
        // 0x33 (51), clamped at 255. So 100 becomes 151 and 230 becomes 255.
        LightingColorFilter lighteningFilter = new LightingColorFilter(0xFFFFFFFF, 0x00333333);
        paint.setColorFilter(lighteningFilter);
        c.drawBitmap(bitmap, 0, 0, paint);

        return lightened;
    }

    // grey
    public Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted gray of its R, G and B, keeping alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Turns the chosen bitmap into a file through Utils and compresses it with PicCompressTask.
     * path then points at the compressed file, which is decoded as the bitmap to save.
     */
    private void popup_request(Bitmap bitmap) {
        Uri uri = Utils.getUri(this, bitmap);
        path = Utils.getFilePath(this, uri);
        imageCompressTask = new PicCompressTask(Activity_ColorPic.this, path, Utils.getCompreesion());
        path = imageCompressTask.getCompressPath();
        Bitmap compressed = BitmapFactory.decodeFile(path);
        Log.i("FINAL_B", String.valueOf(compressed.getWidth()));
        Log.i("FINAL_B", String.valueOf(compressed.getHeight()));
        directoryName =Utils.SCANNER_NAME;
        // count comes from preferences with default 0, so directoryName is normally SCANNER_NAME
        // plus the count, e.g. count 3 gives SCANNER_NAME + "3". Only a negative stored count
        // leaves the suffix off.
        if (count >= 0) {
            directoryName = directoryName + count;
        }
        // Seconds since the epoch, cast to int.
        String timeStamp = String.valueOf((int) (new Date().getTime() / 1000));
        // Without a file_name this is always a new page. With one, the page is overwritten only if
        // that file already exists in the resolved directory.
        if (file_name==null)
        {
            new SaveImageToStorageAsynTask(timeStamp, compressed).execute();
        }
        else
        {
            if (!folder.matches("")) {
                String root = getFilesDir() + "";
                root = root + "/PdfScanner/";
                directory = new File(root, folder);

            }
            else
            {
                String root = getFilesDir() + "";
                root = root + "/PdfScanner/";
                // If dir is also null, directory keeps whatever value it held before.
                if (dir != null)
                    directory = new File(root, dir);
            }
            // Overwriting runs on the UI thread and starts Activity_ShowPhoto directly. A new page
            // goes through the async task, whose constructor reads path and decodes its bitmap
            // now, before the cleanup below runs.
            boolean exist = new File(directory, file_name).exists();
            if (exist)
            {
                writeFile(file_name, compressed);
            }
            else
            {
                new SaveImageToStorageAsynTask(timeStamp, compressed).execute();
            }
        }

        // Falls back to the internal cache when getExternalCacheDir returns null.
        File dir = getExternalCacheDir();
        if(dir ==null)
            dir = new File(getCacheDir().getAbsolutePath());
        deleteDirectory(new File(dir.getAbsolutePath()+"/ImageCompressor"));
        // This uri is the local one made from the chosen bitmap, not the field. Its path is cut
        // after the last slash, e.g. "/a/b/x.png" becomes "/a/b/", and everything inside that
        // folder is deleted.
        String path_uri = Utils.getFilePath(this,uri);
        path = path_uri;
        path_uri = path_uri.substring(0,path_uri.lastIndexOf("/")+1);
        DeleteRecursive(new File(path_uri));
    }
    /**
     * Empties fileOrDirectory but keeps the folder itself. It recurses into subfolders first so
     * they are empty when deleted, and expects an existing directory because listFiles is iterated
     * directly.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isDirectory()) DeleteRecursive(child);

            child.delete();
        }
    }
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // If listFiles returns null, this returns true without deleting dir.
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

        // Reports only whether the top folder was removed; a folder that does not exist gives
        // false.
        return (dir.delete());
    }
    /**
     * Overwrites name in the chosen folder. Write errors are only printed, and Activity_ShowPhoto
     * is started in either case.
     */
    public void writeFile(String name, Bitmap finalBitmap) {
        String root = getFilesDir() + "";
        String myDir = root + "/PdfScanner/";
        if (!folder.matches("")) {
            directory = new File(myDir, folder);
            try {
                fos = new FileOutputStream(new File(directory, name));
                // PNG is lossless, so the quality argument 50 is ignored by Bitmap.compress.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // isEdit plus folder tells the next screen which folder was edited; the other branch
            // passes directory_name instead.
            Intent intent = new Intent(this, Activity_ShowPhoto.class);
            intent.putExtra("folder", folder);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        } else {
            directory = new File(myDir, dir);
            try {
                fos = new FileOutputStream(new File(directory, name));
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, Activity_ShowPhoto.class);
            intent.putExtra("directory_name", dir);
            startActivity(intent);
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, then inSampleSize from
     * Utils.calculateInSampleSize against the screen size picks the sample rate for the real
     * decode.
     */
    private Bitmap getBitmap() {
        float maxHeight = 800.0f;
        float maxWidth = 800.0f;
        File f = new File(uri.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            options.inSampleSize = Utils.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
            options.inJustDecodeBounds = false;
            in = new FileInputStream(f);
            Bitmap decoded = BitmapFactory.decodeStream(in, null, options);
            in.close();
            Matrix scaleMatrix = new Matrix();
            RectF orig = new RectF(0, 0, decoded.getWidth(), decoded.getHeight());
            RectF scale = new RectF(0, 0, maxWidth, maxHeight);
            scaleMatrix.setRectToRect(orig, scale, Matrix.ScaleToFit.CENTER);
            // Copies decoded at its own size with no transform.
            bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), null, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the field bitmap is returned unchanged, which is null if nothing was
        // loaded before.
        return bitmap;

    }

    public void setColorFilter(ImageView imageView) {
        // The given preview is tinted and its label marked; the other previews lose their tint.
        if (imageView == ivNormal) {
            imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivEnhace.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();

            markSelectedFilterText(R.id.myTextViewNormal);
        } else if (imageView == ivEnhace) {
            imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
            markSelectedFilterText(R.id.myTextViewEnhance);
        } else if (imageView == ivBlackWhite) {
            imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();
            markSelectedFilterText(R.id.myTextViewBW);
        } else if (imageView == ivGray) {
            imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivLighten.getDrawable().clearColorFilter();

            markSelectedFilterText(R.id.myTextViewGray);
        } else if (imageView == ivLighten) {
            imageView.getDrawable().setColorFilter(new PorterDuffColorFilter(Color.parseColor("#27BDFF"), PorterDuff.Mode.MULTIPLY));
            ivNormal.getDrawable().clearColorFilter();
            ivEnhace.getDrawable().clearColorFilter();
            ivBlackWhite.getDrawable().clearColorFilter();
            ivGray.getDrawable().clearColorFilter();
            markSelectedFilterText(R.id.myTextViewLighten);
        }
    }

    /**
     * Colours the label with this id blue and the other four white, so exactly one label is marked
     * whenever id matches one of them.
     */
    private void markSelectedFilterText(int id) {
        TextView showText = findViewById(R.id.myTextViewNormal);
        showText.setTextColor(getResources().getColor(id == R.id.myTextViewNormal ? R.color.blue : R.color.white));
        showText = findViewById(R.id.myTextViewBW);
        showText.setTextColor(getResources().getColor(id == R.id.myTextViewBW ? R.color.blue : R.color.white));
        showText = findViewById(R.id.myTextViewEnhance);
        showText.setTextColor(getResources().getColor(id == R.id.myTextViewEnhance ? R.color.blue : R.color.white));
        showText = findViewById(R.id.myTextViewGray);
        showText.setTextColor(getResources().getColor(id == R.id.myTextViewGray ? R.color.blue : R.color.white));
        showText = findViewById(R.id.myTextViewLighten);
        showText.setTextColor(getResources().getColor(id == R.id.myTextViewLighten ? R.color.blue : R.color.white));
    }

    /**
     * Saves a new page on a worker thread and opens Activity_ShowPhoto when done. It writes the
     * shared fields directory, mypath, fos and path.
     */
    private class SaveImageToStorageAsynTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap bitmapImage;
        String imageName = "Images";
        final ProgressDialog pdLoading = new ProgressDialog(Activity_ColorPic.this);

        /**
         * The name and bitmap arguments are not what gets saved: the bitmap is reloaded from
         * Utils.getCompressed on the current path, and doInBackground builds its own file name.
         */
        public SaveImageToStorageAsynTask(String name, Bitmap bitmap) {
            this.imageName = name;
            File file = null;
            try {
                file = Utils.getCompressed(Activity_ColorPic.this, path);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try {
                this.bitmapImage=Utils.getBitmap(Activity_ColorPic.this,Uri.fromFile(file));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Saving");
            pdLoading.show();

        }

        @Override
        public Bitmap doInBackground(String... aurl) {
            path = getFilesDir() + "";
            path = path + "/PdfScanner/";
            // A non-null edit saves into the existing folder; otherwise the page goes to
            // directoryName, which mkdirs creates if needed.
            if (edit != null) {
                directory = new File(path, folder);
            }
            else
            {
                directory = new File(path, directoryName);
            }
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String timeStamp = String.valueOf((int) (new Date().getTime() / 1000));
            // Two saves in the same second into the same folder get the same name, so the later
            // one overwrites the earlier. The bytes are PNG-encoded whatever the extension says.
            mypath = new File(directory, timeStamp + ".jpg");
            try {
                fos = new FileOutputStream(mypath);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 10, fos);
                fos.close();
                bitmapImage.recycle();
                // The page path is recorded only after the file is written; any exception before
                // this skips the insert.
                dbHelper.insertPagePath(count,mypath.getAbsolutePath());
            } catch (Exception e) {
                Log.i("exception",e.getMessage());
                e.printStackTrace();
                // A null mypath is how onPostExecute tells a failed save from a successful one.
                mypath = null;
            }
            return null;
        }

        @Override
        public void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
            // Runs on the UI thread after the save, so the toast and the dialog dismissal are
            // allowed here.
            Toast.makeText(getApplicationContext(), mypath == null ? "Image not saved" : "Image saved", Toast.LENGTH_LONG).show();
            if (pdLoading != null && pdLoading.isShowing()) {
                pdLoading.dismiss();
            }
            if(edit!=null)
            {
                Intent intent = new Intent(Activity_ColorPic.this, Activity_ShowPhoto.class);
                intent.putExtra("folder", folder);
                intent.putExtra("isEdit", true);
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(Activity_ColorPic.this, Activity_ShowPhoto.class);
                // Clears the folderName preference, so the next screen that reads it starts
                // without a folder.
                editor.putString("folderName", "");
                editor.apply();
                intent.putExtra("folder", folder);
                intent.putExtra("directory_name", directoryName);
                startActivity(intent);
            }
        }
    }
}
