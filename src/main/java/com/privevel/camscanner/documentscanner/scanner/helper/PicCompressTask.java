/*
 * Compresses an image through Utils.getCompressed on the calling thread and returns the compressed
 * file's path, or null on failure. The result or the IOException is also posted to the listener on
 * the main thread. The static path field keeps the most recent compressed path for all instances.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PicCompressTask {
    /**
     * Static, so every instance overwrites it; it holds the path from the last successful
     * compression in any task.
     */
    public static String path;
    public List<File> result = new ArrayList<>();
    public picCompress_TaskListener mIImageCompressTaskListener;
    private Context mContext;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread called
     * getCompressPath.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<String> originalPaths = new ArrayList<>();

    public PicCompressTask(Context context, String imagePath, picCompress_TaskListener compressListener) {
        // The list only ever holds this one path, so getCompressPath's loop runs once.
        originalPaths.add(imagePath);
        this.mContext = context;
        this.mIImageCompressTaskListener = compressListener;
    }

    public String getCompressPath() {
        for (int i = 0; i < originalPaths.size(); i++) {
            String item = originalPaths.get(i);
            try {
                File file = Utils.getCompressed(mContext, item);
                path = file.getAbsolutePath();
                result.add(file);

                // The runnable reads result when it runs on a later main-loop turn, not at the
                // moment it is posted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIImageCompressTaskListener != null) {
                            mIImageCompressTaskListener.onComplete(result);
                        }
                    }
                });
            } catch (final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIImageCompressTaskListener != null) {
                            mIImageCompressTaskListener.onError(e);
                        }
                    }
                });
            }

        }
        // If compression threw, result is empty and null is returned.
        return result.isEmpty() ? null : result.get(0).getPath();
    }

}
