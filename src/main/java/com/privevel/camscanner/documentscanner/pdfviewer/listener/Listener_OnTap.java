package com.privevel.camscanner.documentscanner.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Told on a single tap that hit no comment annotation.
 */
public interface Listener_OnTap {
    boolean onTap(MotionEvent e);
}
