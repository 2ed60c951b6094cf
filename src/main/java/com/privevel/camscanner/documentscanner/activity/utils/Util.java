/*
 * Static helpers that format a byte count for display, read the size of a content URI and copy a
 * content URI into a file path.
 */
package com.privevel.camscanner.documentscanner.activity.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * Class containing static utility and helper methods.
 */
public class Util {

    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Picks the 1024-based unit by logarithm: 1536 bytes gives about 1.06, truncated to 1, so
        // 1536 / 1024 prints "1.5 KB"; 500 bytes prints "500 B".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public static long getFileSize(Context pContext, Uri pFile_Uri){
        long lFileSize = 0;

        // Any failure, including a URI that cannot be opened, returns 0, the same value as an
        // empty file.
        try (ParcelFileDescriptor pfd = pContext.getContentResolver().openFileDescriptor(pFile_Uri, "r");
             FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {

            lFileSize = fis.getChannel().size();

        } catch (Exception e) {
            lFileSize = 0;
        }

        return lFileSize;
    }

    public static File saveFileToFile(Context pContext, Uri pFile_Uri, String pPath){

        String lPath = new File(pPath).getAbsolutePath(); // resolve to an absolute path
        // FileOutputStream truncates any existing file at this path.
        try (ParcelFileDescriptor pfd = pContext.getContentResolver().openFileDescriptor(pFile_Uri, "r");
             FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
             FileOutputStream outputStream = new FileOutputStream(lPath)) {

            byte[] buffer = new byte[4096];
            int bytesRead = 0;
            // Copies in 4 KB chunks until read returns -1; on any exception the method returns
            // null.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            return new File(lPath);

        } catch (Exception e) {
            return null;
        }

    }
}
