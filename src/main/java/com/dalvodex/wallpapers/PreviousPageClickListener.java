package com.dalvodex.wallpapers;

import android.view.View;

class PreviousPageClickListener implements View.OnClickListener {

    final Wallpapers activity;

    PreviousPageClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Steps back one image; bounds are left to changeImage.
     */
    @Override
    public void onClick(View view) {
        activity.changeImage(-1);
    }

}
