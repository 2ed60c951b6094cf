/*
 * A dialog that renames a PDF within its folder. It shows the current name without its extension,
 * and OK renames the file to the typed name plus ".pdf". After that the fragment is told through
 * fileRenamed, a toast is shown and the dialog closes. Blank input does nothing, and Cancel only
 * closes the dialog.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.activities.Fragment_Scanner;
import com.privevel.camscanner.documentscanner.scanner.models.Utils;

import java.io.File;

public class Rename_Dialog extends Dialog {
    public Fragment_Scanner mFragment;
    public File pdfFile;
    public Rename_Dialog(Fragment_Scanner fragment, File file) {
        // The fragment must be attached when the dialog is created, because its context is used
        // here and again in onCreate and the click handlers.
        super(fragment.getContext());
        mFragment = fragment;
        pdfFile = file;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView below, since window features cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.rename_dailog,null);
        final EditText editText=view.findViewById(R.id.etPDFName);
        // The extension is removed for editing and added back as ".pdf" when OK is pressed.
        editText.setText( Utils.getFileNameWithoutExt( pdfFile.getName()));
        Button ok=view.findViewById(R.id.ok);
        Button cancel=view.findViewById(R.id.cancel);
        setContentView(view);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim is used only for the blank check; newName keeps any spaces, so " a "
                // becomes " a .pdf".
                if(editText.getText().toString().trim().length()!=0){
                    String parent=pdfFile.getParentFile().getAbsolutePath();
                    String newName=editText.getText().toString();
                    File newFile=new File(parent,newName+".pdf");
                    // Another file of that name is kept, and a rename the file system refuses
                    // leaves the dialog open.
                    if (!newFile.equals(pdfFile) && (newFile.exists() || !pdfFile.renameTo(newFile))) {
                        Toast.makeText(mFragment.getContext(),"Rename failed",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Called only after the file system has the new name, with both the old and
                    // the new File.
                    mFragment.fileRenamed(pdfFile,newFile);
                    Toast.makeText(mFragment.getContext(),"Rename Successfully",Toast.LENGTH_SHORT).show();
                    Rename_Dialog.this.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rename_Dialog.this.dismiss();
            }
        });
    }

}
