/*
 * Builds the PDFs the viewer tests open, with PDFBox, and saves them under files/PdfScanner,
 * making that folder when needed; each call writes its file again. sample and locked both lay out
 * pages through addPage, sample builds its outline entries through item, and it takes its dates
 * from date. The touch helpers send synthetic MotionEvents to a view and then run the main looper
 * forward, so work the view posts during the gesture runs inside the test.
 */
package com.privevel.camscanner.documentscanner.pdfviewer;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * PDFs the tests make with PDFBox, in files/PdfScanner (a FileProvider root), and touches on a
 * PDF_View. Letter pages (612 x 792 pt), text in 24 pt Helvetica.
 * sample.pdf: page 0 "Alpha apple omega" / "first page text", page 1 "Beta apple", page 2
 * "Gamma apple end"; outline Chapter 1 (page 0) > Section 1.1 (page 1), Chapter 2 (page 2); a red
 * comment by Alice dated 2024-01-15 at x 450-470, y 72-92 from the top of page 0; author Bob
 * Writer, created 2023-06-05. locked.pdf: password "secret", 2 pages, no outline.
 */
public class TestPdfs {

    /**
     * Used as the user password in the protection policy of locked, and by tests that open that
     * file.
     */
    public static final String PASSWORD = "secret";

    /**
     * Returns the PdfScanner folder in the app's files directory; mkdirs makes it when missing,
     * and its result is ignored when the folder already exists.
     */
    public static File dir(Context context) {
        File dir = new File(context.getFilesDir(), "PdfScanner");
        dir.mkdirs();
        return dir;
    }

    /**
     * Three pages, a two-level outline, one text annotation on page 0 and document information,
     * saved as sample.pdf; try-with-resources closes the document after the save, and also when
     * the save throws.
     */
    public static File sample(Context context) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            addPage(doc, "Alpha apple omega", "first page text");
            addPage(doc, "Beta apple");
            addPage(doc, "Gamma apple end");
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem chapter1 = item(doc, "Chapter 1", 0);
            // The section is added under chapter1, which gives the nested shape that the viewer
            // test reads back through getChildren.
            chapter1.addLast(item(doc, "Section 1.1", 1));
            outline.addLast(chapter1);
            outline.addLast(item(doc, "Chapter 2", 2));
            doc.getDocumentCatalog().setDocumentOutline(outline);

            PDAnnotationText comment = new PDAnnotationText();
            // PDF rectangles start at the bottom left: y 700 with height 20 spans 700 to 720 from
            // the bottom, which on a 792 pt page is 72 to 92 from the top.
            comment.setRectangle(new PDRectangle(450, 700, 20, 20));
            comment.setContents("Check this");
            comment.setTitlePopup("Alice");
            comment.setCreationDate(date(2024, 1, 15));
            // RGB components run from 0 to 1, so {1, 0, 0} is pure red.
            comment.setColor(new PDColor(new float[]{1, 0, 0}, PDDeviceRGB.INSTANCE));
            doc.getPage(0).getAnnotations().add(comment);

            doc.getDocumentInformation().setAuthor("Bob Writer");
            doc.getDocumentInformation().setCreationDate(date(2023, 6, 5));
            File file = new File(dir(context), "sample.pdf");
            doc.save(file);
            return file;
        }
    }

    public static File locked(Context context) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            addPage(doc, "Locked one");
            addPage(doc, "Locked two");
            // The owner password differs from PASSWORD, and default permissions are kept; protect
            // has to come before save for the saved file to be encrypted.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", PASSWORD, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            File file = new File(dir(context), "locked.pdf");
            doc.save(file);
            return file;
        }
    }

    /**
     * Adds one Letter page and writes the lines in 24 pt Helvetica from (72, 700); with no lines
     * the page gets an empty text block.
     */
    private static void addPage(PDDocument doc, String... lines) throws IOException {
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            content.beginText();
            // One of the standard 14 fonts, so nothing is embedded.
            content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
            content.newLineAtOffset(72, 700);
            for (String line : lines) {
                content.showText(line);
                content.newLineAtOffset(0, -40);
            }
            content.endText();
        }
    }

    /**
     * An outline entry whose destination fits the zero-based page in the window.
     */
    private static PDOutlineItem item(PDDocument doc, String title, int page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination destination = new PDPageFitDestination();
        destination.setPage(doc.getPage(page));
        item.setDestination(destination);
        return item;
    }

    /**
     * A UTC calendar at 10:30:00 on the given day. month is one-based here and becomes Calendar's
     * zero-based month, and clear() first drops the current time's fields, milliseconds included,
     * so two calls with the same day give equal values.
     */
    private static Calendar date(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, 10, 30, 0);
        return calendar;
    }

    /**
     * A point of page 0, in PDF points from its top left, on a view scrolled to the top.
     */
    public static float[] onFirstPage(View view, float x, float yFromTop) {
        // Assumes page 0 spans the view's width. A 1224 px wide view gives a scale of 2, so the
        // point (450, 72) maps to (900, 144).
        float scale = view.getWidth() / 612f;
        return new float[]{x * scale, yFromTop * scale};
    }

    public static void tap(View view, float[] at) {
        // DOWN and UP at the same spot, 50 ms apart, then 400 ms of main-looper time, so callbacks
        // the view posts after the release run before the test checks anything.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * The DOWN is held for 1000 ms of main-looper time before the UP, so work the view schedules
     * on that looper during the press runs first; the UP keeps the DOWN's time as its down time.
     */
    public static void longPress(View view, float[] at) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long up = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, up, MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /**
     * Drags from y to y - dy in small steps, then holds still so no fling follows.
     */
    public static void dragUp(View view, float x, float y, float dy) {
        // Ten moves 50 ms apart cover dy in equal steps, so dy 300 moves 30 px at a time. The last
        // of them reaches y - dy at 500 ms, and nothing moves again up to the UP at 900 ms.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
