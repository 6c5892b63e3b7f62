/*
 * Preloads one page of thumbnails into the image cache in the background, starting at the given
 * position, and stops early when cancelled. Nothing is done if the cache or the thumbnail array is
 * null.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;

class ImagePreloadTask extends AsyncTask<Integer, Void, Void> {
	final Wallpapers wallpapers;
	ImagePreloadTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	protected Void preloadImages(Integer... params) {
		int preloadPosition = params[0].intValue();
		if (wallpapers.imageCache != null && wallpapers.thumbUrls != null) {
			for (int i = preloadPosition; i < preloadPosition + Wallpapers.pageSize; i++) {
				// Position p covers p to p + pageSize - 1. Indexes below 0 or past the array end
				// are skipped.
				if (i >= 0 && i < wallpapers.thumbUrls.length && !isCancelled()) {
					wallpapers.imageCache.preload(wallpapers.thumbUrls[i]);
				} else {
					// Cancellation is checked at each index, so a cancelled task returns at the
					// next index instead of finishing the page.
					if (isCancelled()) {
						return null;
					}
				}
			}
		}
		return null;
	}
    
	@Override
	protected Void doInBackground(Integer... params) {
		return preloadImages(params);
	}
}
