/*
 * Preference click handler. It starts a CacheClearTask for the given AboutTimePreference with
 * false as the second argument, and reports the click as consumed.
 */
package com.dalvodex.wallpapers;

import android.preference.Preference;

class ClearCacheClickListener implements Preference.OnPreferenceClickListener {

    final AboutTimePreference preference;

    ClearCacheClickListener(AboutTimePreference aboutTimePreference) {
        preference = aboutTimePreference;
    }

    /**
     * Returning true marks the click as handled by this listener.
     */
    @Override
    public boolean onPreferenceClick(Preference clickedPreference) {
        // A new task is built on each click, because an AsyncTask instance can execute only once.
        new CacheClearTask(preference, false).execute();
        return true;
    }

}
