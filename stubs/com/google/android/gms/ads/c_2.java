// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): an ad request.
package com.google.android.gms.ads;

public class c_2 {
    /** The request builder: b(String) names a test device (no ad loads here), a() builds. */
    public static class a {
        private final c_2 request = new c_2();

        public a b(String testDevice) {
            return this;
        }

        public c_2 a() {
            return request;
        }
    }
}
