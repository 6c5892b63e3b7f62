/*
 * Click handler that reloads the current image by starting a new ImageLoadTask for the URL at the
 * activity's imageIndex.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class LoadWallpaperClickListener implements View.OnClickListener {

    final Wallpapers activity;

    LoadWallpaperClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        new ImageLoadTask(activity).execute(activity.imageUrls[activity.imageIndex]);
    }

}
