/*
 * A dialog anchored to the bottom of the screen that lists a menu resource's items in a ListView.
 * The menu is inflated into a MenuBuilder, but the list only shows items once refresh() copies the
 * builder's visible items into the adapter. A tap on a disabled row is ignored. A tap on a
 * checkable item toggles its check state, tells the check listener and leaves the dialog open. Any
 * other item goes to the click listener and then closes the dialog.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.privevel.camscanner.documentscanner.R;

public class BottomSheet_MenuDialog extends Desoline_MenuDialog implements AdapterView.OnItemClickListener {

    protected ArrayAdapter<MenuItem> mAdapter;
    protected MenuBuilder mMenuBuilder;

    protected OnItemCheckListener mCheckListener = null;
    protected OnItemClickListener mClickListener = null;
    protected ImageView mTitleImageView = null;
    protected TextView mTitleTextView = null;


    public interface OnItemCheckListener {
        void onItemCheck(MenuItem menuItem);
    }


    public interface OnItemClickListener {
        void onItemClick(MenuItem menuItem);
    }


    public BottomSheet_MenuDialog(Context context, int menuResource) {
        super(context, R.layout.bottomsheetmenu_layout);
        // Runs after the superclass constructor has already called setContentView with the bottom
        // sheet layout, so the findViewById lookups below find their views.
        initialize(context, menuResource);
    }

    public BottomSheet_MenuDialog(Context context, int menuResource, int titleResource) {
        super(context, R.layout.bottomsheetmenu_layout, titleResource);
        initialize(context, menuResource);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mClickListener = onItemClickListener;
    }

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        mCheckListener = onItemCheckListener;
    }

    public void initialize(Context context, int menuResource) {

        mTitleImageView = findViewById(R.id.bottom_sheet_menu_title_image);
        mTitleTextView = findViewById(R.id.bottom_sheet_menu_title_text);

        ListView listView = findViewById(R.id.bottom_sheet_menu_list_view);
        // The adapter starts empty, and getView inflates a new row on every call without reusing
        // convertView. The superclass also calls getView to measure rows when it limits the dialog
        // height.
        mAdapter = new ArrayAdapter<MenuItem>(context, R.layout.bottomsheet_menuitem_layout) {

            @Override
            public android.view.View getView(int position, View convertView, ViewGroup parent) {
                MenuItem item = getItem(position);

                View view = getLayoutInflater().inflate(R.layout.bottomsheet_menuitem_layout, null);
                ((ImageView) view.findViewById(R.id.image_view)).setImageDrawable(item.getIcon());
                ((TextView) view.findViewById(R.id.text_view)).setText(item.getTitle());
                // Disabled items are drawn at half opacity, and onItemClick ignores taps on them.
                view.setAlpha(item.isEnabled() ? 1.0f : 0.5f);
                return view;
            }

        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mMenuBuilder = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        // Items are inflated into the builder, not the adapter, so callers must call refresh()
        // before showing the dialog.
        menuInflater.inflate(menuResource, mMenuBuilder);
    }

    public ImageView getTitleImageView() {
        return mTitleImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    /**
     * Callers can change item visibility or enabled state through this Menu, then call refresh()
     * to redraw the list.
     */
    public Menu getMenu() {
        return mMenuBuilder;
    }

    /**
     * Update View
     */
    public void refresh() {
        // Clearing first replaces the whole list instead of adding to it, so calling refresh()
        // twice shows no duplicates.
        mAdapter.clear();
        mAdapter.addAll(mMenuBuilder.getVisibleItems());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = mAdapter.getItem(position);
        if (!item.isEnabled()) {
            return;
        }

        // Checkable items work as toggles: the new state is set before the listener runs, and the
        // dialog stays open so that several items can be toggled.
        if (item.isCheckable()) {
            item.setChecked(!item.isChecked());
            onItemCheck(item);
        } else {
            if (mClickListener != null) {
                mClickListener.onItemClick(item);
            }
            // Dismissed after the listener returns, so the listener runs while the dialog is still
            // showing.
            dismiss();
        }
    }

    public void onItemCheck(MenuItem menuItem) {
        // Public, so it can be called directly as well as from onItemClick; the enabled check is
        // repeated for those direct calls.
        if (!menuItem.isEnabled()) {
            return;
        }

        if (mCheckListener != null) {
            mCheckListener.onItemCheck(menuItem);
        }
    }

}
