/*
 * Base dialog that sits at the bottom of the screen at full width and keeps its height within 80%
 * of the screen. Each time it is shown it runs setDialogHeight. On the first show it also adds a
 * layout listener that reruns setDialogHeight with force whenever the window width changes.
 * setDialogHeight adds up the list's top offset, the title and the item heights, and when the
 * total would cross the limit it stops halfway through that item.
 */
package com.privevel.camscanner.documentscanner.activity.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privevel.camscanner.documentscanner.R;

public class Desoline_MenuDialog extends Dialog {

  private Context mContext;

  public int mCurrentWidth = 0;

  private boolean mLayoutListenerAdded;


  public Desoline_MenuDialog(Context context, int layout) {
    super(context, R.style.ConextMenuDialog);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    init(context, layout);
  }

  public Desoline_MenuDialog(Context context, int layout, int titleId) {
    super(context, R.style.ConextMenuDialog);
    this.setTitle(titleId);
    init(context, layout );
  }

  public Desoline_MenuDialog(Context context, int layout, String title) {
    // Dialogs built with a string title use the ConextMenuDialog2 style; the other two
    // constructors use ConextMenuDialog.
    super(context, R.style.ConextMenuDialog2);
    this.setTitle(title);
    init(context, layout );
  }


  private void init(Context context, int layout) {
    mContext = context;
    setContentView(layout);

    Window thisWindow = getWindow();

    // Width matches the parent and height wraps the content until setDialogHeight sets a fixed
    // height.
    thisWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    thisWindow.setGravity(Gravity.BOTTOM);

    setOnShowListener(new DialogInterface.OnShowListener() {

      @Override
      public void onShow(DialogInterface pDialog) {
        setDialogHeight(false);

        View lView = getWindow().getDecorView();

        // Records the width seen on the first show, so the listener below can tell a real width
        // change from a plain relayout.
        if(mCurrentWidth == 0) {
          mCurrentWidth = lView.getWidth();
        }

        // The decor view outlives each show, so its listener is added on the first show only.
        if (mLayoutListenerAdded) return;
        mLayoutListenerAdded = true;

        lView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
          @Override
          public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(mCurrentWidth != view.getWidth()) {
              mCurrentWidth = view.getWidth();
              // Forced, so the height is recomputed from the items even when the window is not
              // over the limit.
              setDialogHeight(true);
            }
          }
        });
      }
    });
  }

  // Caps the dialog at 80% of the screen height, cutting through the middle of the item at the limit
  public void setDialogHeight(boolean pForce) {
    if(mContext != null) {
      Window lWindow = getWindow();
      View lView = lWindow.getDecorView();
      int lContextHeight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

      int lHeight = lView.getHeight();
      // E.g. a screen 2000 pixels tall gives a limit of 1600.
      int lMaxHeight = lContextHeight * 8 / 10;
      if (pForce || lHeight > lMaxHeight) {
        View lList = lView.findViewById(R.id.bottom_sheet_menu_list_view);
        lHeight = lMaxHeight;
        boolean lIsList = lList != null;
        if (lList != null && lList instanceof ViewGroup) {
          ViewGroup lViewGroup = (ViewGroup) lList;
          // The sum starts at the list's top offset inside the window, plus the title row's height
          // when that view is found.
          lHeight = lViewGroup.getTop();
          int lCount = 0;
          if (lIsList) {
            lCount = ((ListView) lViewGroup).getAdapter().getCount();
            LinearLayout lTitle = lView.findViewById(R.id.bottom_sheet_menu_title);
            lHeight += lTitle != null ? lTitle.getHeight() : 0;
          } else {
            lCount = lViewGroup.getChildCount();
          }

          for (int l = 0; l < lCount; l++) {
            int lChildHeight = 0;
            if (lIsList) {
              // Each item is measured at the list's width with unlimited height, so rows that are
              // not yet laid out still count.
              View lItem = ((ListView) lViewGroup).getAdapter().getView(l, null, lViewGroup);
              lItem.measure(View.MeasureSpec.makeMeasureSpec(lViewGroup.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
              lChildHeight = lItem.getMeasuredHeight();
            } else {
              lChildHeight = lViewGroup.getChildAt(l).getHeight();
            }
            // With the list at 100, rows of 400 and a limit of 1600, the sum goes 100, 500, 900,
            // 1300; then 1300 + 400 crosses 1600, so the height becomes 1300 + 200 = 1500.
            if (lHeight < lMaxHeight && lHeight + lChildHeight > lMaxHeight) {
              lMaxHeight = lHeight + lChildHeight / 2;
              lHeight = lMaxHeight;
              break;
            }
            lHeight += lChildHeight;
          }

          // With no crossing the height is the full item sum, capped at the limit.
          lHeight = lHeight < lMaxHeight ? lHeight : lMaxHeight;
        }
        lWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, lHeight);
      }
    }
  }

}
