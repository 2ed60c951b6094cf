/*
 * Lists scanned documents and drives the capture flow. The user picks an image in the in-app
 * picker or takes a photo; the image is compressed on a background task and handed to
 * Polygon_ViewScreen. Each listed document gets a menu with view, edit, print, share, rename and
 * delete. Filewalker builds the list from folders under the app's PdfScanner directory whose names
 * match ids from DB_Helper, and callers hand the rebuilt list to the adapter after each walk.
 * onActivityResult and the two AsyncTasks pass data through fragment fields (selectedImage, path,
 * uri, thumbnail, imageCompressTask). View, print, rename and delete keep RecentFiles_Operations
 * rows in step, keyed by the file's Uri string.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.StrictMode;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.camscanner.documentscanner.Activity_Setting;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.scanner.Imagepicker.PickImage_Activity;
import com.privevel.camscanner.documentscanner.scanner.adapters.Scanner_Adapter;
import com.privevel.camscanner.documentscanner.scanner.helper.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.scanner.helper.Compare_Pdf;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.helper.PathUtils;
import com.privevel.camscanner.documentscanner.scanner.helper.PicCompressTask;
import com.privevel.camscanner.documentscanner.scanner.helper.Rename_Dialog;
import com.privevel.camscanner.documentscanner.scanner.models.Scenner_Item;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.facebook.ads.NativeAdLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.opencv.android.OpenCVLoader;

public class Fragment_Scanner extends Fragment {

    /**
     * Request code for the camera capture; onActivityResult uses it to tell a camera result from a
     * picker result, which arrives with request code 1.
     */
    private static final int CAMERA = 152;
    private String dirpath;
    public String path;
    /**
     * Absolute path of the camera output file, read back after the capture returns.
     */
    private String imgDecodableString;
    public ProgressDialog pdLoading;
    private ImageView fab;
    public Scanner_Adapter adapter;
    public PicCompressTask imageCompressTask;
    public RecyclerView rvDocs;
    public LinearLayout noPdfs;
    /**
     * Replaced with a new list on every Filewalker.walk, so an adapter built before a walk still
     * holds the old list.
     */
    ArrayList<Scenner_Item> scannerItems;
    public Uri uri;
    /**
     * Folders matched by every walk so far accumulate here; the set is created once per
     * onCreateView and only added to.
     */
    public LinkedHashSet<File> fileList;
    public Uri selectedImage;
    private Activity activity;
    private Context context;
    private File imageDir;
    /**
     * Capture counter persisted under the key "count" in the "Prefs" preferences and read back in
     * onCreateView, so it survives restarts.
     */
    public int count;
    /**
     * The "count" extra of the host activity's intent, 0 when absent; compared with count to
     * decide whether the chooser opens by itself and whether the counter grows.
     */
    private int intentCount;
    /**
     * Subfolder of the app's private files directory, created in onCreateView when missing.
     */
    public static final String IMAGE_DIRECTORY = "ImageScalling";
    public Bitmap thumbnail;
    /**
     * Static, so any screen can request a rebuild of this list; onResume reads and resets it.
     */
    public static int refreshList = 0;
    private Dialog createPdfDialog, mActionMenuDialog;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public Scenner_Item scannerItem;
    DB_Helper helper;
    /**
     * Set by cloudSharing and read by sharePDF when a sharing result arrives, so cloudSharing must
     * run before that result.
     */
    private Recent_File selectedRecentFile;

    static {
        // Runs once when the class is loaded, before any instance exists; a load failure is only
        // logged and the fragment is still created.
        if (!OpenCVLoader.initDebug()) {
            Log.i("ERROR", "Unable to load OpenCV");
        } else {
            Log.i("SUCCESS", "OpenCV loaded");
        }
    }

    boolean isActivityResumed = false;
    @Override
    public void onResume() {
        Log.e("rrrrr......", ".......onResume.............................");
        // refreshList is a static flag that other screens set to 1. Detaching and reattaching the fragment
        // reruns onCreateView, so the document folder is scanned again and the list rebuilt. The
        // flag is reset first so the rebuild happens once per request.
        if (refreshList == 1){
            refreshList = 0;
            getFragmentManager().beginTransaction().detach(Fragment_Scanner.this).commit();
            getFragmentManager().beginTransaction().attach(Fragment_Scanner.this).commit();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanner, container, false);
        LinearLayout fbFrame = view.findViewById(R.id.fb_banner);
        RelativeLayout googeFrame = view.findViewById(R.id.google_banner);

        TextView tv_main_screen = view.findViewById(R.id.text_scanner);
        tv_main_screen.setText(R.string.scanner_name);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        helper = new DB_Helper(getSafeContext());

        pdLoading = new ProgressDialog(getSafeContext());
        pdLoading.setMessage(getString(R.string.loading));

        // Local variable that shadows the dirpath field; the field is only written in fileRenamed.
        String dirpath = getSafeContext().getFilesDir() + "";
        imageDir = new File( dirpath + "/"+IMAGE_DIRECTORY );
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        // Both the reader and the editor are kept in fields because onActivityResult writes the
        // counter later.
        preferences = getSafeContext().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        editor = preferences.edit();

        intentCount = getActivity().getIntent().getIntExtra("count",0);

        count = preferences.getInt("count",0);

        fab = view.findViewById(R.id.fab);
        // Open the gallery/camera chooser right away when the stored count matches the one passed in
        if (count != 0 && count == intentCount) {
            // Unlike openCreatePDFDialog, this dialog's gallery button uses startActivity, so no
            // picker result reaches onActivityResult; the dialog is held only in a local variable.
            final Dialog customGalleryDialog = new Dialog(getSafeContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            customGalleryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customGalleryDialog.setContentView(R.layout.custom_gal_cam_dialog);
            NativeAdLayout nativeAdLayout = customGalleryDialog.findViewById(R.id.nativeAd11);
            FrameLayout frameLayout = customGalleryDialog.findViewById(R.id.fl_adplaceholder11);
            Ads_Common.Load_Native_Big_Ad(getSafeContext(), nativeAdLayout, frameLayout);

            ImageView camera = customGalleryDialog.findViewById(R.id.camera);
            ImageView gallery = customGalleryDialog.findViewById(R.id.gallery);
            gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), PickImage_Activity.class));
                }
            });

            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera();
                }
            });
        // Dim amount 0 with the dim flag set means nothing behind the dialog is darkened, and the
        // transparent background lets the layout draw its own frame.
        customGalleryDialog.getWindow().getAttributes().dimAmount = 0;
        customGalleryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        customGalleryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        customGalleryDialog.show();
        }

        // The floating button checks permissions first and only then opens the chooser dialog.
        fab.setOnClickListener(new CameraButtonClickListener());
        rvDocs = view.findViewById(R.id.rvDocs);
        noPdfs = view.findViewById(R.id.no_pdfs);

        scannerItems = new ArrayList<>();
        // The walk must run before the adapter is built, because walk replaces the scannerItems
        // list created just above.
        Fragment_Scanner.Filewalker fw = new Fragment_Scanner.Filewalker();
        File documentsDir = new File(getSafeContext().getFilesDir().toString(), "/PdfScanner");
        fileList = new LinkedHashSet<>();
        fw.walk(documentsDir);
        adapter = new Scanner_Adapter(getSafeContext(), Fragment_Scanner.this, scannerItems);
        rvDocs.setAdapter(adapter);
        rvDocs.setLayoutManager(new LinearLayoutManager(getSafeContext()));
        // The empty-state view shows only when the walk found no folder holding a PDF.
        noPdfs.setVisibility(scannerItems.size() > 0 ? View.GONE : View.VISIBLE);

        View setting = view.findViewById(R.id.btn_settings);

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent ( getSafeContext() , Activity_Setting.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if(Build.VERSION.SDK_INT<23){
            this.activity = activity;
            this.context =this.activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here, so after destruction getSafeContext returns null once getActivity() does
        // too, and callers then receive null.
        this.context = null;
        this.activity = null;
    }

    /**
     * Returns the host activity while attached; when getActivity() is null it returns the activity
     * cached in onAttach, which is null after onDestroy.
     */
    public Context getSafeContext() {
        Context context = getActivity();
        if (context == null) {
            return this.activity;
        }
        if (context == null) {
            context = getContext();
        }

        if (context == null) {
            context = this.context;
        }

        return context;
    }

    private class CameraButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Storage and camera are requested together, and the chooser opens only when all three
            // are granted.
            final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA};
            if (!hasPermissions(getSafeContext(), permissions)) {
                // Request code 1; the answer arrives in onRequestPermissionsResult, which opens
                // the chooser if every permission was granted.
                requestPermissions(permissions, 1);
            } else {
                openCreatePDFDialog();
            }
        }
    }

    /**
     * The dialog is kept in createPdfDialog because both AsyncTasks dismiss it after they start
     * Polygon_ViewScreen.
     */
    public void openCreatePDFDialog() {
        createPdfDialog = new Dialog(getSafeContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        createPdfDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createPdfDialog.setContentView(R.layout.custom_gal_cam_dialog);
        NativeAdLayout nativeAdLayout = createPdfDialog.findViewById(R.id.nativeAd11);
        FrameLayout frameLayout = createPdfDialog.findViewById(R.id.fl_adplaceholder11);
        Ads_Common.Load_Native_Big_Ad(getSafeContext(), nativeAdLayout, frameLayout);

        ImageView fab_gallery = createPdfDialog.findViewById(R.id.gallery);
        ImageView fab_camera = createPdfDialog.findViewById(R.id.camera);
        TextView add_pdf_page_title = createPdfDialog.findViewById(R.id.add_pdf_page_title);
        add_pdf_page_title.setText(R.string.create_pdf_title);
        fab_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PickImage_Activity.class);
                // Request code 1 routes the picker's result to the branch of onActivityResult that
                // reads the "result" string extra.
                startActivityForResult(intent, 1);

                Log.e("llll......", "SF.....onclick.........fab_gallery......... ");
            }
        });

        fab_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        createPdfDialog.getWindow().getAttributes().dimAmount = 0;
        createPdfDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        createPdfDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        createPdfDialog.show();
    }

    /**
     * Starts the system image picker under request code 1, the same branch of onActivityResult as
     * the in-app picker.
     */
    public void openMediaContent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, 1);
    }

    public void openCamera() {
        // EXTRA_OUTPUT makes the camera app write the full photo to Utils.getCameraFilePath, the
        // same path onActivityResult reads back. When no app can handle the intent, nothing is
        // launched.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getSafeContext().getPackageManager()) != null) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(getSafeContext())));
            startActivityForResult(cameraIntent, CAMERA);
        }
        isActivityResumed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {

                // The picker returns its choice as a string in the "result" extra, which is parsed
                // into a Uri for GalleryAsyncTask.
                String pickedImage =data.getStringExtra("result");
                Log.e("llll......","SF..............returnString........... ::: " +pickedImage);
                selectedImage = Uri.parse(pickedImage);

                // The counter grows when it is 0 or differs from the intent's value. Example:
                // count 0 becomes 1; count 2 with intentCount 0 becomes 3; count 2 with
                // intentCount 2 stays 2. apply() writes to disk in the background.
                if (count == 0 ) {
                    count++;
                    editor.putInt("count", count);
                    editor.apply();
                }else if(count!=intentCount){
                    count++;
                    editor.putInt("count", count);
                    editor.apply();
                }

                GalleryAsyncTask galleryAsyncTask = new GalleryAsyncTask();
                galleryAsyncTask.execute();

            } else if (requestCode == CAMERA) {
                if (count == 0) {
                    count++;
                    editor.putInt("count", count);
                    editor.apply();
                }else if(count!=intentCount){
                    count++;
                    editor.putInt("count", count);
                    editor.apply();
                }

                try {

                    imgDecodableString = Utils.getCameraFilePath(getSafeContext()).getAbsolutePath();
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    // The camera file is compressed to bytes and decoded into a bitmap on the main
                    // thread; only the gallery insert runs in ImageAsyncTask.
                    byte[] byteArray = Utils.compressImage(imgDecodableString);
                    Bitmap bitmapImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    ImageAsyncTask imageAsyncTask = new ImageAsyncTask();
                    imageAsyncTask.execute(bitmapImage);
                } catch (OutOfMemoryError outOfMemoryError) {
                    Utils.showToast(getSafeContext(), R.string.out_of_memory_error);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  else if (requestCode == 2405 && resultCode == Activity.RESULT_OK) {
                try {
                    // sharingMode comes from the result extras, defaulting to -1: 0 shares the
                    // file stored by cloudSharing, 1 sends the owner and link as text, 2 only
                    // shows a toast, and any other value does nothing.
                    int sharingMode = data.getIntExtra("sharingMode", -1);
                    if (sharingMode == 0) {// Normal
                        sharePDF(selectedRecentFile);
                    } else if (sharingMode == 1) {// cloud
                        shareLinkToPDF(data.getStringExtra("owner"), data.getStringExtra("linkToShare"));
                    } else if (sharingMode == 2) {
                        Utils.showToast(getSafeContext(), R.string.email_sharing_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Turns the recent file's path into a content Uri through the app's FileProvider authority and
     * opens a chooser that grants read access. Any exception, such as a null selectedRecentFile or
     * a path outside the provider's roots, is caught and nothing is shown.
     */
    private void sharePDF(Recent_File selectedRecentFile) {
        try {
            Uri uriToFile = FileProvider.getUriForFile(getSafeContext().getApplicationContext(), getString(R.string.file_provider_authority),  new File(selectedRecentFile.getUri().getPath()));

            Log.d("--------------READER", "sharePDF: " + uriToFile.toString());
            startActivity(ShareCompat.IntentBuilder
                    .from(getActivity())
                    .setType("application/pdf")
                    .setStream(uriToFile)
                    .setSubject(selectedRecentFile.getName())
                    .setChooserTitle(R.string.share_title)
                    .setText(getResources().getString(R.string.app_share_msg)+ "\n\nhttps://play.google.com/store/apps/details?id=" +  getActivity().getPackageName())
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));


        } catch (Exception e) {

        }
    }

    /**
     * A null or empty link shows an error toast. Otherwise the owner is formatted into the message
     * template and the link is appended after it, then sent as plain text through a chooser.
     */
    private void shareLinkToPDF(String owner, String linkToShare) {
        if (TextUtils.isEmpty(linkToShare)) {
            Utils.showToast(getSafeContext(), R.string.error_link_sharing);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.generate_link_message_txt), owner) + linkToShare);
            startActivity(Intent.createChooser(intent, getString(R.string.shared_link)));
        }
    }

    /**
     * Returns false at the first permission that is not granted. Below Android M, or when the
     * context or array is null, it returns true without checking.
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted)
                openCreatePDFDialog();
        }
    }

    /**
     * Resolves selectedImage to a file path on a background thread, compresses it, and on the main
     * thread opens Polygon_ViewScreen with the compressed path.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... aVoid) {
            // Path lookup through Utils comes first; the input-stream fallback from PathUtils is
            // tried only when it returns null.
            path = Utils.getFilePath(getSafeContext(),selectedImage);
            if (path == null) {
                // try again using the content provider
                path = PathUtils.getPathFromInputStreamUri(getSafeContext(),selectedImage);
            }
            // Built in the background with the compression setting from Utils; its output path is
            // read in onPostExecute on the main thread.
            imageCompressTask = new PicCompressTask(getSafeContext(), path, Utils.getCompreesion());


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            try {
                // When getCompressPath throws, path keeps the uncompressed path found in
                // doInBackground.
                path = imageCompressTask.getCompressPath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On a null path only a toast appears, and createPdfDialog stays open so the user can
            // try again.
            if (path == null) {
                Utils.showToast(getSafeContext(), R.string.toast_pick_file_error);
            } else {
                // The gallery route passes a file path under "imageTest1", while the camera route
                // passes a Uri under "imageTest".
                Intent mainIntent = new Intent(getSafeContext(), Polygon_ViewScreen.class);
                mainIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mainIntent.putExtra("imageTest1", path);
                mainIntent.putExtra("count", count);
                startActivity(mainIntent);
                createPdfDialog.dismiss();
            }

        }
    }

    /**
     * Stores the decoded camera bitmap in the shared gallery in the background, then opens
     * Polygon_ViewScreen with the Uri of the stored image.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Bitmap... bitmaps) {

            // A failed insert must not leave the Uri of an earlier photo.
            uri = null;
            try {
                thumbnail = bitmaps[0];

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
                String filename = UUID.randomUUID().toString();
                // insertImage writes the photo to the shared gallery under a random UUID name, so
                // repeated captures never collide. If parsing its result throws, the catch leaves
                // uri null.
                path = MediaStore.Images.Media.insertImage(getSafeContext().getContentResolver(), thumbnail, filename + ".jpg", null);

                uri = Uri.parse(path);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pdLoading.dismiss();
            // The bitmap is recycled after the insert and must not be touched later in this task.
            // It is null when the photo could not be decoded.
            if (thumbnail != null) thumbnail.recycle();
            if (uri != null) {
                try {
                    Intent mainIntent = new Intent(getSafeContext(), Polygon_ViewScreen.class);
                    mainIntent.putExtra("count", count);
                    // The Uri is passed as a Parcelable extra under "imageTest", together with the
                    // current count.
                    mainIntent.putExtra("imageTest", uri);
                    startActivity(mainIntent);
                    createPdfDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A folder is kept when its name matches an id from DB_Helper, it is a directory not named
     * "thumbnails", and it holds at least one file whose name ends in "pdf" in any case.
     */
    public class Filewalker {

        public void walk(File root) {
            // Each walk replaces scannerItems with a new list, so callers must hand the new list to
            // the adapter afterwards. fileList is a fragment field that is not cleared here, and
            // the LinkedHashSet drops folders already added by an earlier walk.
            scannerItems = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();

            File[] list = root.listFiles();
            // If the root folder is missing or unreadable, the walk returns with scannerItems left
            // empty, so the list shows the empty view.
            if (list == null) return;

            for (File f : list) {
                File file = new File((f.getAbsolutePath()));
                // DB_Helper.getAllIds is queried again for every entry. matches() treats
                // Utils.SCANNER_NAME plus the id as a regular expression that must match the whole
                // name, so for id 1 a name ending in 12 does not match.
                for (int id : helper.getAllIds()) {
                    if (f.getName().matches((Utils.SCANNER_NAME + id))) {
                        fileList.add(file);
                    }
                }
            }

            ArrayList<File> fileArrayList = new ArrayList<>();
            fileArrayList.addAll(fileList);
            // Compare_Pdf sets the display order; the sort covers every folder collected so far,
            // not only this walk's.
            Collections.sort(fileArrayList, new Compare_Pdf());

            for (File file : fileArrayList) {
                if (file.isDirectory() && !file.getName().equals("thumbnails")) {
                    scannerItem = null;
                    // Each item holds only the folder name; the second constructor argument is
                    // always null here.
                    scannerItem = new Scenner_Item(file.getName(), null);
                    File[] folderFiles = file.listFiles();
                    if (folderFiles != null) {
                        for (File f : folderFiles) {

                            if (f.getName().toLowerCase().endsWith("pdf")) {
                                // The break adds a folder once, however many PDFs it contains.
                                scannerItems.add(scannerItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the file to the platform print service under the job name "Document", using
     * Document_Adapter to render it. Then it adds a recent-file row, or refreshes the date of an
     * existing one; any exception is only logged.
     */
    public void printDocument(Context context, File file) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        try {
            printManager.print("Document", new Document_Adapter(context,
                            file.getPath()),
                    new PrintAttributes.Builder().build());

            if (file != null && file.exists()) {
                Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext()).getFileFromDB(Uri.fromFile(file).toString());
                if (recentFile == null) {
                    RecentFiles_Operations.getInstance(getSafeContext()).addRecentFile(file.getName(), file.length(), new Date(), Uri.fromFile(file), false, Uri.fromFile(file));
                } else {
                    RecentFiles_Operations.getInstance(getSafeContext()).updateFileInDB(recentFile.getId(), new Date());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is held in mActionMenuDialog; its actions receive the same file and list
     * position.
     */
    public void showSelectedItemMenu(final File file, final int position) {
        mActionMenuDialog = getBottomSheetMenu(file, position);
        mActionMenuDialog.show();
    }

    /**
     * Makes sure a recent-file row exists for the file and passes that row's id as
     * "document_request_id" to the viewer; nothing happens for a null or missing file.
     */
    public void viewPDF(File file) {
        if (file != null && file.exists()) {
            Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext()).getFileFromDB(Uri.fromFile(file).toString());
            if (recentFile == null) {
                recentFile = RecentFiles_Operations.getInstance(getSafeContext()).addRecentFile(file.getName(), file.length(), new Date(), Uri.fromFile(file), false, Uri.fromFile(file));
            } else {
                RecentFiles_Operations.getInstance(getSafeContext()).updateFileInDB(recentFile.getId(), new Date());
            }
            Log.d(">>>>>_..thread..", " :openPDFView 7");
            Intent pdfViewIntent = new Intent(getSafeContext(), Activity_PDFView.class);
            pdfViewIntent.putExtra("document_request_id", recentFile.getId());
            startActivity(pdfViewIntent);

        }
    }

    /**
     * Builds the bottom sheet from viewer_bottom_menu, titles it with the file name and maps each
     * menu id to an action; refresh() is called before the dialog is returned.
     */
    private BottomSheet_MenuDialog getBottomSheetMenu(final File file, final int position) {
        BottomSheet_MenuDialog dialogMenu = new BottomSheet_MenuDialog(getSafeContext(), R.menu.viewer_bottom_menu);
        dialogMenu.getTitleTextView().setText(file.getName());

        dialogMenu.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem menu) {
                switch (menu.getItemId()) {
                    case R.id.view_document:
                        viewPDF(file);
                        break;
                    case R.id.edit:
                        // Edit works on the folder that holds the PDF, so the parent folder name
                        // goes with the file name.
                        editPDF(file.getParentFile().getName(), file.getName());
                        break;
                    case R.id.print:
                        printDocument(getSafeContext(), file);
                        break;
                    case R.id.share_document:
                        Log.e("lll...", "-------ff : " + String.valueOf(file));

                        try {
                            // Sharing from the menu converts the file itself to a content Uri; a
                            // failure, such as a path outside the provider's roots, is only
                            // logged.
                            Uri uriToFile = FileProvider.getUriForFile(getSafeContext(), getString(R.string.file_provider_authority), file);

                            Log.e("lll-----FS---------All", "sharePDF: " + uriToFile.toString());
                            startActivity(ShareCompat.IntentBuilder
                                    .from(getActivity())
                                    .setType("application/pdf")
                                    .setStream(uriToFile)
                                    .setSubject(file.getName())
                                    .setChooserTitle(R.string.share_title)
                                    .setText(getResources().getString(R.string.app_share_msg)+ "\n\nhttps://play.google.com/store/apps/details?id=" +  getActivity().getPackageName())
                                    .createChooserIntent()
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

                        } catch (Exception e) {

                            Log.e("lll--------------e ::: ", String.valueOf(e));
                        }


                        break;
                    case R.id.rename_document:
                        renamePDF(file);
                        break;
                    case R.id.delete:
                        deletePDF(file, position);
                        break;
                    default:
                        break;
                }
            }
        });

        dialogMenu.refresh();
        return dialogMenu;
    }

    /**
     * Only prepares sharing: it records or refreshes the recent-file row and keeps it in
     * selectedRecentFile for sharePDF when the sharing result comes back.
     */
    public void cloudSharing(File file) {
        if (file != null && file.exists()) {
            Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext()).getFileFromDB(Uri.fromFile(file).toString());
            if (recentFile == null) {
                recentFile = RecentFiles_Operations.getInstance(getSafeContext()).addRecentFile(file.getName(), file.length(), new Date(), Uri.fromFile(file), false, Uri.fromFile(file));
            } else {
                RecentFiles_Operations.getInstance(getSafeContext()).updateFileInDB(recentFile.getId(), new Date());
            }
            selectedRecentFile = recentFile;
        }
    }

    /**
     * The window width and transparent background are set after show().
     */
    public  void renamePDF(File file) {
        Rename_Dialog renameDialog = new Rename_Dialog(Fragment_Scanner.this , file);
        renameDialog.show();
        renameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public  void deletePDF(final File file, final int position) {
        // The whole parent folder is deleted, not just the PDF, so the page images stored beside
        // it go too; the path is captured before the dialog opens.
        final String absolutePath = file.getParentFile().getAbsolutePath();

        AlertDialog.Builder builder = new AlertDialog.Builder(getSafeContext());
        builder.setTitle(getString(R.string.delete_pdf));
        builder.setMessage(getString(R.string.delete_pdf_msg, file.getName()));

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // The folder is deleted before the rescan so the walk no longer finds it. A new
                // adapter is then set because walk replaced scannerItems.
                adapter.deleteRecursive(new File(absolutePath));
                adapter.removeItem(position);
                Filewalker fw = new Filewalker();
                String dirpath = getSafeContext().getFilesDir() + "";
                File documentsDir = new File( dirpath, "/PdfScanner");
                fw.walk(documentsDir);
                adapter = new Scanner_Adapter(getSafeContext(), Fragment_Scanner.this, scannerItems);
                noPdfs.setVisibility(scannerItems.size() > 0 ? View.GONE : View.VISIBLE);
                rvDocs.setAdapter(adapter);
                dialog.dismiss();
                Toast.makeText(getSafeContext() , "Delete Successfully" , Toast.LENGTH_SHORT).show();
                // The recent-file row is found by the deleted file's Uri string, the same key that
                // view, print and share use when they add it.
                Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext()).getFileFromDB(Uri.fromFile(file).toString());
                if (recentFile != null) {
                    RecentFiles_Operations.getInstance(getSafeContext()).deleteRecentFile(recentFile);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Opens Activity_ShowPhoto in edit mode for the document folder and passes the file name
     * without its extension.
     */
    public void editPDF(String folderName, String fileName) {
        Intent i = new Intent(getSafeContext(), Activity_ShowPhoto.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("folder", folderName);
        i.putExtra("isEdit", true);
        i.putExtra("fileName", Utils.getFileNameWithoutExt(fileName));
        startActivity(i);
    }

    /**
     * Rescans the folder tree and updates the existing adapter in place, whereas delete builds a
     * new adapter. When an exported file exists, the row keyed by the old file's Uri is removed
     * and a fresh row for the exported file is added; otherwise only the list is refreshed.
     */
    public void fileRenamed(File file, File fileExported) {

        Filewalker fw = new Filewalker();
        dirpath = getSafeContext().getFilesDir() + "";
        File documentsDir = new File( dirpath, "/PdfScanner");
        fw.walk(documentsDir);
        adapter.updateDocList(scannerItems, true);

        if (fileExported != null && fileExported.exists()) {
            Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext()).getFileFromDB(Uri.fromFile(file).toString());
            if (recentFile != null) {
                RecentFiles_Operations.getInstance(getSafeContext()).deleteRecentFile(recentFile);
            }

            RecentFiles_Operations.getInstance(getSafeContext()).addRecentFile(fileExported.getName(), fileExported.length(), new Date(), Uri.fromFile(fileExported), false, Uri.fromFile(fileExported));
        }
    }
}
