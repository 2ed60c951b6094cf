/*
 * Tests the all-files tab against two small PDFs that setUp writes to shared storage with distinct
 * modification times and registers in a stubbed media provider. allFiles opens home, switches to
 * the tab and stores the activity in home, so every test that reads home calls it first. names
 * reads row titles from the list adapter, and menu opens a row's popup. The tests cover
 * newest-first ordering, search, the row menu (view, share, print only once unprotected, delete
 * after confirmation), a password-protected file, denied storage falling back to the reader tab,
 * the cloud backup prompt, and how LocalFiles_Operations keeps its table in step with files on
 * disk.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privevel.camscanner.documentscanner.MediaProviderStub;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.TestHost;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.pdfviewer.TestPdfs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fragment_AllFilesTest {
    private Application app;
    /**
     * Set only by allFiles, so it is null until a test calls that.
     */
    private Activity_HomeMain home;
    private File alpha, beta;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
        // The background reload runs at once; its result still comes back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered before devicePdf runs, since devicePdf adds each file to this stub.
        MediaProviderStub.register();
        // beta gets the later timestamp, so newest-first order puts beta at row 0, which the menu
        // tests rely on.
        alpha = devicePdf("Alpha report.pdf", 1_600_000_000_000L);
        beta = devicePdf("beta.pdf", 1_700_000_000_000L);
    }

    /** A PDF on shared storage (the FileProvider's external root), listed by the media provider. */
    private static File devicePdf(String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a header and an end marker; no test here needs real pages.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        // The newest-first order asserted later rests on this timestamp, not on the order the
        // files were created.
        file.setLastModified(modified);
        MediaProviderStub.addFile(file, "application/pdf");
        return file;
    }

    private Fragment_AllFiles allFiles() {
        home = Robolectric.buildActivity(Activity_HomeMain.class).setup().get();
        home.findViewById(R.id.navigation_allfiles).performClick();
        // Drains the tab switch and the reload result, which comes back through the main looper
        // even though the executor runs inline.
        shadowOf(Looper.getMainLooper()).idle();
        return (Fragment_AllFiles) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> names(Fragment_AllFiles fragment) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) fragment.root.findViewById(R.id.recent_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Recent_File) adapter.getItem(i)).getName());
        return names;
    }

    private static Dialog menu(Fragment_AllFiles fragment, int position) {
        ListView list = fragment.root.findViewById(R.id.recent_list);
        // getView with a null convertView builds a fresh row, and clicking its more button opens
        // the row's menu, which is then taken as the latest dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void devicePdfsFillTheListNewestFirstAndSearchFiltersByName() {
        Fragment_AllFiles fragment = allFiles();
        // beta comes first because its modification time is later.
        assertEquals(Arrays.asList("beta.pdf", "Alpha report.pdf"), names(fragment));
        assertEquals("2 documents", fragment.tvDocuments.getText().toString());
        assertFalse(fragment.loadingDialog.isShowing());

        EditText search = fragment.root.findViewById(R.id.find_et);
        // A leading space and lower case still match "Alpha report.pdf", so the filter is expected
        // to trim the query and ignore case.
        search.setText(" alp");
        assertEquals(Arrays.asList("Alpha report.pdf"), names(fragment));
        // The count text is not made singular, so one match reads "1 documents".
        assertEquals("1 documents", fragment.tvDocuments.getText().toString());
        // A refresh keeps the search applied.
        fragment.mAllFilesAdapter.updateList(fragment.localFilesList);
        assertEquals(Arrays.asList("Alpha report.pdf"), names(fragment));
        // "PDF" matches both names through their ".pdf" endings, again ignoring case.
        search.setText("PDF");
        assertEquals(2, names(fragment).size());
        search.setText("zzz");
        assertEquals("0 documents", fragment.tvDocuments.getText().toString());

        // The search icon clears the query, which restores the full list and count.
        fragment.root.findViewById(R.id.find_et_icon).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("beta.pdf", "Alpha report.pdf"), names(fragment));
        assertEquals("2 documents", fragment.tvDocuments.getText().toString());
    }

    @Test
    public void rowMenuViewsSharesPrintsAndDeletesAfterAsking() {
        Fragment_AllFiles fragment = allFiles();
        Dialog menu = menu(fragment, 0);
        // This menu has no bookmarks entry.
        assertNull(HomeTestSupport.menuItem(menu, R.id.bookmarks));
        HomeTestSupport.clickMenu(menu, R.id.view_document);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_PDFView.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a plain file Uri for the row's file.
        assertEquals(Uri.fromFile(beta), viewer.getParcelableExtra("external_document_request_uri"));

        HomeTestSupport.clickMenu(menu(fragment, 0), R.id.share_document);
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing goes through the FileProvider authority rather than the file Uri used for
        // viewing.
        assertEquals(app.getString(R.string.file_provider_authority), stream.getAuthority());
        assertEquals("beta.pdf", stream.getLastPathSegment());

        // Print waits until the viewer has found the file unprotected.
        assertNull(HomeTestSupport.menuItem(menu(fragment, 0), R.id.print));
        Recent_File row = (Recent_File) ((ListView) fragment.root.findViewById(R.id.recent_list)).getAdapter().getItem(0);
        // Marks the row as not password protected in the local table, then reloads so the menu is
        // rebuilt from that flag.
        LocalFiles_Operations.getInstance(app).updateIsPasswordProtected(row.getId(), false);
        fragment.loadFiles(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(HomeTestSupport.menuItem(menu(fragment, 0), R.id.print));

        menu = menu(fragment, 0);
        // The remove entry is titled with the delete string.
        assertEquals(app.getString(R.string.delete), HomeTestSupport.menuItem(menu, R.id.remove).getTitle().toString());
        HomeTestSupport.clickMenu(menu, R.id.remove);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete beta.pdf?", shadowOf(ask).getMessage().toString());
        // Nothing is deleted until the dialog is confirmed.
        assertTrue(beta.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the delete result, toast and list refresh run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(beta.exists());
        assertEquals("Delete Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha report.pdf"), names(fragment));
        assertEquals("1 documents", fragment.tvDocuments.getText().toString());
    }

    @Test
    public void protectedPdfViewedFromAllFilesOffersNoPrint() throws Exception {
        // Overwrites beta with a locked PDF while keeping its name. Because the copy replaces
        // beta.pdf, it stays the newest file at row 0.
        Files.copy(TestPdfs.locked(app).toPath(), beta.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Fragment_AllFiles fragment = allFiles();
        HomeTestSupport.clickMenu(menu(fragment, 0), R.id.view_document);
        Robolectric.buildActivity(Activity_PDFView.class, shadowOf(home).getNextStartedActivity()).setup();
        // The viewer asks for the password in an AppCompat alert whose custom view holds the
        // EditText as its first child.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) ask.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(TestPdfs.PASSWORD);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        fragment.loadFiles(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beta.pdf", names(fragment).get(0));
        // Even after it is opened with the right password, the file stays marked protected, so
        // print is still not offered.
        assertNull(HomeTestSupport.menuItem(menu(fragment, 0), R.id.print));
    }

    @Test
    public void withoutStorageTheTabSwitchesToReader() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allFiles();
        // Denying the storage request is what moves home to the reader tab.
        HomeTestSupport.answerPermissions(home, PackageManager.PERMISSION_DENIED);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Reader);
        assertTrue(home.findViewById(R.id.navigation_reader).isSelected());
    }

    @Test
    public void cloudBackupAsksFirst() {
        Fragment_AllFiles fragment = allFiles();
        fragment.cloudBackup.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cloud_backup), shadowOf(ask).getTitle().toString());
        assertEquals(app.getString(R.string.cloud_backup_confirm), shadowOf(ask).getMessage().toString());
        // Sign-in is left as the first commit has it: yes starts nothing.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        // No activity is started after the confirmation.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void localFilesSyncAddsNewPdfsOnceAndDropsVanishedOnes() {
        LocalFiles_Operations local = LocalFiles_Operations.getInstance(app);
        List<Recent_File> first = local.getLocalFiles(app, false);
        assertEquals(2, first.size());
        // A second sync returns the same id, so a file already in the table is not inserted again.
        assertEquals(first.get(0).getId(), local.getLocalFiles(app, false).get(0).getId());
        assertEquals(2, local.getLocalFiles(app, true).size());

        // Removing the file from disk makes the next sync drop its row.
        assertTrue(alpha.delete());
        List<Recent_File> kept = local.getLocalFiles(app, false);
        assertEquals(1, kept.size());
        assertEquals("beta.pdf", kept.get(0).getName());
        assertEquals(1, local.getLocalFiles(app, true).size());
        // After the drop, only beta is left to be returned here.
        assertEquals(1, local.getLocalFilesNeedsBackup(app, 5).size());
    }
}
