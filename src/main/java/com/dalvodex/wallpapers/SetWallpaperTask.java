/*
 * Hands a bitmap to the activity's crop step in the background behind a loading dialog. A false
 * result shows a low-memory toast.
 */
package com.dalvodex.wallpapers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean>
{
	final Wallpapers wallpapers;
	SetWallpaperTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
    protected void onPreExecute() {
     	// While an image load is running, the task cancels itself, shows a notice and no dialog.
     	if (wallpapers.navigating) {
    		cancel(true);
    		Toast.makeText(wallpapers, "Image loading in progress", Toast.LENGTH_LONG).show();
    		return;
    	}
     	if (wallpapers.loadingDialog != null) {
         	// The collection is requested before the crop step, which gets the bitmap next.
         	System.gc();
        	wallpapers.loadingDialog.setMessage("Setting wallpaper");
        	wallpapers.loadingDialog.show();
     	}
    }
    protected Boolean setAsWallpaper(Bitmap... entries)
    {
    	return wallpapers.startCrop(entries[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
    	if (wallpapers.loadingDialog != null)
    		wallpapers.loadingDialog.hide();
    	try {
	    	// success comes from startCrop, and false is reported as not enough internal memory.
	    	if (!success) {
	    	    Toast.makeText(wallpapers, "There is not enough internal memory.", Toast.LENGTH_LONG).show();
	    	}
    	} catch (Exception e) {
    		Wallpapers.logger.logException(e);
    	}
    }

	@Override
	protected Boolean doInBackground(Bitmap... params)
	{
		return setAsWallpaper(params);
	}

}
