/*
 * Forwards a click on whatever view it is attached to into the Wallpapers activity, which brings
 * its category list back.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class CategoriesClickListener implements View.OnClickListener {

    final Wallpapers activity;

    CategoriesClickListener(Wallpapers wallpapers) {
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
