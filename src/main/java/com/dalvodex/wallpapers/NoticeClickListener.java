/*
 * Shows the wallpaper changer notice in a cancelable alert when its preference is clicked, and
 * returns true to mark the click handled.
 */
package com.dalvodex.wallpapers;

import android.app.AlertDialog;
import android.preference.Preference;

class NoticeClickListener implements Preference.OnPreferenceClickListener {

    final AboutTimePreference preference;

    NoticeClickListener(AboutTimePreference aboutTimePreference) {
        this.preference = aboutTimePreference;
    }

    @Override
    public boolean onPreferenceClick(Preference clicked) {
        new AlertDialog.Builder(preference).setMessage(R.string.preference_wallpaper_changer_notice).setCancelable(true).show();
        return true;
    }
}
