/*
 * Feeds a ViewPager with one full-size page per scanned image, skipping a trailing item that has
 * no path. Each page inflates pager_item, loads the item's path into its ImageView with Glide and
 * adds itself to the pager container. That view is also the key object the pager hands back to
 * isViewFromObject and destroyItem. isLastNull is fixed once in the constructor, while the list
 * size is read again on every getCount call.
 */
package com.privevel.camscanner.documentscanner.scanner.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.models.Detail_Item;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PicView_Adapter extends PagerAdapter {
    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<Detail_Item> mItems;
    /**
     * Decided only in the constructor; when true, getCount hides the last element, so
     * instantiateItem is never asked for it.
     */
    boolean isLastNull = false;

    public PicView_Adapter(Context context, ArrayList<Detail_Item> arrayList) {
        this.mContext = context;
        this.mItems = arrayList;
        // The trailing "add page" placeholder has no path and is not shown in the pager
        if (arrayList != null && arrayList.size() > 0 && arrayList.get(arrayList.size() - 1).getPath() == null) {
            isLastNull = true;
        }
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        if (isLastNull) {
            return this.mItems.size() - 1;
        }
        return this.mItems.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == obj;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the page is added to the container explicitly a few lines
        // below.
        View page = this.mLayoutInflater.inflate(R.layout.pager_item, viewGroup, false);
        ImageView imageView = page.findViewById(R.id.imageViewDisp);
        Log.e("llll.....", ".......SwipeImageAdapter...........this.mItems.get(i).getPath() ::: " + this.mItems.get(i).getPath());
        Glide.with(mContext).load(this.mItems.get(i).getPath()).into(imageView);
        viewGroup.addView(page);
        return page;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        // Removes the view that instantiateItem added for this position, since the key object is
        // that view.
        viewGroup.removeView((ConstraintLayout) obj);
    }
}
