// Stand-in for Google Mobile Ads (not served here, and an ad service is not rebuilt): the native
// ad view that layouts inflate. No ad ever loads, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(c_2 request) {
    }

    public void setAdListener(a_2 listener) {
    }
}
