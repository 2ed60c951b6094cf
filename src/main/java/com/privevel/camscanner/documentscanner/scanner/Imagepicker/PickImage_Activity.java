package com.privevel.camscanner.documentscanner.scanner.Imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user choose one image with the system picker and returns RESULT_OK with its content
 * Uri, as a string, in the extra "result". A cancelled choice returns RESULT_CANCELED and nothing
 * else.
 */
public class PickImage_Activity extends Activity {
    private static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation asks; a recreated screen is still waiting for that answer.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", data.getData().toString()));
        }
        finish();
    }
}
