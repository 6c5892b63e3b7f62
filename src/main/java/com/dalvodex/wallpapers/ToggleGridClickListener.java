/*
 * Click handler that switches between grid and list by passing the inverse of Wallpapers.gridMode
 * to setGridMode.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class ToggleGridClickListener implements View.OnClickListener {

    final Wallpapers activity;

    ToggleGridClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        activity.setGridMode(!Wallpapers.gridMode);
    }

}
