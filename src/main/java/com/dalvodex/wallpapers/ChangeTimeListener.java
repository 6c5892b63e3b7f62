/*
 * Handles a new choice in the wallpaper changer time list. It shows the chosen entry's label in
 * the summary, stores the value under "changeTime", resets the last-run time to 0 and reschedules
 * the changer.
 */
package com.dalvodex.wallpapers;

import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

class ChangeTimeListener implements Preference.OnPreferenceChangeListener
{

	final AboutTimePreference preference;
	ChangeTimeListener(AboutTimePreference p) {
		this.preference = p;
	}
	
	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue)
	{
		CharSequence[] values = ((ListPreference )changed).getEntryValues();
		int index = 0;
		String selected = (String)newValue;
		
		// Finds where the new value sits among the entry values, because entries and entry values
		// are parallel arrays and the same index gives the readable label.
		while (index < values.length) {
			if (selected.equals(values[index])) {
				break;
			}
			index++;
		}
		changed.setSummary(String.format(preference.getResources()
				.getString(R.string.preference_wallpaper_changer_time),
				((ListPreference) changed).getEntries()[index]));
				
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(preference);
    	
    	SharedPreferences.Editor ed = prefs.edit();	
    	ed.putString("changeTime", (String)newValue);
		ed.putLong("wallpaperChangerLastRun", 0);
        // commit writes synchronously, so both values are stored before scheduleWallpaperChange
        // runs.
        ed.commit();
        
		WallpaperUtils.scheduleWallpaperChange(preference);
		return true;
	}

}
