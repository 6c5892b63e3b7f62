/*
 * Editor action handler that hides the top bar when the search field sends an action, returning
 * false so the default handling still runs.
 */
package com.dalvodex.wallpapers;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchActionListener implements TextView.OnEditorActionListener {

    final Wallpapers activity;

    SearchActionListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        activity.toggleTopBar(false);
        return false;
    }

}
