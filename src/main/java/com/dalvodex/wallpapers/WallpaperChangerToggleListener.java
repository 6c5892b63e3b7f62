package com.dalvodex.wallpapers;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

/**
 * Turning the changer on starts a favorites download. Turning it off stores false, resets the last
 * run to 0 and reschedules.
 */
class WallpaperChangerToggleListener implements Preference.OnPreferenceChangeListener
{

	final AboutTimePreference preference;
	WallpaperChangerToggleListener(AboutTimePreference p) {
		this.preference = p;
	}
	
	@Override
	public boolean onPreferenceChange(Preference arg0, Object arg1)
	{
		// arg1 is the new Boolean value. Returning true lets the preference keep it.
		if ((Boolean)arg1) {
			new FavoritesDownloadTask(preference, true).execute();

		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference);
        	SharedPreferences.Editor ed = prefs.edit();	
        	ed.putBoolean("wallpaperChanger", (Boolean)arg1);
			ed.putLong("wallpaperChangerLastRun", 0);
	        ed.commit();
			WallpaperUtils.scheduleWallpaperChange(preference);
		}
		return true;
	}
}
