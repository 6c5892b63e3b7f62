// Stand-in for the ad network's banner view: a plain empty layout that loads and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public final AdSize adSize;
    public final String adUnitId;
    public AdRequest lastRequest;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
