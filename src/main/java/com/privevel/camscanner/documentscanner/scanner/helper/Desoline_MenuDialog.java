/*
 * A base Dialog that shows a layout at full width along the bottom of the screen and limits its
 * height to 80% of the screen height. When it first appears, it shrinks only if its content is
 * taller than that limit. A layout listener then recomputes the height whenever the window width
 * changes. When rows must be cut off, the cut falls in the middle of a row so that the list
 * visibly continues.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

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

    /**
     * Window width in pixels when it was last seen; 0 until the first show, which is what makes
     * onShow record it.
     */
    public int mCurrentWidth = 0;
    private Context mContext;
    /**
     * Set once the layout listener is attached, so that showing the dialog again does not add a
     * second listener.
     */
    private boolean mListening;

    public Desoline_MenuDialog(Context context, int resource) {
        super(context, R.style.ConextMenuDialog);
        // This constructor removes the title bar, while the one below sets a title from a
        // resource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context, resource);
    }

    public Desoline_MenuDialog(Context context, int resource, int titleResource) {
        super(context, R.style.ConextMenuDialog);
        setTitle(titleResource);
        init(context, resource);
    }

    private void init(Context context, int resourceResId) {
        mContext = context;

        setContentView(resourceResId);

        Window window = getWindow();
        // Full width and wrap-content height are the starting layout; setDialogHeight replaces the
        // height only when it trims the dialog.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Not forced, so the height changes only if the content is already taller than the
                // limit.
                setDialogHeight(false);

                final View decorView = getWindow().getDecorView();
                if (mCurrentWidth == 0) {
                    mCurrentWidth = decorView.getWidth();
                }
                // The decor view is kept between shows, so the listener is added once.
                if (mListening) return;
                mListening = true;
                decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mCurrentWidth != v.getWidth()) {
                            mCurrentWidth = v.getWidth();
                            // Forced because a new width can change row heights, so the height
                            // must be worked out again even if it was within the limit.
                            setDialogHeight(true);
                        }
                    }
                });
            }
        });
    }

    public void setDialogHeight(boolean forced) {
        if (mContext == null) {
            return;
        }

        Window window = getWindow();

        View decorView = window.getDecorView();

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int decorHeight = decorView.getHeight();

        // For example, a 2000-pixel screen gives a limit of 1600 pixels.
        int maxHeight = (8 * screenHeight) / 10;

        if (forced || decorHeight > maxHeight) {
            int computedHeight = maxHeight;
            View listView = decorView.findViewById(R.id.bottom_sheet_menu_list_view);
            boolean isListView = listView != null;
            if (listView != null && listView instanceof ViewGroup) {
                ViewGroup listViewGroup = (ViewGroup) listView;
                int listViewTop = listViewGroup.getTop();

                int count = 0;
                if (isListView) {
                    count = ((ListView) listViewGroup).getAdapter().getCount();

                    LinearLayout titleContainer = decorView.findViewById(R.id.bottom_sheet_menu_title);
                    // The title container's height is added to the list's top, so that y below
                    // starts where the first row begins.
                    listViewTop += titleContainer == null ? 0 : titleContainer.getHeight();
                } else {
                    count = listViewGroup.getChildCount();
                }

                int itemHeight = 0;
                int y = listViewTop;
                boolean split = false;
                for (int i = 0; i < count; i++) {
                    if (isListView) {
                        // Each row is built through the adapter and measured at the list's exact
                        // width with unbounded height, which gives its natural height even if it
                        // is off screen.
                        View view = ((ListView) listViewGroup).getAdapter().getView(i, null, listViewGroup);
                        view.measure(View.MeasureSpec.makeMeasureSpec(listViewGroup.getWidth(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        itemHeight = view.getMeasuredHeight();
                    } else {
                        itemHeight = listViewGroup.getChildAt(i).getHeight();
                    }

                    // cut the dialog in the middle of the item crossing the limit
                    if (y < computedHeight && y + itemHeight > computedHeight) {
                        // Example: with a limit of 1600, a row that starts at y=1400 and is 300
                        // tall ends at 1700, so the height becomes 1400+150=1550.
                        computedHeight = y + (itemHeight / 2);
                        split = true;
                        break;
                    }

                    y += itemHeight;
                }

                if (!split) {
                    // No row crossed the limit, so the height is the bottom of the last row, at
                    // most the limit; rows ending at 900 give 900.
                    computedHeight = Math.min(maxHeight, y);
                }
            }

            // Reached only when forced or too tall; otherwise the window keeps its wrap-content
            // height.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, computedHeight);
        }
    }

}
