// A plain stand-in for the Google Mobile Ads SDK, which is not served here: a banner view that shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service is reached, so the banner stays empty.
    }
}
