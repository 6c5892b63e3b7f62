/*
 * Touch handler that hides the top bar on any touch of the list and returns false so the list
 * still handles the event.
 */
package com.dalvodex.wallpapers;

import android.view.MotionEvent;
import android.view.View;

class ListTouchHideListener implements View.OnTouchListener {

    final Wallpapers activity;

    ListTouchHideListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.toggleTopBar(false);
        return false;
    }

}
