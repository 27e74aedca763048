// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the listener
// under its named form, whose failure callback is onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener extends a_2 {
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void a(int errorCode) {
        onAdFailedToLoad(errorCode);
    }
}
