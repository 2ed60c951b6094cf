/*
 * Shows the locally stored documents as a searchable list and runs the actions for each one.
 * onCreateView builds the view and calls checkPermissionAndLoadFiles, which either asks for
 * storage permission (answered in onRequestPermissionsResult) or calls loadFiles. loadFiles fills
 * the adapter from the local-files store, sorts it newest-viewed first, then repeats the load on a
 * background thread, refreshes the list from that result and closes the loading dialog. The
 * adapter calls back into showSelectedItemMenu and openPDFView, and the bottom-sheet menu routes
 * to print, share, view or delete. Sharing a file that the recent-files store lacks first copies
 * it into the cache through PutInRecentTask.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.adapter.RecentFiles_Adapter;
import com.privevel.camscanner.documentscanner.appstat.Service_AppStatistic;
import com.privevel.camscanner.documentscanner.appstat.enums.Stat_Events;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Fragment_AllFiles extends Fragment_Home {
   /**
    * Request codes for the backup authorization and sign-in results, both checked in
    * onActivityResult.
    */
   private static final int MY_ACTIVITYS_AUTH_REQUEST_CODE = 200;
   private static final int REQUEST_CODE_SIGN_IN = 100;
   /**
    * Static, so it outlives any one fragment instance. Every loadFiles call sets it, and
    * checkPermissionAndLoadFiles reads it to skip the loading dialog when the last load found
    * files.
    */
   private static boolean hasRecentFiles;
   /**
    * Saved in onAttach and cleared in onDestroy; getSafeContext falls back to it when getActivity
    * returns null.
    */
   private Activity activity;
   public LinearLayout cloudBackup;
   private Context context;
   /**
    * Latest sorted list. loadFiles writes it under the fragment's lock, and the background pass's
    * onPostExecute reads it to refill the adapter.
    */
   public List<Recent_File> localFilesList;
   private Dialog mActionMenuDialog;
   public RecentFiles_Adapter mAllFilesAdapter;
   public View root;
   /**
    * Built by initProgressBarDialog before any load. Loads show it, and the background pass's
    * onPostExecute dismisses it.
    */
   public AlertDialog loadingDialog;
   /**
    * Kept by showSelectedItemMenu so that a 2405 result with sharingMode 0 knows which file to
    * share.
    */
   private Recent_File selectedRecentFile;
   public SharedPreferences sharedPreferences;
   public TextView tvDocuments;

   /**
    * Returns the host activity while attached. When getActivity gives null, it returns the
    * activity saved in onAttach, which is null once onDestroy has run.
    */
   public Context getSafeContext() {
      Context safeContext = this.getActivity();
      if (safeContext == null) {
         return this.activity;
      }
      if (safeContext == null) {
         return this.getContext();
      }
      return safeContext == null ? this.context : safeContext;
   }

   /**
    * Confirms a cloud backup with the user, and yes calls getDriveCreds. The buttons are
    * recoloured only after show(), because AlertDialog creates its buttons when it is shown.
    */
   public void showUserBackupDialog() {
      AlertDialog dialog = (new AlertDialog.Builder(this.getSafeContext())).setTitle(this.getSafeContext().getString(R.string.cloud_backup)).setMessage(this.getSafeContext().getString(R.string.cloud_backup_confirm)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialogInterface, int which) {
            Fragment_AllFiles.this.getDriveCreds();
         }
      }).setNegativeButton(android.R.string.no, null).create();
      dialog.show();
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
   }

   /**
    * Connects the search box. Each text change filters the adapter by the trimmed query and
    * refreshes the document count. Tapping the icon clears the field, which fires the watcher
    * again with an empty query and so restores the full list.
    */
   private void initSearch(View view) {
      EditText searchField = view.findViewById(R.id.find_et);
      ImageView searchIcon = view.findViewById(R.id.find_et_icon);
      searchField.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable editable) {
         }

         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            String query = text.toString().trim();
            Resources resources = Fragment_AllFiles.this.getSafeContext().getResources();
            int drawableId;
            // Trimming means whitespace-only input such as "  " counts as empty: the search icon
            // stays and the adapter gets an empty query.
            if (query.length() > 0) {
               drawableId = R.drawable.cancel_ic;
            } else {
               drawableId = R.drawable.ic_search_black_24dp;
            }

            searchIcon.setImageDrawable(resources.getDrawable(drawableId));
            // The adapter exists only after the first UI load, so typing before then changes just
            // the icon.
            if (Fragment_AllFiles.this.mAllFilesAdapter != null) {
               Fragment_AllFiles.this.mAllFilesAdapter.filterItems(query);
               Fragment_AllFiles.this.tvDocuments.setText(Fragment_AllFiles.this.getSafeContext().getString(R.string.documents, Fragment_AllFiles.this.mAllFilesAdapter.getCount()));
            }

         }
      });
      searchIcon.setOnClickListener(new View.OnClickListener() {
         public void onClick(View clicked) {
            searchField.setText("");
         }
      });
   }

   public void checkPermissionAndLoadFiles() {
      // Both read and write storage permission are required. If either is missing, both are
      // requested with code 42042 and onRequestPermissionsResult continues the flow.
      if (ContextCompat.checkSelfPermission(this.getSafeContext(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.getSafeContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
         // The blocking dialog appears only when the previous load found nothing. With files
         // already known, the list refreshes in place.
         if (!hasRecentFiles) {
            this.loadingDialog.show();
         }

         this.loadFiles(true);
      } else {
         this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 42042);
      }

   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The order matters here: the loading dialog, tvDocuments and the search watcher must exist
      // before checkPermissionAndLoadFiles, because loadFiles uses all of them.
      this.root = inflater.inflate(R.layout.fragment_allfiles, container, false);
      this.initProgressBarDialog();
      ((TextView)this.root.findViewById(R.id.text_reader)).setText(R.string.all_files);
      this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getSafeContext());
      this.tvDocuments = this.root.findViewById(R.id.recent_files_title);
      this.initSearch(this.root);
      this.cloudBackup = this.root.findViewById(R.id.btn_cloud_backup);
      this.cloudBackup.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Fragment_AllFiles.this.showUserBackupDialog();
         }
      });
      LinearLayout fbBanner = this.root.findViewById(R.id.fb_banner);
      RelativeLayout googleBanner = this.root.findViewById(R.id.google_banner);
      this.checkPermissionAndLoadFiles();
      return this.root;
   }

   public void getDriveCreds() {
   }

   private void handleSignInResult(Intent data) {
   }

   private void requestUserSignIn() {
   }

   /**
    * Older attach callback. Only below API 23 does it store the activity and context; later
    * versions rely on onAttach(Context).
    */
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      if (Build.VERSION.SDK_INT < 23) {
         this.activity = activity;
         this.context = activity;
      }

   }

   /**
    * Always stores the context, and stores the activity too when the context is one.
    */
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof Activity) {
         this.activity = (Activity)context;
      }

      this.context = context;
   }

   /**
    * Clears both references so that getSafeContext stops returning them after destruction.
    */
   public void onDestroy() {
      super.onDestroy();
      this.context = null;
      this.activity = null;
   }

   /**
    * Handles only request 42042. If every result is granted, it shows the loading dialog and loads
    * the files. A denial or an empty result array makes the home activity switch to the reader
    * tab.
    */
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == 42042) {
         boolean allGranted = true;
         if (grantResults.length > 0) {
            // A single non-granted entry among the two requested permissions is enough to fail the
            // whole check.
            for (int result : grantResults) {
               if (result != PackageManager.PERMISSION_GRANTED) {
                  allGranted = false;
               }
            }

            if (allGranted) {
               this.loadingDialog.show();
               this.loadFiles(true);
               return;
            }
         }

         if (!allGranted || grantResults.length == 0) {
            ((Activity_HomeMain)this.getSafeContext()).onFragmentSelected(R.id.navigation_reader);
         }
      }

   }

   public void openPDFView(Uri uri) {
      Log.d(">>>>>_..thread..", " :openPDFView 3");
      Intent intent = new Intent(this.getSafeContext(), Activity_PDFView.class);
      // Passes the document URI to the viewer under the "external_document_request_uri" extra key.
      intent.putExtra("external_document_request_uri", uri);
      this.startActivity(intent);
   }

   /**
    * Looks up the stored file by id and opens its URI. Any exception during the lookup or the
    * launch shows the pick-file error toast instead.
    */
   public void openPDFView(int id) {
      try {
         this.openPDFView(LocalFiles_Operations.getInstance(this.getSafeContext()).getFileFromDB(id).getUri());
      } catch (Exception e) {
         Utils.showToast(this.getSafeContext(), R.string.toast_pick_file_error);
      }
   }

   /**
    * With refreshUi true, it runs on the caller's thread: it switches the empty and list views,
    * creates the adapter on first use, sorts and shows the list, then starts a background pass
    * with refreshUi false. With refreshUi false, it only reads, sorts and stores localFilesList.
    */
   public void loadFiles(boolean refreshUi) {
      List<Recent_File> files = LocalFiles_Operations.getInstance(this.getSafeContext()).getLocalFiles(this.getSafeContext(), refreshUi);
      // Set from the first read, before any stale entries are pruned below.
      hasRecentFiles = files.size() > 0;
      if (refreshUi) {
         this.root.findViewById(R.id.no_recent_files).setVisibility(hasRecentFiles ? View.GONE : View.VISIBLE);
         this.root.findViewById(R.id.recent_files_container).setVisibility(hasRecentFiles ? View.VISIBLE : View.GONE);
      }

      // The adapter is built once, on the first UI pass, so the stale-entry cleanup runs only
      // then.
      if (this.mAllFilesAdapter == null && refreshUi) {
         this.mAllFilesAdapter = new RecentFiles_Adapter(this);
         ListView listView = this.root.findViewById(R.id.recent_list);
         if (listView != null) {
            // drop entries whose file no longer exists on disk, then reload
            for (Recent_File file : files) {
               if (!new File(file.getUri().getPath()).exists()) {
                  LocalFiles_Operations.getInstance(this.getSafeContext()).removeLocalFileFromDB(file);
               }
            }

            // The re-read list reflects the removals, while the earlier list still holds the
            // deleted records.
            files = LocalFiles_Operations.getInstance(this.getSafeContext()).getLocalFiles(this.getSafeContext(), refreshUi);
         }

         listView.setAdapter(this.mAllFilesAdapter);
      }

      // Both passes sort their own list under this lock and only then share it. Newest lastViewed
      // comes first. A failing comparison is caught and the list keeps whatever order it reached.
      synchronized(this) {
         try {
            Collections.sort(files, new Comparator<Recent_File>() {
               public int compare(Recent_File first, Recent_File second) {
                  // The second argument comes first, which gives descending order: if A was viewed
                  // after B, compare(A, B) is negative and A is placed before B.
                  return second.getLastViewed().compareTo(first.getLastViewed());
               }
            });
         } catch (Exception e) {
            e.printStackTrace();
         }
         this.localFilesList = files;
      }

      // The background pass ends here. Only the UI pass touches views and the adapter.
      if (!refreshUi) {
         return;
      }

      this.mAllFilesAdapter.updateList(files);
      this.tvDocuments.setText(this.getSafeContext().getString(R.string.documents, this.mAllFilesAdapter.getCount()));
      (new AsyncTask<Void, Void, Void>() {
         protected Void doInBackground(Void... params) {
            // The second, full read of the store runs off the main thread, and its sorted result
            // lands in localFilesList.
            Fragment_AllFiles.this.loadFiles(false);
            return null;
         }

         // Back on the main thread, this pushes the background result into the adapter, updates
         // the count and dismisses the loading dialog. Exceptions are only logged.
         protected void onPostExecute(Void result) {
            try {
               super.onPostExecute(result);
               Fragment_AllFiles.this.mAllFilesAdapter.updateList(Fragment_AllFiles.this.localFilesList);
               boolean hasFiles;
               if (Fragment_AllFiles.this.localFilesList.size() > 0) {
                  hasFiles = true;
               } else {
                  hasFiles = false;
               }

               // Visibility changes only when files exist. An empty result keeps the visibility
               // that the UI pass set.
               if (hasFiles) {
                  Fragment_AllFiles.this.root.findViewById(R.id.no_recent_files).setVisibility(hasFiles ? View.GONE : View.VISIBLE);
                  Fragment_AllFiles.this.root.findViewById(R.id.recent_files_container).setVisibility(hasFiles ? View.VISIBLE : View.GONE);
               }

               Fragment_AllFiles.this.tvDocuments.setText(Fragment_AllFiles.this.getSafeContext().getString(R.string.documents, Fragment_AllFiles.this.mAllFilesAdapter.getCount()));
               if (Fragment_AllFiles.this.loadingDialog != null) {
                  Fragment_AllFiles.this.loadingDialog.dismiss();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }

         protected void onPreExecute() {
            super.onPreExecute();
         }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * Remembers the file for the later share result, then builds and shows its action menu.
    */
   public void showSelectedItemMenu(Recent_File recentFile) {
      this.selectedRecentFile = recentFile;
      BottomSheet_MenuDialog menuDialog = this.getBottomSheetMenu(recentFile);
      this.mActionMenuDialog = menuDialog;
      menuDialog.show();
   }

   /**
    * Reuses the viewer's bottom menu. It hides the items that do not apply to this list, makes
    * "remove" a visible Delete entry, and hides Print for any file whose password flag is not NO.
    * refresh() is called last so the dialog picks up these menu changes.
    */
   private BottomSheet_MenuDialog getBottomSheetMenu(final Recent_File recentFile) {
      BottomSheet_MenuDialog menuDialog = new BottomSheet_MenuDialog(this.getSafeContext(), R.menu.v_viewer_bottom_menu);
      menuDialog.getTitleTextView().setText(recentFile.getName());
      menuDialog.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
         public void onItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Remove opens the delete confirmation. Print and share each send a statistics event
            // before acting, and view opens the file by id.
            if (itemId != R.id.remove) {
               switch(itemId) {
               case R.id.print:
                  Service_AppStatistic.getInstance(Fragment_AllFiles.this.getSafeContext()).sendUserEvent(Stat_Events.MENU_PRINT);
                  Fragment_AllFiles.this.printDocument(recentFile);
                  break;
               case R.id.share_document:
                  Service_AppStatistic.getInstance(Fragment_AllFiles.this.getSafeContext()).sendUserEvent(Stat_Events.MENU_SHARE);
                  Fragment_AllFiles.this.shareFile(recentFile);
                  break;
               case R.id.view_document:
                  Fragment_AllFiles.this.openPDFView(recentFile.getId());
               }
            } else {
               Fragment_AllFiles.this.showDeleteDialog(recentFile);
            }

         }
      });
      menuDialog.getMenu().findItem(R.id.dark_mode).setVisible(false);
      menuDialog.getMenu().findItem(R.id.rate_us).setVisible(false);
      menuDialog.getMenu().findItem(R.id.document_info).setVisible(false);
      menuDialog.getMenu().findItem(R.id.bookmarks).setVisible(false);
      menuDialog.getMenu().findItem(R.id.remove).setVisible(true);
      menuDialog.getMenu().findItem(R.id.remove).setTitle(R.string.delete);
      if (recentFile.isPasswordProtected() != Recent_File.PASSWORD_PROTECTED.NO) {
         menuDialog.getMenu().findItem(R.id.print).setVisible(false);
      }

      menuDialog.refresh();
      return menuDialog;
   }

   public void showDeleteDialog(final Recent_File recentFile) {
      // On yes, the file is deleted from disk, then from the recent-files store, and the list is
      // reloaded so it reflects the removal.
      AlertDialog dialog = (new AlertDialog.Builder(this.getSafeContext())).setTitle(this.getSafeContext().getString(R.string.delete)).setMessage(this.getSafeContext().getString(R.string.delete_are_you_sure, recentFile.getName())).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialogInterface, int which) {
            Fragment_AllFiles.this.removeFileFromDisk(recentFile);
            Fragment_AllFiles.this.removeFileFromRecent(recentFile);
            Fragment_AllFiles.this.checkPermissionAndLoadFiles();
            Toast.makeText(Fragment_AllFiles.this.getSafeContext(), "Delete Successfully", Toast.LENGTH_SHORT).show();
         }
      }).setNegativeButton(android.R.string.no, null).create();
      dialog.show();
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.getResources().getColor(R.color.colorPrimary));
   }

   /**
    * Finds the recent-files record by URI string, not by id, and deletes it only when one exists.
    * Any exception is swallowed.
    */
   public void removeFileFromRecent(Recent_File recentFile) {
      try {
         recentFile = RecentFiles_Operations.getInstance(this.getSafeContext()).getFileFromDB(recentFile.getUri().toString());
         if (recentFile != null) {
            RecentFiles_Operations.getInstance(this.getSafeContext()).deleteRecentFile(recentFile);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Tries up to three deletions, each only if the file still exists: a plain delete, a delete
    * through the canonical path, and then Context.deleteFile with just the name, which works
    * inside the app's private files directory.
    */
   public void removeFileFromDisk(Recent_File recentFile) {
      File file = new File(recentFile.getUri().getPath());
      file.delete();
      if (file.exists()) {
         try {
            file.getCanonicalFile().delete();
         } catch (Exception e) {
         }

         if (file.exists()) {
            this.getSafeContext().deleteFile(file.getName());
         }
      }

   }

   public void shareFile(Recent_File recentFile) {
      Uri fileUri;
      try {
         // Other apps need a content URI. A file outside the provider's configured paths throws
         // here, and the user is told the file cannot be shared.
         fileUri = FileProvider.getUriForFile(this.getSafeContext(), this.getString(R.string.file_provider_authority), new File(recentFile.getUri().getPath()));
      } catch (Exception e) {
         Toast.makeText(this.getSafeContext(), R.string.cant_share_file, Toast.LENGTH_LONG).show();
         return;
      }

      try {
         Log.e("lll---FA-----------All", "sharePDF: " + fileUri.toString());
         // The share text is the app's message followed by an address built from the package name.
         String shareText = this.getResources().getString(R.string.app_share_msg) + "\n\nhttps://play.google.com/store/apps/details?id=" + this.getActivity().getPackageName();
         Intent intent = new Intent();
         intent.setAction("android.intent.action.SEND");
         intent.putExtra("android.intent.extra.TEXT", shareText);
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.STREAM", fileUri);
         // The later setType replaces the earlier one, so the intent is sent as application/pdf
         // with both the text and the stream extras.
         intent.setType("application/pdf");
         // Started without a chooser. A missing handler or any other failure shows the
         // cannot-share toast.
         this.startActivity(intent);
      } catch (Exception e) {
         Toast.makeText(this.getSafeContext(), R.string.cant_share_file, Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Refreshes the local record by setting its last-viewed date to now and rewriting its password
    * flag from its current value. It then shares the recent-files record for the same URI if one
    * exists. Otherwise PutInRecentTask copies the file to the cache, registers it and shares it.
    * Any failure is dropped without a message.
    */
   public void sharePDF(Recent_File recentFile) {
      try {
         Recent_File localFile = LocalFiles_Operations.getInstance(this.getSafeContext()).getFileFromDB(recentFile.getId());
         LocalFiles_Operations.getInstance(this.getSafeContext()).updateFileInDB(localFile.getId(), new Date());
         LocalFiles_Operations.getInstance(this.getSafeContext()).updateIsPasswordProtected(localFile.getId(), localFile.isPasswordProtected() != Recent_File.PASSWORD_PROTECTED.NO);
         recentFile = RecentFiles_Operations.getInstance(this.getSafeContext()).getFileFromDB(localFile.getUri().toString());
         if (recentFile != null) {
            this.shareFile(recentFile);
         } else {
            (new Fragment_AllFiles.PutInRecentTask(localFile)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
      } catch (Exception e) {
      }

   }

   public void printDocument(Recent_File recentFile) {
      // "print" is the print service name, and the cast relies on it returning a PrintManager.
      PrintManager printManager = (PrintManager)this.getSafeContext().getSystemService("print");

      try {
         // Document_Adapter receives the file path as the print source, and the print attributes
         // are left at their defaults. Failures are only logged.
         printManager.print("Document", new Document_Adapter(this.getSafeContext(), recentFile.getUri().getPath()), (new PrintAttributes.Builder()).build());
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Routes three request codes: sign-in (100), backup authorization (200) and 2405, a
    * sharing-mode result. A failed sign-in or authorization shows the backup button again with a
    * failure toast. For 2405 with RESULT_OK, mode 0 shares the selected file, mode 1 shares a
    * link, mode 2 shows an email-sharing toast, and other values, including the -1 default, do
    * nothing.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode != REQUEST_CODE_SIGN_IN) {
         if (requestCode != MY_ACTIVITYS_AUTH_REQUEST_CODE) {
            if (requestCode == 2405 && resultCode == Activity.RESULT_OK) {
               int sharingMode = data.getIntExtra("sharingMode", -1);
               if (sharingMode == 0) {
                  this.sharePDF(this.selectedRecentFile);
               } else if (sharingMode == 1) {
                  this.shareLinkToPDF(data.getStringExtra("owner"), data.getStringExtra("linkToShare"));
               } else if (sharingMode == 2) {
                  Utils.showToast(this.getSafeContext(), R.string.email_sharing_message);
               }
            }
         } else if (resultCode == Activity.RESULT_OK) {
            this.startBackupService();
         } else {
            this.cloudBackup.setVisibility(View.VISIBLE);
            Utils.showToast(this.getSafeContext(), R.string.cloud_backup_fail);
         }
      } else if (resultCode == Activity.RESULT_OK && data != null) {
         this.handleSignInResult(data);
      } else {
         this.cloudBackup.setVisibility(View.VISIBLE);
         Utils.showToast(this.getSafeContext(), R.string.cloud_backup_fail);
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * A null or empty link only shows an error. Otherwise the message template is formatted with
    * the owner, the link is appended, and the text is sent through a chooser.
    */
   private void shareLinkToPDF(String owner, String link) {
      if (TextUtils.isEmpty(link)) {
         Utils.showToast(this.getSafeContext(), R.string.error_link_sharing);
      } else {
         Intent intent = new Intent("android.intent.action.SEND");
         intent.setType("text/plain");
         intent.putExtra("android.intent.extra.TEXT", String.format(this.getString(R.string.generate_link_message_txt), owner) + link);
         this.startActivity(Intent.createChooser(intent, this.getString(R.string.shared_link)));
      }

   }

   public void startBackupService() {
      (new AsyncTask<Void, Void, Boolean>() {
         protected Boolean doInBackground(Void... params) {
           return false;
         }

         // Runs on the main thread. Only a true result, with a context still available, shows the
         // start toast and stores enable_cloud_backup = 1.
         protected void onPostExecute(Boolean started) {
            super.onPostExecute(started);
            if (started && Fragment_AllFiles.this.getSafeContext() != null) {
               Utils.showToast(Fragment_AllFiles.this.getSafeContext(), R.string.start_backup);
               Fragment_AllFiles.this.sharedPreferences.edit().putInt("enable_cloud_backup", 1).apply();
            }

         }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * Builds the cancelable loading dialog from allfiles_loading_dialog. It is created once per
    * view creation and reused by every load.
    */
   private void initProgressBarDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.getSafeContext());
      builder.setCancelable(true);
      builder.setView(R.layout.allfiles_loading_dialog);
      this.loadingDialog = builder.create();
   }


   /**
    * Copies a local file into the cache off the main thread and registers the copy in the
    * recent-files store together with the original URI. It then looks up the record and shares it.
    * A "Saving" progress dialog is shown from onPreExecute to onPostExecute.
    */
   public class PutInRecentTask extends AsyncTask<Void, Void, Void> {
      private ProgressDialog pdLoading;
      private Recent_File recentFile;

      public PutInRecentTask(Recent_File recentFile) {
         this.recentFile = recentFile;
      }

      protected Void doInBackground(Void... params) {
         File cachedFile = this.saveFileToCache();
         // When no cache copy could be made, no record is added.
         if (cachedFile == null) {
           return null;
         } else {
            // The record holds the copy's size, the current time, the copy's file URI, the
            // password flag as a boolean, and the original URI as the last argument.
            RecentFiles_Operations.getInstance(Fragment_AllFiles.this.getSafeContext()).addRecentFile(this.recentFile.getName(), cachedFile.length(), new Date(), Uri.parse(cachedFile.toURI().toString()), this.recentFile.isPasswordProtected() != Recent_File.PASSWORD_PROTECTED.NO, this.recentFile.getUri());
            return null;
         }
      }

      protected void onPostExecute(Void result) {
         super.onPostExecute(result);
         if (this.pdLoading != null && this.pdLoading.isShowing()) {
            this.pdLoading.dismiss();
         }

         // The lookup uses the original file's URI string, and sharing happens only when it finds
         // a record.
         Recent_File fileFromDB = RecentFiles_Operations.getInstance(Fragment_AllFiles.this.getSafeContext()).getFileFromDB(this.recentFile.getUri().toString());
         if (fileFromDB != null) {
            Fragment_AllFiles.this.shareFile(fileFromDB);
         }

      }

      protected void onPreExecute() {
         super.onPreExecute();
         this.pdLoading = new ProgressDialog(Fragment_AllFiles.this.getSafeContext());
         this.pdLoading.setMessage("Saving");
         this.pdLoading.show();
      }

      /**
       * Builds cache/pdfs/<millis>/<name>, using one timestamp so the file and its folder agree.
       * For example, time 1234 and name a.pdf give cache/pdfs/1234/a.pdf.
       */
      private File saveFileToCache() {
         Date now = new Date();
         Context safeContext = Fragment_AllFiles.this.getSafeContext();
         StringBuilder filePath = new StringBuilder();
         filePath.append("pdfs/");
         filePath.append(now.getTime());
         filePath.append("/");
         filePath.append(this.recentFile.getName());
         File targetFile = new File(safeContext.getCacheDir(), filePath.toString());
         // If a file already exists at the timestamped path, it is removed first so that a fresh
         // file is created.
         if (targetFile.exists()) {
            targetFile.delete();
         }

         if (!(new File(Fragment_AllFiles.this.getSafeContext().getCacheDir(), "pdfs")).exists()) {
            (new File(Fragment_AllFiles.this.getSafeContext().getCacheDir(), "pdfs")).mkdirs();
         }

         Context dirContext = Fragment_AllFiles.this.getSafeContext();
         StringBuilder dirPath = new StringBuilder();
         dirPath.append("pdfs/");
         dirPath.append(now.getTime());
         File targetDir = new File(dirContext.getCacheDir(), dirPath.toString());
         // The parent folder must exist before createNewFile, which fails without it.
         if (!targetDir.exists()) {
            targetDir.mkdirs();
         }

         try {
            // If the empty target cannot be created, the method returns null, so doInBackground
            // adds no record.
            targetFile.createNewFile();
         } catch (Exception e) {
            return null;
         }

         Uri sourceUri = this.recentFile.getUri();
         try {
            // saveFileToFile gives null when the copy fails, so the task adds nothing.
            targetFile = Util.saveFileToFile(Fragment_AllFiles.this.getSafeContext(), sourceUri, targetFile.getAbsolutePath());
         } catch (Exception e) {
         }

         // Returns whatever saveFileToFile gave. If that call threw, the empty file created above
         // is returned instead.
         return targetFile;
      }
   }
}
