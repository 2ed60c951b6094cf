/*
 * Base for home-tab fragments, declaring the callbacks to open a document by id and show a file's
 * menu.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import androidx.fragment.app.Fragment;

import com.privevel.camscanner.documentscanner.activity.db.Recent_File;

public abstract class Fragment_Home extends Fragment {
   public abstract void openPDFView(int id);

   public abstract void showSelectedItemMenu(Recent_File recentFile);
}
