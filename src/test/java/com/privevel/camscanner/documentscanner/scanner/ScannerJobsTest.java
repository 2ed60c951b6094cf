/*
 * Robolectric tests that walk the scanner's jobs from the home screen on a 400 x 1000 dp device,
 * with ShadowPrinting keeping the last print job. A document is the folder
 * files/PdfScanner/SCANNER_NAME + n, and DB_Helper records its page paths. makeDocument builds one
 * with two drawn JPEG pages and, when named, a .pdf file. Picks go through PickImage_Activity,
 * whose system picker pickInPicker answers with images that galleryImage registers in
 * MediaProviderStub. AsyncTask work runs inline from setUpHost unless a test swaps the executor.
 * Tests set the Prefs count when a new folder number matters, drive clicks and dialogs, idle the
 * main looper and then check files, started intents, toasts and the printed path.
 */
package com.privevel.camscanner.documentscanner.scanner;

import static android.app.Activity.RESULT_OK;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.idle;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.page;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.touch;
import static com.privevel.camscanner.documentscanner.scanner.ScanTestSupport.writeJpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.privevel.camscanner.documentscanner.MediaProviderStub;
import com.privevel.camscanner.documentscanner.ShadowPrinting;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.scanner.Imagepicker.PickImage_Activity;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_Home;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_HomeMain;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_PicView;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_ShowPhoto;
import com.privevel.camscanner.documentscanner.scanner.activities.Fragment_Scanner;
import com.privevel.camscanner.documentscanner.scanner.activities.Polygon_ViewScreen;
import com.privevel.camscanner.documentscanner.scanner.adapters.ShowPhoto_Adatper;
import com.privevel.camscanner.documentscanner.scanner.helper.Callback_SimpleItemTouchHelper;
import com.privevel.camscanner.documentscanner.scanner.helper.Compare_Pdf;
import com.privevel.camscanner.documentscanner.scanner.helper.DB_Helper;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The scanner's jobs as a user reaches them from the Scanner tab, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp", shadows = ShadowPrinting.class)
public class ScannerJobsTest {
    /**
     * The storage and camera permissions that the home screen's fab asks for.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        app = ScanTestSupport.setUpHost();
        // printed is static, so the job recorded by an earlier test is cleared first.
        ShadowPrinting.printed = null;
    }

    private Activity_HomeMain openHome() {
        Activity_HomeMain home = Robolectric.buildActivity(Activity_HomeMain.class).setup().get();
        idle();
        return home;
    }

    /** Document folder number n with two pages (recorded as the scanner does) and, if named, a PDF. */
    private File makeDocument(int n, String pdfName) throws Exception {
        // The folder name SCANNER_NAME + n under files/PdfScanner, the layout the screens read.
        File dir = new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + n);
        DB_Helper helper = new DB_Helper(app);
        // insertId registers document n before any of its page paths.
        helper.insertId(n);
        for (int i = 1; i <= 2; i++) {
            // Page i is 60 * i px wide and 80 high, 60 and then 120, and the page covers the whole
            // picture; the width later tells which file is which after a swap.
            File jpg = writeJpeg(page(60 * i, 80, 0, 0, 60 * i - 1, 0, 60 * i - 1, 79, 0, 79), new File(dir, i + ".jpg"));
            helper.insertPagePath(n, jpg.getAbsolutePath());
        }
        if (pdfName != null) {
            // The file holds JPEG bytes under a .pdf name.
            writeJpeg(page(10, 10, 0, 0, 9, 0, 9, 9, 0, 9), new File(dir, pdfName + ".pdf"));
        }
        return dir;
    }

    /** Answers the system picker inside PickImage_Activity with the image and returns its result. */
    private Intent pickInPicker(Intent toPicker, Uri image) {
        // setup launches PickImage_Activity, which starts an ACTION_PICK for images; the test
        // checks that intent and then answers it with the image as its data.
        ActivityController<PickImage_Activity> picker = Robolectric.buildActivity(PickImage_Activity.class, toPicker).setup();
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, system.getAction());
        assertEquals("image/*", system.getType());
        shadowOf(picker.get()).receiveResult(system, RESULT_OK, new Intent().setData(image));
        // After the answer the picker finishes with RESULT_OK, and the returned intent carries the
        // result extra that callers read.
        assertTrue(picker.get().isFinishing());
        assertEquals(RESULT_OK, shadowOf(picker.get()).getResultCode());
        return shadowOf(picker.get()).getResultIntent();
    }

    private Uri galleryImage(Bitmap bitmap) throws Exception {
        // The bitmap is saved under external files/gallery; its row in MediaProviderStub gives the
        // id that is appended to the images collection Uri.
        File file = writeJpeg(bitmap, new File(app.getExternalFilesDir(null), "gallery/photo.jpg"));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                ContentUris.parseId(MediaProviderStub.addFile(file, "image/jpeg")));
    }

    /**
     * Throws NullPointerException when the intent has no explicit component.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void galleryPickAfterThePermissionsIsCompressedAndOpensTheCropScreen() throws Exception {
        // Permissions start denied, so the fab click has to request them.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Activity_HomeMain home = openHome();
        home.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The request must include all three permissions and may include more.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The results array is all zeros, which is PERMISSION_GRANTED, and the shadow application
        // grants them too.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();

        // The source dialog appears after the grant; choosing gallery starts PickImage_Activity
        // for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PickImage_Activity.class.getName(), component(toPicker));
        Uri image = galleryImage(page(300, 400, 20, 20, 280, 20, 280, 380, 20, 380));
        Intent picked = pickInPicker(toPicker, image);
        // The picker returns the content Uri as a string under the result extra.
        assertEquals(image.toString(), picked.getStringExtra("result"));
        shadowOf(home).receiveResult(toPicker, RESULT_OK, picked);
        idle();

        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(Polygon_ViewScreen.class.getName(), component(crop));
        // The crop screen gets a file path under imageTest1 in an ImageCompressor folder, and this
        // 300 x 400 pick keeps its height of 400.
        File compressed = new File(crop.getStringExtra("imageTest1"));
        assertEquals("ImageCompressor", compressed.getParentFile().getName());
        assertEquals(400, BitmapFactory.decodeFile(compressed.getPath()).getHeight());
    }

    @Test
    public void cancelledPickReturnsNothing() {
        ActivityController<PickImage_Activity> picker = Robolectric.buildActivity(PickImage_Activity.class).setup();
        Intent system = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        shadowOf(picker.get()).receiveResult(system, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(picker.get().isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(picker.get()).getResultCode());
        // A cancelled pick finishes with RESULT_CANCELED and no data intent.
        assertNull(shadowOf(picker.get()).getResultIntent());
    }

    @Test
    public void cameraPhotoIsCompressedStoredInTheGalleryAndOpensTheCropScreen() throws Exception {
        Activity_HomeMain home = openHome();
        home.findViewById(R.id.fab).performClick();
        // The camera option starts ACTION_IMAGE_CAPTURE, which resolves to the camera activity
        // that setUpHost registered.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        // Android hands the camera the file's media Uri; the camera app writes its photo there.
        Uri output = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT Uri resolves back to Utils' camera file path.
        assertEquals(Utils.getCameraFilePath(home).getPath(), Utils.getFilePath(home, output));
        OutputStream photo = app.getContentResolver().openOutputStream(output);
        // A 2400 x 3200 photo is written through the content resolver, as a camera app would write
        // it.
        page(2400, 3200, 200, 200, 2200, 200, 2200, 3000, 200, 3000).compress(Bitmap.CompressFormat.JPEG, 95, photo);
        photo.close();
        // RESULT_OK with no data intent, so the photo has to be read from the output Uri.
        shadowOf(home).receiveResult(toCamera, RESULT_OK, null);
        idle();

        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(Polygon_ViewScreen.class.getName(), component(crop));
        // The crop screen gets a media Uri under imageTest; that picture measures 1200 x 1600,
        // half the captured size on each side.
        Uri stored = crop.getParcelableExtra("imageTest");
        assertEquals("media", stored.getAuthority());
        Bitmap inGallery = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stored));
        assertEquals(1200, inGallery.getWidth());
        assertEquals(1600, inGallery.getHeight());
    }

    private Activity_ShowPhoto openPages(Intent intent) {
        Activity_ShowPhoto pages = Robolectric.buildActivity(Activity_ShowPhoto.class, intent).setup().get();
        idle();
        return pages;
    }

    /**
     * Throws NullPointerException when no view holder is bound for the position, such as a tile
     * scrolled out of view.
     */
    private static View tile(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pagesScreenNumbersSwapsDeletesAddsAndOpensPages() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, null);
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1"));
        RecyclerView grid = pages.findViewById(R.id.rvPics);
        // Two pages plus the trailing + tile make 3 items; tile 1 shows page number 2, and tile 2,
        // the + tile, has iv2 visible.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("2", ((TextView) tile(grid, 1).findViewById(R.id.tv_page_number)).getText().toString());
        assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.iv2).getVisibility());

        // Dragging page 1 onto page 2 swaps the files; nothing moves onto the + tile.
        ShowPhoto_Adatper adapter = (ShowPhoto_Adatper) grid.getAdapter();
        // A move onto the + tile at position 2 is refused. The swap of positions 0 and 1 exchanges
        // the file contents, so 1.jpg becomes 120 wide, 2.jpg becomes 60 wide, and no file is
        // added.
        assertFalse(adapter.onItemMove(0, 2));
        assertTrue(adapter.onItemMove(0, 1));
        idle();
        assertEquals(120, BitmapFactory.decodeFile(new File(dir, "1.jpg").getPath()).getWidth());
        assertEquals(60, BitmapFactory.decodeFile(new File(dir, "2.jpg").getPath()).getWidth());
        assertEquals(2, dir.list().length);

        // A tap opens the viewer at that page, without the + tile.
        tile(grid, 1).performClick();
        Intent toViewer = shadowOf(pages).getNextStartedActivity();
        assertEquals(Activity_PicView.class.getName(), component(toViewer));
        Activity_PicView viewer = Robolectric.buildActivity(Activity_PicView.class, toViewer).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // + offers the camera/gallery dialog; gallery goes to the picker.
        tile(grid, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        assertEquals(PickImage_Activity.class.getName(), component(shadowOf(pages).getNextStartedActivityForResult().intent));

        // Delete asks first, then removes the page.
        tile(grid, 0).findViewById(R.id.delete_page).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(dir, "1.jpg").exists());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /**
     * Sets the name field of the dialog and presses ok.
     */
    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.etPDFName)).setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    @Test
    public void saveNamesThePdfOneA4PagePerImageThenShareAndPrintIt() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, null);
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1"));
        pages.findViewById(R.id.fab).performClick();
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        // A name of blanks only leaves the dialog open.
        type(saveDialog, "   ");
        assertTrue(saveDialog.isShowing());
        type(saveDialog, "Invoice");
        idle();

        // The PDF takes the typed name inside the document folder, with one A4 page per JPEG.
        File pdf = new File(dir, "Invoice.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(PageSize.A4.getHeight(), reader.getPageSize(2).getHeight(), 0.5);
        // Saving also records the file in the recent-files database by its file Uri, shows a
        // toast, and shows a different dialog in place of the name dialog.
        assertNotNull(RecentFiles_Operations.getInstance(pages).getFileFromDB(Uri.fromFile(pdf).toString()));
        assertEquals("PDF Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() == saveDialog);

        // Share starts a chooser, and the EXTRA_STREAM Uri of its inner intent uses the app's
        // FileProvider authority.
        shadowOf(pages).clickMenuItem(R.id.share);
        idle();
        Intent chooser = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getString(R.string.file_provider_authority), shared.getAuthority());

        shadowOf(pages).clickMenuItem(R.id.print);
        idle();
        // pathName of the recorded print job must be a .pdf in the document folder.
        String printedPath = ReflectionHelpers.getField(ShadowPrinting.printed, "pathName");
        assertTrue(printedPath, printedPath.endsWith(".pdf") && new File(printedPath).getParentFile().equals(dir));
    }

    @Test
    public void dragAfterADeleteKeepsEveryPageDecodableInTheDraggedOrder() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, null);
        // A third page 180 px wide makes widths 60, 120 and 180; deleting the first page leaves
        // 120 and 180.
        File third = writeJpeg(page(180, 80, 0, 0, 179, 0, 179, 79, 0, 79), new File(dir, "3.jpg"));
        new DB_Helper(app).insertPagePath(1, third.getAbsolutePath());
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1"));
        RecyclerView grid = pages.findViewById(R.id.rvPics);
        tile(grid, 0).findViewById(R.id.delete_page).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A long press on the first page, then a drag past the second one.
        View from = tile(grid, 0);
        // The centre of the first tile, and the horizontal distance to 10 px past the second
        // tile's left edge.
        float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        float dx = tile(grid, 1).getLeft() - from.getLeft() + 10;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Two idles of 500 ms each hold the press long enough for a long press to start the drag.
        idle();
        idle();
        // Three equal moves, then a release at x + dx.
        for (int i = 1; i <= 3; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + dx * i / 3, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x + dx, y);
        idle();
        ShowPhoto_Adatper adapter = (ShowPhoto_Adatper) grid.getAdapter();
        // After the drag the adapter's first item decodes as the 180-wide page and the second as
        // the 120-wide one, so both files survived the delete and the drag.
        assertEquals(180, BitmapFactory.decodeFile(adapter.mItems.get(0).getPath()).getWidth());
        assertEquals(120, BitmapFactory.decodeFile(adapter.mItems.get(1).getPath()).getWidth());
    }

    @Test
    public void shareAfterSaveUsesTheSavedNameWithOnePdfInTheFolder() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, null);
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1"));
        pages.findViewById(R.id.fab).performClick();
        type(ShadowDialog.getLatestDialog(), "Invoice A");
        idle();
        shadowOf(pages).clickMenuItem(R.id.share);
        idle();
        Intent chooser = shadowOf(pages).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("Invoice A.pdf", shared.getLastPathSegment());
        // The shared Uri ends in the saved name, and the folder holds exactly one .pdf.
        assertEquals(1, dir.list((d, name) -> name.endsWith(".pdf")).length);
    }

    @Test
    public void editedDocumentsPdfKeepsCaptureOrder() throws Exception {
        File dir = new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "1");
        // Five pages named by a numeric stem, 10 to 50 px wide, so each page's width shows its
        // place; the screen is opened in edit mode with fileName Doc.
        for (int i = 1; i <= 5; i++) {
            writeJpeg(page(10 * i, 80, 0, 0, 10 * i - 1, 0, 10 * i - 1, 79, 0, 79), new File(dir, "170000000" + i + ".jpg"));
        }
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class)
                .putExtra("folder", dir.getName()).putExtra("isEdit", true).putExtra("fileName", "Doc"));
        pages.findViewById(R.id.fab).performClick();
        idle();
        PdfReader reader = new PdfReader(new File(dir, "Doc.pdf").getPath());
        for (int p = 1; p <= 5; p++) {
            PdfDictionary images = reader.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            // Each page's first image XObject must be 10 * p px wide, so page 1 holds the first
            // file.
            assertEquals(10 * p, images.getAsStream(images.getKeys().iterator().next()).getAsNumber(PdfName.WIDTH).intValue());
        }
    }

    /**
     * Opens the row's bottom-sheet menu and clicks each entry whose id matches, then idles; an id
     * that is not in the menu clicks nothing.
     */
    private static void rowMenu(RecyclerView list, int row, int itemId) {
        tile(list, row).findViewById(R.id.rowMenu).performClick();
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    @Test
    public void scannerTabListsDocumentsNewestFirstWithTheirRowMenu() throws Exception {
        makeDocument(1, "First");
        File second = makeDocument(2, "Second");
        Activity_HomeMain home = openHome();
        RecyclerView list = home.findViewById(R.id.rvDocs);
        assertEquals(2, list.getAdapter().getItemCount());
        // Document 2 is listed first, and its timestamp line ends with the page count.
        assertEquals("Second", ((TextView) tile(list, 0).findViewById(R.id.docname)).getText().toString());
        assertTrue(((TextView) tile(list, 0).findViewById(R.id.doctimestamp)).getText().toString().endsWith(" | 2 pages"));
        assertEquals(View.VISIBLE, tile(list, 0).findViewById(R.id.thumbnail).getVisibility());

        // A row tap opens Activity_PDFView with a document_request_id extra.
        tile(list, 0).performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_PDFView.class.getName(), component(viewer));
        assertTrue(viewer.hasExtra("document_request_id"));

        // Edit opens the pages screen on the folder, with isEdit true.
        rowMenu(list, 0, R.id.edit);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_ShowPhoto.class.getName(), component(edit));
        assertEquals(Utils.SCANNER_NAME + "2", edit.getStringExtra("folder"));
        assertTrue(edit.getBooleanExtra("isEdit", false));

        rowMenu(list, 0, R.id.print);
        // Print sends the folder's own Second.pdf.
        assertEquals(new File(second, "Second.pdf").getPath(), ReflectionHelpers.getField(ShadowPrinting.printed, "pathName"));

        rowMenu(list, 0, R.id.share_document);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());

        rowMenu(list, 0, R.id.rename_document);
        Dialog rename = ShadowDialog.getLatestDialog();
        // A blank rename keeps the dialog open; a valid one renames the file at once, and the row
        // shows the new name after an idle.
        type(rename, " ");
        assertTrue(rename.isShowing());
        type(rename, "Renamed");
        assertTrue(new File(second, "Renamed.pdf").exists());
        idle();
        assertEquals("Renamed", ((TextView) tile(list, 0).findViewById(R.id.docname)).getText().toString());

        // Row 1 is document 1, listed second, and deleting it removes its whole folder.
        rowMenu(list, 1, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "1").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void backFromASavedDocumentListsIt() throws Exception {
        // The home screen is up before the document exists, so only pause and resume after back
        // can bring it into the list.
        ActivityController<Activity_HomeMain> home = Robolectric.buildActivity(Activity_HomeMain.class).setup();
        idle();
        makeDocument(1, "Saved");
        openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1")).onBackPressed();
        home.pause().resume();
        idle();
        assertEquals(1, ((RecyclerView) home.get().findViewById(R.id.rvDocs)).getAdapter().getItemCount());
    }

    @Test
    public void pageAddedWhileEditingLandsInTheEditedDocument() throws Exception {
        // count 5 would name a new document folder SCANNER_NAME5; the test checks that folder is
        // never made.
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 5).commit();
        File dir = makeDocument(1, "First");
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class)
                .putExtra("folder", dir.getName()).putExtra("isEdit", true).putExtra("fileName", "First"));
        pages.findViewById(R.id.fab_gallery).performClick();
        Intent toPicker = shadowOf(pages).getNextStartedActivityForResult().intent;
        // The picker's result goes back to the pages screen, which starts the crop screen with the
        // folder and an edit extra.
        shadowOf(pages).receiveResult(toPicker, RESULT_OK, pickInPicker(toPicker, galleryImage(page(300, 400, 20, 20, 280, 20, 280, 380, 20, 380))));
        idle();
        Intent toCrop = shadowOf(pages).getNextStartedActivity();
        assertEquals(dir.getName(), toCrop.getStringExtra("folder"));
        assertNotNull(toCrop.getStringExtra("edit"));

        Polygon_ViewScreen crop = Robolectric.buildActivity(Polygon_ViewScreen.class, toCrop).setup().get();
        idle();
        // (B&W: a picture the host's bitmaps keep in readable pixels)
        crop.findViewById(R.id.myImageViewBW).performClick();
        crop.findViewById(R.id.submit_cont).performClick();
        idle();
        // Two pages, First.pdf and the new page make four files in the edited folder.
        assertEquals(4, dir.list().length);
        assertFalse(new File(app.getFilesDir(), "PdfScanner/" + Utils.SCANNER_NAME + "5").exists());
        // Submit returns to the pages screen in edit mode for the same folder.
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertEquals(dir.getName(), back.getStringExtra("folder"));
        assertTrue(back.getBooleanExtra("isEdit", false));
    }

    @Test
    public void documentFoldersSortLargestNumberFirst() {
        File[] folders = {new File(Utils.SCANNER_NAME + "2"), new File(Utils.SCANNER_NAME + "10"), new File(Utils.SCANNER_NAME + "1")};
        // Compare_Pdf orders by the number after SCANNER_NAME, largest first, so 10 comes before
        // 2, where string order would put 2 first.
        Arrays.sort(folders, new Compare_Pdf());
        assertArrayEquals(new File[]{folders[0], folders[1], folders[2]},
                new File[]{new File(Utils.SCANNER_NAME + "10"), new File(Utils.SCANNER_NAME + "2"), new File(Utils.SCANNER_NAME + "1")});
    }

    @Test
    public void oldHomeScreenListsTheDocuments() throws Exception {
        makeDocument(1, "Report 1.5");
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        idle();
        RecyclerView list = home.findViewById(R.id.rvDocs);
        // The row shows the whole name, Report 1.5, without cutting it at the first dot.
        assertEquals("Report 1.5", ((TextView) tile(list, 0).findViewById(R.id.docname)).getText().toString());
    }

    @Test
    public void renameKeepsAnotherPdfOfThatNameAndSaysWhenItFails() throws Exception {
        File dir = makeDocument(1, "First");
        File other = writeJpeg(page(30, 30, 0, 0, 29, 0, 29, 29, 0, 29), new File(dir, "Other.pdf"));
        long size = other.length();
        // The scanner tab is the fragment in the home screen's container.
        Fragment_Scanner scanner = (Fragment_Scanner) openHome().getSupportFragmentManager().findFragmentById(R.id.container);
        // Renaming to the name of another PDF already in the folder, or to a name with a slash,
        // must fail with a toast and leave First.pdf where it is.
        for (String name : new String[]{"Other", "3/2024"}) {
            scanner.renamePDF(new File(dir, "First.pdf"));
            type(ShadowDialog.getLatestDialog(), name);
            assertEquals("Rename failed", ShadowToast.getTextOfLatestToast());
            assertTrue(new File(dir, "First.pdf").exists());
        }
        // Other.pdf keeps its size, so the failed rename did not write over it.
        assertEquals(size, other.length());
    }

    @Test
    public void failedPicksAndAnUnreadablePageAreReportedAndPrintTakesTheSavedPdf() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, "Scan");
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1"));
        // An Uri with no gallery row, then a row whose file is gone.
        for (Uri picked : new Uri[]{Uri.parse("content://media/external/file/99"), MediaProviderStub.addFile(new File(dir, "gone.jpg"), "image/jpeg")}) {
            // Request code 1 with a result extra acts as a finished pick; each bad Uri gives the
            // pick-error toast, and the screen stays open.
            pages.onActivityResult(1, RESULT_OK, new Intent().putExtra("result", picked.toString()));
            idle();
            assertEquals(app.getString(R.string.toast_pick_file_error), ShadowToast.getTextOfLatestToast());
            assertFalse(pages.isFinishing());
        }
        // Print writes the PDF under the title and prints it, not the older Scan.pdf.
        shadowOf(pages).clickMenuItem(R.id.print);
        idle();
        // The printed file is the title plus .pdf in the document folder.
        assertEquals(new File(dir, pages.getTitle() + ".pdf").getPath(), ReflectionHelpers.getField(ShadowPrinting.printed, "pathName"));

        // A damaged page: the PDF can't be written.
        Files.write(new File(dir, "2.jpg").toPath(), "note".getBytes());
        pages.findViewById(R.id.fab).performClick();
        idle();
        // With page 2 replaced by four text bytes, the save fails with this toast.
        assertEquals("PDF Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhileEditingLeavesAtOnceAndThePdfIsWrittenAndPrintedAfter() throws Exception {
        File dir = makeDocument(1, null);
        Activity_ShowPhoto pages = openPages(new Intent(app, Activity_ShowPhoto.class)
                .putExtra("folder", dir.getName()).putExtra("isEdit", true).putExtra("fileName", "Doc"));
        ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor();
        // AsyncTasks now run on another thread after a one-second delay, so back returns before
        // the PDF exists.
        ShadowPausedAsyncTask.overrideExecutor(r -> later.schedule(r, 1, TimeUnit.SECONDS));
        pages.onBackPressed();
        File pdf = new File(dir, "Doc.pdf");
        assertFalse(pdf.exists());
        // By default the scheduled executor still runs the delayed task after shutdown;
        // awaitTermination waits up to 9 s, then idle delivers the posted result, so the print can
        // be checked.
        later.shutdown();
        later.awaitTermination(9, TimeUnit.SECONDS);
        idle();
        assertEquals(pdf.getPath(), ReflectionHelpers.getField(ShadowPrinting.printed, "pathName"));
    }

    @Test
    public void longDocumentKeepsEveryPagePictureWhileScrollingAndOnlyThePlusTileStaysPut() throws Exception {
        app.getSharedPreferences("Prefs", 0).edit().putInt("count", 1).commit();
        File dir = makeDocument(1, null);
        // Pages 3 to 12 bring the document to 12 pages, so the + tile is at position 12.
        for (int i = 3; i <= 12; i++) {
            new DB_Helper(app).insertPagePath(1, writeJpeg(page(10, 10, 0, 0, 9, 0, 9, 9, 0, 9), new File(dir, i + ".jpg")).getAbsolutePath());
        }
        RecyclerView grid = openPages(new Intent(app, Activity_ShowPhoto.class).putExtra("directory_name", Utils.SCANNER_NAME + "1")).findViewById(R.id.rvPics);
        // Shown at its end, the grid holds fewer tiles than the document has.
        Callback_SimpleItemTouchHelper drag = new Callback_SimpleItemTouchHelper((ShowPhoto_Adatper) grid.getAdapter());
        // The + tile gets no movement flags, while the tile at position childCount - 1, a page on
        // screen, does get flags.
        assertEquals(0, drag.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(12)));
        assertTrue(drag.getMovementFlags(grid, grid.findViewHolderForAdapterPosition(grid.getChildCount() - 1)) != 0);
        // 40 upward scrolls of 50 px, 2000 px in all, bring earlier tiles back into view, and
        // every bound tile must then show iv1.
        for (int k = 0; k < 40; k++) {
            grid.scrollBy(0, -50);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(View.VISIBLE, grid.getChildAt(i).findViewById(R.id.iv1).getVisibility());
        }
    }
}
