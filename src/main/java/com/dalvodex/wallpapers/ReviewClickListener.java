package com.dalvodex.wallpapers;

import android.content.DialogInterface;

class ReviewClickListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    ReviewClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    /**
     * Opens the market through the activity, for a review.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openMarket();
    }

}
