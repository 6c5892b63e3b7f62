package com.dalvodex.wallpapers;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final Wallpapers activity;

    RefreshClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Shows the category list again.
     */
    @Override
    public void onClick(View view) {
        activity.showCategories();
    }

}
