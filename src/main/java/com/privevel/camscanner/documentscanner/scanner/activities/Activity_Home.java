/*
 * Home screen of a document scanner. It lists scanned projects kept in the app's private files
 * directory and starts new scans from the gallery or the camera. Filewalker rebuilds the shared
 * scannerItems list from the "PdfScanner" subfolders whose names match an id from DB_Helper, and
 * the adapter is handed that list after each walk. A picked or captured image goes through
 * onActivityResult, which updates a persisted "count" and hands the image to GalleryAsyncTask or
 * ImageAsyncTask. Both tasks show pdLoading and then open Polygon_ViewScreen. A "share_id" extra
 * in the launching intent makes the next onResume share that project's PDF once, and a
 * bottom-sheet menu edits, views, shares or prints a chosen PDF.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.camscanner.documentscanner.Activity_Setting;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.pdf_Utils;
import com.privevel.camscanner.documentscanner.scanner.adapters.Scanner_Adapter;
import com.privevel.camscanner.documentscanner.scanner.helper.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.scanner.helper.Compare_Pdf;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.helper.PathUtils;
import com.privevel.camscanner.documentscanner.scanner.helper.PicCompressTask;
import com.privevel.camscanner.documentscanner.scanner.models.Scenner_Item;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.facebook.ads.NativeAdLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.opencv.android.OpenCVLoader;

public class Activity_Home extends AppCompatActivity {

    TextView tvName;
    /**
     * Last item built by Filewalker.walk, which overwrites it for each project folder it visits.
     */
    public Scenner_Item scannerItem;
    /**
     * Filewalker.walk replaces this with a new list on each call, so the adapter must be given the
     * new list after every walk.
     */
    ArrayList<Scenner_Item> scannerItems;
    private RecyclerView rvDocs;
    private LinearLayout noPdfs;
    DB_Helper helper;
    /**
     * Subfolder of getFilesDir(); onCreate creates it when it is missing.
     */
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    private File file;
    private SharedPreferences sharedPreferences;

    public Bitmap thumbnail;
    public String path;
    private String imgDecodableString;
    /**
     * Request code for the camera capture; the gallery pick uses 1.
     */
    private static final int CAMERA = 152;
    public Uri selectedImage;
    public Uri uri;
    /**
     * Share id from the launching intent, kept as text so it can be appended to
     * Utils.SCANNER_NAME; onResume clears it after one use.
     */
    private String shareId;
    private ImageView fab;
    private Dialog mActionMenuDialog;
    private Scanner_Adapter adapter;
    private Menu mMenu;
    public ProgressDialog pdLoading;
    public PicCompressTask imageCompressTask;
    private String dirpath;
    SharedPreferences preferences;
    /**
     * Number of successful picks, persisted under "count" in the "Prefs" preferences and passed on
     * to the crop screen.
     */
    int count;
    int save;
    /**
     * The "count" extra of the launching intent, or 0 when absent; onCreate and onActivityResult
     * compare it with count.
     */
    int intentCount;
    SharedPreferences.Editor editor;
    /**
     * Project folders found so far. Walk only adds to this set, and File equality by path keeps a
     * folder from being listed twice across repeated walks.
     */
    public LinkedHashSet<File> fileList;
    private Dialog createPdfDialog;
    boolean isActivityResumed = false;
    public final static String DATE_FORMAT = "yyyyMMdd_HHmmss";


    static {
        // Loads the OpenCV native library once, when the class is first initialized; a failure is
        // only logged and the activity still starts.
        if (!OpenCVLoader
                .initDebug()) {
            // Handle initialization error
            Log.i("ERROR", "Unable to load OpenCV");
        } else {
            Log.i("SUCCESS", "OpenCV loaded");
        }
    }


    @SuppressLint("WrongThread")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);


        helper = new DB_Helper(this);


        pdLoading = new ProgressDialog(this);
        pdLoading.setMessage(getString(R.string.loading));

        String rootPath = getFilesDir() + "/" + Activity_Home.IMAGE_DIRECTORY;

        // Debug logging of the current call stack, starting past its first two frames; it has no
        // effect on behaviour.
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int i = 2; i < stackTraceElements.length; i++) {
            Log.d(">>>>>_..thread..", i + " : " + stackTraceElements[i].toString());
        }
        file = new File(rootPath);
        if (!file.exists()) {

            // mkdirs also creates missing parents; its result is not checked.
            file.mkdirs();

        }

        if (getIntent() != null &&
                getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("share_id")) {

            // The id is read as an int and turned into text, e.g. 7 becomes "7", so onResume can
            // match a folder named Utils.SCANNER_NAME + "7".
            shareId = String.valueOf(getIntent().getExtras().getInt("share_id"));
        }
        preferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();
        save = preferences.getInt("save", 0);
        Intent intent = getIntent();
        intentCount = intent.getIntExtra("count", 0);
        count = preferences.getInt("count", 0);
        fab = findViewById(R.id.fab);
        setTitle(getString(R.string.app_name));
        // The pick dialog opens at start-up only when a nonzero count is stored and equals the
        // intent's count, e.g. stored 3 and extra 3. On a first run count is 0 and it never opens
        // here.
        if (count != 0 && count == intentCount) {
            final Dialog	pickDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            pickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pickDialog.setContentView(R.layout.custom_gal_cam_dialog);

            // Fills the dialog's native ad slots before the dialog is shown.
            Ads_Common.Load_Native_Big_Ad(Activity_Home.this, ((NativeAdLayout) pickDialog.findViewById(R.id.nativeAd11)), ((FrameLayout) pickDialog.findViewById(R.id.fl_adplaceholder11)));

            ImageView ivGal = pickDialog.findViewById(R.id.gallery);
            ImageView ivCam = pickDialog.findViewById(R.id.camera);
            ivGal.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openMediaContent();
                }
            });
            ivCam.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openCamera();
                }
            });

            // A zero dim amount with FLAG_DIM_BEHIND and a transparent background lets the
            // full-screen dialog sit over the list without darkening it.
            WindowManager.LayoutParams lp = pickDialog.getWindow().getAttributes();
            lp.dimAmount = 0.0f;
            pickDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            pickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pickDialog.show();

        }

        fab.setOnClickListener(new CameraButtonClickListener());

        rvDocs = findViewById(R.id.rvDocs);
        noPdfs = findViewById(R.id.no_pdfs);
        scannerItems = new ArrayList<>();

        // The first walk fills scannerItems before the adapter is built, so the adapter starts
        // from the current project list.
        Filewalker fw = new Filewalker();
        File dir = new File(getFilesDir().toString(), "/PdfScanner");
        fileList = new LinkedHashSet<>();
        fw.walk(dir);

        adapter = new Scanner_Adapter(this, null, scannerItems);
        rvDocs.setAdapter(adapter);
        rvDocs.setLayoutManager(new LinearLayoutManager(this));

        // The empty-state view shows only when no project folder holds a PDF.
        noPdfs.setVisibility(scannerItems.size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Re-scans the projects after a rename and passes true to updateDocList, where onResume passes
     * false. Unlike onResume, it leaves the empty-state view as it was.
     */
    public void fileRenamed() {
        Filewalker fw = new Filewalker();
        dirpath = getFilesDir().toString();
        File dir = new File(dirpath, "/PdfScanner");
        fw.walk(dir);
        adapter.updateDocList(scannerItems, true);

    }

    /**
     * Re-walks on every resume, so projects saved by other screens appear when the user comes
     * back; the layout manager is replaced each time too.
     */
    @Override
    public void onResume() {
        super.onResume();

        Filewalker fw = new Filewalker();
        dirpath = getFilesDir().toString();
        File dir = new File(dirpath, "/PdfScanner");
        fw.walk(dir);

        adapter.updateDocList(scannerItems, false);
        noPdfs.setVisibility(scannerItems.size() > 0 ? View.GONE : View.VISIBLE);
        rvDocs.setLayoutManager(new LinearLayoutManager(this));


        // Runs after the walk, so a project created just before can be found. Every item whose
        // name equals SCANNER_NAME + shareId is shared, and the id is cleared so later resumes do
        // not share it again.
        if (shareId != null) {
            if (scannerItems != null && scannerItems.size() > 0) {
                for (Scenner_Item item : scannerItems) {
                    if (item.getName().equals(Utils.SCANNER_NAME + shareId)) {
                        sharePdf(item);
                    }
                }
            }
            shareId = null;
        }
    }

    /**
     * Shares the first file in the project folder whose name contains ".pdf". The folder must
     * exist, since listFiles returns null for a missing folder and the loop would then throw.
     */
    public void sharePdf(Scenner_Item item) {
        String dirPath = this.getFilesDir().getAbsolutePath();
        File projDir = new File(dirPath + "/PdfScanner/", item.getName());
        File[] files = projDir.listFiles();
        for (File file : files) {
            if (file.getName().contains(".pdf")) {
                sharePDFFile(this, file);
                break;
            }
        }
    }


    /**
     * Rebuilds the source path from its parent folder name and base name, so source must sit
     * directly in a project folder under PdfScanner. For example, .../PdfScanner/Scan_3/Scan_3.pdf
     * maps back to the same file. A copy made by Scanner_Adapter.exportFile is shared, not the
     * private file.
     */
    public static void sharePDFFile(Context context, File source) {

        String pdfName = "";
        // The PDF name is everything before the last dot, e.g. "Scan_3.v2" for "Scan_3.v2.pdf".
        // A name with no dot makes substring throw before the try block is reached.
        pdfName = source.getName().substring(0, source.getName().lastIndexOf("."));
        String dirPath = context.getFilesDir().getAbsolutePath();
        String projName = source.getParentFile().getName();
        dirPath = dirPath + "/PdfScanner/" + projName + "/" + pdfName + ".pdf";
        File file = new File(dirPath);
        File fileCopy = null;

        // FROYO is API 8. From there on the copy goes to the app-specific external
        // Downloads/PdfScanner folder; before it, a PdfScanner folder on the root of external
        // storage is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { //create download folder
            fileCopy = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PdfScanner");
        } else {
            fileCopy = new File(Environment.getExternalStorageDirectory() + File.separator + "PdfScanner" + File.separator);
        }

        try {
            fileCopy = Scanner_Adapter.exportFile(file, fileCopy);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - " + fileCopy.getName());
            Uri uri = Uri.fromFile(fileCopy);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getResources().getString(R.string.app_share_msg) + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + context.getPackageName());
            context.startActivity(Intent.createChooser(i, context.getString(R.string.share_pdf_title)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.cant_share_file, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the same gallery/camera dialog as the start-up one, but retitled. Each call builds a
     * new dialog and overwrites the field.
     */
    public void openCreatePDFDialog() {
        createPdfDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        createPdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createPdfDialog.setContentView(R.layout.custom_gal_cam_dialog);

        Ads_Common.Load_Native_Big_Ad(Activity_Home.this, ((NativeAdLayout) createPdfDialog.findViewById(R.id.nativeAd11)), ((FrameLayout) createPdfDialog.findViewById(R.id.fl_adplaceholder11)));

        ImageView gallery = createPdfDialog.findViewById(R.id.gallery);
        ImageView cam = createPdfDialog.findViewById(R.id.camera);
        TextView title = createPdfDialog.findViewById(R.id.add_pdf_page_title);
        title.setText(R.string.create_pdf_title);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaContent();
            }
        });
        cam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        WindowManager.LayoutParams lp = createPdfDialog.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        createPdfDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        createPdfDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        createPdfDialog.show();
    }



    /**
     * Request code 1 routes the result to the gallery branch of onActivityResult.
     */
    public void openMediaContent() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");

        // Start the Intent
        startActivityForResult(i, 1);
    }

    /**
     * The camera app writes the full photo to Utils.getCameraFilePath, and onActivityResult reads
     * it from that same path rather than from the result intent. If no app handles the capture,
     * nothing starts, but the flag is still set.
     */
    public void openCamera()
    {
                Intent cameraIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(Activity_Home.this)));

                    startActivityForResult(cameraIntent,CAMERA);
                }
                isActivityResumed = true;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is handled, so a cancelled pick or capture does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK)
        {

            // The gallery result's data Uri is taken from the result intent, so a successful
            // result must carry one.
            if (requestCode == 1) {
                selectedImage = data.getData();

            // Count grows when it is 0, or when it differs from intentCount. It stops once the two
            // are equal: with intentCount 2, a count of 1 becomes 2 and then stays at 2.
            if (count == 0) {
                count++;
                editor.putInt("count", count);
                editor.apply();
            } else {
                if (count != intentCount) {
                    count++;
                    editor.putInt("count", count);
                    editor.apply();
                }

            }
                // Path resolution and compression run off the main thread; the crop screen opens
                // when the task finishes.
                new GalleryAsyncTask().execute();
            }
            else
            if (requestCode == CAMERA) {
                try {
                    // Same count rule as the gallery branch.
                    if (count == 0) {
                        count++;
                        editor.putInt("count", count);
                        editor.apply();
                    } else {
                        if (count != intentCount) {
                            count++;
                            editor.putInt("count", count);
                            editor.apply();
                        }

                    }

                    try {
                        //getting the path to the saved image
                        imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        options.inSampleSize = 2;
                        // Utils.compressImage gives the bytes that are decoded here. If they can't
                        // be decoded the bitmap is null, and ImageAsyncTask then fails inside its
                        // own catch and opens nothing.
                        byte[] compressBuffer = Utils.compressImage(imgDecodableString);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(compressBuffer, 0, compressBuffer.length);

                        //call the async task. It enables a progress bar and executes image saving on a separate thread
                        new ImageAsyncTask().execute(bitmap);

                    }
                    catch (OutOfMemoryError ex)
                    {
                        // An out-of-memory error while compressing or decoding is reported to the
                        // user instead of crashing.
                        Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_LONG).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only on the first call. mMenu keeps it so hideRateUsIfNeeded can
        // change it later.
        if (mMenu == null) {
            mMenu = menu;
            MenuInflater inflater = getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.options, menu);
        }
        hideRateUsIfNeeded();
        return true;
    }

    private void hideRateUsIfNeeded() {
        // Does nothing until the options menu exists.
        if (mMenu == null) return;
        if (pdf_Utils.shouldHideRateUs(this)) {
            mMenu.findItem(R.id.rate_us)
                    .setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, Activity_Setting.class));
                break;
            case R.id.rate_us:
                pdf_Utils.rateAction(this);
                // Checks again right after the rate action, so the item hides at once if it now
                // qualifies.
                hideRateUsIfNeeded();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Inner class that writes the activity's scannerItems, scannerItem and fileList fields, and
     * reads helper.
     */
    public class Filewalker {

        public void walk(File root) {

            // Reset first, so an unreadable or missing root leaves an empty list.
            scannerItems = new ArrayList<>();

            Calendar.getInstance();
            File[] list = root.listFiles();
            // listFiles returns null for a missing or unreadable root; the early return leaves
            // fileList as it was.
            if (list == null) return;

            // NOTE: this for iterates only on direct sub directories of root
            for (File f : list) {
                // Each direct child is checked against every id from DB_Helper, and getAllIds runs
                // once per child. matches needs the whole name, so id 12 matches SCANNER_NAME +
                // "12" but not SCANNER_NAME + "123".
                for (int id : helper.getAllIds()) {
                    if (f.getName().matches(Utils.SCANNER_NAME + id)) {
                        fileList.add(new File(f.getAbsolutePath()));
                    }
                }
            }
            // The set is copied into a list so Compare_Pdf can fix the display order.
            ArrayList<File> items = new ArrayList<>();
            items.addAll(fileList);
            Collections.sort(items, new Compare_Pdf());
            for (File f : items) {
                // Entries whose folder is gone fail isDirectory and are skipped. A folder is
                // listed only if one of its files has a lowercase name ending in "pdf", so a
                // folder with only images stays hidden.
                if (f.isDirectory() && !f.getName().equals("thumbnails")) {
                    scannerItem = null;
                    scannerItem = new Scenner_Item(f.getName(), null);

                    File[] files = f.listFiles();

                    if (files != null) {

                        for (File fil : files) {
                            if (fil.getName().toLowerCase().endsWith("pdf")) {
                                scannerItems.add(scannerItem);
                                break;
                            }
                        }
                    }
                }

            }

        }
    }
    public void showSelectedItemMenu(File file, int position) {
        // The dialog is kept in a field.
        mActionMenuDialog = getBottomSheetMenu(file, position);
        mActionMenuDialog.show();
    }

    /**
     * Edit and view act on the file's parent folder name; share and print act on the file itself.
     */
    private BottomSheet_MenuDialog getBottomSheetMenu(final File file, int position) {
        BottomSheet_MenuDialog mActionMenuDialog = new BottomSheet_MenuDialog(this, R.menu.viewer_bottom_menu);
        mActionMenuDialog.getTitleTextView().setText(file.getName());
        mActionMenuDialog.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.edit:
                        editPDF(file.getParentFile().getName());
                        break;

                    case R.id.view_document:
                        viewPDF(file.getParentFile().getName());
                        break;

                    case R.id.share_document:
                        sharePDFFile(Activity_Home.this, file);
                        break;
                    case R.id.print:
                        printDocument(Activity_Home.this, file);
                        break;
                    default:
                        break;
                }

            }
        });
        // The menu items are set up before the dialog is returned and shown.
        mActionMenuDialog.refresh();
        return mActionMenuDialog;
    }

    /**
     * Opens the project's page screen in edit mode; the folder name is the project folder under
     * PdfScanner.
     */
    public void editPDF(String folder) {
        Intent intent = new Intent(this, Activity_ShowPhoto.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("folder",folder);
        intent.putExtra("isEdit",true);
        startActivity(intent);
    }

    /**
     * Returns true below API 23, or when context or permissions is null, or when no permissions
     * are given. Otherwise it returns false at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code is accepted. An empty result, as on a cancelled request, does nothing,
        // and a single denial keeps the dialog closed.
        if (grantResults.length > 0) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            if (granted) openCreatePDFDialog();
        }
    }

    /**
     * Needs storage and camera permissions. It asks for any that are missing with request code 1;
     * the dialog then opens from onRequestPermissionsResult once all three are granted.
     */
    private class CameraButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            if (!hasPermissions(Activity_Home.this,permissions)) {
                ActivityCompat.requestPermissions(Activity_Home.this, permissions, 1);
            } else {
                openCreatePDFDialog();
            }
        }
    }


    /**
     * Starts one viewer per file whose name contains ".pdf", so a folder with two PDFs opens two
     * viewers. A missing folder gives a null list, and the loop would throw.
     */
    public void viewPDF(String folder) {
        Log.d(">>>>>_..thread..", " :openPDFView 2 ");
        String dirPath = this.getFilesDir().getAbsolutePath();

        File projDir = new File(dirPath + "/PdfScanner/" + folder);
        File[] imagesList = projDir.listFiles();

        for(File f: imagesList){
            if (f.getName().contains(".pdf") && f.exists()){
                        Intent intent = new Intent(Activity_Home.this, Activity_PDFView.class);
                        intent.setData(Uri.fromFile(f));
                        startActivity(intent);
            }
        }
    }

    public static void printDocument(Context context, File source) {
        // Print failures are only printed.
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        try {
            // The print job is named "Document", uses default attributes, and has Document_Adapter
            // render the file at the source path.
            printManager.print("Document",
                    new Document_Adapter(context, source.getPath()),
                    new PrintAttributes.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a file path for the picked Uri off the main thread and prepares the compression
     * task, then opens the crop screen with the result.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Void> {



        @Override
        public void onPreExecute() {

            super.onPreExecute();

            // The shared pdLoading dialog covers the screen until onPostExecute dismisses it.
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // A path is first resolved through Utils.getFilePath. If that gives null, PathUtils
            // builds one from the Uri's input stream.
            path = Utils.getFilePath(Activity_Home.this, selectedImage);
            if (path == null) {
                path = PathUtils.getPathFromInputStreamUri(Activity_Home.this, selectedImage);
            }

            // The compressor gets the resolved path, which may still be null, and the compression
            // level from Utils.getCompreesion().
            imageCompressTask = new PicCompressTask(Activity_Home.this, path, Utils.getCompreesion());
            return null;

        }

        @Override
        public void onPostExecute(Void result) {

            super.onPostExecute(result);

            pdLoading.dismiss();

            try {
                // If getCompressPath throws, path keeps the uncompressed value from
                // doInBackground, and that is what the crop screen receives.
                path = imageCompressTask.getCompressPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No usable path: a toast is shown and the home screen stays.
            if (path == null) {
                Toast.makeText(Activity_Home.this, getString(R.string.toast_pick_file_error), Toast.LENGTH_LONG).show();
                return;
            }


            Intent cropIntent = new Intent(Activity_Home.this, Polygon_ViewScreen.class);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The gallery flow passes a file path under "imageTest1"; the camera flow passes a
            // MediaStore Uri under "imageTest".
            cropIntent.putExtra("imageTest1", path);
            cropIntent.putExtra("count", count);
            startActivity(cropIntent);

        }
    }



    /**
     * Saves the captured bitmap to MediaStore off the main thread, then opens the crop screen with
     * the saved image's Uri.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void>
    {

        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Bitmap... params) {
            // A failed insert must not leave the Uri of an earlier photo.
            uri = null;
            try {
                thumbnail = params[0];
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, new ByteArrayOutputStream());

                // Save the image
                final String uniqueIdentifier = UUID.randomUUID().toString();

                // The image is saved under a random UUID title with no description. insertImage
                // returns null on failure, Uri.parse then throws, and the catch leaves uri null.
                path = MediaStore.Images.Media.insertImage(getContentResolver(),
                        thumbnail, uniqueIdentifier + ".jpg", null);
                uri = Uri.parse(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdLoading.dismiss();

            // The bitmap is recycled only after the background insert has finished, and must not
            // be used again. It is null when the photo could not be decoded.
            if (thumbnail != null) thumbnail.recycle();

            // The crop screen opens only after a successful insert; a failure closes the progress
            // dialog without any message.
            if (uri != null) {

                Intent intent = new Intent(Activity_Home.this, Polygon_ViewScreen.class);
                intent.putExtra("count",count);
                intent.putExtra("imageTest", uri);
                startActivity(intent);
            }
        }
    }

}
