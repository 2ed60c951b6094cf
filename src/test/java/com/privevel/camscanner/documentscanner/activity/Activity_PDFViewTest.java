/*
 * Drives Activity_PDFView through Robolectric the way a user would reach it, on PDFs from
 * TestPdfs. Each test builds the activity from an intent carrying a recent-file id, an external
 * Uri extra or ACTION_VIEW data. It then acts through toolbar items, bottom-sheet rows, dialogs,
 * taps, long presses and drags. Checks cover visible text, started intents, toasts, the clipboard,
 * and the last page the viewer saved in the recent-files database. Dialog clicks and delayed jumps
 * only take effect once the main looper is idled, so the helpers run it before asserting. lastPage
 * reads the row whose id openRecent stored, so it needs openRecent first.
 */
package com.privevel.camscanner.documentscanner.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.ShadowPrinting;
import com.privevel.camscanner.documentscanner.TestHost;
import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.utils.Comment_AnnotDialog;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.pdfviewer.TestPdfs;
import com.desoline.android.pdfreader.pdfium.PdfDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewer as a user reaches it, on PDFs made by TestPdfs.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity_PDFViewTest {

    /**
     * Set per test by TestHost.setUp, which also resets permissions, preferences, the FileProvider
     * cache and the database singletons.
     */
    private Application app;
    private File sample;
    /**
     * Id of the recent-file row the viewer was opened with; openRecent and the cannot-open test
     * set it, and lastPage reads that row back.
     */
    private int recentId;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        sample = TestPdfs.sample(app);
    }

    /**
     * Closing both database singletons here, as TestHost.setUp also does first, keeps an open
     * database from one test out of the next test's sandbox.
     */
    @After
    public void tearDown() {
        RecentFiles_Operations.getInstance(app).close();
        LocalFiles_Operations.getInstance(app).close();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views are laid
     * out and its menu exists before the test acts on it.
     */
    private Activity_PDFView open(Intent intent) {
        return Robolectric.buildActivity(Activity_PDFView.class, intent).setup().get();
    }

    /**
     * Stores the file's Uri as both Uris of the new row, keeps the row id in recentId, then opens
     * the viewer by that id, the same route as a tap in the recent list.
     */
    private Activity_PDFView openRecent(File file) {
        recentId = RecentFiles_Operations.getInstance(app).addRecentFile(file.getName(), file.length(), new Date(),
                Uri.fromFile(file), false, Uri.fromFile(file)).getId();
        return open(new Intent(app, Activity_PDFView.class).putExtra(Activity_PDFView.DOCUMENT_REQUEST_ID, recentId));
    }

    /**
     * Returns the zero-based page index the viewer saved, so typing page "2" in go-to-page reads
     * back as 1.
     */
    private int lastPage() {
        return RecentFiles_Operations.getInstance(app).getFileFromDB(recentId).getLastPageView();
    }

    /**
     * Advances the paused main looper's clock by millis and runs whatever came due in that span;
     * the go-to-page test waits 600 ms each time for its jump to take effect.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the intent is a chooser, then returns the EXTRA_STREAM Uri of the send intent
     * wrapped in EXTRA_INTENT, or null if that extra is absent.
     */
    private Uri streamOfChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private Uri providerUri(File file) {
        return FileProvider.getUriForFile(app, app.getString(R.string.file_provider_authority), file);
    }

    /**
     * The list comes from the newest dialog, so it is the sheet only if the "more" click actually
     * opened one.
     */
    private static ListView openSheet(Activity_PDFView activity) {
        shadowOf(activity).clickMenuItem(R.id.more);
        return ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
    }

    /**
     * Returns -1 when no row has that id; the password test relies on this to show that a PDF
     * without an outline gets no bookmarks row.
     */
    private static int position(ListView sheet, int id) {
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (((MenuItem) sheet.getAdapter().getItem(i)).getItemId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static void clickSheetItem(Activity_PDFView activity, int id) {
        ListView sheet = openSheet(activity);
        int position = position(sheet, id);
        // Fails here when the row is missing, rather than clicking at position -1 and failing
        // somewhere less clear.
        assertTrue(position >= 0);
        // With no row view at hand, null is passed, and the position also serves as the row id.
        sheet.performItemClick(null, position, position);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null; the password
     * dialog's field is found this way because no id for it is used.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A dialog button's click reaches its listener through a message.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Without this idle the button's listener has not run yet when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the newest dialog is the password prompt. The dialog is returned so the caller can
     * check that a wrong password replaced it with a new one.
     */
    private static AlertDialog enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        return dialog;
    }

    /**
     * The shadow canvas records draw calls as text, so tests search that description, for example
     * for a colour filter, instead of reading pixels.
     */
    private static String draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
    }

    @Test
    public void opensRecentFileAndStoresEachPageChange() {
        Activity_PDFView activity = openRecent(sample);
        assertEquals("sample.pdf", activity.getTitle().toString());
        assertEquals("/ 3", text(activity.getWindow().getDecorView(), R.id.max_page));
        assertEquals(0, lastPage());

        View pdfView = activity.pdfView;
        // Height of one page at the view's width, from the page's 612 by 792 point size; at a
        // width of 612 it is 792. A drag of that length from the bottom edge moves one page, so
        // the stored index goes from 0 to 1.
        float pageHeight = pdfView.getWidth() * 792f / 612f;
        TestPdfs.dragUp(pdfView, pdfView.getWidth() / 2f, pdfView.getHeight() - 1, pageHeight);
        assertEquals(1, lastPage());
    }

    @Test
    public void opensExternalContentUriAndIntentData() {
        // One viewer is opened through a FileProvider content Uri in the extra, the other through
        // a file Uri as the intent data; both must read the name and the three-page count.
        Activity_PDFView byUri = open(new Intent(app, Activity_PDFView.class)
                .putExtra(Activity_PDFView.EXTERNAL_DOCUMENT_REQUEST_URI, providerUri(sample)));
        assertEquals("sample.pdf", byUri.getTitle().toString());
        assertEquals("/ 3", text(byUri.getWindow().getDecorView(), R.id.max_page));

        Activity_PDFView byData = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(sample), app, Activity_PDFView.class));
        assertEquals("sample.pdf", byData.getTitle().toString());
        assertEquals("/ 3", text(byData.getWindow().getDecorView(), R.id.max_page));
    }

    @Test
    public void reopenedRecentAsksForItsStoredPageAndLandsThere() {
        // The first open is finished before the stored page is raised to index 2, so the reopen
        // offers that page; accepting the prompt makes the viewer land there and save it again.
        openRecent(sample).finish();
        RecentFiles_Operations.getInstance(app).updateFileLastPageView(recentId, 2);
        open(new Intent(app, Activity_PDFView.class).putExtra(Activity_PDFView.DOCUMENT_REQUEST_ID, recentId));
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, lastPage());
    }

    @Test
    public void goToPageJumpsClampsAndResets() {
        Activity_PDFView activity = openRecent(sample);
        shadowOf(activity).clickMenuItem(R.id.gotoPage);
        EditText gotoPage = activity.findViewById(R.id.gotoPage);
        gotoPage.setText("2");
        // Typed page 2 becomes index 1 once the wait has passed.
        idle(600);
        assertEquals(1, lastPage());
        // Page 9 is above the three-page count, so the text becomes "3"; one more wait then saves
        // index 2.
        gotoPage.setText("9");
        idle(600);
        assertEquals("3", gotoPage.getText().toString());
        idle(600);
        assertEquals(2, lastPage());
        // Text that is not a number is rewritten to "0".
        gotoPage.setText("x");
        idle(600);
        assertEquals("0", gotoPage.getText().toString());
    }

    /**
     * A text toast as on a target-29 device, which gives it a view (the end-of-document toast sets
     * that view's background). Robolectric's own toasts have none.
     */
    @Implements(Toast.class)
    public static class ShadowTarget29Toast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Starting from ShadowToast's own toast keeps the text recorded for
            // getTextOfLatestToast; only the view is added.
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(ToastPresenter.getTextToastView(context, text));
            return toast;
        }
    }

    @Test
    @Config(shadows = ShadowTarget29Toast.class)
    public void findSearchesBothWaysStepsAcrossPagesAndWraps() {
        Activity_PDFView activity = openRecent(sample);
        // Searching starts with the viewer on the last page, index 2.
        activity.pdfView.jumpTo(2);
        shadowOf(activity).clickMenuItem(R.id.find_document);
        EditText find = activity.findViewById(R.id.find_et);
        ImageView next = activity.findViewById(R.id.find_next);

        // Typing searches at once: "omega" leaves index 0 stored, and the next button shows the
        // down chevron.
        find.setText("omega");
        assertEquals(0, lastPage());
        assertEquals(R.drawable.ic_chevron_down_white_24dp, shadowOf(next.getDrawable()).getCreatedFromResId());

        // A term found nowhere gives a toast that names it.
        find.setText("zebra");
        assertEquals(activity.getString(R.string.search_term_not_foud, "zebra"), ShadowToast.getTextOfLatestToast());

        // "apple" steps forward through indexes 1 and 2. At the end, one press shows the
        // end-of-document toast and stays on 2; the next press wraps to 0. Backwards from 0, the
        // same toast comes first and then a wrap to 2.
        find.setText("apple");
        next.performClick();
        assertEquals(1, lastPage());
        next.performClick();
        assertEquals(2, lastPage());
        next.performClick();
        assertEquals(activity.getString(R.string.search_term_not_foud_end_document), ShadowToast.getTextOfLatestToast());
        assertEquals(2, lastPage());
        next.performClick();
        assertEquals(0, lastPage());
        activity.findViewById(R.id.find_prev).performClick();
        assertEquals(activity.getString(R.string.search_term_not_foud_end_document), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.find_prev).performClick();
        assertEquals(2, lastPage());
    }

    @Test
    public void passwordIsAskedUntilRightAndCancelCloses() throws Exception {
        File locked = TestPdfs.locked(app);
        Activity_PDFView activity = openRecent(locked);
        // A wrong password brings a toast and a fresh prompt; the right one then opens the
        // two-page file and the viewer stays.
        AlertDialog first = enterPassword("wrong");
        assertEquals(activity.getString(R.string.password_not_valid), ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        enterPassword(TestPdfs.PASSWORD);
        assertEquals("/ 2", text(activity.getWindow().getDecorView(), R.id.max_page));
        assertFalse(activity.isFinishing());
        // This PDF has no outline, so the sheet offers no bookmarks.
        assertEquals(-1, position(openSheet(activity), R.id.bookmarks));

        // Reopening the same locked file and pressing the negative button finishes the viewer.
        Activity_PDFView cancelled = openRecent(locked);
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void bottomSheetDarkModeInfoAndBookmarks() throws Exception {
        Activity_PDFView activity = openRecent(sample);
        clickSheetItem(activity, R.id.dark_mode);
        String drawn = "";
        // Polls up to 400 rounds of a 50 ms real sleep plus a main-looper idle, about 20 seconds,
        // until the drawn view shows the ColorMatrixColorFilter. The failure message carries the
        // last drawing.
        for (int i = 0; i < 400 && !drawn.contains("ColorMatrixColorFilter"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            drawn = draw(activity.pdfView);
        }
        assertTrue(drawn, drawn.contains("ColorMatrixColorFilter"));
        // A second tap on the row turns dark mode off, and the next drawing has no filter.
        clickSheetItem(activity, R.id.dark_mode);
        assertFalse(draw(activity.pdfView).contains("ColorMatrixColorFilter"));

        clickSheetItem(activity, R.id.document_info);
        // The info screen is built from the intent the viewer started, and it reads the name,
        // size, author and creation date of the open file.
        Activity_Info info = Robolectric.buildActivity(Activity_Info.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        View infoRoot = info.getWindow().getDecorView();
        assertEquals("sample.pdf", text(infoRoot, R.id.file_name));
        assertEquals(Util.getFileSize(sample.length()), text(infoRoot, R.id.file_size));
        assertEquals("Bob Writer", text(infoRoot, R.id.author_name));
        assertEquals("05/06/2023", text(infoRoot, R.id.create_date));

        // Each bookmark level is its own Activity_Bookmarks started for a result. The root has two
        // rows; clicking the first opens a child level whose second row is "Section 1.1".
        clickSheetItem(activity, R.id.bookmarks);
        ShadowActivity.IntentForResult rootRequest = shadowOf(activity).getNextStartedActivityForResult();
        Activity_Bookmarks root = Robolectric.buildActivity(Activity_Bookmarks.class, rootRequest.intent).setup().get();
        ListView rootList = root.findViewById(R.id.bookmarks_list);
        assertEquals(2, rootList.getAdapter().getCount());
        rootList.getAdapter().getView(0, null, rootList).performClick();
        ShadowActivity.IntentForResult childRequest = shadowOf(root).getNextStartedActivityForResult();
        Activity_Bookmarks child = Robolectric.buildActivity(Activity_Bookmarks.class, childRequest.intent).setup().get();
        ListView childList = child.findViewById(R.id.bookmarks_list);
        assertEquals(2, childList.getAdapter().getCount());
        assertEquals("Section 1.1", text(childList.getAdapter().getView(1, null, childList), R.id.bookmark_title));
        childList.getAdapter().getView(1, null, childList).performClick();
        assertTrue(child.isFinishing());
        // Results are handed back with receiveResult step by step, child to root and root to
        // viewer. Each level finishes once its pick is made, and the viewer then stores index 1.
        shadowOf(root).receiveResult(childRequest.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        assertTrue(root.isFinishing());
        shadowOf(activity).receiveResult(rootRequest.intent, shadowOf(root).getResultCode(), shadowOf(root).getResultIntent());
        assertEquals(1, lastPage());
    }

    @Test
    @Config(shadows = ShadowPrinting.class)
    public void bottomSheetPrintsAndSharesTheFile() throws Exception {
        Activity_PDFView activity = openRecent(sample);
        // The field is static and outlives a test, so it is cleared before the print tap.
        ShadowPrinting.printed = null;
        clickSheetItem(activity, R.id.print);
        assertTrue(ShadowPrinting.printed instanceof Document_Adapter);
        File printed = new File(app.getCacheDir(), "printed.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        // Writing all pages through the captured adapter must produce the sample's bytes
        // unchanged; the callback is an anonymous subclass with no overrides.
        ShadowPrinting.printed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                });
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(printed.toPath()));

        // Sharing from the sheet sends the same FileProvider Uri as the toolbar share.
        clickSheetItem(activity, R.id.share_document);
        assertEquals(providerUri(sample), streamOfChooser(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void toolbarShareTapFullScreenAndBackAfterTheAdWait() {
        Activity_PDFView activity = openRecent(sample);
        shadowOf(activity).clickMenuItem(R.id.pdf_share);
        assertEquals(providerUri(sample), streamOfChooser(shadowOf(activity).getNextStartedActivity()));

        // A point on the first page with no text or annotation, so a tap there only toggles full
        // screen: the first tap hides the action bar and the second shows it again.
        float[] blank = TestPdfs.onFirstPage(activity.pdfView, 300, 300);
        TestPdfs.tap(activity.pdfView, blank);
        assertFalse(activity.getSupportActionBar().isShowing());
        TestPdfs.tap(activity.pdfView, blank);
        assertTrue(activity.getSupportActionBar().isShowing());

        // Offline no interstitial loads: back leaves, at the latest when the ad wait ends.
        activity.onBackPressed();
        // 3500 ms covers the wait after back, since offline no interstitial ad loads.
        idle(3500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnACommentShowsItsDialog() {
        Activity_PDFView activity = openRecent(sample);
        // Page point 460, 82 lies on a comment annotation in the sample, so a tap there must open
        // Comment_AnnotDialog with its text, author and date.
        TestPdfs.tap(activity.pdfView, TestPdfs.onFirstPage(activity.pdfView, 460, 82));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof Comment_AnnotDialog);
        assertEquals("Check this", text(dialog.getWindow().getDecorView(), R.id.bottom_annot_comment_text));
        assertEquals("Alice", text(dialog.getWindow().getDecorView(), R.id.bottom_annot_comment_auther));
        assertEquals("15/01/2024", text(dialog.getWindow().getDecorView(), R.id.bottom_annot_comment_create_time));
        // The dialog's window background is tinted with the note's colour, red here.
        PorterDuffColorFilter tint = (PorterDuffColorFilter) dialog.getWindow().getDecorView().getBackground().getColorFilter();
        assertEquals(Color.RED, tint.getColor());
        // The note's colour shows in a band around a white panel, and the text on the panel reads.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The root has no background of its own and a top padding above zero, so the tinted band
        // shows around the panel. The comment text sits directly on the panel, with a contrast of
        // at least 3 to it.
        assertNull(root.getBackground());
        assertTrue(root.getPaddingTop() > 0);
        ViewGroup panel = (ViewGroup) root.getChildAt(0);
        int paper = ((ColorDrawable) panel.getBackground()).getColor();
        TextView comment = dialog.findViewById(R.id.bottom_annot_comment_text);
        assertSame(panel, comment.getParent());
        assertTrue(ColorUtils.calculateContrast(comment.getCurrentTextColor(), paper) >= 3);
    }

    @Test
    public void longPressSelectsTextToCopyAndTapOrBackLeaves() {
        Activity_PDFView activity = openRecent(sample);
        float[] alpha = TestPdfs.onFirstPage(activity.pdfView, 90, 84);
        // A long press on the word at 90, 84 selects "Alpha". The title switches to the
        // select-text string and the copy item appears; copying puts "Alpha" on the clipboard,
        // shows a toast and restores the file name.
        TestPdfs.longPress(activity.pdfView, alpha);
        assertEquals(activity.getString(R.string.select_text), activity.getTitle().toString());
        assertTrue(activity.mMenu.findItem(R.id.copy_text).isVisible());
        shadowOf(activity).clickMenuItem(R.id.copy_text);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Alpha", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertEquals("sample.pdf", activity.getTitle().toString());

        TestPdfs.longPress(activity.pdfView, alpha);
        // With a selection showing, a tap on blank page clears it, restores the title and leaves
        // the action bar shown.
        TestPdfs.tap(activity.pdfView, TestPdfs.onFirstPage(activity.pdfView, 300, 300));
        assertEquals("sample.pdf", activity.getTitle().toString());
        assertEquals("", activity.pdfView.getMarkedTextValue());
        assertTrue(activity.getSupportActionBar().isShowing());

        TestPdfs.longPress(activity.pdfView, alpha);
        // Back with a selection clears it and hides the copy item instead of leaving the viewer.
        activity.onBackPressed();
        assertEquals("", activity.pdfView.getMarkedTextValue());
        assertFalse(activity.mMenu.findItem(R.id.copy_text).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noPdfOrMissingFileEndsInTheCannotOpenDialog() throws Exception {
        // A file named .pdf whose bytes are not a PDF, opened by recent id, and an ACTION_VIEW Uri
        // to a file that does not exist must both show the cannot-open dialog. Its positive button
        // finishes the viewer.
        File notPdf = new File(TestPdfs.dir(app), "note.pdf");
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("not a pdf".getBytes());
        }
        recentId = RecentFiles_Operations.getInstance(app).addRecentFile(notPdf.getName(), notPdf.length(), new Date(),
                Uri.fromFile(notPdf), false, Uri.fromFile(notPdf)).getId();
        Uri missing = Uri.fromFile(new File(TestPdfs.dir(app), "gone.pdf"));
        for (Intent intent : Arrays.asList(
                new Intent(app, Activity_PDFView.class).putExtra(Activity_PDFView.DOCUMENT_REQUEST_ID, recentId),
                new Intent(Intent.ACTION_VIEW, missing, app, Activity_PDFView.class))) {
            Activity_PDFView activity = open(intent);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.cant_open_title), text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
            press(dialog, AlertDialog.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void infoReadsAYearOnlyDateAndABackRowWithChildrenGoesBack() {
        // Activity_Info reads the static documentMeta, so setting it directly tests the date
        // parsing without a PDF: "D:2023" holds only a year and shows as 01/01/2023.
        Activity_PDFView.documentMeta = new PdfDocument.Meta();
        ReflectionHelpers.setField(Activity_PDFView.documentMeta, "creationDate", "D:2023");
        Activity_Info info = Robolectric.buildActivity(Activity_Info.class, new Intent().putExtra(Activity_Info.PDF_FILE_NAME, "a.pdf")).setup().get();
        assertEquals("01/01/2023", text(info.getWindow().getDecorView(), R.id.create_date));

        // A bookmark with children but nothing else set stands for the row that goes back a level.
        PdfDocument.Bookmark back = new PdfDocument.Bookmark();
        back.getChildren().add(new PdfDocument.Bookmark());
        Activity_Bookmarks level = Robolectric.buildActivity(Activity_Bookmarks.class, new Intent()
                .putExtra(Activity_Bookmarks.PDF_BOOKMARKS, new ArrayList<>(Arrays.asList(back)))).setup().get();
        ListView list = level.findViewById(R.id.bookmarks_list);
        list.getAdapter().getView(0, null, list).performClick();
        // The default 0 would fail the check, so the result must carry the page extra as -1.
        assertEquals(-1, shadowOf(level).getResultIntent().getLongExtra("extra_bookmarks_page", 0));
    }
}
