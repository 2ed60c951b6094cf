package org.opencv.android;

/**
 * Stand-in for OpenCV's Android SDK interface of the same name (no JVM build of it is served).
 * Only the members this app calls.
 */
public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
