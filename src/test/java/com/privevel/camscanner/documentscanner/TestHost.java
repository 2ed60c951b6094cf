package com.privevel.camscanner.documentscanner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.privevel.camscanner.documentscanner.activity.db.LocalFiles_Operations;
import com.privevel.camscanner.documentscanner.activity.db.RecentFiles_Operations;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * The host as most tests need it: storage and camera granted, the rate prompt already answered,
 * and no state left by an earlier test in the same sandbox.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The database singletons may still hold an earlier test's database.
        RecentFiles_Operations.getInstance(app).close();
        LocalFiles_Operations.getInstance(app).close();
        // FileProvider keeps each authority's roots in a static cache, which would point into an
        // earlier test's data folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("firsttime", 2).commit();
        return app;
    }
}
