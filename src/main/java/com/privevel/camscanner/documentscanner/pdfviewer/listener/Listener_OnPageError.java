package com.privevel.camscanner.documentscanner.pdfviewer.listener;

/**
 * Told when a page cannot be rendered.
 */
public interface Listener_OnPageError {
    void onPageError(int page, Throwable t);
}
