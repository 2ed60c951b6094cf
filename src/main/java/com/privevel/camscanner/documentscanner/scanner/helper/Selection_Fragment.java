/*
 * A base fragment holding a listener that subclasses call with a position to report a selection to
 * the host; the listener stays null until setOnHeadlineSelectedListener is called.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import androidx.fragment.app.Fragment;

public class Selection_Fragment extends Fragment {

    protected OnFragmentSelectedListener callback;

    public void setOnHeadlineSelectedListener(OnFragmentSelectedListener listener) {
        callback = listener;
    }
    /**
     * Interface to communicate with host fragment
     */
    public interface OnFragmentSelectedListener {
        public void onFragmentSelected(int pos);
    }
}
