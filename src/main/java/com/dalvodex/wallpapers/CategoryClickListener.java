/*
 * Item click handler that looks up the clicked position in activity.categoryNames and passes that
 * name to selectCategory, so the list order must match that array.
 */
package com.dalvodex.wallpapers;

import android.view.View;
import android.widget.AdapterView;

class CategoryClickListener implements AdapterView.OnItemClickListener {

    final Wallpapers activity;

    CategoryClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.selectCategory(activity.categoryNames[position]);
    }

}
