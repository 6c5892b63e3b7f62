/*
 * Turning the wallpaper changer on starts a FavoritesDownloadTask with true. Turning it off stores
 * false and a zero last-run time, then reschedules the changer.
 */
package com.dalvodex.wallpapers;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class WallpaperChangerToggleListener implements Preference.OnPreferenceChangeListener
{

	final AboutTimePreference preference;
	WallpaperChangerToggleListener(AboutTimePreference p) {
		this.preference = p;
	}
	
	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue)
	{
		// newValue is the new Boolean value. Returning true lets the preference keep it.
		if ((Boolean)newValue) {
			new FavoritesDownloadTask(preference, true).execute();

		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference);
        	SharedPreferences.Editor ed = prefs.edit();	
        	ed.putBoolean("wallpaperChanger", (Boolean)newValue);
			ed.putLong("wallpaperChangerLastRun", 0);
	        // commit is synchronous, so the stored values are in place before
	        // scheduleWallpaperChange runs.
	        ed.commit();
			WallpaperUtils.scheduleWallpaperChange(preference);
		}
		return true;
	}
}
