/*
 * Drives the home screen's Reader tab under Robolectric and checks its recent-files list from end
 * to end: which entries appear and in what order, what a row and its menu start, and how a picked
 * PDF becomes a recent entry whose share and print carry its bytes. The helpers make recent
 * entries by writing a tiny PDF under the cache directory and registering it through
 * RecentFiles_Operations. They then read the list back through the fragment's adapter. One home
 * activity is built per test and reused by reader(), so each later call clicks the tab again and
 * resolves the fragment anew. Tests that want only their own entries first set the
 * isGetStartedCopied preference, which keeps the starter PDF out of the list.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.Activity_Setting;
import com.privevel.camscanner.documentscanner.Main_Activity;
import com.privevel.camscanner.documentscanner.MediaProviderStub;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.ShadowPrinting;
import com.privevel.camscanner.documentscanner.TestHost;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.privevel.camscanner.documentscanner.pdfviewer.TestPdfs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fragment_ReaderTest {
    /**
     * Used for cache paths, preferences and the recent-files singleton, so every helper works
     * against the same application.
     */
    private Application app;
    /**
     * Null until the first reader() call in a test, and reused afterwards, so all started intents
     * gather in one activity's queue.
     */
    private Activity_HomeMain home;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
    }

    /** Opens the Reader tab from the home screen's bottom bar. */
    private Fragment_Reader reader() {
        // The activity is built only once, so nextStarted() keeps reading a single queue even when
        // reader() is called again later in a test.
        if (home == null) home = Robolectric.buildActivity(Activity_HomeMain.class).setup().get();
        home.findViewById(R.id.navigation_reader).performClick();
        // Idling the main looper lets the fragment transaction triggered by the tab click commit
        // before the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The Reader fragment is whatever now sits in R.id.container, so the cast fails if the tab
        // switch did not take place.
        return (Fragment_Reader) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView list(Fragment_Reader reader) {
        return reader.getView().findViewById(R.id.recent_list);
    }

    private static View row(Fragment_Reader reader, int position) {
        ListView list = list(reader);
        // Passes no recycled view, so each call inflates and binds a new detached row whose click
        // listeners can be fired directly.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(Fragment_Reader reader) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list(reader).getAdapter();
        // Names are read straight from the adapter in display order, so assertions see the sorting
        // and filtering the fragment applied.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Recent_File) adapter.getItem(i)).getName());
        return names;
    }

    /** A recent entry for a PDF copied into cache/pdfs, as the viewer keeps them. */
    private Recent_File recent(String name, long viewed, boolean locked) throws IOException {
        // The directory is keyed by the viewed time, so entries with the same name but different
        // times do not overwrite each other's file.
        File file = new File(app.getCacheDir(), "pdfs/" + viewed + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A minimal PDF header and end marker give the file a nonzero length, which the list
            // needs in order to treat the file as present.
            out.write("%PDF-1.4\n%%EOF\n".getBytes());
        }
        Uri uri = Uri.fromFile(file);
        // The returned Recent_File carries the database id that tests compare with the viewer's
        // document_request_id extra.
        return RecentFiles_Operations.getInstance(app).addRecentFile(name, file.length(), new Date(viewed), uri, locked, uri);
    }

    private Intent nextStarted() {
        // Pops the next started intent that has not been read yet, so tests call it once for each
        // expected start, sometimes only to discard one.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstRunListsGettingStartedOnceRowOpensViewerSettingsButtonOpensSettings() {
        Fragment_Reader reader = reader();
        // On a first run exactly one entry, the copied starter PDF, is listed, and the empty-state
        // view is hidden.
        assertEquals(Arrays.asList("Getting_Started.pdf"), names(reader));
        assertEquals(View.GONE, reader.getView().findViewById(R.id.no_recent_files).getVisibility());
        Recent_File entry = (Recent_File) list(reader).getAdapter().getItem(0);
        // The copied starter file must exist on disk with content, not merely as a database row.
        assertTrue(new File(entry.getUri().getPath()).length() > 0);
        View row = row(reader, 0);
        assertEquals("Getting_Started.pdf", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals(Util.getFileSize(entry.getSize()) + " | " + DateFormat.format("MMM dd, yyyy HH:mm:ss", entry.getLastViewed()),
                ((TextView) row.findViewById(R.id.file_desc)).getText().toString());

        row.performClick();
        Intent viewer = nextStarted();
        assertEquals(Activity_PDFView.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the entry's database id rather than its URI; the default of -1 would
        // signal that the extra was missing.
        assertEquals(entry.getId(), viewer.getIntExtra("document_request_id", -1));

        reader.getView().findViewById(R.id.btn_settings).performClick();
        assertEquals(Activity_Setting.class.getName(), nextStarted().getComponent().getClassName());

        // Not copied again on the next visit.
        assertEquals(Arrays.asList("Getting_Started.pdf"), names(reader()));
    }

    @Test
    public void recentListIsNewestFirstAndDropsEntriesWhoseFileIsGone() throws IOException {
        // Marking the starter PDF as already copied keeps it out, so only the three entries added
        // below take part.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isGetStartedCopied", true).commit();
        recent("old.pdf", 1000, false);
        recent("new.pdf", 3000, false);
        // Its time of 2000 would put it between the other two; its file is deleted before the list
        // is built.
        Recent_File gone = recent("gone.pdf", 2000, false);
        assertTrue(new File(gone.getUri().getPath()).delete());

        // The order follows the viewed time in descending order, 3000 before 1000, and the 2000
        // entry is left out because its file is gone.
        assertEquals(Arrays.asList("new.pdf", "old.pdf"), names(reader()));
        // The missing file's entry is also deleted from the database, not just hidden, which
        // leaves two stored rows out of three.
        assertEquals(2, RecentFiles_Operations.getInstance(app).getRecentFiles().size());
    }

    @Test
    public void pickFileAsksForStorageThenOpensTheChosenPdf() {
        // With read storage denied, the pick button has to request it before any picker can open.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment_Reader reader = reader();
        reader.getView().findViewById(R.id.pickFile).performClick();
        // The request names READ_EXTERNAL_STORAGE alone.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // The grant is delivered back to the activity, which only then starts the system document
        // picker.
        HomeTestSupport.answerPermissions(home, PackageManager.PERMISSION_GRANTED);

        // A start for result also lands in the plain started queue, so the picker is read here for
        // its intent and removed from the plain queue on the next line.
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType());
        // Discards the picker's copy so that the next nextStarted() returns the viewer.
        nextStarted();
        Uri chosen = Uri.parse("content://com.example.files/document/42");
        // Returning RESULT_OK with the content URI as data plays the user choosing a file.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        Intent viewer = nextStarted();
        assertEquals(Activity_PDFView.class.getName(), viewer.getComponent().getClassName());
        // A picked document reaches the viewer as a URI extra, not as a database id.
        assertEquals(chosen, viewer.getParcelableExtra("external_document_request_uri"));
    }

    @Test
    @Config(shadows = ShadowPrinting.class)
    public void pickedContentPdfIsKeptAsRecentAndItsShareAndPrintHoldItsBytes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isGetStartedCopied", true).commit();
        // Registers the provider that makes the content URI below resolve to the sample file's
        // bytes.
        MediaProviderStub.register();
        File sample = TestPdfs.sample(app);
        // The raw bytes are kept to compare against what share and print later produce.
        byte[] pdf = Files.readAllBytes(sample.toPath());
        Uri chosen = MediaProviderStub.addFile(sample, "application/pdf");
        reader().getView().findViewById(R.id.pickFile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        nextStarted();
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // The viewer is built from the intent the fragment actually started, so it opens the
        // picked URI as a real launch would.
        Activity_PDFView viewer = Robolectric.buildActivity(Activity_PDFView.class, nextStarted()).setup().get();
        // Idling lets the viewer's queued loading finish before its menu items are used.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(viewer).clickMenuItem(R.id.pdf_share);
        // Share starts a chooser whose EXTRA_INTENT holds the real share intent; its stream URI is
        // read back through the content resolver.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(pdf, in.readAllBytes());
        }
        shadowOf(viewer).clickMenuItem(R.id.more);
        // Print sits in the overflow dialog, and ShadowPrinting keeps the PrintDocumentAdapter
        // handed to the print framework.
        HomeTestSupport.clickMenu(ShadowDialog.getLatestDialog(), R.id.print);
        File printed = new File(app.getCacheDir(), "printed.pdf");
        // Calling onWrite directly for all pages with an empty callback plays the print spooler's
        // part and writes the document into printed.pdf.
        ShadowPrinting.printed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                });
        assertArrayEquals(pdf, Files.readAllBytes(printed.toPath()));

        viewer.finish();
        Fragment_Reader reader = reader();
        // After the viewer has handled the picked URI, the Reader lists it under its display name,
        // sample.pdf.
        assertEquals(Arrays.asList("sample.pdf"), names(reader));
        // The listed entry is the row stored under the content URI string, so the pick and the
        // list point to the same database record.
        assertEquals(RecentFiles_Operations.getInstance(app).getFileFromDB(chosen.toString()).getId(),
                ((Recent_File) list(reader).getAdapter().getItem(0)).getId());
    }

    @Test
    public void rowMenuViewsSharesRemovesAndPrintsOnlyUnprotectedFiles() throws IOException {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isGetStartedCopied", true).commit();
        // The later time puts open.pdf at position 0 and locked.pdf at position 1.
        Recent_File open = recent("open.pdf", 2000, false);
        recent("locked.pdf", 1000, true);
        Fragment_Reader reader = reader();

        Dialog menu = menu(reader, 0);
        // Actions that belong only to the viewer must not appear in a row menu.
        for (int hidden : new int[]{R.id.dark_mode, R.id.rate_us, R.id.document_info, R.id.bookmarks}) {
            assertNull(HomeTestSupport.menuItem(menu, hidden));
        }
        // Print is offered for the unprotected row at position 0.
        assertNotNull(HomeTestSupport.menuItem(menu, R.id.print));
        HomeTestSupport.clickMenu(menu, R.id.view_document);
        assertEquals(open.getId(), nextStarted().getIntExtra("document_request_id", -1));

        HomeTestSupport.clickMenu(menu(reader, 0), R.id.share_document);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out through the app's FileProvider authority and keeps its own name
        // as the last path segment.
        assertEquals(app.getString(R.string.file_provider_authority), stream.getAuthority());
        assertEquals("open.pdf", stream.getLastPathSegment());
        // startsWith leaves room for anything appended after the app's share message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.app_share_msg)));

        // The locked row at position 1 gets no print item.
        assertNull(HomeTestSupport.menuItem(menu(reader, 1), R.id.print));

        HomeTestSupport.clickMenu(menu(reader, 0), R.id.remove);
        // Removing the open row shows a toast and drops it from both the list and the database,
        // which leaves only the locked entry.
        assertEquals("Remove Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("locked.pdf"), names(reader));
        assertEquals(1, RecentFiles_Operations.getInstance(app).getRecentFiles().size());
    }

    /**
     * Clicks the more button on a newly inflated row for this position and returns the dialog that
     * the click shows, failing if it is not showing.
     */
    private static Dialog menu(Fragment_Reader reader, int position) {
        row(reader, position).findViewById(R.id.more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void recentListKeepsTheNewestFiftyAndPrunesOlderRows() throws IOException {
        RecentFiles_Operations recents = RecentFiles_Operations.getInstance(app);
        List<Recent_File> added = new ArrayList<>();
        // Adds 53 entries timed from 1000 to 53000 ms, three more than the cap, each one newer
        // than the last.
        for (int i = 1; i <= 53; i++) added.add(recent("doc" + i + ".pdf", i * 1000L, false));

        List<Recent_File> shown = recents.getRecentFiles();
        // Reading caps the list at MAX_RECENT_DOCUMENTS, newest first: doc53 comes first and doc4
        // is fiftieth, so doc1 to doc3 are left out.
        assertEquals(RecentFiles_Operations.MAX_RECENT_DOCUMENTS, shown.size());
        assertEquals("doc53.pdf", shown.get(0).getName());
        assertEquals("doc4.pdf", shown.get(49).getName());

        // Pruning deletes exactly the three oldest rows from storage, while doc4, the oldest one
        // kept, survives.
        recents.removeOldDocumentsIfNeeded();
        for (int i = 0; i < 3; i++) assertNull(recents.getFileFromDB(added.get(i).getId()));
        assertNotNull(recents.getFileFromDB(added.get(3).getId()));
    }

    @Test
    public void mainActivityListsRecentFilesAndARowOpensTheViewer() throws IOException {
        Recent_File file = recent("a.pdf", 1000, false);
        // Main_Activity shows the same recent list, and a click on its row sends the same
        // document_request_id extra to the viewer.
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
        ListView list = main.findViewById(R.id.recent_list);
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(file.getId(), shadowOf(main).getNextStartedActivity().getIntExtra("document_request_id", -1));
    }
}
