/*
 * Opens a PDF in an in-app viewer and adds text search, go-to-page, text copy, sharing, printing,
 * bookmarks and an interstitial ad shown on back. onCreate wires the toolbar panels and, once
 * read-storage permission is held, calls openDocument. openDocument finds a URI from the intent
 * data, an external-URI extra or a recent-file id, and afterViews and displayFromUri pass it to
 * the PDF view with this activity as its listener. The view then calls back into loadComplete,
 * onPageChanged, onError and the tap and long-press handlers, which share uri, pdfFileName,
 * docPassword, documentRequestId and pageNumber. The static pdfurl and documentMeta carry data to
 * printing and the info screen.
 */
package com.privevel.camscanner.documentscanner.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.BottomSheet_MenuDialog;
import com.privevel.camscanner.documentscanner.activity.utils.Comment_AnnotDialog;
import com.privevel.camscanner.documentscanner.activity.utils.Keyboard_Utils;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.privevel.camscanner.documentscanner.adapter.Document_Adapter;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.appstat.Service_AppStatistic;
import com.privevel.camscanner.documentscanner.appstat.enums.Stat_Events;
import com.privevel.camscanner.documentscanner.pdf_Utils;
import com.privevel.camscanner.documentscanner.pdfviewer.PDF_View;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnCommentAnnotClicked;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnError;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnLoadComplete;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnLongPress;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageChange;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageError;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnPageScroll;
import com.privevel.camscanner.documentscanner.pdfviewer.listener.Listener_OnTap;
import com.privevel.camscanner.documentscanner.pdfviewer.scroll.Handle_DefaultScroll;
import com.privevel.camscanner.documentscanner.pdfviewer.util.Fit_Policy;
import com.privevel.camscanner.documentscanner.pdfviewer.util.pdf_AnnotCommentPojo;
import com.desoline.android.pdfreader.pdfium.PdfDocument;
import com.desoline.android.pdfreader.pdfium.PdfPasswordException;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One instance takes the page-change, load, page-error, error, scroll, tap and long-press
 * callbacks that the display methods register on the PDF view, so all viewer events update the
 * same fields.
 */
public class Activity_PDFView extends AppCompatActivity implements Listener_OnPageChange, Listener_OnLoadComplete, Listener_OnPageError, Listener_OnError, Listener_OnPageScroll, Listener_OnTap, Listener_OnLongPress, Listener_OnCommentAnnotClicked {

    public static final String FROM_MAIN_ACTIVITY = "from_main_activity";
    /**
     * Result extra from the bookmarks screen, read as a long in onActivityResult; -1 stands for no
     * page.
     */
    public static final String EXTRA_BOOKMARKS_PAGE = "extra_bookmarks_page";
    /**
     * Extra holding the recent-file id; openDocument reads it only when neither intent data nor
     * the external-URI extra is present.
     */
    public static final String DOCUMENT_REQUEST_ID = "document_request_id";
    /**
     * Read as a boolean, not a URI; when true, loadComplete skips the recent-file bookkeeping and
     * does not collect the table of contents.
     */
    public static final String INTERNAL_DOCUMENT_REQUEST_URI = "internal_document_request_uri";
    /**
     * Extra whose value is parsed from its string form into the document URI; when present it wins
     * over the recent-file id.
     */
    public static final String EXTERNAL_DOCUMENT_REQUEST_URI = "external_document_request_uri";
    public static final String TAG = Activity_PDFView.class.getSimpleName();
    /**
     * displayFromAsset always loads this asset, whatever name it is given.
     */
    public static final String SAMPLE_FILE = "sample.pdf";
    /**
     * Request code for the bookmarks screen; its result jumps the view to the chosen page.
     */
    public static final int BOOKMARK_RESULT = 5051;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Request code for the read-storage permission; onRequestPermissionsResult opens the document
     * on grant and finishes on denial.
     */
    public static final int PERMISSION_CODE = 42042;
    public static final int EXTERNAL_DOCUMENT_REQUEST_CODE = 42;
    public SharedPreferences sharedPreferences;
    /**
     * Null while the document is open without a password; when set, the print item is hidden and
     * loadComplete marks the local record as password protected.
     */
    public String docPassword = null;
    public PDF_View pdfView;
    /**
     * Filled from the table of contents in loadComplete; while it is empty, the bookmarks item is
     * hidden in the bottom sheet.
     */
    public ArrayList<PdfDocument.Bookmark> mBookmarks;
    String pdfFileName;
    public ArrayList<Uri> pageNarrationQueue;
    /**
     * Debounces the go-to-page field: every keystroke cancels the pending jump and schedules a new
     * one.
     */
    public Handler gotoPageHandler;
    /**
     * Id of the recent-file record; it is null until it comes from the intent or loadComplete sets
     * it after adding a record for a cached copy.
     */
    public Integer documentRequestId;
    /**
     * Two-step wrap for find next and previous: the first miss shows a toast and sets this flag,
     * and the next press in either direction wraps around and clears it.
     */
    public boolean mNoMoreMatchesDisplayed = false;
    public static final int SHARE_DOCUMENT_ACTIVITY_RESULT_CODE = 2405;
    /**
     * Suppresses the invalid-password toast on the first password error, because that first error
     * only means the file needs a password.
     */
    private boolean firstTimeWrongPassword = true;
    private boolean isInternalDocument = false;
    /**
     * Tracks the fullscreen state toggled in onTap, so each tap flips between hidden and shown
     * action bar.
     */
    private boolean mCurrentViewFullScreen = false;
    /**
     * True while the copy bar is shown; tap, back and the home button close the bar before doing
     * anything else.
     */
    private boolean mIsCopyVisible = false;
    /**
     * Keeps onOutOfMemoryError from stacking more than one dialog.
     */
    private boolean mIsOutOfMemory = false;
    Uri uri;
    LinearLayout gotoPageContainer, findContainer;
    ImageView closeGoto, closeFind, findNext, findPrev;
    EditText gotoPage, etFind;
    TextView maxPage;
    /**
     * Zero-based current page; it is the default page for each load and the value stored as the
     * last page viewed.
     */
    Integer pageNumber = 0;
    /**
     * Static path read by the print action; displayFromUri sets it from the URI path, and
     * loadComplete points it at the cached copy.
     */
    public static String pdfurl;
    private int searchHeight = 0;
    /**
     * While true, onPageScrolled leaves the go-to panel open; it is set when the panel opens and
     * around each jump.
     */
    public boolean showGotoDialogStarted = false;
    /**
     * Set after the first saveToFile pass, so later calls skip writing a new copy.
     */
    private boolean wasFileShared = false;
    private Dialog mActionMenuDialog;
    private Dialog mAnnotCommentDialog;

