/*
 * Robolectric tests that drive a PDF_View laid out at 612 x 792 pixels through its builder chain,
 * with the test itself registered as the page-change, load and error listener. Each callback
 * writes one field (page, loadedPages, error). The tests read those fields straight after load,
 * search and jump calls, without idling the looper, so they expect the callbacks to have run by
 * the time each call returns. open resets the error and page-count fields before every load, so
 * one document's result can't satisfy a later assert. The PDFs come from TestPdfs.
 */
package com.privevel.camscanner.documentscanner.pdfviewer;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.desoline.android.pdfreader.pdfium.PdfDocument;
import com.desoline.android.pdfreader.pdfium.PdfPasswordException;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnError;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnLoadComplete;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageChange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PDF_ViewTest implements Listener_OnPageChange, Listener_OnLoadComplete, Listener_OnError {

    private Application app;
    private PDF_View view;
    /**
     * -1 means no page reported yet; the view reports page indices from 0, so a page assert passes
     * only after a callback.
     */
    private int page = -1;
    /**
     * Reset to -1 in open, so a load that fails stays distinct from any real page count.
     */
    private int loadedPages = -1;
    /**
     * Cleared to null in open, so assertNull after a load means that load reported no error.
     */
    private Throwable error;

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.page = page;
    }

    @Override
    public void loadComplete(int nbPages) {
        loadedPages = nbPages;
    }

    @Override
    public void onError(Throwable t) {
        error = t;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        view = new PDF_View(app);
        // Measures and lays out at 612 x 792, one pixel per PDF point of a Letter page; without
        // measure and layout the view's width and height stay 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(612, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(792, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 612, 792);
    }

    /**
     * Loads the file with all three listeners, a spacing argument of 10 and the given password,
     * where null means none.
     */
    private void open(File file, String password) {
        error = null;
        loadedPages = -1;
        view.fromUri(Uri.fromFile(file)).onPageChange(this).onLoad(this).onError(this).spacing(10).password(password).load();
    }

    @Test
    public void passwordsAndBrokenFilesReachOnError() throws Exception {
        File locked = TestPdfs.locked(app);
        open(locked, null);
        assertTrue(error instanceof PdfPasswordException);
        open(locked, "wrong");
        assertTrue(error instanceof PdfPasswordException);
        open(locked, TestPdfs.PASSWORD);
        assertNull(error);
        assertEquals(2, loadedPages);
        // getAllPageText(1) reads the second of the two locked pages, so page indices here are
        // zero-based.
        assertEquals("Locked two", view.getAllPageText(1).trim());

        // Nothing is written at this path, so the load fails before any page is read, and
        // afterwards the page count is 0.
        open(new File(app.getFilesDir(), "missing.pdf"), null);
        assertTrue(error != null && !(error instanceof PdfPasswordException));
        assertEquals(0, view.getPageCount());
        File notPdf = new File(app.getFilesDir(), "note.pdf");
        // A .pdf name over plain text content, so the failure has to come from parsing the
        // content, not from the name.
        try (FileOutputStream out = new FileOutputStream(notPdf)) {
            out.write("just some text".getBytes());
        }
        open(notPdf, null);
        assertTrue(error != null && !(error instanceof PdfPasswordException));
    }

    @Test
    public void outlineNestsAndInfoKeepsThePdfDate() throws Exception {
        open(TestPdfs.sample(app), null);
        // The outline has two top-level entries, and only the first has a child; every page index
        // is zero-based, as built in TestPdfs.sample.
        List<PdfDocument.Bookmark> toc = view.getTableOfContents();
        assertEquals(2, toc.size());
        assertEquals("Chapter 1", toc.get(0).getTitle());
        assertEquals(0, toc.get(0).getPageIdx());
        assertEquals(1, toc.get(0).getChildren().size());
        PdfDocument.Bookmark section = toc.get(0).getChildren().get(0);
        assertEquals("Section 1.1", section.getTitle());
        assertEquals(1, section.getPageIdx());
        assertTrue(section.getChildren().isEmpty());
        assertEquals("Chapter 2", toc.get(1).getTitle());
        assertEquals(2, toc.get(1).getPageIdx());

        // The author stored in the document information comes back through getDocumentMeta.
        assertEquals("Bob Writer", view.getDocumentMeta().getAuthor());
        // The creation date is returned as a raw PDF date string, so a prefix check is enough; the
        // full string serves as the failure message.
        assertTrue(view.getDocumentMeta().getCreationDate(), view.getDocumentMeta().getCreationDate().startsWith("D:20230605"));
        // TestPdfs.sample sets no language, so page 0 reports null.
        assertNull(view.getPageLang(0));
    }

    @Test
    public void searchStepsAcrossPagesAndWraps() throws Exception {
        open(TestPdfs.sample(app), null);
        // With true the search runs forward. "APPLE" finds the lowercase word on all three pages,
        // so the match ignores case, and markFoundText reports each hit's page through
        // onPageChanged.
        assertTrue(view.findTextStartInDocument("APPLE", true));
        view.markFoundText(true);
        assertEquals(0, page);
        assertTrue(view.textFindNext());
        view.markFoundText(true);
        assertEquals(1, page);
        assertTrue(view.textFindNext());
        view.markFoundText(true);
        assertEquals(2, page);
        // After the hit on the last page nothing follows, so textFindNext stays false until
        // resetLastPageFound(true) lets the search wrap to page 0.
        assertFalse(view.textFindNext());
        view.resetLastPageFound(true);
        assertTrue(view.textFindNext());
        view.markFoundText(true);
        assertEquals(0, page);

        // From page 0 there is nothing earlier; resetLastPageFound(false) lets textFindPrev wrap
        // around to the last page.
        assertFalse(view.textFindPrev());
        view.resetLastPageFound(false);
        assertTrue(view.textFindPrev());
        view.markFoundText(true);
        assertEquals(2, page);

        // From the last page "omega" (page 0 only) is found backward, not forward.
        assertFalse(view.findTextStartInDocument("omega", true));
        assertTrue(view.findTextStartInDocument("omega", false));
        view.markFoundText(true);
        assertEquals(0, page);
        // A word on no page fails in both directions.
        assertFalse(view.findTextStartInDocument("zebra", true));
        assertFalse(view.findTextStartInDocument("zebra", false));
    }

    @Test
    public void jumpsStayWithinTheDocument() throws Exception {
        open(TestPdfs.sample(app), null);
        // jumpTo clamps to the document: 99 lands on the last page, 2, and -5 lands on page 0.
        view.jumpTo(99);
        assertEquals(2, page);
        view.jumpTo(-5, true);
        assertEquals(0, page);
    }
}
