/*
 * Asks the user to rate the app. A star bar drives a text label, and OK opens the store listing.
 * The constructor reads the "firsttime" counter from default shared preferences before initView()
 * wires the views. OK bumps that counter up to a ceiling of 2, then launches the store and
 * dismisses the dialog. "Not now" only dismisses it.
 */
package com.privevel.camscanner.documentscanner.dailog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privevel.camscanner.documentscanner.R;

public class RateApp_Dialog extends Dialog {
    private final Context context;
    SharedPreferences mSharedPrefs;
    RatingBar rating_1;
    TextView tv_not, tv_ok;
    TextView tv_review;
    /**
     * Holds the labels in ascending order, indexed from 0 to 4 by the rating bands in the change
     * listener.
     */
    String revire[] = {"Bad", "Not Good", "Okay", "Very Good", "Grate !!!"};
    int count;


    public RateApp_Dialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.rating_dailog);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This is read once, when the dialog is built. Clicking OK several times in the same
        // dialog therefore writes the same count + 1 each time instead of counting up.
        count = mSharedPrefs.getInt("firsttime", 0);
        initView();
    }

    protected void initView() {
       rating_1 = findViewById(R.id.rating_1);
       tv_not = findViewById(R.id.tv_not);
       tv_ok = findViewById(R.id.tv_ok);
       tv_review = findViewById(R.id.tv_review);
        Log.e("hhhh....", "rating_1.getRating() :::  " + rating_1.getRating());
        rating_1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.e("hhhh....", "rating :::  " + rating);
                // Each band is half-open around a whole star. For example, 3.0 falls in [2.5, 3.5)
                // and shows "Okay", and 4.5 or more falls through to the last label.
                if (rating == 0) {
                    tv_review.setText("");
                } else if (rating < 1.5 && rating >= 0.5) {
                    tv_review.setText(revire[0]);
                } else if (rating < 2.5 && rating >= 1.5) {
                    tv_review.setText(revire[1]);
                } else if (rating < 3.5 && rating >= 2.5) {
                    tv_review.setText(revire[2]);
                } else if (rating < 4.5 && rating >= 3.5) {
                    tv_review.setText(revire[3]);
                } else {
                    tv_review.setText(revire[4]);
                }
            }
        });

        tv_not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateApp_Dialog.this.dismiss();
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("hhhh....", "rate click :::  " + count);
                // This caps the stored value at 2. A stored 0 becomes 1, a stored 1 becomes 2, and
                // once it is 2 nothing more is written.
                if (count < 2) {
                    int newCount = count + 1;
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    editor.putInt("firsttime", newCount);
                    // commit() writes synchronously, so the log line below reads back the new
                    // value.
                    editor.commit();
                    Log.e("hhhh....", "rate +++ show :::  " + mSharedPrefs.getInt("firsttime", 0));
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market scheme opens the store app directly, and the catch below handles its
                // absence.
                intent.setData(Uri.parse(String.format("market://details?id=%s", context.getPackageName())));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No store app: the listing opens in a browser instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                // The dialog closes after either launch path.
                RateApp_Dialog.this.dismiss();
            }
        });

    }


}
