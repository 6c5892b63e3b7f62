/*
 * Dialog button handler that starts the AboutTimePreference activity with an explicit intent built
 * from the activity's base context.
 */
package com.dalvodex.wallpapers;

import android.content.DialogInterface;
import android.content.Intent;

class OpenAboutListener implements DialogInterface.OnClickListener {

    final Wallpapers activity;

    OpenAboutListener(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity.getBaseContext(), AboutTimePreference.class);
        activity.startActivity(i);
    }

}
