package com.privevel.camscanner.documentscanner.scanner.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.scanner.adapters.PicView_Adapter;
import com.privevel.camscanner.documentscanner.scanner.models.Detail_Item;

import java.util.ArrayList;

/**
 * Shows a document's pages one per screen, opened at the tapped page. The list comes from the
 * page grid and still ends with the add-page item, which PicView_Adapter leaves out.
 */
public class Activity_PicView extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picview);
        setTitle(getIntent().getCharSequenceExtra("pdf_title"));
        ArrayList<Detail_Item> items = (ArrayList<Detail_Item>) getIntent().getSerializableExtra("mItems");
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PicView_Adapter(this, items));
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
