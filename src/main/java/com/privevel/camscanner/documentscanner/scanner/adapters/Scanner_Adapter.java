/*
 * Lists scanned documents in a RecyclerView, one row per Scenner_Item whose name is a subfolder of
 * PdfScanner in the app's files directory. Each bind lists that folder. A file whose name contains
 * ".pdf" supplies the row title, timestamp and page count, and the first other file becomes the
 * thumbnail. Row taps and the row menu pass the PDF and position to the Fragment_Scanner when one
 * was given, otherwise to the Context, which must then be an Activity_Home. removeItem and
 * updateDocList change the shared item list and notify the view, and exportFile is a static copy
 * helper.
 */
package com.privevel.camscanner.documentscanner.scanner.adapters;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_Home;
import com.privevel.camscanner.documentscanner.scanner.activities.Fragment_Scanner;
import com.privevel.camscanner.documentscanner.scanner.models.Scenner_Item;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Scanner_Adapter extends RecyclerView.Adapter<Scanner_Adapter.ViewHolder> {
    private Context mContext;
    private ArrayList<Scenner_Item> mItems;
    public Fragment_Scanner mScannerFragment;
    /**
     * directory, listFiles and docName are scratch values rewritten on every bind, so they only
     * hold data for the row bound last.
     */
    private File directory;
    private File[] listFiles;
    private String docName;
    private String path;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView tstext;

        ImageView delete;
        ImageView edit, mail;

        ImageView thumbnail;

        ImageView rowMenu;

        public ViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.docname);
            this.tstext = view.findViewById(R.id.doctimestamp);
            this.edit = view.findViewById(R.id.edit);
            this.delete = view.findViewById(R.id.delete);
            this.mail = view.findViewById(R.id.mail);
            this.thumbnail = view.findViewById(R.id.thumbnail);
            this.rowMenu = view.findViewById(R.id.rowMenu);
        }
    }

    public Scanner_Adapter(Context context, Fragment_Scanner scannerFragment, ArrayList<Scenner_Item> arrayList) {
        this.mContext = context;
        this.mItems = arrayList;
        this.mScannerFragment = scannerFragment;
        // Installs an empty VM policy, which replaces any StrictMode VM checks for the whole
        // process, not just this adapter.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Base folder for all documents; an item named "Doc1" is read from
        // filesDir/PdfScanner/Doc1.
        this.path = context.getFilesDir().getAbsolutePath() + "/PdfScanner/";
        Log.i("PATH", this.path);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        return super.getItemViewType(i);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_gallery1, viewGroup, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        this.directory = new File(this.path, this.mItems.get(i).getName());
        this.listFiles = this.directory.listFiles();
        File[] fileArr = this.listFiles;
        // If the folder is missing or is not a directory, the row is cleared and opens nothing.
        if (fileArr != null) {
            String firstImagePath = null;
            File pdfFile = null;
            String thumbnailPath = null;
            for (File file : fileArr) {
                long lastModified = file.lastModified();
                // Formatted from each file's own modification time, so the timestamp shown is the
                // PDF's, taken when the PDF is reached in the loop.
                String data = new SimpleDateFormat("MMM dd, yyyy HH:mm").format(Long.valueOf(lastModified));
                if (file.getName().contains(".pdf")) {
                    String name = file.getName();
                    // Keeps the text before the last dot, e.g. "Scan.v2.pdf" gives "Scan.v2". Any
                    // name containing ".pdf" matches, including "a.pdf.jpg".
                    this.docName = name.substring(0, name.lastIndexOf("."));
                    viewHolder.name.setText(this.docName);
                    // Counts every file in the folder except one, for the PDF; a folder with the
                    // PDF and three images shows 3 pages.
                    viewHolder.tstext.setText(data + " | " + this.mContext.getString(R.string.number_of_pages, Integer.valueOf(this.listFiles.length - 1)));
                    pdfFile = file;
                } else if (firstImagePath == null) {
                    // First non-PDF file in the folder serves as the thumbnail
                    firstImagePath = file.getPath();
                }
                // Set on each pass so that after the loop it holds the first non-PDF path, or null
                // when the folder is empty or holds only PDFs.
                thumbnailPath = firstImagePath;
            }
            if (thumbnailPath != null) {
                viewHolder.thumbnail.setVisibility(View.VISIBLE);
                Glide.with(this.mContext).load(thumbnailPath).into(viewHolder.thumbnail);
            } else {
                viewHolder.thumbnail.setVisibility(View.GONE);
            }
            // Final copy so both listeners capture this row's PDF; it stays null when no file name
            // contains ".pdf".
            final File rowPdfFile = pdfFile;
            viewHolder.rowMenu.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // The old home screen passes no fragment and shows the menu itself.
                    if (Scanner_Adapter.this.mScannerFragment == null) {
                        ((Activity_Home) Scanner_Adapter.this.mContext).showSelectedItemMenu(rowPdfFile, i);
                        return;
                    }
                    // The fragment gets the File and the bind-time position; the activity branch
                    // passes the same pair.
                    Scanner_Adapter.this.mScannerFragment.showSelectedItemMenu(rowPdfFile, i);
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    if (Scanner_Adapter.this.mScannerFragment == null) {
                        ((Activity_Home) Scanner_Adapter.this.mContext).viewPDF(rowPdfFile.getParentFile().getName());
                        return;
                    }
                    // The fragment receives the File itself, while the activity branch above
                    // receives only the parent folder's name, which is the item's name.
                    Scanner_Adapter.this.mScannerFragment.viewPDF(rowPdfFile);
                }
            });
        } else {
            // Rows are recycled, so text, thumbnail and listeners left from a previous document
            // are cleared here.
            viewHolder.name.setText("");
            viewHolder.tstext.setText("");
            viewHolder.thumbnail.setVisibility(View.GONE);
            viewHolder.rowMenu.setOnClickListener(null);
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.mItems.size();
    }

    public void removeItem(int i) {
        // Positions outside the list are ignored. notifyItemRangeChanged rebinds the rows from i
        // onward so that their captured positions match the shorter list.
        if (this.mItems.size() > 0 && i >= 0 && i < this.mItems.size()) {
            this.mItems.remove(i);
            notifyItemRemoved(i);
            notifyItemRangeChanged(i, this.mItems.size());
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents only when the new list is non-null, has the same size and replace is true.
     * The argument must not be the same list as mItems, since clear would empty both.
     */
    public void updateDocList(ArrayList<Scenner_Item> arrayList, boolean replace) {
        if (arrayList != null && arrayList.size() == this.mItems.size()) {
            int i = 0;
            while (i < this.mItems.size() && this.mItems.get(i).getName().equals(arrayList.get(i).getName())) {
                i++;
            }
            if (replace) {
                // Contents are copied into the existing list object instead of swapping the
                // reference, so any other holder of mItems sees the new entries.
                this.mItems.clear();
                this.mItems.addAll(arrayList);
                notifyDataSetChanged();
                notifyItemRangeChanged(0, arrayList.size());
            }
        }
    }

    /**
     * Depth first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. mItems is left unchanged; only the view is notified.
     */
    public void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        file.delete();
        notifyDataSetChanged();
    }

    /**
     * Copies the file into the target directory under the same name, replacing any existing copy.
     * Returns null when the directory can't be created, and throws when the file or its copy can't
     * be opened. mkdir creates only the last path level.
     */
    public static File exportFile(File file, File targetDir) throws IOException {
        if (!targetDir.exists() && !targetDir.mkdir()) {
            return null;
        }
        // Keeps the source's file name, so Scan.pdf copied into Download becomes
        // Download/Scan.pdf.
        File copy = new File(targetDir.getPath() + File.separator + file.getName());
        if (copy.exists()) {
            copy.delete();
        }
        copy.createNewFile();
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(file).getChannel();
            outChannel = new FileOutputStream(copy).getChannel();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reached when either stream fails to open; if the input opened but the output did
            // not, the input channel is closed before the error is rethrown.
            if (inChannel != null) {
                inChannel.close();
            }
            throw e;
        }
        try {
            // Copies the source from position 0 across its full size in a single transferTo call.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
            return copy;
        } catch (Throwable th) {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
            throw th;
        }
    }
}
