package com.dalvodex.wallpapers;

import android.view.MotionEvent;
import android.view.View;

class TouchHideListenerTwo implements View.OnTouchListener {

    final Wallpapers activity;

    TouchHideListenerTwo(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Any touch hides the top bar. Returning false leaves the event to the view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.toggleTopBar(false);
        return false;
    }

}
