package org.opencv.android;

import android.util.Log;

/**
 * Stand-in for OpenCV's Android SDK class of the same name (no JVM build of it is served).
 * initDebug loads the native library bundled with org.openpnp:opencv for this machine.
 */
public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            Log.e("OpenCV", "Native library not loaded", t);
            return false;
        }
    }
}
