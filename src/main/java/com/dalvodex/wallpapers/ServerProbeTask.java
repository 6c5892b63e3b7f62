/*
 * Finds a working server by trying candidate base URLs in the background until one returns
 * categories. On the UI thread it then sets the base URL, the update state and the category
 * adapter. The candidate list depends on the detected continent, and passes repeat every half
 * second for up to 15 seconds. The adapter from the successful try is kept in result for the UI
 * step. Without a server, it falls back to the previous URL or to "none".
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ads.AdsPromote;

import geo.location.LocationService;

class ServerProbeTask extends AsyncTask<String, Void, String> {
	final Wallpapers wallpapers;
	/**
	 * Set in onPreExecute; the 15-second limit is measured from this time.
	 */
	long startTime;
	CategoryAdapter result;
	
	ServerProbeTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
	protected void onPreExecute() {
		startTime = System.currentTimeMillis();
		wallpapers.loadingDialog.setMessage("Checking internet connection");
		wallpapers.loadingDialog.show();
	}
	
	protected String findServer(String... params) {
		String server = null;
		try {
			String[] urls = Wallpapers.baseUrls;
			LocationService.refresh(wallpapers);
			
			// American users use the primary servers, everyone else the mirrors
			if (LocationService.continent != null) {
				if (LocationService.continent.equals("North America") || LocationService.continent.equals("South America"))
				{
					urls = Wallpapers.baseUrls;
				} else {
					urls = Wallpapers.mirrorUrls;
				}
			}
			
			boolean done = false;
			
			while (!done) {
				// Servers are tried only once the activity reports it is ready. Until then each
				// pass just waits.
				if (wallpapers.isReady()) {
					// URLs are tried in order, and the first that gives a non-null adapter wins.
					// Exceptions are logged and the next URL is tried.
					for (int i = 0; i < urls.length; i++) {
						try {
							result = wallpapers.loadCategories(urls[i]);
							if (result != null) {
								done = true;
								return urls[i];
							}
						} catch (Exception e) {
							Wallpapers.logger.logException(e);
						}
					}
					
				}
				
				// The limit is checked after each pass, so a pass that starts before 15 seconds
				// may finish after it.
				if (System.currentTimeMillis() - startTime > 1000 * 15) {
					return null;
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		return server;
	}
	
	protected void applyServer(String url) {
		try {
			wallpapers.loadingDialog.hide();
			wallpapers.updateState = 0;
			
			// A found URL becomes the base URL with state 0. Otherwise the previous URL is used
			// with state 1, or "none" with state 2.
			if (url != null) {
				Wallpapers.baseUrl = url;
				wallpapers.setUpdateState(0);
				
			} else {
				if (wallpapers.oldUrl != null) {
					Wallpapers.baseUrl = wallpapers.oldUrl;
					Toast.makeText(wallpapers, 
							"No internet. Retry from menu. Only cache avalable, sorry.", Toast.LENGTH_LONG)
								.show();
					wallpapers.setUpdateState(1);
					
					
				} else {
					Wallpapers.baseUrl = "none";
					Toast.makeText(wallpapers, 
							"No internet, please retry. Sorry", Toast.LENGTH_LONG)
								.show();
					wallpapers.setUpdateState(2);
				}
			}
			
			// result is non-null only when a server answered. Without it the previous URL keeps
			// state 1 (its cache is used); with no URL at all the state is 2.
			if (result == null && wallpapers.updateState != 1) {
				wallpapers.setUpdateState(2);
			} else {
				wallpapers.setGridAdapter(
						Wallpapers.gridMode?wallpapers.flipperCategoryGrid:wallpapers.flipperCategoryList,
						result);
				
				if (wallpapers.flipperCategoryGrid != null)
					wallpapers.flipperCategoryGrid.requestFocus();
				if (wallpapers.flipperCategoryList != null)
					wallpapers.flipperCategoryList.requestFocus();
			}
			
			// The promotion base URL is the chosen base URL with "/android/" removed. It is set
			// only when a real URL is known.
			if (Wallpapers.baseUrl != null && !Wallpapers.baseUrl.equals("none") && !Wallpapers.baseUrl.equals(""))
				AdsPromote.baseUrl = Wallpapers.baseUrl.replace("/android/", "");
				
		} catch (ArrayIndexOutOfBoundsException e) {
			wallpapers.setUpdateState(2);
		} catch (Exception e) {
			Wallpapers.logger.logException(e);
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		return findServer(params);
	}

	@Override
	protected void onPostExecute(String result) {
		applyServer(result);
	}
}
