// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): an ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The request builder: a test device is named (no ad loads here), then the request built. */
    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
