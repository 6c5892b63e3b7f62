/*
 * Click handler that, when activity.loading is set, starts a SetWallpaperTask with the activity's
 * current bitmap and counts it in AnalyticsCounter; otherwise it shows a long toast asking to
 * reload.
 */
package com.dalvodex.wallpapers;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.dalvodex.analytics.AnalyticsCounter;

class SetWallpaperClickListener implements View.OnClickListener {

    final Wallpapers activity;

    SetWallpaperClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        if (activity.loading) {
            new SetWallpaperTask(activity).execute(new Bitmap[]{activity.currentBitmap});
            AnalyticsCounter.addSet1(1);
        } else {
            String text = "No image, please reload";
            Toast.makeText(activity.getBaseContext(), text, Toast.LENGTH_LONG).show();
        }
    }

}
