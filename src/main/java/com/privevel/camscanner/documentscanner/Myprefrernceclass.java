/*
 * Application subclass whose onCreate initializes the Audience Network ads SDK with the
 * application context each time the process starts.
 */
package com.privevel.camscanner.documentscanner;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public class Myprefrernceclass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}
