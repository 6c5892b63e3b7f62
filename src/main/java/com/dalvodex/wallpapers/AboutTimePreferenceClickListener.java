package com.dalvodex.wallpapers;

import android.preference.Preference;

class AboutTimePreferenceClickListener implements Preference.OnPreferenceClickListener {

    final AboutTimePreference preference;

    AboutTimePreferenceClickListener(AboutTimePreference aboutTimePreference) {
        preference = aboutTimePreference;
    }

    /**
     * Returning true marks the click as handled by this listener.
     */
    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        new CacheClearTask(preference, false).execute();
        return true;
    }

}
