/*
 * Runs the wallpaper changer once when clicked, by starting a FavoritesDownloadTask with false. It
 * returns true to mark the click as handled.
 */
package com.dalvodex.wallpapers;

import android.preference.Preference;

class RunChangerClickListener implements Preference.OnPreferenceClickListener
{

	final AboutTimePreference preference;
	RunChangerClickListener(AboutTimePreference p) {
		this.preference = p;
	}
	
	@Override
	public boolean onPreferenceClick(Preference clicked)
	{
		new FavoritesDownloadTask(preference, false).execute();
		return true;
	}
}
