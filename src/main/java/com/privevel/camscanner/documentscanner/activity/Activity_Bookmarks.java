/*
 * Shows one level of a PDF's bookmark tree as a list and lets the user step into child bookmarks.
 * Each level is a new instance of this same activity, started for a result. The list, the file
 * name and a root flag arrive as intent extras, and showChildBookmarks packs the same three for
 * the next level. A chosen page travels back up as an "extra_bookmarks_page" result. Each level
 * that receives a real page passes it on and closes, so the whole stack unwinds to the screen that
 * opened the root.
 */
package com.privevel.camscanner.documentscanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.adapter.BookMarks_Adapter;
import com.desoline.android.pdfreader.pdfium.PdfDocument;

import java.util.ArrayList;

public class Activity_Bookmarks extends AppCompatActivity {

  public static String PDF_BOOKMARKS_ROOT = "pdf_bookmarks_root";
  public static String PDF_BOOKMARKS = "pdf_bookmarks";

  private ArrayList<PdfDocument.Bookmark> mBookmarks;
  private BookMarks_Adapter mBookMarksAdapter;

  /**
   * Page value meaning "go back one level only": a child returning exactly this keeps this level
   * open, and larger values are real pages passed upward.
   */
  public static int oneBackOnlyFlag = -1;

  private String fileName;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().getExtras() == null){
      finish();
      return;
    }
    Thread thread = Thread.currentThread();
    StackTraceElement[] trace = thread.getStackTrace();
    // Logs the current call stack, skipping the first two frames.
    for (int i = 2; i < trace.length; i++) {
      Log.d(">>>>>_..thread..", i  + " : " + trace[i].toString());
    }
    fileName = getIntent().getExtras().getString(Activity_Info.PDF_FILE_NAME);
    setTitle(fileName);
    setContentView(R.layout.activity_bookmark);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    boolean isRoot = getIntent().getExtras().getBoolean(PDF_BOOKMARKS_ROOT);
    // Read back as the list put under this key; for child levels, showChildBookmarks puts an
    // ArrayList here.
    mBookmarks = (ArrayList<PdfDocument.Bookmark>) getIntent().getExtras().get(PDF_BOOKMARKS);
    mBookMarksAdapter = new BookMarks_Adapter(this, mBookmarks, isRoot);
    ListView listView = findViewById(R.id.bookmarks_list);
    listView.setAdapter(mBookMarksAdapter);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {


    if (item.getItemId() == android.R.id.home) {
      finish();
    }


    return true;
  }

  public void showChildBookmarks(PdfDocument.Bookmark bookmark) {
    ArrayList<PdfDocument.Bookmark> bookmarkList = new ArrayList<>();
    bookmarkList.add(new PdfDocument.Bookmark()); // dummy part to detect return press of parent
    bookmarkList.addAll(bookmark.getChildren());
    Intent intent = new Intent(this, Activity_Bookmarks.class);
    intent.putExtra(PDF_BOOKMARKS, bookmarkList);
    intent.putExtra(Activity_Info.PDF_FILE_NAME, fileName);
    intent.putExtra(PDF_BOOKMARKS_ROOT, false);
    startActivityForResult(intent, Activity_PDFView.BOOKMARK_RESULT);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any other result code closes this level too, and with no data or no page extra the level
    // stays open. Example: a child returning page 5 makes this level return 5 and finish, and its
    // parent then does the same.
    if (resultCode != Activity_PDFView.BOOKMARK_RESULT) {
      finish();
    }else{
      if (data !=null){
        if (data.hasExtra("extra_bookmarks_page")){
          long pageNo = data.getLongExtra("extra_bookmarks_page",-1);
          if (pageNo > oneBackOnlyFlag){
            Intent intent = new Intent();
            intent.putExtra("extra_bookmarks_page", pageNo);
            setResult(Activity_PDFView.BOOKMARK_RESULT, intent);
            finish();
          }else if (pageNo == oneBackOnlyFlag){
            return;
          }else{
            finish();
          }
        }
      }
    }
  }


}
