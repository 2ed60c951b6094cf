package com.privevel.camscanner.documentscanner.pdfviewer.listener;

import com.privevel.camscanner.documentscanner.pdfviewer.util.pdf_AnnotCommentPojo;

/**
 * Told when a tap hits a text (comment) annotation. PDF_View looks for it on its context.
 */
public interface Listener_OnCommentAnnotClicked {
    void onCommentAnnotClicked(pdf_AnnotCommentPojo p);
}
