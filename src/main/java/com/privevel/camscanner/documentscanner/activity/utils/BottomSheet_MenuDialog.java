/*
 * Shows a menu resource as a list inside a bottom-anchored dialog. The constructor inflates the
 * menu into a MenuBuilder, but the list adapter starts empty, so refresh must be called to copy
 * the visible items in, and again after items change. Tapping an enabled checkable item flips its
 * check state, tells the check listener and keeps the dialog open. Tapping any other enabled item
 * tells the click listener and closes the dialog.
 */
package com.privevel.camscanner.documentscanner.activity.utils;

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

    protected OnItemCheckListener mCheckListener = null;
    protected OnItemClickListener mClickListener = null;
    protected ImageView mTitleImageView = null;
    protected TextView mTitleTextView = null;
    protected ArrayAdapter<MenuItem> mAdapter;
    protected MenuBuilder mMenuBuilder;


    public BottomSheet_MenuDialog(Context context, int menu_id) {
        super(context, R.layout.bottomsheetmenu_layout);
        initialize(context, menu_id);
    }


    public BottomSheet_MenuDialog(Context context, int menu_id, int title_id) {
        // Goes through the parent's title-id constructor, which sets a title instead of requesting
        // a window with no title.
        super(context, R.layout.bottomsheetmenu_layout, title_id);
        initialize(context, menu_id);
    }

    public interface OnItemClickListener {
        void onItemClick(MenuItem item);
    }

    public interface OnItemCheckListener {
        void onItemCheck(MenuItem item);
    }

    public void setOnItemClickListener(BottomSheet_MenuDialog.OnItemClickListener l) {
        mClickListener = l;
    }

    public void setOnItemCheckListener(BottomSheet_MenuDialog.OnItemCheckListener l) {
        mCheckListener = l;
    }

    public void initialize(Context context, int menu_id) {
        mTitleImageView = findViewById(R.id.bottom_sheet_menu_title_image);
        mTitleTextView = findViewById(R.id.bottom_sheet_menu_title_text);

        ListView listview = findViewById(R.id.bottom_sheet_menu_list_view);
        // getView inflates a new row on every call without reusing convertView, and reads the icon
        // and title straight from the MenuItem.
        mAdapter = new ArrayAdapter<MenuItem>(context, R.layout.bottomsheet_menuitem_layout) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MenuItem item = getItem(position);
                View view = getLayoutInflater().inflate(R.layout.bottomsheet_menuitem_layout,
                        null);

                ((ImageView) view.findViewById(R.id.image_view))
                        .setImageDrawable(item.getIcon());
                ((TextView) view.findViewById(R.id.text_view))
                        .setText(item.getTitle());

                // Disabled items are drawn at half opacity and are ignored by onItemClick.
                view.setAlpha(item.isEnabled() ? 1f : 0.5f);

                return view;
            }
        };

        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        mMenuBuilder = new MenuBuilder(context);
        MenuInflater inflater = new MenuInflater(context);
        // Items inflated here do not show until refresh is called.
        inflater.inflate(menu_id, mMenuBuilder);
    }


    public ImageView getTitleImageView() {
        return mTitleImageView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public Menu getMenu() {
        return mMenuBuilder;
    }


    public void refresh() {
        mAdapter.clear();
        // Only visible items are copied, so hiding an item through getMenu and then calling
        // refresh removes its row.
        mAdapter.addAll(mMenuBuilder.getVisibleItems());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item = mAdapter.getItem(position);
        if (!item.isEnabled()) return;

        if (item.isCheckable()) {
            // The check state is flipped before the listener runs, so the listener sees the new
            // value.
            item.setChecked(!item.isChecked());
            onItemCheck(item);
        } else {
            if (mClickListener != null)
                mClickListener.onItemClick(item);

            // Dismisses even when no click listener is set.
            dismiss();
        }
    }

    public void onItemCheck(MenuItem item) {
        // Being public, this can be called outside onItemClick, so a disabled item is filtered
        // here as well.
        if (item.isEnabled()) if (mCheckListener != null) mCheckListener.onItemCheck(item);
    }
}
