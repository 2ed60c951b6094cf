/*
 * Shows the scanned page images of one folder in a two-column grid, lets the user add pages from
 * the camera or an image picker, and writes the pages into an A4 PDF. onCreate works out the
 * working folder from the folderName preference or the intent extras, and each onResume reloads
 * the grid through LoadPhotos, which fills the shared pathList that savePdf later reads page by
 * page. Picked images go through GalleryAsyncTask and captured ones through ImageAsyncTask; both
 * hand the image to Polygon_ViewScreen and finish this screen. Save, share and print all put a
 * name in pdfName and run one of two background tasks that call savePdf and then show the
 * share-app prompt, open the share sheet or print.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.scanner.Imagepicker.PickImage_Activity;
import com.privevel.camscanner.documentscanner.scanner.adapters.ShowPhoto_Adatper;
import com.privevel.camscanner.documentscanner.scanner.helper.Callback_SimpleItemTouchHelper;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.helper.PathUtils;
import com.privevel.camscanner.documentscanner.scanner.helper.PicCompressTask;
import com.privevel.camscanner.documentscanner.scanner.helper.Save_Dialog;
import com.privevel.camscanner.documentscanner.scanner.models.Detail_Item;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Most state lives in fields shared between onCreate, the menu handlers and the inner AsyncTask
 * classes, so those tasks read whatever values the fields hold when they run.
 */
public class Activity_ShowPhoto extends AppCompatActivity implements View.OnClickListener {
    private ImageView back;
    public ProgressDialog pdLoading;
    public RecyclerView rvPics;
    /**
     * Request code for the camera capture; onActivityResult tells a capture apart from a picker
     * result, which uses request code 1, by this value.
     */
    private static final int CAMERA = 152;
    public String pdfEditFileName;
    private GridLayoutManager layoutManager;
    private TextView tvName, fab;
    private ImageView fabCamera, fabGallery;
    private Menu mMenu;
    /**
     * Set in onCreate to the folder that printPdf and sharePdf list when they look for the written
     * PDF.
     */
    String path;
    String pdfName;
    /**
     * Absolute paths of the page images in display order. LoadPhotos clears and refills it, and
     * savePdf turns each entry into one PDF page.
     */
    List<String> pathList;
    DB_Helper helper;
    String imgDecodableString;
    SharedPreferences preferences;
    /**
     * Loaded from the "count" preference before it is used. savePdf resets it to 0, so a later
     * preference read with it as the default falls back to 0.
     */
    public int count;
    public Uri selectedImage;
    String directory_name;
    public Uri uri;
    public PicCompressTask imageCompressTask;
    private boolean isEdit;
    String folder;
    SharedPreferences.Editor editor;
    /**
     * Static, so it outlives this activity; PDFAsyncTask sets it from its shareAtEnd flag after
     * each successful save.
     */
    public static boolean back_shareAtEnd ;
    File file;
    File[] listFile;

    public ShowPhoto_Adatper adapter;
    String lastWord;
    private int save;
    /**
     * Static file of the PDF most recently built by savePdf; PDFShare_AsyncTask shares this exact
     * file once the save succeeds.
     */
    private static File pfd_sharepath;
    /**
     * Kept so the helper from an earlier load can be detached before LoadPhotos attaches a new
     * one.
     */
    private ItemTouchHelper itemTouchHelper;


    /**
     * The positive button sends a plain-text chooser with the share message and a store address
     * built from getPackageName(). Any exception while starting it is printed, and the dialog is
     * cancelled whether or not the chooser opened.
     */
    public void share_app(){
        final AlertDialog.Builder builder=new AlertDialog.Builder(Activity_ShowPhoto.this);
        builder.setTitle("Share BHARAT SCANNER");
        builder.setMessage("If you Like this app,Please share this MADE IN INDIA app");
        builder.setCancelable(true).setPositiveButton("Share app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_msg)+ "\n\n" + "https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    startActivity(Intent.createChooser(i, "Share using"));
                } catch(Exception e){e.printStackTrace();}
              dialog.cancel();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showpic);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pdLoading = new ProgressDialog(Activity_ShowPhoto.this);
        pdLoading.setMessage("Loading");
        back = findViewById(R.id.back);
        tvName = findViewById(R.id.tv_name);
        pathList = new ArrayList();

