/*
 * Stand-in for the ad SDK's full-screen ad, which can't be had here: loads at once and shows a
 * plain full-screen dialog with the word "Ad" that back or a tap closes.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The id is dropped and loadAd works without one, whereas the SDK's InterstitialAd throws when
     * loadAd comes before an id is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(context);
        ad.setText("Ad");
        ad.setTextSize(48);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(view -> dialog.dismiss());
        dialog.setContentView(ad);
        dialog.show();
    }
}
