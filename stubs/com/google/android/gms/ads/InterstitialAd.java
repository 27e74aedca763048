// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the
// interstitial. No ad ever loads here, so isLoaded() answers false and callers open their screen
// at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
