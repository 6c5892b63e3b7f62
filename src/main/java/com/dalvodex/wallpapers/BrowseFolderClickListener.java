/*
 * Handles clicks on the folder preference by starting CacheClearTask with the activity and true,
 * and reports the click as consumed.
 */
package com.dalvodex.wallpapers;

import android.preference.Preference;

class BrowseFolderClickListener implements Preference.OnPreferenceClickListener {

	private final AboutTimePreference activity;

	BrowseFolderClickListener(AboutTimePreference activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new CacheClearTask(activity, true).execute();
		return true;
	}
}
