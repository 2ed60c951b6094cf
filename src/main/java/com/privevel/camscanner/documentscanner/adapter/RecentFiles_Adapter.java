/*
 * Backs the home screen's recent-files list. It keeps the full list passed to updateList and a
 * filtered list that the list view actually shows. filterItems builds the filtered list with a
 * case-insensitive substring match on file names, and updateList reapplies the last term so new
 * data stays filtered. Each row shows the name, the size and the last-viewed time. Taps go back to
 * Fragment_Home: the row opens the file by its id, and the more icon opens the item menu.
 */
package com.privevel.camscanner.documentscanner.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.activity.db.Recent_File;
import com.privevel.camscanner.documentscanner.activity.utils.Util;
import com.privevel.camscanner.documentscanner.scanner.activities.Fragment_Home;

import java.util.ArrayList;
import java.util.List;

public class RecentFiles_Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    public Fragment_Home mHomeFragment;
    /**
     * Positions given by the list view index into this list, not into recentFilesList.
     */
    private List<Recent_File> filteredFilesList = new ArrayList<>();
    private List<Recent_File> recentFilesList = new ArrayList<>();
    /**
     * The last search term. It is null until filterItems runs, and null means no filter.
     */
    private String mTerm;

    public RecentFiles_Adapter(Fragment_Home fragment) {
        mHomeFragment = fragment;
        inflater = (LayoutInflater) mHomeFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return filteredFilesList.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredFilesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Recent_File recentFile = filteredFilesList.get(i);

        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.list_recentfiles_row, null);

        holder.tvName = rowView.findViewById(R.id.file_name);
        holder.tvDesc = rowView.findViewById(R.id.file_desc);
        holder.ivFileImg = rowView.findViewById(R.id.file_img);
        holder.ivMore = rowView.findViewById(R.id.more);

        holder.tvName.setText(recentFile.getName());

        // The pattern gives an abbreviated month, a two-digit day, a four-digit year and a 24-hour
        // time with seconds.
        String dateString = DateFormat.format("MMM dd, yyyy HH:mm:ss", recentFile.getLastViewed()).toString();
        // The readable size from Util.getFileSize and the date are joined with " | ".
        String desc = Util.getFileSize(recentFile.getSize()) + " | " + dateString;
        holder.tvDesc.setText(desc);

        Drawable drawable = mHomeFragment.getResources().getDrawable(R.drawable.pdf_but);
        recentFile.isPasswordProtected();
        holder.ivFileImg.setImageDrawable(drawable);

        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeFragment.showSelectedItemMenu(recentFile);
            }
        });

        // The row view carries its Recent_File, so code that holds the view can reach the item.
        rowView.setTag(recentFile);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHomeFragment.openPDFView(recentFile.getId());
            }
        });

        return rowView;
    }

    public void updateList(List<Recent_File> files) {
        recentFilesList.clear();
        recentFilesList.addAll(files);
        // The new data is copied first, then filtered again with the stored term.
        filterItems(mTerm);
    }

    public void filterItems(String term) {
        mTerm = term;

        filteredFilesList.clear();

        // A null or empty term shows every file.
        if (term == null || term.length() == 0) {
            filteredFilesList.addAll(recentFilesList);
        } else {
            for (Recent_File file : recentFilesList) {
                // Both sides are lowercased before the match, so the term "Inv" matches
                // "invoice.pdf".
                if (file.getName().toLowerCase().contains(term.toLowerCase())) {
                    filteredFilesList.add(file);
                }
            }
        }

        // Tells the attached list to redraw from the new filtered list.
        notifyDataSetChanged();
    }

    public class Holder {
        TextView tvName;
        TextView tvDesc;
        ImageView ivFileImg;
        ImageView ivMore;
    }

}
