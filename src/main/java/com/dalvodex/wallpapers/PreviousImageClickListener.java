/*
 * Click handler that steps the viewer back by passing -1 to activity.changeImage.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class PreviousImageClickListener implements View.OnClickListener {

    final Wallpapers activity;

    PreviousImageClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        activity.changeImage(-1);
    }

}
