/*
 * Shows the page images of one document in a RecyclerView, where an item with a null path is drawn
 * as an add-page tile. Image rows load the file with Glide, bypassing its caches, show a 1-based
 * page number and open Activity_PicView with the whole list on tap. Their delete button asks
 * first, then removes the file on disk and has the activity reload its photos. Drag reordering
 * through ItemTouchHelperAdapter swaps the two image files' names on disk and refuses drops on the
 * last position. Tapping the add tile opens a full-screen dialog whose gallery and camera buttons
 * forward to the activity's own onClick handler.
 */
package com.privevel.camscanner.documentscanner.scanner.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_PicView;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_ShowPhoto;
import com.privevel.camscanner.documentscanner.scanner.helper.ItemTouchHelperAdapter;
import com.privevel.camscanner.documentscanner.scanner.models.Detail_Item;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.NativeAdLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ShowPhoto_Adatper extends RecyclerView.Adapter<ShowPhoto_Adatper.ViewHolder> implements ItemTouchHelperAdapter {
    public Activity_ShowPhoto mContext;
    public ArrayList<Detail_Item> mItems;
    /**
     * Passed on to Activity_PicView as the "directory" extra.
     */
    public String directory_name;

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView contactPic, deletePage;
        RelativeLayout plusPic;
        TextView pageNumber;

        ViewHolder(View view) {
            super(view);
            this.contactPic = view.findViewById(R.id.iv1);
            this.plusPic = view.findViewById(R.id.iv2);
            this.pageNumber = view.findViewById(R.id.tv_page_number);
            this.deletePage = view.findViewById(R.id.delete_page);
        }
    }

    public ShowPhoto_Adatper(Activity_ShowPhoto activity_ShowPhoto, ArrayList<Detail_Item> arrayList, String directoryName) {
        this.mContext = activity_ShowPhoto;
        this.mItems = arrayList;

        this.directory_name = directoryName;
    }

    @Override // com.privevel.camscanner.documentscanner.scanner.helper.ItemTouchHelperAdapter
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Refuses a drop on the final position, which keeps the trailing add-page item last; with
        // 5 items, a move to index 4 returns false.
        if (toPosition + 1 == this.mItems.size()) {
            return false;
        }
        // Swap the two image files on disk through a temporary name
        String path = this.mItems.get(fromPosition).getPath();
        // Keeps the text after the last slash, so "/x/doc/2.jpg" gives "2.jpg", and directory
        // becomes "/x/doc".
        String fileName = path.substring(path.lastIndexOf("/"), path.length()).substring(1);
        String directory = path.substring(0, path.lastIndexOf("/"));
        String otherPath = this.mItems.get(toPosition).getPath();
        String otherFileName = otherPath.substring(path.lastIndexOf("/"), otherPath.length()).substring(1);
        File fromFile = new File(directory, fileName);
        File toFile = new File(directory, otherFileName);
        File tempFile = new File(directory, UUID.randomUUID().toString());
        // Three renames are needed because the second file's target name is still taken until the
        // first file moves aside to a random UUID name.
        fromFile.renameTo(tempFile);
        toFile.renameTo(new File(directory, fileName));
        tempFile.renameTo(new File(directory, otherFileName));
        // mItems itself is not reordered; the entries keep their paths while the files behind
        // those paths are exchanged.
        notifyItemMoved(fromPosition, toPosition);
        Detail_Item movedItem = this.mItems.get(fromPosition);
        // Rebinding both rows reloads their paths, and because Glide skips its caches here, each
        // row shows the file now stored under its path.
        notifyItemChanged(fromPosition, this.mItems.get(toPosition));
        notifyItemChanged(toPosition, movedItem);
        return true;
    }

    @Override // com.privevel.camscanner.documentscanner.scanner.helper.ItemTouchHelperAdapter
    public void onItemDismiss(int position) {
        // Removes only the list entry; no file is deleted here.
        this.mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_detail1, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        if (this.mItems.get(i).getPath() != null) {
            // Disk and memory caches are both skipped so that a path whose file was swapped or
            // replaced shows the current content.
            Glide.with(this.mContext).load(this.mItems.get(i).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(viewHolder.contactPic);

            // A holder that showed the add-page tile gets its picture back, at MATCH_PARENT as in
            // the layout.
            viewHolder.contactPic.setVisibility(View.VISIBLE);
            viewHolder.contactPic.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            viewHolder.deletePage.setVisibility(View.VISIBLE);
            viewHolder.pageNumber.setVisibility(View.VISIBLE);
            // Page numbers are 1-based, so position 0 shows "1".
            viewHolder.pageNumber.setText(String.valueOf(i + 1));
            viewHolder.plusPic.setVisibility(View.GONE);
            viewHolder.deletePage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Reads mItems at click time with the position captured at bind, so the path
                    // comes from the list as it stands when tapped.
                    showDeleteDialog(mItems.get(i).getPath());
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    Log.e("llll.....", "....jjjjj............mItems.get(i)).getPath() ::: " + mItems.get(i).getPath());

                    Intent intent = new Intent(mContext, Activity_PicView.class);
                    intent.putExtra("newVal", "newVal");
                    intent.putExtra("directory", directory_name);
                    // The whole list travels in the extras, including a trailing item without a
                    // path, which PicView_Adapter leaves out of its count.
                    intent.putExtra("mItems", mItems);
                    intent.putExtra("position", i);
                    intent.putExtra("pdf_title", mContext.getTitle());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        // Item without a path is the "add page" placeholder
        viewHolder.pageNumber.setVisibility(View.GONE);
        viewHolder.contactPic.setVisibility(View.GONE);
        viewHolder.deletePage.setVisibility(View.GONE);
        viewHolder.plusPic.setVisibility(View.VISIBLE);
        viewHolder.contactPic.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.custom_gal_cam_dialog);

                NativeAdLayout nativeAdLayout = dialog.findViewById(R.id.nativeAd11);
                FrameLayout adPlaceholder = dialog.findViewById(R.id.fl_adplaceholder11);
                // Loads ad content into the dialog's native ad views before the dialog is shown.
                Ads_Common.Load_Native_Big_Ad(mContext, nativeAdLayout, adPlaceholder);
                final ImageView cameraView = dialog.findViewById(R.id.camera);
                ((ImageView) dialog.findViewById(R.id.gallery)).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Passes the activity's gallery button to its own click handler, so this
                        // does the same as tapping that button; the dialog is then closed.
                        mContext.onClick(mContext.findViewById(R.id.fab_gallery));
                        dialog.cancel();
                    }
                });
                cameraView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        mContext.onClick(mContext.findViewById(R.id.fab_camera));
                        dialog.cancel();
                    }
                });
                // With dimAmount 0, FLAG_DIM_BEHIND dims nothing.
                dialog.getWindow().getAttributes().dimAmount = 0.0f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });
    }

    /**
     * Rebinds every row, for example after the activity has changed mItems.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.mItems.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        // Derived from the item's hashCode rather than from its position.
        return this.mItems.get(i).hashCode();
    }

    /**
     * Only the file is deleted; this adapter's list is not changed here, and the activity's
     * refreshPhotos runs afterwards.
     */
    public void showDeleteDialog(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
        builder.setTitle(this.mContext.getString(R.string.remove_image_title));
        builder.setMessage(this.mContext.getString(R.string.remove_image));
        builder.setPositiveButton(this.mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(path);
                // When the file no longer exists nothing else happens, so there is no refresh and
                // no toast.
                if (file.exists()) {
                    file.delete();
                    dialogInterface.dismiss();
                    mContext.refreshPhotos();
                    Toast.makeText(mContext, "Remove Page Successfully", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(this.mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
}