    /**
     * Static hand-off of the document metadata to the info screen, set just before that screen
     * starts.
     */
    public static PdfDocument.Meta documentMeta;
    InterstitialAd fb_inter;
    /**
     * Arms the exit ad; it is set only when permission was already granted in onCreate, so after a
     * later grant, back exits directly.
     */
    boolean showINterFb = false;
    /**
     * Set by the ad listener on a load error; onBackPressed then skips the loader and exits
     * normally.
     */
    boolean errorFromFbINter = false;
    /**
     * Set once the ad has loaded; it shortens the loader wait in showLoaderThenInterstitial.
     */
    boolean fb_adLoaded = false;

    @SuppressLint({"ClickableViewAccessibility", "SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdfview);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Shows the up arrow; the home item is handled in onOptionsItemSelected, which finishes
        // without the exit ad.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBookmarks = new ArrayList<>();
        // Starts the native banner load for this screen through the shared ads helper.
        Ads_Common.loadNativeBanner(this);
        // Writes every frame of the current thread's stack to the debug log, one line per frame
        // with its index.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            Log.d(">>>>>_..thread..", i + " : " + stackTraceElements[i].toString());
        }

        pageNarrationQueue = new ArrayList<>();

        pdfView = findViewById(R.id.pdfView);
        gotoPageContainer = findViewById(R.id.gotoPageContainer);
        gotoPage = findViewById(R.id.gotoPage);
        maxPage = findViewById(R.id.max_page);

        findContainer = findViewById(R.id.findContainer);
        etFind = findViewById(R.id.find_et);
        findNext = findViewById(R.id.find_next);
        findPrev = findViewById(R.id.find_prev);
        closeGoto = findViewById(R.id.close_goto);
        closeFind = findViewById(R.id.close_find);

        // The copy bar copies the marked text and then hides itself; hiding also clears the
        // selection in the view.
        findViewById(R.id.copyContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				copySelectionToClipboard();
                showCopyContainer(false);
            }
        });
        findViewById(R.id.close_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCopyContainer(false);
            }
        });

        // Closing the go-to panel goes through closeOpenDialogIfOpen, which also hides the
        // keyboard.
        closeGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeOpenDialogIfOpen();
            }
        });

        // Clears the search marks in the view first; closeOpenDialogIfOpen then empties the field
        // and resets the wrap flag.
        closeFind.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             pdfView.closeSearch();
                                             closeOpenDialogIfOpen();
                                         }
                                     }
        );


        gotoPageHandler = new Handler();
        gotoPage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Dropping pending callbacks restarts the 500 ms wait on each keystroke, so typing
                // "12" quickly jumps once, to page 12, not first to page 1.
                gotoPageHandler.removeCallbacksAndMessages(null);
                gotoPageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An empty field, which also follows the setText("") in
                        // showGotoPageDialog, schedules nothing.
                        if (0 != charSequence.length()) {
                            // -1 marks unparsable input, such as text that overflows an int; such
                            // input resets the field to "0", and this pass then jumps to the page
                            // number already held.
                            int pageCorrectedNumber = -1;
                            try {
                                pageCorrectedNumber = Integer.parseInt(charSequence.toString());
                            } catch (Exception e){
                                
                            }
                            if (pageCorrectedNumber < 0) {
                                gotoPage.setText("0");
                            } else {
                                // Above the page count, the field is clamped and the method
                                // returns; the new text fires the watcher again, so with 40 pages
                                // typing 55 shows 40 and jumps to index 39 about 500 ms later.
                                if (pageCorrectedNumber > pdfView.getPageCount()) {
                                    gotoPage.setText(String.valueOf(pdfView.getPageCount()));
                                    gotoPage.setSelection(gotoPage.getText().length());
                                    return;
                                } else {
                                    // Converts the 1-based number the user types into the
                                    // zero-based index the view uses: 1 becomes 0.
                                    pageNumber = pageCorrectedNumber - 1;
                                }
                            }
                            // Raised around the animated jump so the scroll it causes does not
                            // close the panel; it is cleared 500 ms later.
                            showGotoDialogStarted = true;
                            pdfView.jumpTo(pageNumber, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showGotoDialogStarted = false;
                                }
                            }, 500);
                        }
                    }
                }, 500);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etFind.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // An empty query clears the search and greys both arrows; this also runs when
                // closeOpenDialogIfOpen empties the field.
                if(charSequence.length() < 1){
                    pdfView.closeSearch();
                    findNext.setImageResource(R.drawable.ic_chevron_down_grey600_24dp);
                    findPrev.setImageResource(R.drawable.ic_chevron_up_grey600_24dp);
                }else {
                    // A forward search is tried first and a backward one only if that fails;
                    // either success counts as a match and whitens the arrows.
                    boolean foudForword = pdfView.findTextStartInDocument(charSequence.toString(), true);
                    boolean foundAll     = false;
                    if(foudForword){
                        foundAll = foudForword;
                    } else {
                        boolean foudbackword = pdfView.findTextStartInDocument(charSequence.toString(), false);
                        if(foudbackword){
                            foundAll = foudbackword;
                        }
                    }
                    if(foundAll){
                        findNext.setImageResource(R.drawable.ic_chevron_down_white_24dp);
                        findPrev.setImageResource(R.drawable.ic_chevron_up_white_24dp);
                        pdfView.markFoundText(true);
                    } else {
                        // The not-found toast names the query and sits 130 dp below the top,
                        // converted by convertDpToPixel.
                        Toast toast = Toast.makeText(Activity_PDFView.this, getString(R.string.search_term_not_foud, charSequence), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP, 0, (int)convertDpToPixel(130));
                        toast.show();
                        pdfView.closeSearch();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The search key only records a statistic and re-marks the current match; the search
        // itself already ran on each text change.
        etFind.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.TOOLBAR_SEARCH);

                    pdfView.markFoundText(true);
                    return true;
                }
                return false;
            }
        });

        findNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before moving to the next match so the marked result is not
                // covered.
                Keyboard_Utils.hideKeyboard(Activity_PDFView.this, gotoPage);
                boolean fondNext = pdfView.textFindNext();
                if (fondNext){
                    pdfView.markFoundText(true);
                } else  {
                    // The flag is set only by an earlier miss, so a second press after the
                    // end-of-document toast restarts from the top and marks the first match.
                    if(mNoMoreMatchesDisplayed){
                        pdfView.resetLastPageFound(true);
                        pdfView.textFindNext();
                        pdfView.markFoundText(true);
                        mNoMoreMatchesDisplayed = false;
                    } else {
                        Toast toast = Toast.makeText(Activity_PDFView.this,  getString(R.string.search_term_not_foud_end_document), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, (int)convertDpToPixel(130));
                        toast.getView().setBackgroundResource(R.drawable.warning_toast);
                        toast.show();
                        mNoMoreMatchesDisplayed = true;
                    }
                }
            }
        });

        findPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Keyboard_Utils.hideKeyboard(Activity_PDFView.this, gotoPage);
                boolean foundPrev = pdfView.textFindPrev();
                if(foundPrev){
                    pdfView.markFoundText(true);
                } else {
                    // Same two-press wrap as find next, but the reset and search run backward so
                    // the search continues from the far end.
                    if(mNoMoreMatchesDisplayed){
                        pdfView.resetLastPageFound(false);
                        pdfView.textFindPrev();
                        pdfView.markFoundText(true);
                        mNoMoreMatchesDisplayed = false;
                    } else {
                        Toast toast = Toast.makeText(Activity_PDFView.this, getString(R.string.search_term_not_foud_end_document), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, (int)convertDpToPixel(130));
                        toast.getView().setBackgroundResource(R.drawable.warning_toast);
                        toast.show();
                        mNoMoreMatchesDisplayed = true;
                    }
                }
            }
        });

        // The document is opened only once read-storage permission is held; otherwise the request
        // result decides in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{READ_EXTERNAL_STORAGE},
                    PERMISSION_CODE);
        } else {
            
            // The exit ad is armed and preloaded only on this path, before the document starts
            // loading.
            showINterFb=true;
            loadFbInterstitial();
            Log.d(">>>OOOOOO",""+showINterFb);
            openDocument();
        }
    }

    /**
     * Builds the interstitial with the placement id from resources; the listener records success
     * in fb_adLoaded or failure in errorFromFbINter, which the back handling reads.
     */
    private void loadFbInterstitial() {
        Log.e(">>>>_-ooo-----", ">>>>>ooooo--Interstitial called-------.");
        fb_inter = new InterstitialAd(this, getResources().getString(R.string.fb_inter_setting_pdfview));
        fb_inter.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(">>>>_-ooo-----", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial ad dismissed callback
                Log.e(">>>>_-ooo-----", "Interstitial ad dismissed.");
                // The ad is shown in place of the back action, so dismissing it ends the activity.
                Activity_PDFView.this.finish();

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                errorFromFbINter = true;
                Log.e(">>>>_-ooo-----", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                fb_adLoaded =true;
                Log.d(">>>>_-ooo-----", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(">>>>_-ooo-----", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(">>>>_-ooo-----", "Interstitial ad impression logged!");
            }
        });
        fb_inter.loadAd();
    }

    /**
     * Shows a non-cancellable loader, then shows the ad if it is ready or otherwise performs the
     * default back action; the wait is 3000 ms, or 1800 ms when the ad had already loaded.
     */
    private void showLoaderThenInterstitial() {
        Log.d(">>>OOOOOO","showloaderandmakeinternt");
        int delayMillis = 3000;
        if (fb_adLoaded)
            delayMillis = 1800;
        final ProgressDialog progress = new ProgressDialog(Activity_PDFView.this);
        progress.setMessage("Please wait,Ads loading...");
        progress.setCancelable(false);
        progress.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Dismissal can fail if the window is gone by the time the delay ends; the
                    // error is only printed.
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fb_inter != null) {
                    if (fb_inter.isAdLoaded()) {
                        fb_inter.show();
                    } else {
                        // Calls the superclass back action directly, because this class's
                        // onBackPressed would start the loader again.
                        Activity_PDFView.super.onBackPressed();
                    }
                } else {
                    Activity_PDFView.super.onBackPressed();
                }

            }
        };
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Back is handled in order: an open copy bar closes first, then an armed ad without a load
     * error goes through the loader, and only otherwise does the default back run.
     */
    @Override
    public void onBackPressed() {
        Log.d(">>>OOOOOO 2",""+showINterFb);
        if (mIsCopyVisible) {
            showCopyContainer(false);
        } else if(showINterFb && errorFromFbINter==false) {
            showLoaderThenInterstitial();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * The intent data URI wins; without it, the extras supply either an external URI or a
     * recent-file id, and afterViews runs with whatever uri ends up set.
     */
    private void openDocument() {

        uri = getIntent().getData();
        if (uri == null) {
            try {
                // If the intent has no extras, getExtras() returns null and the exception falls to
                // the catch below, so afterViews sees a null uri and shows the cannot-open dialog.
                if (getIntent().getExtras().containsKey(INTERNAL_DOCUMENT_REQUEST_URI)) {
                    isInternalDocument = getIntent().getBooleanExtra(INTERNAL_DOCUMENT_REQUEST_URI, false);
                }
                if (getIntent().getExtras().containsKey(EXTERNAL_DOCUMENT_REQUEST_URI)) {

                    uri = Uri.parse(getIntent().getExtras().get(EXTERNAL_DOCUMENT_REQUEST_URI).toString());
                    // For an external URI, a matching local-file record, looked up by URI string,
                    // gets its date updated to now.
                    Recent_File recentFile = LocalFiles_Operations.getInstance(this).getFileFromDB(uri.toString());
                    if (recentFile != null) {
                        LocalFiles_Operations.getInstance(this).updateFileInDB(recentFile.getId(), new Date());
                    }
                } else {
                    // getInt returns 0 when the key is absent, so a missing id looks up record 0.
                    documentRequestId = getIntent().getExtras().getInt(DOCUMENT_REQUEST_ID);

                    Recent_File recent_file = RecentFiles_Operations.getInstance(this).getFileFromDB(documentRequestId);
                    // An unknown id finishes the activity, and the return skips afterViews so
                    // nothing is loaded.
                    if (recent_file == null) {
                        finish();
                        return;
                    } else {
                        uri = recent_file.getUri();
                        // Resuming is offered only when a page after the first was saved; the
                        // dialog's buttons jump the view once it is loaded.
                        if (recent_file.getLastPageView() > 0)
                            showLastPageDialog(recent_file.getLastPageView(), recent_file.getLastViewed());
                    }
                }
            } catch (Exception e) {
                Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.ERROR_OPENING_DOCUMENT);
            }
        }
        afterViews();
    }

    /**
     * Copies the view's marked text as plain text labelled with the app name, then confirms with a
     * toast.
     */
    public void copySelectionToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), pdfView.getMarkedTextValue()));
        Toast.makeText(this, getString(R.string.copy_success), Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated once and kept in mMenu, because showCopyContainer changes item
        // visibility through that reference.
        if (mMenu == null) {
            mMenu = menu;

            MenuInflater inflater = getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.v_options, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar action first closes the go-to and find panels, so at most one panel is open.
        closeOpenDialogIfOpen();
        switch (item.getItemId()) {
            case R.id.copy_text:
                copySelectionToClipboard();
                showCopyContainer(false);
                break;
            case R.id.find_document:
                // The go-to panel is hidden explicitly, because the call above has already run and
                // could not know find was chosen.
                gotoPageContainer.setVisibility(View.GONE);
                showFindDialog();
                break;
            case R.id.pdf_share:
                // The share path is built from uri.getPath(). FileProvider.getUriForFile throws
                // for a file outside its configured roots, and that failure shows the cannot-share
                // toast.
                File f = new File(uri.getPath());
                Log.e("lll...","-------ff : "+f);

                try{
                    // The read-permission flag lets the chosen app open the provider URI; the
                    // chooser text appends the app's store page.
                    Uri uriForFile = FileProvider.getUriForFile(this, this.getString(R.string.file_provider_authority), f);
                    Log.e("lll--------------All", "sharePDF: "+uriForFile.toString() );

                    Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                            .setType("application/pdf")
                            .setStream(uriForFile)
                            .setSubject(f.getName())
                            .setChooserTitle(R.string.share_title)
                            .setText(getResources().getString(R.string.app_share_msg)+"\n\nhttps://play.google.com/store/apps/details?id="+getPackageName())
                            .createChooserIntent()
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(shareIntent);
                } catch (Exception e){
                    Log.e("lll--------------e ::: ", String.valueOf(e));
                    Toast.makeText(this, R.string.cant_share_file, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.gotoPage:
                Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.TOOLBAR_NAVIGATE_PAGE);
                showGotoPageDialog();
                break;
            // A fresh sheet is built on every press, so item visibility reflects the current
            // bookmarks, records and password state.
            case R.id.more:
                mActionMenuDialog = getBottomSheetMenu();
                mActionMenuDialog.show();
                break;
            // Home finishes directly rather than going through onBackPressed, so the exit ad is
            // not shown from here.
            case android.R.id.home:
                if (mIsCopyVisible) {
                    showCopyContainer(false);
                } else {
                    finish();
                }
                break;
        }
        return true;
    }

    /**
     * The cast requires an Activity context; a non-Activity context throws ClassCastException,
     * which ends in the cannot-share toast.
     */
    public static void shareFile(Context context, Uri uri) {
        try {
            Intent intentShareFile = ShareCompat.IntentBuilder.from((Activity) context)
                    .setType(context.getContentResolver().getType(uri))
                    .setStream(uri)
                    .getIntent();
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser is started only if some activity resolves it; NEW_TASK lets it start
            // from any context.
            Intent chooserIntent = Intent.createChooser(intentShareFile, context.getResources().getString(R.string.share_this_file_via));
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.cant_share_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the overflow sheet and its click handler; any exception inside an action shows the
     * action-failed toast, and the code after the listener hides items that cannot work in the
     * current state.
     */
    private BottomSheet_MenuDialog getBottomSheetMenu() {
        BottomSheet_MenuDialog menuDialog = new BottomSheet_MenuDialog(this, R.menu.v_viewer_bottom_menu);
        menuDialog.getTitleTextView().setText(getTitle());

        menuDialog.setOnItemClickListener(new BottomSheet_MenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case R.id.rate_us:
                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_RATE_US);
                            pdf_Utils.rateAction(Activity_PDFView.this);
                            break;
                        case R.id.dark_mode:
                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_DARK_THEME);
                            pdfView.toggleNightMode();
                            break;
                        case R.id.document_info:

                            // log
                            Log.e("llll.....",".........document_info........... ::: "+pdfView.getDocumentMeta());

                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_DOCUMENT_INFORMATION);

                            Recent_File recent_file = RecentFiles_Operations.getInstance(Activity_PDFView.this).getFileFromDB(documentRequestId);
                            // Falls back to a lookup by URI string; if that also finds nothing,
                            // getSize() below throws, and the catch shows the action-failed toast.
                            if (recent_file == null)
                                recent_file = RecentFiles_Operations.getInstance(Activity_PDFView.this).getFileFromDB(uri.toString());

                             // Document metadata is handed to Activity_Info through the static
                             // field documentMeta, not through the intent.
                             documentMeta = pdfView.getDocumentMeta();
                            Intent infoIntent = new Intent(Activity_PDFView.this, Activity_Info.class);
                            infoIntent.putExtra(Activity_Info.PDF_FILE_NAME, pdfFileName);
                            infoIntent.putExtra(Activity_Info.PDF_FILE_SIZE, recent_file.getSize());
                            startActivity(infoIntent);
                            break;
                        case R.id.print:

                            Log.e("lllll....", "...........................pdfurl " +pdfurl);

                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_PRINT);

                            // String.valueOf turns a null pdfurl into the text "null", which is
                            // then handed to the print adapter.
                            printDocument(String.valueOf(pdfurl));
                            break;
                        case R.id.share_document:
                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_SHARE);
                            // Sharing is delegated to pdf_Utils with the current record id and
                            // both record stores.
                            pdf_Utils.sharePDF(Activity_PDFView.this, documentRequestId, RecentFiles_Operations.getInstance(Activity_PDFView.this), LocalFiles_Operations.getInstance(Activity_PDFView.this));
                            break;
                        case R.id.bookmarks:
                            Service_AppStatistic.getInstance(getApplicationContext()).sendUserEvent(Stat_Events.MENU_BOOKMARKS);
                            Intent bookmarkIntent = new Intent(Activity_PDFView.this, Activity_Bookmarks.class);
                            // The bookmark list travels as an extra; the chosen page returns
                            // through onActivityResult under BOOKMARK_RESULT.
                            bookmarkIntent.putExtra(Activity_Bookmarks.PDF_BOOKMARKS, mBookmarks);
                            bookmarkIntent.putExtra(Activity_Info.PDF_FILE_NAME, pdfFileName);
                            bookmarkIntent.putExtra(Activity_Bookmarks.PDF_BOOKMARKS_ROOT, true);
                            startActivityForResult(bookmarkIntent, BOOKMARK_RESULT);
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(Activity_PDFView.this, R.string.action_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The view-document item is hidden because the document is already open here.
        menuDialog.getMenu().findItem(R.id.view_document).setVisible(false);
        hideRateUsIfNeeded(menuDialog.getMenu());
        MenuItem remove = menuDialog.getMenu().findItem(R.id.remove);
        if (remove != null) {
            remove.setVisible(false);
        }
        // With no table of contents there is nothing to list, so the bookmarks item is hidden.
        if (mBookmarks == null || mBookmarks.size() == 0) {
            MenuItem item = menuDialog.getMenu().findItem(R.id.bookmarks);
            if (item != null) {
                item.setVisible(false);
            }
        }

        pdfView.getAllPageText(pageNumber);

        // Only when no id is known: if no record matches the URI either, info and share are
        // hidden, since both need a record.
        if (documentRequestId == null) {
            Recent_File recent_file = RecentFiles_Operations.getInstance(this).getFileFromDB(documentRequestId);
            if (recent_file == null)
                recent_file = RecentFiles_Operations.getInstance(Activity_PDFView.this).getFileFromDB(uri.toString());

            if (recent_file == null) {
                MenuItem item = menuDialog.getMenu().findItem(R.id.document_info);
                if (item != null) {
                    item.setVisible(false);
                }
                item = menuDialog.getMenu().findItem(R.id.share_document);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }
        if (pdf_Utils.shouldHideRateUs(this)) {
            MenuItem rateUsItem = menuDialog.getMenu().findItem(R.id.rate_us);
            if (rateUsItem != null) {
                rateUsItem.setVisible(false);
            }
        }
        // Printing is hidden for password-protected documents.
        if (docPassword != null) {
            MenuItem item = menuDialog.getMenu().findItem(R.id.print);
            if (item != null) {
                item.setVisible(false);
            }
        }
        // The sheet is refreshed after all visibility changes so it shows the final state.
        menuDialog.refresh();
        return menuDialog;
    }

    private void hideRateUsIfNeeded(Menu menu) {
        if (menu != null) {
            if (pdf_Utils.shouldHideRateUs(this)) {
                MenuItem rateUsItem = menu.findItem(R.id.rate_us);
                if (rateUsItem != null) {
                    rateUsItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Returns the length of the copy written by saveToFile, or 0 when saveToFile returns null.
     */
    private long getFileSize() {
        File file = saveToFile();
        if (file != null) {
            return file.length();
        }
        return 0;
    }

    /**
     * Writes the open document into cache/pdfs/<millis>/<name> through the view; for example,
     * millis 123456 and name a.pdf give pdfs/123456/a.pdf under the cache directory.
     */
    public File saveToFile() {
        Date date = new Date();
        File file = new File(getCacheDir(), "pdfs/" + date.getTime() + "/" + pdfFileName);
        // Only the first successful call writes; later calls skip this block and return the File
        // built above for the new timestamp.
        if (!wasFileShared) {
            if (file.exists()) {
                file.delete();
            }

            File pdfsDit = new File(getCacheDir(), "pdfs");
            if (!pdfsDit.exists()) {
                pdfsDit.mkdirs();
            }

            File pdfTimeStorageDir = new File(getCacheDir(), "pdfs/" + date.getTime());
            if (!pdfTimeStorageDir.exists()) {
                pdfTimeStorageDir.mkdirs();
            }
            try {
                // An empty file is created first; a failure here is ignored, and the view's save
                // below decides the outcome.
                file.createNewFile();
            } catch (Exception e) {
            }

            try {
                // The view returns the written File; on failure null is returned before the flag
                // is set, so a later call tries again.
                file = pdfView.saveToFile(file.getAbsolutePath());
            } catch (Exception e) {
                return null;
            }
        }
        wasFileShared = true;

        return file;
    }

    /**
     * The flag set here stays raised until a typed number triggers a jump, so scrolling does not
     * close the panel as it opens.
     */
    private void showGotoPageDialog() {
        showGotoDialogStarted = true;
        gotoPageContainer.setVisibility(View.VISIBLE);
        gotoPage.setText("");

    }

    private void showFindDialog() {
        findContainer.setVisibility(View.VISIBLE);
        // Clearing the field fires the search watcher with empty text, which clears any earlier
        // marks.
        etFind.setText("");
        Keyboard_Utils.showKeyboard(this, etFind, false);
    }

    /**
     * With no uri, onError(null) shows the cannot-open dialog; the title is the file name set by
     * displayFromUri.
     */
    private void afterViews() {
        pdfView.setBackgroundColor(Color.LTGRAY);
        if (uri != null) {
            displayFromUri(uri, null);
        } else {
            onError(null);
        }
        setTitle(pdfFileName);
    }

    /**
     * Loads the bundled sample asset; unlike the URI path, it fits pages to both width and height.
     */
    private void displayFromAsset(String assetFileName, String password) {
        pdfFileName = assetFileName;
        docPassword = password;
        pdfView.fromAsset(SAMPLE_FILE)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new Handle_DefaultScroll(this))
                .spacing(10)
                .onPageError(this)
                .onError(this)
                .pageFitPolicy(Fit_Policy.BOTH)
				.onPageScroll(this)
                .password(password)
                .onTap(this)
				.onLongPress(this)
                .load();
    }

    /**
     * Records the path, display name and password, then loads from pageNumber; a password retry
     * reloads at the page already held.
     */
    public void displayFromUri(Uri uri, String password) {
         pdfurl=uri.getPath();
        pdfFileName = getFileName(uri);
        docPassword = password;


		pdfView.fromUri(uri)
                .defaultPage(pageNumber)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onLoad(this)
                .onError(this)
                .scrollHandle(new Handle_DefaultScroll(this))
                .spacing(10)
                .onPageError(this)
				.onPageScroll(this)
                .password(password)
                .onTap(this)
				.onLongPress(this)
                .load();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EXTERNAL_DOCUMENT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    displayFromUri(uri, null);
                }
                break;
            case BOOKMARK_RESULT:
                if (data != null && data.hasExtra(EXTRA_BOOKMARKS_PAGE)) {
                    long bookmarkPage = data.getLongExtra(EXTRA_BOOKMARKS_PAGE, -1);
                    // -1 means no page was chosen; the zoom is reset to 1.0 before jumping so the
                    // target page is shown whole.
                    if (bookmarkPage > -1) {
                        pdfView.zoomTo(1.0f);
                        pdfView.jumpTo((int) bookmarkPage, true);
                    }
                }
                break;
            case SHARE_DOCUMENT_ACTIVITY_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    // Mode 0 shares the PDF file, mode 1 shares a link from the result extras, and
                    // any other value is ignored.
                    int shareMode = data.getIntExtra("sharingMode", -1);
                    if (shareMode == 0) {
                        pdf_Utils.sharePDF(this, documentRequestId, RecentFiles_Operations.getInstance(this), LocalFiles_Operations.getInstance(this));
                    } else if (shareMode == 1) {
                        shareLinkToPDF(data.getStringExtra("owner"), data.getStringExtra("linkToShare"));
                    }
                }
                break;
        }
    }

    /**
     * Stores the new page and saves it as the record's last page viewed; any failure, such as a
     * missing record, is only printed.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        try {
            pageNumber = page;
            RecentFiles_Operations.getInstance(Activity_PDFView.this).updateFileLastPageView(documentRequestId, pageNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For content URIs, the name comes from the provider's display-name column; otherwise, or if
     * that is null, it is the last path segment.
     */
    public String getFileName(Uri uri) {
        String result = null;
        Cursor cursor = null;
        try {
            if (uri.getScheme().equals("content")) {
                cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            }
            if (result == null) {
                result = uri.getLastPathSegment();
            }

        } catch (Exception e) {
            DateFormat df = new DateFormat();
            result = df.format("dd-MM-yyyy-HH-mm-ss", new java.util.Date()).toString() + ".pdf";
        } finally {
            // The cursor is closed in all cases, including the fallback path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void loadComplete(int nbPages) {

        Log.e("llll....", ".....................i ::: "+nbPages);
        // The go-to panel shows the total as "/ N", next to the number field.
        maxPage.setText("/ " + pdfView.getPageCount());
        // The password is known once the document has loaded.
        Recent_File localFile = LocalFiles_Operations.getInstance(this).getFileFromDB(uri.toString());
        if (localFile != null)
            LocalFiles_Operations.getInstance(this).updateIsPasswordProtected(localFile.getId(), docPassword == null ? false : true);
        if (!isInternalDocument) {

            Handler mainHandler = new Handler();
            // Posted to run on the main thread after this callback returns, so the size lookup and
            // record work happen after loading finishes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    long fileSize = Util.getFileSize(Activity_PDFView.this, uri);
                    // A size of 0, as when the size cannot be read, leaves the record and uri
                    // unchanged.
                    if (fileSize != 0) {
                        Recent_File recent_file = null;
                        if (documentRequestId != null)
                            recent_file = RecentFiles_Operations.getInstance(Activity_PDFView.this).getFileFromDB(documentRequestId);
                        // A record found only by URI string, and not by id, is replaced by a new
                        // one for a copy kept in the cache, but only when the file size could be
                        // read as non-zero. The viewer goes on with the new record and the copy.
                        if (recent_file == null) {
                            recent_file = RecentFiles_Operations.getInstance(Activity_PDFView.this).getFileFromDB(uri.toString());
                            if (recent_file != null) {
                                RecentFiles_Operations.getInstance(Activity_PDFView.this).deleteRecentFile(recent_file);
                            }
                            File copy = saveToFile();
                            // The new record keeps the cache copy and the original URI; its id
                            // becomes documentRequestId, so later page changes update it.
                            documentRequestId = RecentFiles_Operations.getInstance(Activity_PDFView.this).addRecentFile(pdfFileName, fileSize, new Date(), Uri.fromFile(copy), docPassword != null, uri).getId();
                            // From here on, uri and pdfurl point at the cached copy, which print
                            // and share then use.
                            uri = Uri.fromFile(copy);
                            pdfurl = copy.getPath();
                        }
                    }
                }
            });

            // Old-record cleanup is scheduled 1 second later, through removeOldDocumentsIfNeeded.
            removeOldDocumentsIfNeeded();

            // Appends the table of contents; the bookmarks item and screen use this list.
            mBookmarks.addAll(pdfView.getTableOfContents());
        }
    }

    /**
     * Delays the record store's pruning by 1000 ms so it runs after the load work above.
     */
    private void removeOldDocumentsIfNeeded() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RecentFiles_Operations.getInstance(Activity_PDFView.this).removeOldDocumentsIfNeeded();
            }
        }, 1000);//time in milisecond
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CODE: {

                // Empty results, as when the request is cancelled, count as a denial and finish
                // the activity.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    openDocument();
                } else {

                    finish();
                }

            }

        }
    }

    @Override
    public void onPageError(int page, Throwable t) {
        Log.e(TAG, "Cannot load page " + page);
    }

    /**
     * Shows one out-of-memory dialog whose OK finishes the activity; later calls do nothing once
     * the flag is set.
     */
    public void onOutOfMemoryError() {
        if (!mIsOutOfMemory) {
            mIsOutOfMemory = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PDFView.this);
            builder.setTitle(getString(R.string.out_of_mem_title));
            builder.setMessage(getString(R.string.out_of_mem));

            builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            Button okBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            okBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a press hides the go-to panel; repeats while the key is
        // held are ignored, and default handling still follows.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (gotoPageContainer != null && gotoPageContainer.getVisibility() == View.VISIBLE) {
                gotoPageContainer.setVisibility(View.GONE);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides whichever panels are open; clearing the find field fires its watcher, which closes the
     * search, and the wrap flag is reset.
     */
    public void closeOpenDialogIfOpen() {
        if (gotoPageContainer != null && gotoPageContainer.getVisibility() == View.VISIBLE) {
            gotoPageContainer.setVisibility(View.GONE);
            Keyboard_Utils.hideKeyboard(this, gotoPage);
        }

        if(findContainer != null && findContainer.getVisibility() == View.VISIBLE){
            findContainer.setVisibility(View.GONE);
            etFind.setText("");
            Keyboard_Utils.hideKeyboard(this, etFind);
            mNoMoreMatchesDisplayed = false;
        }
    }

    /**
     * Scales by densityDpi over 160, so 130 dp on a 480 dpi screen gives 130 × 3 = 390 px.
     */
    public float convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * A null or empty link shows the link-sharing error; otherwise the owner fills the formatted
     * message and the link is appended.
     */
    private void shareLinkToPDF(String owner, String link) {
        if (TextUtils.isEmpty(link)) {
            Toast.makeText(Activity_PDFView.this, getString(R.string.error_link_sharing), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.generate_link_message_txt), owner) + link);
            startActivity(Intent.createChooser(intent, getString(R.string.shared_link)));
        }
    }

    @Override
    public void onError(Throwable t) {
        // A password error opens the password dialog; only from the second one on is the
        // invalid-password toast shown first.
        if (t != null && t instanceof PdfPasswordException) {

            if (!firstTimeWrongPassword) {
                Toast.makeText(getApplicationContext(), getString(R.string.password_not_valid), Toast.LENGTH_SHORT).show();
            }
            firstTimeWrongPassword = false;
            showPasswordDialog();
        } else {
            // Every other case, including a null throwable from afterViews or the password dialog,
            // logs the failure with the URI when one is set and shows a non-cancellable
            // cannot-open dialog whose OK finishes the activity.
            if (t != null && (t instanceof SecurityException)) {
                if (uri != null) {
                    Service_AppStatistic.getInstance(Activity_PDFView.this).sendUserEvent(Stat_Events.ERROR_OPENING_DOCUMENT, uri.toString(), new Exception(t));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PDFView.this);
                builder.setTitle(getString(R.string.cant_open_title));
                builder.setMessage(getString(R.string.cant_open_message));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            } else {
                if (t == null) {
                    if (uri != null) {
                        Service_AppStatistic.getInstance(Activity_PDFView.this).sendUserEvent(Stat_Events.ERROR_OPENING_DOCUMENT, uri.toString(), new Exception(t));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PDFView.this);
                    builder.setTitle(getString(R.string.cant_open_title));
                    builder.setMessage(getString(R.string.cant_open_message));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    if (uri != null) {
                        Service_AppStatistic.getInstance(Activity_PDFView.this).sendUserEvent(Stat_Events.ERROR_OPENING_DOCUMENT, uri.toString(), new Exception(t));
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PDFView.this);
                    builder.setTitle(getString(R.string.cant_open_title));
                    builder.setMessage(getString(R.string.cant_open_message));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Asks for a password in a masked field; OK reloads through displayFromUri, whose result comes
     * back through loadComplete or onError, and Cancel finishes the activity.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_PDFView.this);
        builder.setTitle(getString(R.string.password_protected_pdf));
        builder.setMessage(getString(R.string.enter_password));
        final EditText editText = new EditText(Activity_PDFView.this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Converts 25 dp to pixels, rounding, for the horizontal padding: at density 2.0, 25 × 2 +
        // 0.5 gives 50 px, while the vertical padding stays 25 raw pixels.
        int padding = (int) (25 * getResources().getDisplayMetrics().density + 0.5f);
        editText.setPadding(padding, 25, padding, 25);
        editText.setHint(getString(R.string.enter_password_hint));
        editText.requestFocus();
        editText.setCursorVisible(true);

        try {
            // Sets the private cursor-drawable field by reflection; if the field is missing or
            // inaccessible, the exception is ignored and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(editText, R.drawable.black_cursor);
        } catch (Exception ignored) {
        }
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String password = editText.getText().toString();
                // Only a non-empty entry reloads the document; a null uri at this point leads to
                // the cannot-open dialog instead.
                if (password.length() > 0) {
                    dialog.cancel();
                    if (uri != null) {
                        displayFromUri(uri, password);
                    } else {
                        onError(null);
                    }
                }
            }
        });

        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert = builder.create();
        // Asks for the soft keyboard to be visible when the dialog shows, so the password can be
        // typed at once.
        alert.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
        Button cancelBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

        Button okBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setTextColor(getResources().getColor(R.color.colorPrimary));

        Keyboard_Utils.showKeyboard(this, editText, false);
    }

    /**
     * A user scroll closes the go-to panel and keyboard, except while showGotoDialogStarted is
     * raised by opening the panel or by a jump.
     */
    @Override
    public void onPageScrolled(int page, float positionOffset) {
        if (!showGotoDialogStarted) {
            if (gotoPageContainer != null && gotoPageContainer.getVisibility() == View.VISIBLE) {
                gotoPageContainer.setVisibility(View.GONE);
                Keyboard_Utils.hideKeyboard(this, gotoPage);
            }
        }
    }

    /**
     * An open copy bar is closed first; otherwise each tap toggles fullscreen, and entering it
     * also hides the action bar and closes open panels. It returns false.
     */
    @Override
    public boolean onTap(MotionEvent e) {
        if (mIsCopyVisible) {
            showCopyContainer(false);
        } else {
            if (!mCurrentViewFullScreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().hide();
                closeOpenDialogIfOpen();
                mCurrentViewFullScreen = true;
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getSupportActionBar().show();
                mCurrentViewFullScreen = false;
            }
        }
        return false;
    }


    /**
     * Set once in onCreateOptionsMenu; showCopyContainer reads items from it, so it must not run
     * before the menu exists.
     */
    Menu mMenu;

    public void showCopyContainer(boolean show) {
        showCopyContainer(show, false);
    }


    /**
     * Switches the toolbar between copy mode, with the select-text title and only the copy item,
     * and normal mode, with the file name and the other items; leaving copy mode clears the
     * selection.
     */
    private void showCopyContainer(boolean show, boolean delaySelectText) {
        mIsCopyVisible = show;
        setTitle(show ? getString(R.string.select_text): pdfFileName);
        mMenu.findItem(R.id.find_document).setVisible(!show);
        mMenu.findItem(R.id.gotoPage).setVisible(!show);
        mMenu.findItem(R.id.more).setVisible(!show);
        mMenu.findItem(R.id.copy_text).setVisible(show);
        if(!show){
            pdfView.clearTextSelection();
        }
    }


    /**
     * Offers to resume at the saved page: OK jumps there, while Cancel jumps to page 0 and resets
     * the saved page to 0, so the offer is not repeated.
     */
    private void showLastPageDialog(final int page, Date lastViewDate) {
        DateFormat df = new DateFormat();
        final String date = df.format("MMM dd, yyyy", lastViewDate).toString();
        final String time = df.format("HH:mm", lastViewDate).toString();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pdfView.jumpTo(page);
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                pdfView.jumpTo(0);
                RecentFiles_Operations.getInstance(Activity_PDFView.this).updateFileLastPageView(documentRequestId, 0);
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.show();
        // Button labels and colours are set after show(), because the buttons exist only once the
        // dialog is shown.
        Button cancelBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        cancelBtn.setText(getString(R.string.btn_cancel));


        Button okBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        okBtn.setText(getString(R.string.goto_page));
    }

    /**
     * Printing reads the static pdfurl, which is set by displayFromUri, or set to the kept copy by loadComplete.
     * Print failures are only printed to the log.
     */
    public void printDocument(String file) {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        try {
            // Starts a print job named "Document" with default attributes; the adapter receives
            // the path string.
            printManager.print("Document", new Document_Adapter(this,file), new PrintAttributes.Builder().build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the page language from the view when known; otherwise it scans the text and takes the
     * first script it meets, falling back to the configured locale, including for empty text.
     */
    public Locale getReadingLocaleOfText(String sourceText) {
        Locale locale = pdfView.getPageLang(pageNumber);
        if (locale == null) {
            for (int i = 0; i < sourceText.length(); i++) {
                Character character = sourceText.charAt(i);
                if (Character.UnicodeBlock.of(character) ==
                        Character.UnicodeBlock.CYRILLIC) {
                    // Cyrillic, Hebrew, Arabic, Hangul and kana matches each stop the scan at
                    // once.
                    locale = new Locale("ru");
                    break;
                }
                if (Character.UnicodeBlock.of(character) ==
                        Character.UnicodeBlock.HEBREW) {
                    locale = new Locale("iw");
                    break;
                }
                if (Character.UnicodeBlock.of(character) ==
                        Character.UnicodeBlock.ARABIC) {
                    locale = new Locale("ar");
                    break;
                }
                if (Character.UnicodeBlock.of(character) ==
                        Character.UnicodeBlock.HANGUL_JAMO ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.HANGUL_SYLLABLES) {
                    locale = Locale.KOREAN;
                    break;
                }
                if (Character.UnicodeBlock.of(character) ==
                        Character.UnicodeBlock.HIRAGANA ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.KATAKANA ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ||
                        Character.UnicodeBlock.of(character) ==
                                Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION) {
                    locale = Locale.JAPANESE;
                    break;
                }
                Character.UnicodeBlock block = Character.UnicodeBlock.of(character);
                // A CJK ideograph sets Chinese without stopping the scan, so in "漢字かな" the later
                // hiragana switches the result to Japanese.
                if (Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS.equals(block) ||
                        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS.equals(block) ||
                        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A.equals(block)) {
                    locale = Locale.CHINESE;
                }
            }
        }
        if (locale == null) {
            locale = getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * True on the first character in a Latin block; digits and spaces are Basic Latin, so "123"
     * counts, while an empty string gives false.
     */
    private boolean textHasEnglish(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character character = text.charAt(i);
            if (Character.UnicodeBlock.of(character) ==
                    Character.UnicodeBlock.BASIC_LATIN ||
                    Character.UnicodeBlock.of(character) ==
                            Character.UnicodeBlock.LATIN_1_SUPPLEMENT ||
                    Character.UnicodeBlock.of(character) ==
                            Character.UnicodeBlock.LATIN_EXTENDED_A) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a dialog showing the clicked comment annotation, kept in mAnnotCommentDialog.
     */
    @Override
    public void onCommentAnnotClicked(pdf_AnnotCommentPojo comment) {
        Log.i("------Com","-------Comment : "+comment.getText());
        mAnnotCommentDialog = new Comment_AnnotDialog(this,comment);
        mAnnotCommentDialog.show();
    }

    /**
     * A long press opens the copy bar only when the view has marked some text.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (pdfView.getMarkedTextValue().length() > 0) {
            showCopyContainer(true);
        }
    }

}
