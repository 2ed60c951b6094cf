/*
 * Wraps one loaded PDFBox PDDocument and a PDFRenderer built from it, so both open methods end in
 * the private constructor after PDFBox has parsed the file or the buffered stream. Every page
 * method takes a zero-based index; getPageText turns it into PDFTextStripper's one-based page
 * range. Because renderPage sets the shared renderer's annotation filter on each call, the
 * instance-wide synchronization keeps one thread's filter choice from mixing with another's
 * render. The nested Meta, Bookmark, PageText and CommentAnnot objects are filled directly through
 * their fields and read back through getters or public fields.
 */
package com.desoline.android.pdfreader.pdfium;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's PDF engine, which is not available anywhere: one opened document.
 * Every call hands the work on to Apache PDFBox. Page coordinates are PDF points with the origin
 * at the top left of the page. Calls are synchronized, so pages can be rendered on another thread.
 */
public class PdfDocument {

    private final PDDocument mDocument;
    private final PDFRenderer mRenderer;

    private PdfDocument(PDDocument document) {
        mDocument = document;
        mRenderer = new PDFRenderer(document);
    }

    /**
     * Opens a file. A missing or wrong password gives PdfPasswordException.
     */
    public static PdfDocument open(File file, String password) throws IOException {
        try {
            return new PdfDocument(Loader.loadPDF(file, password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    /**
     * Reads the whole stream into memory and opens it, like open(File, String).
     */
    public static PdfDocument open(InputStream in, String password) throws IOException {
        try {
            return new PdfDocument(Loader.loadPDF(new RandomAccessReadBuffer(in), password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public synchronized int getPageCount() {
        return mDocument.getNumberOfPages();
    }

    /**
     * Width and height in points as the page is shown (a page turned by 90 or 270 degrees swaps
     * them).
     */
    public synchronized float[] getPageSize(int page) {
        PDPage p = mDocument.getPage(page);
        PDRectangle box = p.getCropBox();
        if (p.getRotation() % 180 != 0) {
            return new float[]{box.getHeight(), box.getWidth()};
        }
        return new float[]{box.getWidth(), box.getHeight()};
    }

    /**
     * Renders the page widthPx pixels wide, keeping its proportions.
     */
    public synchronized Bitmap renderPage(int page, int widthPx, boolean annotations) throws IOException {
        mRenderer.setAnnotationsFilter(annotation -> annotations);
        float scale = widthPx / getPageSize(page)[0];
        BufferedImage image = mRenderer.renderImage(page, scale, ImageType.RGB);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * The page's text, words split by spaces and lines by '\n', with the box of each character
     * (null for the spaces and line ends the extraction adds).
     */
    public synchronized PageText getPageText(int page) throws IOException {
        final StringBuilder text = new StringBuilder();
        final List<RectF> boxes = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> textPositions) {
                for (TextPosition tp : textPositions) {
                    float height = Math.max(tp.getHeightDir(), tp.getFontSizeInPt() * 0.7f);
                    RectF box = new RectF(tp.getX(), tp.getY() - height, tp.getX() + tp.getWidth(), tp.getY());
                    String unicode = tp.getUnicode();
                    for (int i = 0; i < unicode.length(); i++) {
                        text.append(unicode.charAt(i));
                        boxes.add(box);
                    }
                }
            }

            @Override
            protected void writeWordSeparator() {
                text.append(' ');
                boxes.add(null);
            }

            @Override
            protected void writeLineSeparator() {
                text.append('\n');
                boxes.add(null);
            }
        };
        stripper.setSortByPosition(true);
        stripper.setStartPage(page + 1);
        stripper.setEndPage(page + 1);
        stripper.writeText(mDocument, new StringWriter());
        return new PageText(text.toString(), boxes.toArray(new RectF[0]));
    }

    /**
     * The outline as a tree; empty when the document has none.
     */
    public synchronized List<Bookmark> getTableOfContents() throws IOException {
        List<Bookmark> result = new ArrayList<>();
        PDDocumentOutline outline = mDocument.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addChildren(outline, result);
        }
        return result;
    }

    private void addChildren(PDOutlineNode node, List<Bookmark> into) throws IOException {
        for (PDOutlineItem item : node.children()) {
            Bookmark bookmark = new Bookmark();
            bookmark.title = item.getTitle();
            PDPage page = item.findDestinationPage(mDocument);
            bookmark.pageIdx = page == null ? -1 : mDocument.getPages().indexOf(page);
            addChildren(item, bookmark.children);
            into.add(bookmark);
        }
    }

    /**
     * Author and creation date from the document information. The date is the PDF's own string
     * ("D:YYYYMMDDHHmmSS..."), as stored.
     */
    public synchronized Meta getDocumentMeta() {
        Meta meta = new Meta();
        meta.author = mDocument.getDocumentInformation().getAuthor();
        meta.creationDate = mDocument.getDocumentInformation().getCOSObject().getString(COSName.CREATION_DATE);
        return meta;
    }

    /**
     * The text (comment) annotations of a page.
     */
    public synchronized List<CommentAnnot> getCommentAnnots(int page) throws IOException {
        List<CommentAnnot> result = new ArrayList<>();
        PDPage p = mDocument.getPage(page);
        PDRectangle box = p.getCropBox();
        for (PDAnnotation annotation : p.getAnnotations()) {
            if (annotation instanceof PDAnnotationText) {
                PDAnnotationText text = (PDAnnotationText) annotation;
                PDRectangle r = text.getRectangle();
                CommentAnnot annot = new CommentAnnot();
                annot.contents = text.getContents();
                annot.author = text.getTitlePopup();
                annot.creationDate = text.getCOSObject().getString(COSName.CREATION_DATE);
                annot.color = toColor(text.getColor());
                annot.rect = new RectF(r.getLowerLeftX() - box.getLowerLeftX(), box.getUpperRightY() - r.getUpperRightY(),
                        r.getUpperRightX() - box.getLowerLeftX(), box.getUpperRightY() - r.getLowerLeftY());
                result.add(annot);
            }
        }
        return result;
    }

    private static int toColor(PDColor color) {
        if (color == null) {
            return Color.YELLOW;
        }
        try {
            return 0xFF000000 | color.toRGB();
        } catch (Exception e) {
            return Color.YELLOW;
        }
    }

    /**
     * The document's language (catalog /Lang), or null when it names none.
     */
    public synchronized Locale getLanguage() {
        String lang = mDocument.getDocumentCatalog().getLanguage();
        return lang == null || lang.isEmpty() ? null : Locale.forLanguageTag(lang);
    }

    public synchronized void close() {
        try {
            mDocument.close();
        } catch (IOException ignored) {
        }
    }

    public static class Meta {
        String author;
        String creationDate;

        public String getAuthor() {
            return author;
        }

        public String getCreationDate() {
            return creationDate;
        }
    }

    public static class Bookmark implements Serializable {
        private static final long serialVersionUID = 1L;

        String title;
        long pageIdx;
        final List<Bookmark> children = new ArrayList<>();

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public List<Bookmark> getChildren() {
            return children;
        }
    }

    public static class PageText {
        public final String text;
        public final RectF[] boxes;

        PageText(String text, RectF[] boxes) {
            this.text = text;
            this.boxes = boxes;
        }
    }

    public static class CommentAnnot {
        public String contents;
        public String author;
        public String creationDate;
        public int color;
        public RectF rect;
    }
}
