/* Stand-in for the ad SDK's ad listener, which can't be had here: only what the app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
