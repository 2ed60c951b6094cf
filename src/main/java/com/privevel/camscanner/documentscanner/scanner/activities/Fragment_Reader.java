/*
 * Home fragment of the reader: it lists recent PDFs, opens new ones and acts on listed ones.
 * onCreateView sets the buttons and, once per install, copies the bundled example PDFs from assets
 * into the cache and registers them as recent files. The pick button asks for storage read
 * permission, then opens the system content picker, and the picked URI goes to Activity_PDFView.
 * onResume reloads the list from RecentFiles_Operations into the adapter; tapping an entry opens a
 * bottom sheet that shares, views, removes or prints it. All framework calls take their context
 * from getSafeContext, which falls back to the fields set in onAttach.
 */
package com.privevel.camscanner.documentscanner.scanner.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.Activity_Setting;
import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.adapter.RecentFiles_Adapter;
import com.privevel.camscanner.documentscanner.appstat.Service_AppStatistic;
import com.privevel.camscanner.documentscanner.appstat.enums.Stat_Events;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class Fragment_Reader extends Fragment_Home {
    /**
     * Inflated layout kept from onCreateView; onResume looks up the list and empty-state views
     * through it, so onCreateView must run first.
     */
    private View root;
    private SharedPreferences sharedPreferences;
    /**
     * Entry whose menu was opened last; onActivityResult shares it when the sharing result asks
     * for a file share, so it must outlive the dialog.
     */
    private Recent_File selectedRecentFile;
    /**
     * Created lazily on the first onResume and reused afterwards; removeRecentDocument calls it
     * directly, so it relies on onResume having run.
     */
    private RecentFiles_Adapter mRecentFilesAdapter;
    private Dialog mActionMenuDialog;

    private Context context;      // context can be null on pre-Api23 before onAttach(Context)
    private Activity activity;   // fragment.activity is Deprecated in Api 23

    /**
     * Logs the start event, inflates the layout, wires the pick and settings buttons and triggers
     * the one-time asset copy. An exception from the copy is only printed, so the view is still
     * returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // send stat
        Service_AppStatistic.getInstance(getSafeContext()).sendUserEvent(Stat_Events.START_MAIN_ACTIVITY);

        root = inflater.inflate(R.layout.fragment_reader,container,false);
        LinearLayout fb=root.findViewById(R.id.fb_banner);
        RelativeLayout google=root.findViewById(R.id.google_banner);
        TextView nameTextView = root.findViewById(R.id.text_reader);
        nameTextView.setText(R.string.app_name);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getSafeContext());
        root.findViewById(R.id.pickFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFile();
            }
        });
        root.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getSafeContext(), Activity_Setting.class);
                startActivity(intent);
            }
        });
        // copy first run file from assets
        try {
            // The flag defaults to false, so a fresh install copies the example files.
            boolean isGetStartedCopied = sharedPreferences.getBoolean("isGetStartedCopied", false);
            copyGetStartedFromAssets(sharedPreferences, isGetStartedCopied);
        } catch (Exception e){
            e.printStackTrace();
        }

        return root;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an Activity host fills the activity field; the context field takes any host.
        if(context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.context = context;
    }


    /**
     * Older platforms call this overload instead of onAttach(Context), so the fields are set here
     * only below API 23 (M). On newer versions onAttach(Context) has already set them.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.activity = activity;
            this.context = activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the host references so the fragment holds no activity once it is destroyed.
        context = null;
        activity = null;
    }


    /**
     * Returns getActivity() while the fragment is attached; when that is null it returns the
     * activity field captured in onAttach, which is itself null after onDestroy.
     */
    public Context getSafeContext() {
        Context context = getActivity();
        if(context == null) return this.activity;
        if(context == null) return getContext();
        if(context == null) return this.context;
        return context;
    }

    /**
     * Copies each entry of the "exmaple" asset folder into the cache and adds it to the
     * recent-files database. Does nothing when the flag passed in is true.
     */
    private void copyGetStartedFromAssets(SharedPreferences sharedPreferences, boolean isGetStartedCopied) {

        if(isGetStartedCopied)
            return;

        // update flag to true
        sharedPreferences.edit().putBoolean("isGetStartedCopied", true).apply();


        AssetManager assetManager = getSafeContext().getAssets();

        String[] files = null;
        try {
            // A listing failure leaves files null, so the loop below is skipped and nothing is
            // copied.
            files = assetManager.list("exmaple");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        if(files!=null) for(String filename : files) {
            InputStream in = null;
            OutputStream out = null;
            File outFile;
            try {
                // Each file gets its own timestamp directory: an asset guide.pdf copied at time
                // <ms> lands at cache/pdfs/<ms>/guide.pdf. Two files copied in the same
                // millisecond share one directory.
                Date date = new Date();
                in = assetManager.open("exmaple/" + filename);
                outFile = new File(getSafeContext().getCacheDir(), "pdfs/"+ date.getTime() +"/" + filename);
                // create pdfs directory if missing
                File directory = new File(getSafeContext().getCacheDir(), "pdfs");
                // Creates the parent "pdfs" folder first; mkdirs on the dated folder below would
                // create it as well.
                if (!directory.exists())
                    directory.mkdirs();
                // create directory for this date
                directory = new File(getSafeContext().getCacheDir(), "pdfs/"+ date.getTime());
                if (!directory.exists())
                    directory.mkdirs();
                // create file
                try {  outFile.createNewFile();} catch (Exception ignored) {}
                // Opening the asset or the output stream can throw; that file is logged and
                // skipped, and the loop moves on to the next one.
                out = new FileOutputStream(outFile);
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
                continue;
            }
            try {
                // copyFile already closes both streams; the explicit closes after it repeat that
                // on the success path.
                copyFile(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;

                // add to recent files
                Uri uri = Uri.fromFile(outFile);
                // The stored size is the length of the copied file, read after the stream is
                // flushed and closed. If any IOException occurs in this block, the file stays in
                // the cache but is not added to the list.
                Recent_File recentFile = RecentFiles_Operations.getInstance(getSafeContext())
                        .addRecentFile(filename, outFile.length(), new Date(), uri, false, uri);
                int id = recentFile.getId();
            } catch(IOException ignored) {
            }
        }

    }

    /**
     * Streams the input through a 1024-byte buffer, writing only the count each read returns: a
     * 2500-byte file is written as 1024, 1024 and 452 bytes. Closes both streams once read returns
     * -1; on an exception the caller keeps them open.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }

        out.close();
        in.close();

    }

    /**
     * Without permission it only asks for it and returns; the picker is then launched from
     * onRequestPermissionsResult under the same request code 42042.
     */
    public void pickFile() {
        if (ContextCompat.checkSelfPermission(getSafeContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // request permission
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 42042);
            return;
        }
        launchPicker();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. The picker opens only when the first result is a grant;
        // a denial or a cancelled dialog does nothing.
        switch (requestCode) {
            case 42042: {
              // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchPicker();
                }
                return;
            }
        }
    }

    /**
     * Requests any content of type application/pdf. The chosen document comes back in
     * onActivityResult under request code 42; a device with no matching picker gets a toast
     * instead.
     */
    public void launchPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        try {
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException e) {
            //alert user that no file picker is available
            Toast.makeText(getSafeContext(), R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 42 is the picker result and opens the returned URI. Code 2405 carries a sharing
        // choice in its extras.
        switch (requestCode) {
            case 42:
                if (resultCode == Activity.RESULT_OK) {
                    openPDFView(data.getData());
                }
                break;

            case 2405:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra gives -1, which matches no branch, so nothing is shared.
                    int sharingMode = data.getIntExtra("sharingMode", -1);
                    // share document as a file
                    if( sharingMode == 0)
                        sharePDF(selectedRecentFile);
                    else if( sharingMode == 1) // share link
                        shareLinkToPDF(data.getStringExtra("owner"), data.getStringExtra("linkToShare"));
                    else if( sharingMode == 2) // email sharing
                        Utils.showToast(getSafeContext(), R.string.email_sharing_message);
                }
                break;
        }
    }

    /**
     * Builds a plain-text send intent: the formatted message with the owner filled in, followed
     * directly by the link. A null or empty link shows an error toast instead.
     */
    private void shareLinkToPDF(String owner, @Nullable String linkToShare) {
        if(TextUtils.isEmpty(linkToShare)) {
            Toast.makeText(getSafeContext(), getString(R.string.error_link_sharing), Toast.LENGTH_LONG).show();
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                String.format(getString(R.string.generate_link_message_txt), owner)
                        + linkToShare
        );
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getString(R.string.shared_link)));
    }

    /**
     * Sends a URI from outside the app under the key "external_document_request_uri". The id
     * overload below uses "document_request_id", so the viewer can tell which input it got.
     */
    public void openPDFView(Uri data) {
        Log.d(">>>>>_..thread..", " :openPDFView 4");
        Intent intent = new Intent(getSafeContext(), Activity_PDFView.class);
        intent.putExtra("external_document_request_uri", data);
        startActivity(intent);
    }

    /**
     * Opens a document already in the recent-files database by its id, as the View menu item does.
     */
    @Override
    public void openPDFView(int id) {
        Log.d(">>>>>_..thread..", " :openPDFView 6");
        Intent intent = new Intent(getSafeContext(), Activity_PDFView.class);
        intent.putExtra("document_request_id", id);
        startActivity(intent);
    }

    @Override
    public void onResume() { super.onResume();
        List<Recent_File> recentFiles =
                RecentFiles_Operations.getInstance(getSafeContext()).getRecentFiles();
        final boolean isThereAnyRecentFile = recentFiles.size()>0;

        root.findViewById(R.id.no_recent_files).setVisibility(isThereAnyRecentFile?View.GONE:View.VISIBLE);
        root.findViewById(R.id.recent_files_container).setVisibility(isThereAnyRecentFile?View.VISIBLE:View.GONE);
        // This block runs only on the first resume of this fragment instance. It creates the
        // adapter, drops database entries whose files no longer exist on disk and reloads the
        // list, so later resumes skip that pruning.
        if(mRecentFilesAdapter == null) {
            mRecentFilesAdapter = new RecentFiles_Adapter(this);
            ListView recentList = root.findViewById(R.id.recent_list);
            if(recentList != null) {
                for(Recent_File f : recentFiles) {
                    // create file object from its uri path
                    File file = new File(f.getUri().getPath());
                    if (!file.exists()) {
                        // if not exist we remove its reference from our db
                        RecentFiles_Operations.getInstance(getSafeContext()).deleteRecentFile(f);
                    }
                }
                // load again recent files from db
                recentFiles =
                        RecentFiles_Operations.getInstance(getSafeContext()).getRecentFiles();
            }
            recentList.setAdapter(mRecentFilesAdapter);
        }
        // The adapter receives the list after any pruning above.
        mRecentFilesAdapter.updateList(recentFiles);
    }

    /**
     * opens a context menu for a selected file
     * @param recentFile selected file
     */
    @Override
    public void showSelectedItemMenu(Recent_File recentFile) {
        selectedRecentFile = recentFile;

        // open bottom sheet menu with the specified actions
        mActionMenuDialog = getBottomSheetMenu(recentFile);
        mActionMenuDialog.show();
    }

    /**
     * Each menu item is bound to the entry passed in, not to selectedRecentFile, so every dialog
     * acts on the file it was built for.
     */
    private BottomSheet_MenuDialog getBottomSheetMenu(final Recent_File recentFile) {
        BottomSheet_MenuDialog bottomSheetDialog = new BottomSheet_MenuDialog(getSafeContext()
                , R.menu.v_viewer_bottom_menu);
        bottomSheetDialog.getTitleTextView().setText(recentFile.getName());
        bottomSheetDialog.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share_document: {
                        Service_AppStatistic.getInstance(getSafeContext()).sendUserEvent(Stat_Events.MENU_SHARE);
                        sharePDF(recentFile);
                        break;
                    }
                    case R.id.view_document: {
                        openPDFView(recentFile.getId());
                        break;
                    }
                    case R.id.remove: {
                        Service_AppStatistic.getInstance(getSafeContext()).sendUserEvent(Stat_Events.MENU_REMOVE_FROM_LIST);
                        removeRecentDocument(recentFile);
                        break;
                    }
                    case R.id.print: {
                        Service_AppStatistic.getInstance(getSafeContext()).sendUserEvent(Stat_Events.MENU_PRINT);
                        printDocument(recentFile);
                        break;
                    }
                }
            }
        });

        // hide some menu items
        bottomSheetDialog.getMenu().findItem(R.id.dark_mode).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.rate_us).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.document_info).setVisible(false);
        bottomSheetDialog.getMenu().findItem(R.id.bookmarks).setVisible(false);

        // Printing is offered only when the file's password state is exactly NO; any other state
        // hides the item.
        if(recentFile.isPasswordProtected() != Recent_File.PASSWORD_PROTECTED.NO) {
            // hide print menu item
            bottomSheetDialog.getMenu().findItem(R.id.print).setVisible(false);
        }

        // refresh runs last, after every visibility change.
        bottomSheetDialog.refresh();

        return bottomSheetDialog;
    }


    /**
     * Shares the file through a content URI from the FileProvider, not a file URI. The chooser
     * intent carries the read-permission flag so the receiving app can open the stream.
     */
    public void sharePDF(Recent_File recentFile) {
        try {
            // The authority string must match the app's FileProvider, and the file must lie inside
            // that provider's configured paths. Any failure falls into the catch below, which says
            // the file cannot be shared.
            Uri uriToFile = FileProvider.getUriForFile(getSafeContext(),
                    getString(R.string.file_provider_authority),
                    new File(recentFile.getUri().getPath())
            );
            Log.e("lll-------FR-------REA", "sharePDF: " + uriToFile.toString());
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity()).setType("text/plain");
            // This setType call overrides the "text/plain" type set above, so the intent goes out
            // as application/pdf.
            Intent shareIntent = builder.setType("application/pdf")       // mime type of
                    // the pdf file
                    .setStream(uriToFile)                                  // stream is the
                    // pdf's uri
                    .setSubject(recentFile.getName())                             // set title of
                    // sharing
                    .setChooserTitle(R.string.share_title)                      // set title of
                    // chooser
                    .setText(getResources().getString(R.string.app_share_msg) + "\n" + "\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())             // txt message
                    .createChooserIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);       // temporary read access to the file

            // start share activity
            startActivity(shareIntent);
        } catch(Exception e) {
            Toast.makeText(getSafeContext(), R.string.cant_share_file, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Deletes the database entry and reloads the adapter from the database, so the list shows the
     * stored state rather than a local edit.
     */
    public void removeRecentDocument(Recent_File recentFile) {

        RecentFiles_Operations.getInstance(getSafeContext()).deleteRecentFile(recentFile);
        mRecentFilesAdapter.updateList(
                RecentFiles_Operations.getInstance(getSafeContext()).getRecentFiles()
        );
        Toast.makeText(getSafeContext(), "Remove Successfully", Toast.LENGTH_SHORT).show();
    }



    /**
     * Hands the file path to Document_Adapter, which supplies the content to the system print
     * framework, with default print attributes. A failure only prints a stack trace, and the user
     * gets no message.
     */
    public void printDocument(Recent_File recentFile) {
        PrintManager printManager = (PrintManager) getSafeContext().getSystemService(Context.PRINT_SERVICE);
        try {
            PrintAttributes printAttrs = new PrintAttributes.Builder().build();
            printManager.print("Document", new Document_Adapter(getSafeContext(), recentFile.getUri().getPath()), printAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
