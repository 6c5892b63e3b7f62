/*
 * Fetches a category's image URLs in the background. On the UI thread it shows them as thumbnails
 * or reports an error, then restarts the preload task and reports setup complete.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.widget.Toast;

class ImageListLoadTask extends AsyncTask<String, Void, String[]> {
	final Wallpapers wallpapers;
	ImageListLoadTask(Wallpapers wallpapers)
	{
		this.wallpapers = wallpapers;
	}
	
    @Override
	protected void onPreExecute() {
        wallpapers.loadingDialog.setMessage("Loading image list");
        wallpapers.loadingDialog.show();
	}
	
    protected String[] fetchImageList(String... params) {
		return wallpapers.loadImageUrls(params[0]);
	}
    
    protected void showImageList(String[] imageUrls) {
    	wallpapers.loadingDialog.hide();
        // A list of four or fewer URLs counts as a failed load. networkError then picks between
        // the out-of-space dialog and a connection toast.
        if (imageUrls.length > 4) {

	    	wallpapers.showThumbnails(imageUrls);

        } else {

        	if (Wallpapers.networkError) {
        		wallpapers.showOutOfSpaceDialog();
        	} else {
        		Toast.makeText(wallpapers.getBaseContext(), "Connection error. Please make sure you have internet.", Toast.LENGTH_LONG).show();
        	}
        }
        
        
        // Any running preload is cancelled before a new one starts. That happens in both branches,
        // and with pageSize as the start position it preloads thumbnails pageSize to 2 × pageSize
        // − 1.
        if (wallpapers.fetchTask != null) {
        	wallpapers.fetchTask.cancel(true);
        }
        wallpapers.fetchTask = new ImagePreloadTask(wallpapers);
        wallpapers.fetchTask.execute(Wallpapers.pageSize);
        wallpapers.onSetupComplete();
    }
 
	@Override
	protected String[] doInBackground(String... url) {
		return fetchImageList(url);
	}

	@Override
	protected void onPostExecute(String[] imageUrls) {
		showImageList(imageUrls);
	}
    
}
