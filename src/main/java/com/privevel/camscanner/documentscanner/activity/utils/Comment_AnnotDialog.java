/*
 * Shows one PDF annotation comment in a bottom dialog: its text, plus its author and creation date
 * when an author is set. The window background is a color drawable tinted with the annotation's
 * color.
 */
package com.privevel.camscanner.documentscanner.activity.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.pdfviewer.util.pdf_AnnotCommentPojo;

public class Comment_AnnotDialog extends Desoline_MenuDialog {

  protected TextView mAutherTextView = null;
  protected TextView mCreateTimeTextView = null;
  protected MenuBuilder mMenuBuilder;

  protected ImageView mTitleImageView = null;
  protected TextView mTitleTextView = null;

  public Comment_AnnotDialog(Context context, pdf_AnnotCommentPojo annoPojo) {
    // The string-title parent constructor selects the ConextMenuDialog2 style.
    super(context, R.layout.bottomannotcomment_layout,context.getString(R.string.comment_dialog_header));
    Drawable lDrawable = getContext().getDrawable(R.color.colorAnnotCommentHeader);
    // SRC_IN replaces the drawable's color with the annotation color while keeping its shape.
    lDrawable.setColorFilter(annoPojo.getColor(), PorterDuff.Mode.SRC_IN);
    getWindow().setBackgroundDrawable(lDrawable);
    initialize(context, annoPojo);
  }


  public void initialize(Context context, pdf_AnnotCommentPojo annoPojo) {

    mTitleTextView = findViewById(R.id.bottom_annot_comment_text);
    mAutherTextView = findViewById(R.id.bottom_annot_comment_auther);
    mCreateTimeTextView = findViewById(R.id.bottom_annot_comment_create_time);

    if(annoPojo.getAuther() != null && annoPojo.getAuther().length() > 0) {
      mAutherTextView.setText(annoPojo.getAuther());
      String createTime = annoPojo.getCreationDate();
      String pDateText = "";
      // Takes characters 8–9, 6–7 and 2–5 of the date string and joins them with slashes; a string
      // of 16 characters or fewer leaves the date field empty.
      if(createTime.length() > 16){
        pDateText = createTime.substring(8, 10) + "/" + createTime.substring(6, 8) + "/" + createTime.substring(2, 6);
      }
      mCreateTimeTextView.setText(pDateText);
    }else{
      LinearLayout layout = this.findViewById(R.id.bottom_sheet_menu_account_layout);
      // INVISIBLE keeps the author row's space in the layout, so the comment text does not move
      // up.
      layout.setVisibility(View.INVISIBLE);
    }

    mTitleTextView.setText(annoPojo.getText());
  }


  public ImageView getTitleImageView() {
    return mTitleImageView;
  }

  public TextView getTitleTextView() {
    return mTitleTextView;
  }
}
