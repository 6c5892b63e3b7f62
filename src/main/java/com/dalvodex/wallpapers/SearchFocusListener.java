/*
 * Clears activity.searchBox on every focus change of the watched view, whether focus is gained or
 * lost.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {

    final Wallpapers activity;

    SearchFocusListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        activity.searchBox.setText("");
    }

}
