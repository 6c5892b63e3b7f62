/*
 * Click handler that passes the held activity to Ads.openPromote on every click of the view it is
 * attached to.
 */
package com.dalvodex.wallpapers;

import android.view.View;

import com.ads.Ads;

class AdsClickListener implements View.OnClickListener {

    final Wallpapers activity;

    AdsClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        Ads.openPromote(activity);
    }

}
