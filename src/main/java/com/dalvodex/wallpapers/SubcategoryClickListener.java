/*
 * Item click handler that leaves favorites mode, records the position as categoryIndex and loads
 * that category's image list through an ImageListLoadTask keyed by categoryIds at the same
 * position.
 */
package com.dalvodex.wallpapers;

import android.view.View;
import android.widget.AdapterView;

class SubcategoryClickListener implements AdapterView.OnItemClickListener {

    final Wallpapers activity;

    SubcategoryClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.favoritesMode = false;
        activity.categoryIndex = position;
        new ImageListLoadTask(activity).execute(activity.categoryIds[position]);
    }

}
