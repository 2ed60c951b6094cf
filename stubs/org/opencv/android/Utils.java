package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stand-in for the Bitmap/Mat conversions of OpenCV's Android SDK class of the same name (no JVM
 * build of it is served). As there, a Bitmap becomes an 8-bit RGBA Mat, and a Mat with 1 (gray),
 * 3 (RGB) or 4 (RGBA) channels of the Bitmap's size is written into the Bitmap. The SDK copies
 * Android's premultiplied pixel buffer, so without the alpha flag the Mat holds premultiplied
 * values; Bitmap.getPixels/setPixels work with unpremultiplied colours, hence the conversions.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], a = c >>> 24;
            for (int k = 0; k < 3; k++) {
                int v = (c >> (16 - 8 * k)) & 0xFF;
                rgba[i * 4 + k] = (byte) (unPremultiplyAlpha ? v : (v * a + 127) / 255);
            }
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight(), cn = mat.channels();
        if (mat.depth() != CvType.CV_8U || mat.cols() != w || mat.rows() != h || cn == 2 || cn > 4) {
            throw new CvException("matToBitmap: Mat must be 8-bit with 1, 3 or 4 channels and the Bitmap's size");
        }
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int r, g, b, a = 0xFF;
            if (cn == 1) {
                r = g = b = data[i] & 0xFF;
            } else {
                r = data[i * cn] & 0xFF;
                g = data[i * cn + 1] & 0xFF;
                b = data[i * cn + 2] & 0xFF;
                if (cn == 4) {
                    a = data[i * cn + 3] & 0xFF;
                    // Without the flag the values are taken as already premultiplied.
                    if (!premultiplyAlpha && a != 0 && a != 0xFF) {
                        r = Math.min(255, r * 255 / a);
                        g = Math.min(255, g * 255 / a);
                        b = Math.min(255, b * 255 / a);
                    }
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
