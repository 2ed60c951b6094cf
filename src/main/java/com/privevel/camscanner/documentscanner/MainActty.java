/*
 * A minimal activity that only inflates the acty_main layout on creation and holds no state or
 * input handling.
 */
package com.privevel.camscanner.documentscanner;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_main);
    }
}
