// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the ad
// listener. a() opened, a(int) failed to load, b() closed; callers override what they need.
package com.google.android.gms.ads;

public class a_2 {
    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }
}
