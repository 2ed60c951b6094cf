package com.privevel.camscanner.documentscanner.pdfviewer.listener;

/**
 * Told whenever the page shown changes; page is 0-based.
 */
public interface Listener_OnPageChange {
    void onPageChanged(int page, int pageCount);
}
