/*
 * Shows an exit confirmation dialog over the home activity, with a large native ad at the top. Yes
 * dismisses the dialog and finishes the activity, and cancel only dismisses it. Share opens a
 * system chooser with the app's share message and its store link. A separate WhatsApp icon sends
 * the same text straight to that app. The constructor sets the layout before initView(), which
 * every findViewById call there needs.
 */
package com.privevel.camscanner.documentscanner.dailog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privevel.camscanner.documentscanner.R;
import com.privevel.camscanner.documentscanner.admobinvey.Ads_Common;
import com.privevel.camscanner.documentscanner.scanner.activities.Activity_HomeMain;
import com.facebook.ads.NativeAdLayout;

public class Exit_Dailog extends Dialog implements View.OnClickListener {
    TextView tv_cancle, tv_share, tv_yes;
    /**
     * This is typed as the home activity, not a plain Context, because the yes button calls
     * finish() on it and the ad loader receives it.
     */
    private final Activity_HomeMain context;
    ImageView whatsapp;
   NativeAdLayout nativeAdLayout;
    FrameLayout frameLayout;
    RelativeLayout ad_lay;
    public Exit_Dailog(Activity_HomeMain context) {
        super(context);
        this.context = context;
        // The layout must be set before initView() runs; otherwise each findViewById returns null
        // and the first setVisibility call throws.
        setContentView(R.layout.exit_dailog);
        initView();
    }

    private void initView() {
        ad_lay =findViewById(R.id.ad_lay);
        nativeAdLayout =findViewById(R.id.nativeAd11);
        frameLayout =findViewById(R.id.fl_adplaceholder11);
        // The ad container is shown before the ad loads, so the space is reserved at once.
        ad_lay.setVisibility(View.VISIBLE);
        Ads_Common.Load_Native_Big_Ad(context,nativeAdLayout, frameLayout);
        tv_yes = findViewById(R.id.tv_yes);
        tv_share = findViewById(R.id.tv_share);
        tv_cancle = findViewById(R.id.tv_cancle);
        whatsapp = findViewById(R.id.whatsapp);
        tv_yes.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Pinning the package skips the chooser. If WhatsApp is absent, startActivity
                // throws ActivityNotFoundException and the catch shows a toast, which leaves the
                // dialog open.
                sendIntent.setPackage("com.whatsapp");
                String shareText = "\n" + context.getResources().getString(R.string.app_share_msg) + "\n\n";
                // The text comes out as a newline, the share message, a blank line, the store URL,
                // and a trailing blank line.
                shareText = shareText + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    context.startActivity(sendIntent);
                    dismiss();
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // This switch serves only the three text buttons, because the WhatsApp icon has its own
        // listener.
        switch (view.getId()) {
            case R.id.tv_share:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_share_msg) + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(Intent.createChooser(shareIntent, "Share using"));
                } catch (Exception e) {
                }
                // This runs whether or not the chooser started, since any exception above is
                // swallowed.
                dismiss();
                break;

            case R.id.tv_yes:
                dismiss();
                // The dialog is dismissed before the activity finishes, so the dialog window is
                // not left attached to a closing activity.
                context.finish();
                break;

            case R.id.tv_cancle:
                dismiss();
                break;
        }
    }

}
