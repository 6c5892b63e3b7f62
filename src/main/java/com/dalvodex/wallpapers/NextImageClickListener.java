/*
 * Click handler that steps the viewer forward by passing 1 to activity.changeImage.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class NextImageClickListener implements View.OnClickListener {

    final Wallpapers activity;

    NextImageClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        activity.changeImage(1);
    }

}
