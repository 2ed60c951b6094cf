/*
 * Turns a content URI into a file path by copying the URI's data into a new, randomly named .jpg
 * file in the app's cache directory. The stream is opened through ContentResolver and copied in 8
 * KB chunks. The result is null when the URI has no authority or the copy fails.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class PathUtils {

    /**
     * Given a URI, method will return the path for this URI. Null if not found.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri) {
        String path = null;
        // A URI without an authority is not read at all, and null is returned.
        if (uri.getAuthority() != null) {
            InputStream in = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                in = contentResolver.openInputStream(uri);
                // If the resolver returns a null stream, a null file comes back and the exception
                // from getPath is caught below, so the method returns null.
                File file = createTemporalFileFrom(context, in);
                path = file.getPath();
            } catch (Exception e) {
                // Any failure leaves path null; a partly written cache file may remain.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return path;
    }

    private static File createTemporalFileFrom(Context context, InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return null;
        }
        byte[] buffer = new byte[8 * 1024];
        File targetFile = createTemporalFile(context);
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        int read;

        try {
            // read returns -1 at the end of the stream, and only the bytes actually read are
            // written.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return targetFile;
    }

    private static File createTemporalFile(Context context) {
        // The random UUID gives each copy its own name; the .jpg extension is used whatever the
        // content type is.
        File tempFile = new File(context.getCacheDir(), UUID.randomUUID().toString() + ".jpg");

        if (tempFile.exists()) {
            tempFile.delete();
        }

        try {
            // A failure here is only printed; the FileOutputStream that follows still tries to
            // create the file.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempFile;
    }

}
