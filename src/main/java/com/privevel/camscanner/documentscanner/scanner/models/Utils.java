package com.privevel.camscanner.documentscanner.scanner.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.privevel.camscanner.documentscanner.scanner.helper.picCompress_TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Image and file helpers shared by the scanner screens.
 */
public class Utils {

    /**
     * Document folders are named SCANNER_NAME followed by a number, e.g. "Document3". Callers match
     * it as a regular expression and parse what is left after removing it, so it holds letters only.
     */
    public static final String SCANNER_NAME = "Document";

    /**
     * Largest power of two that keeps both sides at least the requested size. For example, a
     * 4000 × 3000 image asked for 1024 × 1024 gives 2 (2000 × 1500).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The camera photo at path, sampled down to about 1024 px on its shorter side, turned upright
     * and encoded as JPEG.
     */
    public static byte[] compressImage(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        decodeUpright(path, 1024).compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        return bytes.toByteArray();
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Always the same file, so the photo the camera app was told to write can be read back. It lies
     * in the app's external files folder, which a camera app can write through a file Uri.
     */
    public static File getCameraFilePath(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
    }

    public static picCompress_TaskListener getCompreesion() {
        return new picCompress_TaskListener() {
            @Override
            public void onComplete(List<File> files) {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * Re-encodes the image at path as an upright JPEG, at full size, in the ImageCompressor folder
     * of the external cache (internal cache when there is none); callers delete that folder when
     * done. An input already in that folder is replaced by its own copy.
     */
    public static File getCompressed(Context context, String path) throws IOException {
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            cache = context.getCacheDir();
        }
        File dir = new File(cache, "ImageCompressor");
        dir.mkdirs();
        Bitmap bitmap = decodeUpright(path, 0);
        File out = new File(dir, getFileNameWithoutExt(new File(path).getName()) + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        } finally {
            fos.close();
        }
        return out;
    }

    /**
     * Writes the bitmap to a new file in cache/ScanOutput and returns its file Uri. Callers empty
     * that folder once the picture is saved, so nothing else is kept there.
     */
    public static Uri getUri(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "ScanOutput");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a file Uri, or the media "_data" path of a content Uri; null when the
     * provider gives none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    public static String getFileNameWithoutExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static Bitmap scaledBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void showToast(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the file, sampled down toward minSide on its shorter side (0 keeps full size), and
     * turns it as its EXIF orientation says.
     */
    private static Bitmap decodeUpright(String path, int minSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (minSide > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, minSide, minSide);
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + path);
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
