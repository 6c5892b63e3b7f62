package com.dalvodex.wallpapers;

import android.view.View;

class NextPageClickListener implements View.OnClickListener {

    final Wallpapers activity;

    NextPageClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Steps forward one image; bounds are left to changeImage.
     */
    @Override
    public void onClick(View view) {
        activity.changeImage(1);
    }

}
