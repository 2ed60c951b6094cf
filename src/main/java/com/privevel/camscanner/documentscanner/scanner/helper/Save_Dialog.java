/*
 * A dialog that asks for a PDF name, filled in with the suggested name. On OK with non-blank text
 * it stores the name in the activity's pdfEditFileName, calls saveFile with that name and then
 * closes. Cancel only closes the dialog.
 */
package com.privevel.camscanner.documentscanner.scanner.helper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_ShowPhoto;

public class Save_Dialog extends Dialog {
    public Activity_ShowPhoto mActivity;
    private String pdfFileName;
    public Save_Dialog(Activity_ShowPhoto activity, String suggestedName) {
        super(activity);
        mActivity = activity;
        pdfFileName = suggestedName;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, since window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dailog,null);
        final EditText editText=view.findViewById(R.id.etPDFName);
        editText.setText(pdfFileName);
        Button ok=view.findViewById(R.id.ok);
        Button cancel=view.findViewById(R.id.cancel);
        setContentView(view);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored, and the dialog stays open.
                if(editText.getText().toString().trim().length()!=0){
                    // The field is set before saveFile runs; the text is passed untrimmed in both
                    // places.
                    mActivity.pdfEditFileName = editText.getText().toString();
                    mActivity.saveFile(editText.getText().toString(),false,false);
                    Save_Dialog.this.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save_Dialog.this.dismiss();
            }
        });
    }
}
