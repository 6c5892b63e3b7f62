/*
 * Downloads a wallpaper's original in the background into a given directory, registers the file
 * with a media scanner and returns its path. On the UI thread a path leads to a toast naming the
 * directory and an interstitial preload, and null leads to a failure toast. The original URL comes
 * from the resolution URL, and the file name comes from the original URL's cache key.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.widget.Toast;

import com.ads.Ads;
import com.dalvodex.media.FileScanner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

class SaveImageTask extends AsyncTask<String, Void, String>
{
    final Wallpapers wallpapers;
    private File directory;

	public SaveImageTask(Wallpapers wallpapers, File directory) {
		this.wallpapers = wallpapers;
		this.directory = directory;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		Toast.makeText(wallpapers, "Saving original...", Toast.LENGTH_SHORT).show();
	}
	
	static String originalUrl(String imageUrl)
	{
		// Removing the resolution folder after "android/" gives the original's URL. A URL without
		// that segment is returned unchanged.
		return imageUrl.replace("android/" + Wallpapers.resolutionFolder, "android/");
	}

	/**
	 * The name comes from the cache key of the original's URL, so saving the same image again
	 * overwrites the earlier file.
	 */
	static File savedFile(File directory, String originalUrl)
	{
		return new File(directory, "PicSpeed " + Wallpapers.cacheKeyFor(originalUrl) + ".jpg");
	}

	/**
	 * Any exception, from building the URL to copying the stream, gives null, which onPostExecute
	 * reports as a failed save.
	 */
	protected String saveImage(String... urls)
	{
		InputStream is = null;
		String fullImageUrl = originalUrl(urls[0]);
		try {
			final File file = savedFile(directory, fullImageUrl);

			is = new BufferedInputStream(new URL(fullImageUrl).openStream());
			WallpaperUtils.copyToFile(is, file);
			new FileScanner(wallpapers, file);
			return file.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();

			return null;
		}
	}
	
    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);

        if (path != null) {
             wallpapers.scanMediaFile(path);
	        Toast.makeText(wallpapers.getBaseContext(), "Saved to " + directory.getPath(), Toast.LENGTH_LONG).show();
	        Ads.preloadInterstitial(wallpapers);
	   } else {
	        Toast.makeText(wallpapers.getBaseContext(), "Could not save", Toast.LENGTH_SHORT).show();
	   }
     }

	@Override
	protected String doInBackground(String... url) {
		return saveImage(url);
	}
}
