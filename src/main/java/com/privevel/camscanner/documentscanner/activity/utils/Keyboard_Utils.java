/*
 * Hides or shows the soft keyboard for an EditText, disabling the field while the keyboard is
 * hidden and enabling it again before showing.
 */
package com.privevel.camscanner.documentscanner.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Keyboard_Utils {

    public static void hideKeyboard(final Activity context, final EditText text) {
        final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = context.getCurrentFocus();
        // When nothing has focus, a new View stands in so there is a view to post on and to ask
        // for a window token.
        view = view == null ? new View(context) : view;

        text.setEnabled(false);

        final View finalView = view;
        // Hides the keyboard right away below and again 50 ms later, both times with the same
        // view's token.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
            }
        }, 50);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        text.clearFocus();
    }

    public static void showKeyboard(final Activity context, final EditText text, final boolean doubleEvent) {
        text.setEnabled(true);
        text.requestFocus();
        final InputMethodManager imm =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        // When doubleEvent is set, toggleSoftInput is called as well as showSoftInput.
        if (doubleEvent) {
            imm.toggleSoftInput(0, 0);
        }
    }
}
