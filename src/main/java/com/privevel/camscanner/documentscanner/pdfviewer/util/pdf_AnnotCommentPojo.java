package com.privevel.camscanner.documentscanner.pdfviewer.util;

/**
 * A text (comment) annotation the user tapped. The creation date is the PDF's own string
 * ("D:YYYYMMDD..."), empty when the annotation has none.
 */
public class pdf_AnnotCommentPojo {

    private final String text;
    private final String auther;
    private final String creationDate;
    private final int color;

    public pdf_AnnotCommentPojo(String text, String auther, String creationDate, int color) {
        this.text = text;
        this.auther = auther;
        this.creationDate = creationDate;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public String getAuther() {
        return auther;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public int getColor() {
        return color;
    }
}
