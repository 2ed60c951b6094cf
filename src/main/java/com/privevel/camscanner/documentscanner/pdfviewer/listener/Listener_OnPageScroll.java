package com.privevel.camscanner.documentscanner.pdfviewer.listener;

/**
 * Told on every scroll; positionOffset runs from 0 (top of the document) to 1 (end).
 */
public interface Listener_OnPageScroll {
    void onPageScrolled(int page, float positionOffset);
}
