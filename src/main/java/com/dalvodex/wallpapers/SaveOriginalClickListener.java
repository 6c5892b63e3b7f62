/*
 * Click handler that counts one save in AnalyticsCounter, then saves the image at the current
 * imageIndex into Wallpapers.myWallpapersDir through saveWallpaper.
 */
package com.dalvodex.wallpapers;

import android.view.View;

import com.dalvodex.analytics.AnalyticsCounter;

class SaveOriginalClickListener implements View.OnClickListener {

    final Wallpapers activity;

    SaveOriginalClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        AnalyticsCounter.addSaved(1);
        Wallpapers.saveWallpaper(activity, Wallpapers.myWallpapersDir,
                activity.imageUrls[activity.imageIndex]);
    }

}
