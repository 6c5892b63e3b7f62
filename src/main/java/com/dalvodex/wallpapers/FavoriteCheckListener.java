/*
 * Click handler for the favorite checkbox: it counts one favorite in AnalyticsCounter, then starts
 * a FavoriteUpdateTask with the clicked view, whose checked state decides add or remove.
 */
package com.dalvodex.wallpapers;

import android.view.View;

import com.dalvodex.analytics.AnalyticsCounter;

class FavoriteCheckListener implements View.OnClickListener {

    final Wallpapers activity;

    FavoriteCheckListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        AnalyticsCounter.addFavorite(1);
        new FavoriteUpdateTask(activity).execute(view);
    }
    
}
