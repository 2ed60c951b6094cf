package com.privevel.camscanner.documentscanner.pdfviewer.listener;

/**
 * Told when a document cannot be opened. A missing or wrong password arrives as PdfPasswordException.
 */
public interface Listener_OnError {
    void onError(Throwable t);
}
