/*
 * Works out the size of the cache folder off the main thread and writes it into a preference
 * summary. onPreExecute shows a loading string first; doInBackground sums the folder with Commons
 * IO, and onPostExecute formats the result into the preference_cache_size string.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.preference.Preference;

import org.apache.commons.io.FileUtils;

class CacheSizeTask extends AsyncTask<Void, Void, String> {
    final AboutTimePreference preference;
    Preference sizePreference;
    public CacheSizeTask(AboutTimePreference aboutTimePreference, Preference preference) {
        this.preference = aboutTimePreference;
        this.sizePreference = preference;
    }
    /**
     * byteCountToDisplaySize rounds down to whole units, so 1,572,864 bytes shows as "1 MB".
     */
    protected String computeCacheSize(Void... nothing) { return FileUtils.byteCountToDisplaySize(FileUtils.sizeOfDirectory(Wallpapers.cacheDir)); }
    protected void showCacheSize(String cacheSize) {
        super.onPostExecute(cacheSize);
        this.sizePreference.setSummary(String.format(this.preference.getResources().getString(R.string.preference_cache_size), cacheSize));
    }
    @Override
    protected String doInBackground(Void... nothing) { return computeCacheSize(nothing); }
    @Override
    protected void onPostExecute(String result) { showCacheSize(result); }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.sizePreference.setSummary(R.string.preference_cache_loading);
    }
}
