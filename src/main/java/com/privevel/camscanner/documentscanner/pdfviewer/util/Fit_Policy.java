package com.privevel.camscanner.documentscanner.pdfviewer.util;

/**
 * How pages are fitted into PDF_View. Every page is fitted to the view's width.
 */
public enum Fit_Policy {
    BOTH
}
