/*
 * Puts the label of the newly chosen crop entry into the preference's summary, using the crop
 * summary string, and returns true to accept the change.
 */
package com.dalvodex.wallpapers;

import android.preference.ListPreference;
import android.preference.Preference;

class CropPreferenceListener implements Preference.OnPreferenceChangeListener
{

	final AboutTimePreference preference;
	CropPreferenceListener(AboutTimePreference p) {
		this.preference = p;
	}
	
	@Override
	public boolean onPreferenceChange(Preference changed, Object newValue)
	{
		CharSequence[] values = ((ListPreference )changed).getEntryValues();
		int index = 0;
		String selected = (String)newValue;
		// Linear search for the new value among the entry values. Its index picks the matching
		// entry label.
		while (index < values.length) {
			if (selected.equals(values[index])) {
				break;
			}
			index++;
		}
		changed.setSummary(String.format(preference.getResources().getString(R.string.preference_wallpaper_crop),
				((ListPreference) changed).getEntries()[index]));
		
		return true;
	}
}
