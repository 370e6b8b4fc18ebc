// Stand-in for the Mobile Ads SDK's banner view: there is no ad network here, so it stays a plain
// view (its layout gives it a placeholder colour) and loading an ad fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here, whereas the SDK's banner fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
