package com.privevel.camscanner.documentscanner.pdfviewer.listener;

/**
 * Told once a document has opened.
 */
public interface Listener_OnLoadComplete {
    void loadComplete(int nbPages);
}
