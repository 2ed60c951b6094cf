package com.privevel.camscanner.documentscanner;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the system print service: keeps what was handed to it. */
@Implements(PrintManager.class)
public class ShadowPrinting {
    public static PrintDocumentAdapter printed;

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        printed = adapter;
        return null;
    }
}
