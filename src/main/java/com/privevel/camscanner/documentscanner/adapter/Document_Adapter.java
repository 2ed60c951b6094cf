/*
 * Prints the file at pathName through the Android print framework by copying its bytes unchanged.
 * The print system calls onLayout first. It reports a document whose page count is left for the
 * framework to find out. onWrite then streams the file into the destination descriptor and reports
 * success, cancellation or failure through the callback.
 */
package com.privevel.camscanner.documentscanner.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Document_Adapter extends PrintDocumentAdapter {
    Context context = null;
    String pathName = "";

    public Document_Adapter(Context context, String path) {
        this.context = context;
        pathName = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // With PAGE_COUNT_UNKNOWN the print system works out the page count itself.
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(" file name").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN).build();

            // The second argument is true only when the print attributes changed, which tells the
            // framework that earlier output is stale and must be written again.
            callback.onLayoutFinished(pdi, !newAttributes.equals(oldAttributes));
        }
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(new File(pathName));
            output = new FileOutputStream(destination.getFileDescriptor());

            // The copy uses 16384-byte chunks. For example, a 40000-byte file takes reads of
            // 16384, 16384 and 7232 bytes, and then read returns -1 and the loop stops.
            byte[] buf = new byte[16384];
            int bytesRead;

            // Copy the PDF into the print destination until done or cancelled
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // All pages are reported whatever range was requested, because the whole file is
                // always copied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (Exception e) {
            // Any exception, such as a missing file, is reported as a write failure carrying its
            // message.
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams are closed here, and any error while closing is swallowed.
            try {
                input.close();
                output.close();
            } catch (Exception ignore) {
            }
        }

    }

}
