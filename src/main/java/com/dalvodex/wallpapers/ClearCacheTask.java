/*
 * Clears the image cache in batches and the app's private preferences in the background, then
 * sends the log. On the UI thread it hides the dialog, sets the static base URL to null and
 * finishes the activity. Exceptions in either phase are caught and printed or logged instead of
 * being passed on.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

class ClearCacheTask extends AsyncTask<Void, Void, Void>
{
	final Wallpapers wallpapers;
	ClearCacheTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
	protected void onPreExecute()
	{
		wallpapers.loadingDialog.setMessage("Clearing all settings and cache. This may take a few minutes.");
		wallpapers.loadingDialog.show();
	}
	
	protected Void clearAll(Void... params) {
		try {
	    	wallpapers.clearCacheInBatches();
	    			    	
	    	SharedPreferences.Editor prefsEditor = wallpapers.getSharedPreferences("Love%20heart Wallpapers", Context.MODE_PRIVATE).edit();
	    	// clear followed by a synchronous commit removes every key in this preferences file
	    	// before the log is sent.
	    	prefsEditor.clear();
	    	prefsEditor.commit();
	    	Wallpapers.logger.sendLog();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return null;
	}

	protected void onCleared(Void result) {
		try {
    		wallpapers.loadingDialog.hide();
        	// baseUrl is static and outlives the activity, so it is reset here, leaving no server
        	// selected.
        	Wallpapers.baseUrl = null;
    		wallpapers.finish();
    	} catch (Exception e) {
    		Wallpapers.logger.logException(e);
    	}
	}
	
	@Override
	protected Void doInBackground(Void... vs)
	{
		return clearAll(vs);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		onCleared(result);
	}
}
