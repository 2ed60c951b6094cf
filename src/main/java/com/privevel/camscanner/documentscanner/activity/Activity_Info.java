/*
 * Displays file information for the open PDF. The name and size come from intent extras, and the
 * author and creation date come from the document metadata held in Activity_PDFView's static
 * documentMeta. The screen closes at once if the intent has no extras or documentMeta is still
 * null, so Activity_PDFView must set it before starting this screen.
 */
package com.privevel.camscanner.documentscanner.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.desoline.android.pdfreader.pdfium.PdfDocument;

public class Activity_Info extends AppCompatActivity {

  public static String PDF_FILE_NAME = "pdf_file_name";
  public static String PDF_FILE_SIZE = "pdf_file_size";
  public static String PDF_META_INFO = "pdf_meta_info";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e("llll.....", "........000............meta ::: " + getIntent().getExtras());
    if (getIntent().getExtras() == null){
      finish();
      return;
    }
    PdfDocument.Meta meta = Activity_PDFView.documentMeta;
    Log.e("llll.....", "....................meta ::: " + meta);
    if (meta ==null){
      finish();
      return;
    }
    Thread thread = Thread.currentThread();
    StackTraceElement[] trace = thread.getStackTrace();
    // Logs the current call stack, skipping the first two frames.
    for (int i = 2; i < trace.length; i++) {
      Log.d(">>>>>_..thread..", i  + " : " + trace[i].toString());
    }
    setContentView(R.layout.activity_pdfinfo);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    setTitle(R.string.file_information);

    TextView textName = findViewById(R.id.file_name);
    textName.setText(getIntent().getExtras().getString(PDF_FILE_NAME));
    TextView fileSize = findViewById(R.id.file_size);
    // A missing size extra reads as 0, and Util.getFileSize formats the result.
    fileSize.setText(Util.getFileSize(getIntent().getExtras().getLong(PDF_FILE_SIZE)));

    final TextView authorName = findViewById(R.id.author_name);
    // An empty or missing author hides the whole row rather than leaving a blank label.
    if (meta.getAuthor() == null || meta.getAuthor().length() == 0) {
      findViewById(R.id.author_container).setVisibility(View.GONE);
    } else {
      authorName.setText(meta.getAuthor());
    }

    final TextView creationDate = findViewById(R.id.create_date);
    if (meta.getCreationDate() == null || meta.getCreationDate().length() == 0) {
      findViewById(R.id.create_date_container).setVisibility(View.GONE);
    } else {
      String date = meta.getCreationDate();
      // Reads a PDF date string of the form "D:YYYYMMDD..." and shows it as DD/MM/YYYY. A month or
      // day the date leaves out reads as 01, as PDF dates define. Dates without the "D:" prefix
      // hide the row.
      if (date.startsWith("D:")) {
        // Worked cases: "D:20210503120000" gives 03/05/2021; "D:202105" is padded to
        // "D:2021050101" and gives 01/05/2021; "D:2021" becomes "D:20210101" and gives 01/01/2021.
        if (date.length() < 10) date += "0101";
        date = date.substring(8, 10) + "/" + date.substring(6, 8) + "/" + date.substring(2, 6);
        creationDate.setText(date);
      } else {
        findViewById(R.id.create_date_container).setVisibility(View.GONE);
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {


    // The up arrow closes the screen, and true is returned for every item, so none fall through to
    // default handling.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }


    return true;
  }
}
