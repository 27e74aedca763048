// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the
// interstitial. No ad ever loads here, so a() answers false and callers open their screen at once.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public g(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
    }

    public void a(a_2 listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
