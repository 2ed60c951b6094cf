/*
 * Receives PicCompressTask's outcome on the main thread: either the list of compressed files or
 * the error.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import java.io.File;
import java.util.List;

public interface picCompress_TaskListener {
    void onComplete(List<File> files);

    void onError(Throwable e);
}
