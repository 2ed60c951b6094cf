/*
 * Shows one level of a PDF bookmark tree as a list for Activity_Bookmarks, with one row per
 * bookmark. Tapping a bookmark with no children returns its page index to the caller and closes
 * the screen. Tapping a bookmark that has children asks the activity to show that next level
 * instead. When isRoot is false, row 0 is the way back to the parent level: it shows the parent
 * icon and returns Activity_Bookmarks.oneBackOnlyFlag in place of a page. The constructor copies
 * the incoming list, so later changes to the caller's list do not show here.
 */
package com.privevel.camscanner.documentscanner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.Activity_Bookmarks;
import com.privevel.camscanner.documentscanner.activity.Activity_PDFView;
import com.desoline.android.pdfreader.pdfium.PdfDocument;

import java.util.ArrayList;

public class BookMarks_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    public Activity_Bookmarks mActivity;
    public boolean isRoot;
    /**
     * Private copy of the constructor's list; getCount, getItem and getView all index into it by
     * list position.
     */
    private ArrayList<PdfDocument.Bookmark> mBookmarks;

    public BookMarks_Adapter(Activity_Bookmarks activity, ArrayList<PdfDocument.Bookmark> bookmarks, boolean isRoot) {
        this.isRoot = isRoot;
        mActivity = activity;
        mBookmarks = new ArrayList<>();
        mBookmarks.addAll(bookmarks);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mBookmarks.size();
    }

    @Override
    public Object getItem(int i) {
        return mBookmarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay the same only while the list is unchanged.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final PdfDocument.Bookmark bookmark = mBookmarks.get(i);

        Holder holder = new Holder();

        View rowView;
        // A new row is inflated on every call and the recycled view argument is not used, so each
        // Holder lives only for this one row.
        rowView = inflater.inflate(R.layout.bookmarks_rowlayout, null);
        holder.imgParent = rowView.findViewById(R.id.bookmark_parent);
        holder.tvBookmarkTitle = rowView.findViewById(R.id.bookmark_title);
        holder.imgChilds = rowView.findViewById(R.id.bookmark_childs);

        holder.tvBookmarkTitle.setText(bookmark.getTitle());

        // In a child list the first row leads back to the parent level
        if (i == 0 && !isRoot) {
            holder.imgParent.setVisibility(View.VISIBLE);
            holder.imgChilds.setVisibility(View.INVISIBLE);
        } else {
            holder.imgParent.setVisibility(View.INVISIBLE);

            // Any row that has children shows the children indicator. With no children the
            // indicator is INVISIBLE, which still keeps its layout space so titles stay aligned.
            holder.imgChilds.setVisibility(
                    bookmark.getChildren().size() == 0 ? View.INVISIBLE : View.VISIBLE);
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long pageNumber;
                pageNumber = bookmark.getPageIdx();

                // The first row of a child list reports oneBackOnlyFlag instead of its page index,
                // and is sent back even when the row has children.
                if (i == 0 && !isRoot) {
                    pageNumber = Activity_Bookmarks.oneBackOnlyFlag;
                }

                // A bookmark with no children, or the back row, ends the screen. For example, a
                // leaf on page index 5 sends back 5. Every other row opens its children in the
                // same activity.
                if (bookmark.getChildren().size() == 0 || (i == 0 && !isRoot)) {
                    Intent intent = new Intent();
                    // The value is a long: either a page index or oneBackOnlyFlag.
                    // Activity_PDFView reads it back under this key after BOOKMARK_RESULT.
                    intent.putExtra("extra_bookmarks_page", pageNumber);
                    mActivity.setResult(Activity_PDFView.BOOKMARK_RESULT, intent);
                    mActivity.finish();
                } else {
                    mActivity.showChildBookmarks(bookmark);
                }
            }
        });

        return rowView;
    }

    public class Holder {
        ImageView imgParent;
        TextView tvBookmarkTitle;
        ImageView imgChilds;
    }
}