        // Debug logging only: every stack frame from index 2 onward is written to the log, one
        // line per frame.
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int i = 2; i < ste.length; i++) {
            Log.d(">>>>>_..thread..", i + " : " + ste[i].toString());
        }
        helper = new DB_Helper(Activity_ShowPhoto.this);
        directory_name = getIntent().getStringExtra("directory_name");
        preferences = getSharedPreferences("Prefs", MODE_PRIVATE);
        folder = preferences.getString("folderName", "");
        editor = preferences.edit();
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        pdfEditFileName = getIntent().getStringExtra("fileName");
        // The folder extra is used only when no folder name is saved, there is no path extra, and
        // the screen is in edit mode; otherwise the saved preference wins.
        if (folder.matches("") && getIntent().getStringExtra("path") == null && isEdit) {
            folder = getIntent().getStringExtra("folder");
        }
        // Three sources for the working folder: a non-empty folder gives
        // filesDir/PdfScanner/<folder>, for example "Doc1" gives filesDir/PdfScanner/Doc1;
        // otherwise the parent of the path extra; otherwise filesDir/PdfScanner/<directory_name>.
        if (!folder.matches("")) {
            path = getFilesDir() + "/" + "PdfScanner" + "/" + folder;
            tvName.setText(folder);
        } else {
            // The path extra must be present here, because new File(null) throws a
            // NullPointerException before getParent runs.
            if (directory_name == null) {
                path = getIntent().getStringExtra("path");
                path = new File(path).getParent();
                lastWord = getIntent().getStringExtra("name");
                tvName.setText(lastWord);
            } else {
                path = getFilesDir() + "/" + "PdfScanner" + "/" + directory_name;
                tvName.setText(directory_name);
            }
            // Outside folder mode the label becomes the app name followed by the current label
            // with every occurrence of Utils.SCANNER_NAME removed.
            tvName.setText(getString(R.string.app_name) + tvName.getText().toString().replace(Utils.SCANNER_NAME, ""));
        }
        // A PDF name passed in by the caller takes priority over the folder label as the screen
        // title.
        setTitle(TextUtils.isEmpty(pdfEditFileName) ? tvName.getText().toString() : pdfEditFileName);
        back.setOnClickListener(this);
        fab = findViewById(R.id.fab);
        fabCamera = findViewById(R.id.fab_camera);
        fabGallery = findViewById(R.id.fab_gallery);
        fabCamera.setOnClickListener(this);
        fabGallery.setOnClickListener(this);
        fab.setOnClickListener(this);
        rvPics = findViewById(R.id.rvPics);
        // Two columns; LoadPhotos sets a fresh two-column manager each time it rebuilds the
        // adapter.
        layoutManager = new GridLayoutManager(this, 2);
        rvPics.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu only once
        if (mMenu == null) {
            mMenu = menu;
            MenuInflater inflater = getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.all_images_menu, menu);
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        // The save button and the menu save item both end in saveToPdf, so they behave the same
        // way.
        switch (v.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.fab:
                saveToPdf();
                break;
            case R.id.fab_camera:
                openCamera();
                break;
            case R.id.fab_gallery:
                // Request code 1 makes onActivityResult read a "result" string extra from the
                // picker and pass it to GalleryAsyncTask.
                Intent i = new Intent(this, PickImage_Activity.class);
                startActivityForResult(i, 1);
                Log.e("llll......", "..............fab_gallery......... ");
                break;

        }
    }

    public void saveFile(String timeStamp, boolean shareAtEnd, boolean printAtEnd) {
        // The name travels to the background task through the pdfName field. A second call before
        // doInBackground runs would overwrite it.
        pdfName = timeStamp;
        new Activity_ShowPhoto.PDFAsyncTask(shareAtEnd, printAtEnd).execute();

    }

    public void Share_File(String timeStamp, boolean shareAtEnd, boolean printAtEnd) {
        pdfName = timeStamp;
        // The name passes through pdfName as in saveFile. After writing, this task opens the share
        // sheet instead of the app-share prompt.
        new Activity_ShowPhoto.PDFShare_AsyncTask(shareAtEnd, printAtEnd).execute();

    }

    /**
     * Builds the grid items and pathList off the main thread, then installs a new adapter and drag
     * helper on the main thread. Folder mode lists the folder on disk; otherwise the paths come
     * from helper for the stored count.
     */
    public class LoadPhotos extends AsyncTask<String, Void, String> {
        String folderName;

        private ProgressDialog dialog;
        /**
         * Each task starts with an empty list, so the else branch below has no need to clear it.
         */
        ArrayList<Detail_Item> pageItems = new ArrayList<Detail_Item>();

        private Detail_Item pageItem;

        public LoadPhotos(String folderName) {
            this.folderName = folderName;
        }

        @Override
        public void onPreExecute() {

            dialog = ProgressDialog.show(Activity_ShowPhoto.this, "Loading", "Loading...", true);
            dialog.show();
        }

        @Override
        public String doInBackground(String... arg0) {

            // In folder mode the files are sorted by pathname, so pages appear in file-name order.
            if (!folder.matches("")) {
                file = new File(getFilesDir(), "/" + "PdfScanner" + "/" + folder);
                if (file.isDirectory()) {
                    pathList.clear();
                    pageItems.clear();
                    listFile = file.listFiles();
                    Arrays.sort(listFile);

                    for (File listedFile : listFile) {
                        // A name counts as a page if it contains ".jpg" anywhere, not only at the
                        // end.
                        if (listedFile.getName().contains(".jpg")) {
                            pathList.add(listedFile.getAbsolutePath());

                            pageItem = new Detail_Item(listedFile.getAbsolutePath());
                            pageItems.add(pageItem);
                        }

                        // The first PDF found names the document when no name is set yet; for
                        // example "Scan.pdf" gives "Scan".
                        if (listedFile.getName().contains(".pdf") && TextUtils.isEmpty(pdfEditFileName)) {
                            pdfEditFileName = listedFile.getName().substring(0, listedFile.getName().lastIndexOf(".pdf"));
                        }
                        // Posts one refresh per listed file, but only to an adapter left over from
                        // an earlier load; on the first load adapter is still null.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.refresh();
                                }
                            }
                        });
                    }

                    // Both branches end the list with one item whose path is null, so a folder
                    // with n pages gives n + 1 items.
                    pageItems.add(new Detail_Item(null));
                }
            } else {
                // Without a folder the page paths come from helper for the stored count. Paths
                // whose file no longer exists, or whose name lacks ".jpg", are dropped.
                count = preferences.getInt("count", count);
                pathList.clear();
                for (String filePath : helper.getAllPath(count)) {
                    File file = new File(filePath);
                    if (file.exists() && file.getName().contains(".jpg")) {
                        pathList.add(file.getAbsolutePath());
                        pageItem = new Detail_Item(file.getAbsolutePath());
                        pageItems.add(pageItem);
                    }
                }
                pageItems.add(new Detail_Item(null));
            }


            // In the else branch the loop uses a local file, so this returns the file field from
            // an earlier run or "null"; onPostExecute ignores the result anyway.
            return String.valueOf(file);
        }

        @Override
        public void onPostExecute(String result) {
            // Each load replaces the adapter instead of updating the old one, so the drag helper
            // below has to be rebuilt to point at it.
            adapter = new ShowPhoto_Adatper(Activity_ShowPhoto.this, pageItems, directory_name);
            rvPics.setLayoutManager(new GridLayoutManager(Activity_ShowPhoto.this, 2));
            if (pdfEditFileName != null && pdfEditFileName.length() > 0) {
                setTitle(pdfEditFileName);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                    // A count above 1 means at least one page besides the trailing null item, so
                    // the grid scrolls to the last item.
                    if (adapter.getItemCount() > 1) {
                        rvPics.scrollToPosition(adapter.getItemCount() - 1);
                    }
                }
            });
            rvPics.setAdapter(adapter);
            ItemTouchHelper.Callback callback = new Callback_SimpleItemTouchHelper(adapter);
            // The old helper is detached first; without that a reload would leave two drag
            // handlers on the same RecyclerView.
            if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(null);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(rvPics);
            try
            {
                // Dismissal can throw if the window has already gone, so the exception is only
                // printed.
                dialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void refreshPhotos() {
        new LoadPhotos(folder).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up pages that were added or changed on other screens.
        refreshPhotos();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isEdit) {
            pdfName = pdfEditFileName;
            // The PDF is written in the background and printed when the task ends.
            // super.onBackPressed has already run at this point, so isFinishing is true and the
            // task's progress dialog is skipped.
            new PDFAsyncTask(false,true).execute();
        } else {
            // Outside edit mode, a flag is set in Fragment_Scanner and the screen closes without
            // writing a PDF.
            Fragment_Scanner.refreshList = 1;
            Log.e("rrrrr......", ".......onResume.............................");
            finish();
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Capture starts only if some app can handle it. The photo goes to
        // Utils.getCameraFilePath, the same file onActivityResult reads back.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Utils.getCameraFilePath(this)));
            startActivityForResult(intent, CAMERA);
        }
    }

    /**
     * Uses request code 1, the same as the in-app picker, so its result goes through the same
     * branch of onActivityResult.
     */
    public void openMediaContent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Turns selectedImage into a file path and compresses it in the background, then decodes it,
     * halves very large pictures, and opens Polygon_ViewScreen with the resulting path.
     */
    public class GalleryAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Two resolvers are tried in turn. A null from both makes the task return false, and
            // the user gets the pick-error toast.
            // A local path, so the working folder in the path field is kept.
            String path = Utils.getFilePath(Activity_ShowPhoto.this, selectedImage);
            if (path == null) {
                path = PathUtils.getPathFromInputStreamUri(Activity_ShowPhoto.this, selectedImage);
            }
            if (path == null) {
                return false;
            }
            // The compressor is created on the worker thread, and onPostExecute reads its output
            // path on the main thread.
            imageCompressTask = new PicCompressTask(Activity_ShowPhoto.this, path, Utils.getCompreesion());

            return true;
        }

        @Override
        public void onPostExecute(Boolean resolved) {
            super.onPostExecute(resolved);
            pdLoading.dismiss();
            if (resolved == false) {
                Toast.makeText(Activity_ShowPhoto.this, getString(R.string.toast_pick_file_error), Toast.LENGTH_LONG).show();
            } else {
                // The compressed copy replaces the picked path before the decode below. A picture
                // that cannot be compressed gets the pick-error toast.
                String path = imageCompressTask.getCompressPath();
                if (path == null) {
                    Toast.makeText(Activity_ShowPhoto.this, getString(R.string.toast_pick_file_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // The path returned by the compressor is the file that gets decoded and sent on,
                // not the picked original.
                Bitmap takenImage = BitmapFactory.decodeFile(path);

                // Either side at 3000 px or more halves both sides. For example, 4000x3000 becomes
                // 2000x1500 and 3000x2000 becomes 1500x1000, while 2999x2999 is kept; the scaled
                // copy is saved, resolved to a file and compressed again.
                if (takenImage.getWidth() >= 3000 || takenImage.getHeight() >= 3000) {
                    Bitmap scaled = Utils.scaledBitmap(takenImage, takenImage.getWidth() / 2, takenImage.getHeight() / 2);
                    final Uri imageUri = Utils.getUri(Activity_ShowPhoto.this, scaled);

                    path = Utils.getFilePath(Activity_ShowPhoto.this, imageUri);
                    imageCompressTask = new PicCompressTask(Activity_ShowPhoto.this, path, Utils.getCompreesion());
                    path = imageCompressTask.getCompressPath();
                }


                // The image goes on as a path string under "imageTest1", while ImageAsyncTask uses
                // "imageTest" with a Uri. Edit mode adds the folder and the "edit" marker so the
                // next screen can return to this document.
                Intent intent = new Intent(Activity_ShowPhoto.this, Polygon_ViewScreen.class);
                intent.putExtra("imageTest1", path);
                if (isEdit) intent.putExtra("folder", folder).putExtra("edit", "edit");
                if (!TextUtils.isEmpty(pdfEditFileName)) {
                    intent.putExtra("fileName", pdfEditFileName);
                }
                // The read grant lets the receiving activity open a content URI if the path refers
                // to one.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Saves the captured bitmap to the shared image store under a random name, then opens
     * Polygon_ViewScreen with the returned content URI.
     */
    public class ImageAsyncTask extends AsyncTask<Bitmap, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.show();
        }

        @Override
        public Void doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
            // A random UUID name keeps captures from colliding with earlier ones in the image
            // store.
            String name = UUID.randomUUID().toString() + ".jpg";
            // The result is written to the path field and not to a local variable, and is then
            // parsed into the uri field that onPostExecute sends on.
            path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, null);
            uri = Uri.parse(path);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                pdLoading.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(Activity_ShowPhoto.this, Polygon_ViewScreen.class);
            // Sent as a Uri under "imageTest", unlike the gallery flow's string path under
            // "imageTest1".
            intent.putExtra("imageTest", uri);
            if (isEdit) intent.putExtra("folder", folder).putExtra("edit", "edit");
            if (!TextUtils.isEmpty(pdfEditFileName)) {
                intent.putExtra("fileName", pdfEditFileName);
            }
            startActivity(intent);
            finish();
        }
    }


    /**
     * Returns false when the PDF could not be written.
     */
    public boolean savePdf(String folderName, String fileName) {
        // Any exception while building the PDF or updating the recent-files list ends up in the
        // catch block.
        try {
            // Resets count to 0 on every call, before anything is written.
            count = 0;
            Document document = new Document(PageSize.A4, 5, 5, 5, 5);
            // The PDF goes to filesDir/PdfScanner/<folderName>/<fileName>.pdf; for example "Doc1"
            // and "Scan" give .../PdfScanner/Doc1/Scan.pdf. FileOutputStream truncates an existing
            // file of that name.
            String pdfPath = getFilesDir().getAbsolutePath() + "/PdfScanner" + "/" + folderName + "/" + fileName + ".pdf";
            Log.e("lllll....", "...............sb2 ::: " + pdfPath);
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));

            document.open();

            for (int i = 0; i < pathList.size(); i++) {
                document.newPage();
                Image image = Image.getInstance((pathList.get(i)));
                // Each image is scaled to fit the whole A4 page, ignoring the 5-point margins, and
                // is then placed by absolute position.
                image.scaleToFit(document.getPageSize().getWidth(), document.getPageSize().getHeight());
                image.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                // The leftover space is halved to centre the image. On A4 (595x842 points) an
                // image scaled to 595x400 gets x = 0 and y = (842 - 400) / 2 = 221.
                float width = PageSize.A4.getWidth() - image.getScaledWidth();
                if (width > 0)
                    width = width / 2;
                float height = PageSize.A4.getHeight() - image.getScaledHeight();
                if (height > 0)
                    height = height / 2;
                image.setAbsolutePosition(width, height);
                image.setAlignment(com.itextpdf.text.Image.ALIGN_CENTER);
                document.add(image);
            }

            // The document is closed before the writer so that the last page is flushed to the
            // file.
            document.close();
            writer.close();

            File pdfFile = new File(pdfPath);
            // Set before the existence check, so the share task sees this file after any save that
            // did not throw.
            pfd_sharepath = pdfFile;
            Log.e("lllll....", "...............file2 ::: " + pdfFile);
            Log.e("lllll....", ".....sss..........pfd_sharepath ::: " + pfd_sharepath);
            // The recent-files entry is keyed by the file URI string. A new PDF is added, and a
            // PDF saved again only has its date updated.
            if (pdfFile.exists()) {
                Recent_File recent_file = RecentFiles_Operations.getInstance(this).getFileFromDB(Uri.fromFile(pdfFile).toString());
                Log.e("lllll....", "...............fileFromDB ::: " + recent_file);

                if (recent_file == null) {
                    RecentFiles_Operations.getInstance(this).addRecentFile(pdfFile.getName(), pdfFile.length(), new Date(), Uri.fromFile(pdfFile), false, Uri.fromFile(pdfFile));
                } else {
                    RecentFiles_Operations.getInstance(this).updateFileInDB(recent_file.getId(), new Date());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Copies the input stream into the output stream and closes both
    private void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
        // bytes actually read each time.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }

        outputStream.close();
        inputStream.close();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The picker returns its choice as a string in the "result" extra, and the parsed Uri is
        // left in selectedImage for GalleryAsyncTask.
        if (requestCode == 1) {
            String returnString = data.getStringExtra("result");
            Log.e("llll......", "..............returnString........... ::: " + returnString);
            selectedImage = Uri.parse(returnString);
            new GalleryAsyncTask().execute();
        } else if (requestCode == CAMERA) {
            try {

                // Reads back the same file openCamera asked the camera to write.
                imgDecodableString = Utils.getCameraFilePath(this).getAbsolutePath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;

                // The bitmap is decoded from Utils.compressImage's bytes, and the options object
                // above is not passed to any decode call. An OutOfMemoryError during decoding
                // shows a toast instead of crashing.
                byte[] byteArray = Utils.compressImage(imgDecodableString);
                Bitmap attachBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                new ImageAsyncTask().execute(attachBitmap);
            } catch (OutOfMemoryError e) {
                Toast.makeText(this, getString(R.string.out_of_memory_error), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item returns true, so unknown items are treated as handled as well.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                saveToPdf();
                break;
            case R.id.share: {
                // Share and print fall back to the screen title as the PDF name, which also fixes
                // that name for later saves.
                if (TextUtils.isEmpty(pdfEditFileName)) {
                    pdfEditFileName = getTitle().toString();
                }
                Share_File(pdfEditFileName, true, false);
            }
            break;
            case R.id.print:
                if (TextUtils.isEmpty(pdfEditFileName)) {
                    pdfEditFileName = getTitle().toString();
                }
                saveFile(pdfEditFileName, false, true);

                break;
            default:
                break;
        }
        return true;
    }

    private void saveToPdf() {

        // With a known name the PDF is written directly; otherwise the user picks a name in
        // Save_Dialog.
        if (!TextUtils.isEmpty(pdfEditFileName)) {

            saveFile(pdfEditFileName, false, false);
        } else {
            // The "save" preference counts dialog openings and defaults to count; a stored 4
            // becomes 5. The local save shadows the field, and both end up holding the new value.
            save = preferences.getInt("save", count);
            int save = ++this.save;
            editor.putInt("save", save);
            editor.apply();

            // The dialog starts with the folder label, because pdfEditFileName is always empty in
            // this branch.
            Save_Dialog customDialog = new Save_Dialog(Activity_ShowPhoto.this, !TextUtils.isEmpty(pdfEditFileName) ? pdfEditFileName : tvName.getText().toString());
            customDialog.setCancelable(true);
            customDialog.show();
            customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Writes the PDF in the background and then prints it or shows the share-app prompt. It reads
     * pdfName when doInBackground runs, not when the task is created.
     */
    private class PDFAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A dialog of the task's own that hides the activity's pdLoading, so the two never
         * interfere.
         */
        ProgressDialog pdLoading = new ProgressDialog(Activity_ShowPhoto.this);

        private boolean shareAtEnd;
        private boolean printAtEnd;
        private boolean saved;



        public PDFAsyncTask(boolean shareAtEnd, boolean printAtEnd) {
            this.shareAtEnd = shareAtEnd;
            this.printAtEnd = printAtEnd;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getString(R.string.converting));
            if (!isFinishing()) pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Folder choice follows the same order as onCreate: a saved folder, then the name
            // extra when no directory_name is set, then directory_name.
            if (!folder.matches("")) {
                saved = savePdf(folder, pdfName);
            } else if (directory_name == null) {
                saved = savePdf(lastWord, pdfName);
            } else {
                saved = savePdf(directory_name, pdfName);
            }



            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!saved) {
                pdLoading.dismiss();
                Toast.makeText(Activity_ShowPhoto.this, "PDF Not Saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // After every successful save, the current count is recorded through helper. The
            // folderName preference is then cleared so the next launch does not reopen this folder.
            count = preferences.getInt("count", count);
            helper.insertId(count);
            editor.putString("folderName", "");
            editor.apply();

            pdLoading.dismiss();
            // Printing replaces the success toast and share prompt; the shareAtEnd flag is only
            // recorded in back_shareAtEnd.
            if (printAtEnd) {

                printPdf();
            } else {
                // Static, so the value can still be read after this activity is gone.
                back_shareAtEnd= shareAtEnd;
                Log.e("lllll....", "...............PDF Successfully.....................................");
                Toast.makeText(Activity_ShowPhoto.this, "PDF Saved Successfully", Toast.LENGTH_SHORT).show();
                share_app();

            }
        }
    }

    /**
     * Same save and bookkeeping as PDFAsyncTask, but a successful non-print save ends by sharing
     * the file in pfd_sharepath.
     */
    private class PDFShare_AsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pdLoading = new ProgressDialog(Activity_ShowPhoto.this);

        private boolean shareAtEnd;
        private boolean printAtEnd;
        private boolean saved;

        public PDFShare_AsyncTask(boolean shareAtEnd, boolean printAtEnd) {
            this.shareAtEnd = shareAtEnd;
            this.printAtEnd = printAtEnd;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getString(R.string.converting));
            if (!isFinishing()) pdLoading.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Same folder order as PDFAsyncTask, so both tasks write to the same file for the same
            // state.
            if (!folder.matches("")) {
                saved = savePdf(folder, pdfName);
            } else if (directory_name == null) {
                saved = savePdf(lastWord, pdfName);
            } else {
                saved = savePdf(directory_name, pdfName);
            }


            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!saved) {
                pdLoading.dismiss();
                Toast.makeText(Activity_ShowPhoto.this, "PDF Not Saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same count record and folderName reset as in PDFAsyncTask, done only after a
            // successful save.
            count = preferences.getInt("count", count);
            helper.insertId(count);
            editor.putString("folderName", "");
            editor.apply();

            pdLoading.dismiss();
            if (printAtEnd) {

                printPdf();
            } else {
                Log.e("lllll....", "...............PDF Successfully.....................................");
                Toast.makeText(Activity_ShowPhoto.this, "PDF Saved Successfully", Toast.LENGTH_SHORT).show();
                Log.e("lllll....", ".....share..........pfd_sharepath ::: " +pfd_sharepath);
                try {
                    // The PDF is shared through the FileProvider authority with a read grant. If
                    // this fails, the cannot-share toast follows the earlier one.
                    Uri fileUri= FileProvider.getUriForFile(Activity_ShowPhoto.this, getString(R.string.file_provider_authority), pfd_sharepath);
                    Log.d("--------------All", "sharePDF: " + fileUri.toString());
                    startActivity(ShareCompat.IntentBuilder.from(Activity_ShowPhoto.this)
                            .setType("application/pdf")
                            .setStream(fileUri)
                            .setSubject(pfd_sharepath.getName())
                            .setChooserTitle(R.string.share_title)
                            .setText(getResources().getString(R.string.app_share_msg) + "\n\n" + "https://play.google.com/store/apps/details?id="
                                    + getPackageName()).createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));

                } catch (Exception e) {
                    Toast.makeText(Activity_ShowPhoto.this, R.string.cant_share_file, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }


    /**
     * Shares the first file in the working folder whose name contains ".pdf". The order of
     * listFiles is not defined, so with several PDFs any one of them may be picked.
     */
    public void sharePdf() {
        File folder = new File(path);
        File[] listFile = folder.listFiles();
        // Stops after the first match, so at most one file is shared.
        for (File listedFile : listFile) {
            if (listedFile.getName().contains(".pdf")) {
                Activity_Home.sharePDFFile(this, listedFile);
                break;
            }
        }
    }

    /**
     * Prints from the folder in path, looking for the file written under the current pdfName.
     */
    public void printPdf() {
        File folder = new File(path);
        File[] listFile = folder.listFiles();
        // The PDF just written under the name in pdfName is printed.
        for (File listedFile : listFile) {
            // Needs an exact name match such as "Scan.pdf"; if no file matches, nothing is printed
            // and nothing is reported.
            if (listedFile.getName().equals(pdfName + ".pdf")) {
                Activity_Home.printDocument(this, listedFile);
                break;
            }
        }
    }
}
