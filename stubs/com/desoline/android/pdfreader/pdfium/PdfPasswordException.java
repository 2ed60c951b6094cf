package com.desoline.android.pdfreader.pdfium;

import java.io.IOException;

/**
 * Stand-in for the maker's PDF engine (not available anywhere): thrown when a document needs a
 * password and none, or a wrong one, was given. PdfDocument raises it where Apache PDFBox throws
 * InvalidPasswordException.
 */
public class PdfPasswordException extends IOException {

    public PdfPasswordException(String message) {
        super(message);
    }
}
