package com.privevel.camscanner.documentscanner.admobinvey;

import android.content.Context;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.privevel.camscanner.documentscanner.R;

/**
 * Shared Audience Network calls: the start interstitial, the large native ad of the dialogs and
 * the native banner of the viewer. An ad that does not load shows nothing, and the screen carries
 * on without it.
 */
public class Ads_Common {

    private static final String TAG = ">>>>_ads";
    /**
     * Set by Splash_Screen when it hands the start interstitial to this class.
     */
    public static boolean loadeFromsplash;

    /**
     * Loads an interstitial and shows it as soon as it has loaded. It starts no screen: the
     * caller goes on by itself.
     */
    public static void LoadAndFbINter(Context context) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.facebook_inter_start));
        interstitialAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }
        });
        interstitialAd.loadAd();
    }

    public static void Load_Native_Big_Ad(final Context context, final NativeAdLayout nativeAdLayout, final FrameLayout frameLayout) {
        final NativeAd nativeAd = new NativeAd(context, context.getString(R.string.facebook_native_big));
        nativeAd.setAdListener(new NativeListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                frameLayout.removeAllViews();
                frameLayout.addView(NativeAdView.render(context, nativeAd));
                nativeAdLayout.setVisibility(View.VISIBLE);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Shows a native banner at the bottom of the viewer, in its banner_container.
     */
    public static void loadNativeBanner(final Activity activity) {
        final NativeBannerAd bannerAd = new NativeBannerAd(activity, activity.getString(R.string.facebook_native_banner));
        bannerAd.setAdListener(new NativeListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                LinearLayout container = activity.findViewById(R.id.banner_container);
                container.removeAllViews();
                container.addView(NativeBannerAdView.render(activity, bannerAd, NativeBannerAdView.Type.HEIGHT_100));
            }
        });
        bannerAd.loadAd();
    }

    private abstract static class NativeListener implements NativeAdListener {
        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
