/*
 * Loads the category list in the background behind a loading dialog, then installs it in the
 * flipper's category grid or list on the UI thread. When a connection is required and the update
 * state is 0, the cached index page is deleted first, so the load cannot be served from that cache
 * file. A null result sets the update state to 2.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;

import java.io.File;

class CategoryLoadTask extends AsyncTask<Boolean, Void, CategoryAdapter>
{
	final Wallpapers wallpapers;
	CategoryLoadTask(Wallpapers wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		wallpapers.loadingDialog.setMessage("Loading categories...");
		wallpapers.loadingDialog.show();
	}
	
	protected CategoryAdapter loadCategories(Boolean... requireConnection)
	{
		
		if (requireConnection[0] && wallpapers.updateState == 0) {
			String keyUrl = Wallpapers.baseUrl + "index.php";
			String key = Wallpapers.cacheKeyFor(keyUrl);
			new File(Wallpapers.cacheDir, key).delete();
		}
		
		return wallpapers.loadCategories(Wallpapers.baseUrl);
	}
	
	protected void showCategories(CategoryAdapter result)
	{
		super.onPostExecute(result);
		wallpapers.loadingDialog.hide();
		if (result == null) {
			wallpapers.setUpdateState(2);
		} else {
			// gridMode picks which of the two flipper views gets the adapter. Each view that
			// exists is then asked for focus.
			wallpapers.setGridAdapter(
					Wallpapers.gridMode?wallpapers.flipperCategoryGrid:wallpapers.flipperCategoryList,
					result);
			
			if (wallpapers.flipperCategoryGrid != null)
				wallpapers.flipperCategoryGrid.requestFocus();
			if (wallpapers.flipperCategoryList != null)
				wallpapers.flipperCategoryList.requestFocus();
		}
	}

	@Override
	protected CategoryAdapter doInBackground(Boolean... params)
	{
		return loadCategories(params);
	}

	@Override
	protected void onPostExecute(CategoryAdapter result)
	{
		showCategories(result);
	}
}
