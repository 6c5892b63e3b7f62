/*
 * Click handler that opens the held activity's options menu through openOptionsMenu.
 */
package com.dalvodex.wallpapers;

import android.view.View;

class OptionsMenuClickListener implements View.OnClickListener {

    final Wallpapers activity;

    OptionsMenuClickListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(View view) {
        activity.openOptionsMenu();
    }

}
