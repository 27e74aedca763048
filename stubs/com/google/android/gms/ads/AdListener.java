// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the ad
// listener. Callers override what they need: loaded, failed to load, closed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
