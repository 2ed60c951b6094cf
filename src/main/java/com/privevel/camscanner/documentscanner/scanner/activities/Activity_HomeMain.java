package com.privevel.camscanner.documentscanner.scanner.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.dailog.Exit_Dailog;
import com.privevel.camscanner.documentscanner.dailog.RateApp_Dialog;
import com.privevel.camscanner.documentscanner.scanner.helper.Selection_Fragment;

/**
 * Home screen: the Scanner, Reader and All files tabs behind a bottom bar. It asks for a rating at
 * start until RateApp_Dialog has counted two acceptances, and confirms exit with Exit_Dailog.
 */
public class Activity_HomeMain extends AppCompatActivity implements Selection_Fragment.OnFragmentSelectedListener, View.OnClickListener {

    private static final int[] TABS = {R.id.navigation_scanner, R.id.navigation_reader, R.id.navigation_allfiles};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            onFragmentSelected(R.id.navigation_scanner);
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getInt("firsttime", 0) < 2) {
            new RateApp_Dialog(this).show();
        }
    }

    @Override
    public void onClick(View view) {
        onFragmentSelected(view.getId());
    }

    /**
     * Shows the tab of the given bottom-bar item id.
     */
    @Override
    public void onFragmentSelected(int tabId) {
        Fragment fragment;
        switch (tabId) {
            case R.id.navigation_reader:
                fragment = new Fragment_Reader();
                break;
            case R.id.navigation_allfiles:
                fragment = new Fragment_AllFiles();
                break;
            default:
                fragment = new Fragment_Scanner();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        for (int tab : TABS) {
            findViewById(tab).setSelected(tab == tabId);
        }
    }

    @Override
    public void onBackPressed() {
        new Exit_Dailog(this).show();
    }
}
