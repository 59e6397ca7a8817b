/*
 * Stand-in for the ad SDK's banner view, which can't be had here: a plain visible view with the
 * word "Ad" that reports loaded to its listener a second after loadAd, as a network load would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFE082);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (size.widthDp * density));
        setMinHeight((int) (size.heightDp * density));
    }

    public void setAdUnitId(String adUnitId) {
        setContentDescription("Ad " + adUnitId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and no ad size or unit id is needed here, unlike the SDK, which
     * throws if loadAd comes before both are set.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }, 1000);
    }
}
