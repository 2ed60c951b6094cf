package com.privevel.camscanner.documentscanner.scanner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;


import com.privevel.camscanner.documentscanner.MediaProviderStub;
import com.privevel.camscanner.documentscanner.TestHost;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * What the scanner tests share: the host as a phone with a media provider, a camera app and the
 * permissions granted; AsyncTask work run in place; and drawn document photos.
 */
class ScanTestSupport {

    static Application setUpHost() {
        Application app = TestHost.setUp();
        MediaProviderStub.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        return app;
    }

    /** Runs what the main thread has due within half a second (layout passes, posted results). */
    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A w × h photo of a white page on a dark table; the page's corners are x0,y0 (top-left),
     * x1,y1 (top-right), x2,y2 (bottom-right), x3,y3 (bottom-left).
     */
    static Bitmap page(int w, int h, int... q) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inside = true;
                for (int i = 0; i < 4; i++) {
                    int ax = q[2 * i], ay = q[2 * i + 1], bx = q[(2 * i + 2) % 8], by = q[(2 * i + 3) % 8];
                    inside &= (long) (bx - ax) * (y - ay) - (long) (by - ay) * (x - ax) >= 0;
                }
                px[y * w + x] = inside ? 0xFFF4F4F4 : 0xFF303030;
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static File writeJpeg(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }
}
