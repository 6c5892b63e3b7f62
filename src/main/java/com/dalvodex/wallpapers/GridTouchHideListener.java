/*
 * Touch handler that hides the top bar on any touch of the grid and returns false so the grid
 * still handles the event.
 */
package com.dalvodex.wallpapers;

import android.view.MotionEvent;
import android.view.View;

class GridTouchHideListener implements View.OnTouchListener {

    final Wallpapers activity;

    GridTouchHideListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.toggleTopBar(false);
        return false;
    }

}
