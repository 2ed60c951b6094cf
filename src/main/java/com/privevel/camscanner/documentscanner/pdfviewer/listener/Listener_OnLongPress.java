package com.privevel.camscanner.documentscanner.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Told on a long press, after the word under the finger (if any) has been selected.
 */
public interface Listener_OnLongPress {
    void onLongPress(MotionEvent e);
}
