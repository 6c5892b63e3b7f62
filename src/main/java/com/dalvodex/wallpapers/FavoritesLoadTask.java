/*
 * Turns the static favorites collection into the activity's image URL array and a parallel
 * thumbnail URL array in the background. On the UI thread it sets a wallpaper adapter over the
 * thumbnails on the image grid and, if asked, shows the favorites view. The Boolean argument is
 * passed through doInBackground unchanged and only decides that last step.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;

class FavoritesLoadTask extends AsyncTask<Boolean, Void, Boolean> {
	final Wallpapers wallpapers;
	FavoritesLoadTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	protected void onPreExecute() {
        wallpapers.loadingDialog.setMessage("Loading favorite list");
        wallpapers.loadingDialog.show();
	}
	
	protected Boolean loadFavorites(Boolean... showList) {
		
    	wallpapers.imageUrls = new String[Wallpapers.favorites.size()];
    	Wallpapers.favorites.toArray(wallpapers.imageUrls);
    	wallpapers.thumbUrls = new String[Wallpapers.favorites.size()];
    	String originalPath = "android/" + Wallpapers.resolutionFolder;
    	String thumbPath = "android/" + Wallpapers.thumbnailFolder;
    	for (int i = 0; i < wallpapers.imageUrls.length; ++i) {
    		// Each thumbnail URL is the favorite's URL with the resolution folder after "android/"
    		// replaced by the thumbnail folder. A URL without that segment stays unchanged.
    		wallpapers.thumbUrls[i] = wallpapers.imageUrls[i].replace(originalPath, thumbPath);
    	}

    	return showList[0];
	}
	
	protected void showFavorites(Boolean showList) {
        	WallpaperAdapter adapter = new WallpaperAdapter(wallpapers, wallpapers.thumbUrls, wallpapers.imageCache);
	        wallpapers.imageGrid.setAdapter(adapter);
	        wallpapers.loadingDialog.hide();
	        if (showList) {
	        	wallpapers.showFavorites();
	        }
	}
	
	@Override
	protected Boolean doInBackground(Boolean... params) {
		return loadFavorites(params);
	}
    
	@Override
	protected void onPostExecute(Boolean result) {
		showFavorites(result);
	}
    
}
