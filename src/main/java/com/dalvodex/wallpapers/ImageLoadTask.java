/*
 * Loads the full image for the current index, and the navigating flag allows only one load at a
 * time. Before the load, the image cache is released and a dialog is shown only when the image has
 * no cache file on disk. The bitmap is fetched in the background and shown on the UI thread. The
 * favorite checkbox, image and retry visibility, view counter and rating prompt are then updated
 * and the flag is cleared.
 */
package com.dalvodex.wallpapers;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dalvodex.analytics.AnalyticsCounter;

import java.io.File;

/**
 * Fetches the bitmap for wallpapers.imageIndex, shows it and recycles the previous bitmap.
 */
class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
{
	final Wallpapers wallpapers;
	ImageLoadTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}

	protected Bitmap decodeImage(String... url) {
		return wallpapers.fetchBitmap(url[0]);
	}

	protected void showImage(Bitmap bitmap) {
		try {
			wallpapers.loadingDialog.hide();
			CheckBox favoriteBox = (CheckBox) wallpapers.findViewById(R.id.image_is_favorite);
			// The index is bounds-checked, so an index out of range unchecks the box instead of
			// throwing.
			if (wallpapers.imageIndex < wallpapers.imageUrls.length && wallpapers.imageIndex >= 0) {
				favoriteBox.setChecked(Wallpapers.favorites.contains(wallpapers.imageUrls[wallpapers.imageIndex]));
			} else {
				favoriteBox.setChecked(false);
			}
			
			// loading decides between showing the image and showing the retry button with an error
			// message.
			if (wallpapers.loading) {
				wallpapers.bigImage.setVisibility(View.VISIBLE);
				wallpapers.retryButton.setVisibility(View.GONE);
			} else {
				wallpapers.bigImage.setVisibility(View.GONE);
				wallpapers.retryButton.setVisibility(View.VISIBLE);
				if (Wallpapers.networkError) {
					wallpapers.showOutOfSpaceDialog();	
				} else {
	        		Toast.makeText(wallpapers.getBaseContext(), "Could not load image. No internet or other issue.", Toast.LENGTH_LONG).show();
				}
			}
			
			if (bitmap != null) {
				wallpapers.bigImage.setImageBitmap(bitmap);
				// The previous bitmap is recycled only after the new one is set on the view, so
				// the view never shows a recycled bitmap.
				if (wallpapers.currentBitmap != null)
					wallpapers.currentBitmap.recycle();
				wallpapers.currentBitmap = bitmap;
				wallpapers.launchCount++;
				AnalyticsCounter.addViewed(1);
				// The rating prompt appears on every 20th image shown, for example at counts 20,
				// 40 and 60.
				if (wallpapers.launchCount % 20 == 0 && wallpapers.launchCount != 0) {
					wallpapers.showRatingPrompt();
				}
				
			}
			
			wallpapers.onSetupComplete();
			// Clearing navigating lets the next load, or a SetWallpaperTask, proceed.
			wallpapers.navigating = false;
		} catch (Exception e) {
			Wallpapers.logger.logException(e);
		}
	}
	
	@Override
	protected void onPreExecute() {
		// When a load is already running, this task cancels itself. AsyncTask does not call
		// onPostExecute for a cancelled task, so the running load keeps control of navigating.
		if (wallpapers.navigating) {
			cancel(true);
		} else {
			wallpapers.navigating = true;	
		}
		
		
		wallpapers.imageCache.release();
		System.gc();
		
		// determine if cached and dont show dialog if it is
		String cacheKey = Wallpapers.cacheKeyFor(wallpapers.imageUrls[wallpapers.imageIndex]);
		if (!new File(Wallpapers.cacheDir, cacheKey).exists()) {
			wallpapers.loadingDialog.setMessage("Loading Image");
			wallpapers.loadingDialog.show();
		}
		
	}

	@Override
	protected Bitmap doInBackground(String... url) {
		return decodeImage(url);
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		showImage(bm);
	}

}
