/*
 * A started service that picks the next favorite JPG in rotation and sets it as the wallpaper.
 * onStartCommand reads the crop, scroll and toast settings, finds the favorites folder, advances
 * the stored lastFavorite index, throttles repeated starts and runs changeTask on a new thread.
 * changeWallpaper decodes, crops and sets the image using currentFile, cropType and scrollEnabled.
 * wallpaperChanged is cleared before each run and checked in onDestroy.
 */
package com.dalvodex.wallpapers;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dalvodex.wallpapers.crop.CropImage;

import java.io.File;
import java.io.IOException;

public class WallpaperChangeService extends Service {
	Thread workerThread;
	File currentFile;
	int runCount;
	long lastRunTime;
	int rapidRunCount;
	String cropType = "center";
	boolean scrollEnabled = true;
	boolean toastEnabled = true;

	boolean wallpaperChanged = false;

	Runnable changeTask = new ChangeWorker(this);
	/**
	 * Set to 2 through 14 as changeWallpaper passes each stage, so after a failure it holds the
	 * last stage reached.
	 */
	int progressStep;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	final void changeWallpaper() {
		try {
			try {
				int w = CropImage.getTargetDimension(this, true, scrollEnabled);
				int h = CropImage.getTargetDimension(this, false, scrollEnabled);

				progressStep = 2;
				Bitmap bitmap = CropImage.decodeSampledBitmap(currentFile);

				// A null decode result throws here and is handled by the NullPointerException
				// catch below.
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				// Example: a 960 by 800 target and a 480 by 600 bitmap give scale min(2, 1.33) =
				// 1.33, so the target becomes 720 by 600.
				if (w > bitmapWidth && h > bitmapHeight) {
					// target larger than the bitmap in both directions: shrink it, keeping its ratio
					float scale = Math.min((float) w / bitmapWidth, (float) h / bitmapHeight);
					w = Math.round(w / scale);
					h = Math.round(h / scale);
				}

				progressStep = 3;

				if (bitmap != null) {
					int cH = bitmap.getHeight();
					int startX = 0;
					int endX = 0;
					
					//Calculates width for crop from height and sets position according to type of crop
					int desiredCropWidth = (int) (bitmap.getHeight() * (w * 1f / h));
					// The crop keeps the full bitmap height and takes the width that fits the
					// target ratio, capped at the bitmap width; in the example, 600 × 720/600 =
					// 720 is capped to 480.
					if (desiredCropWidth > bitmap.getWidth())
						desiredCropWidth = bitmap.getWidth();
					//GRAVITY LEFT
					if (cropType.equals("left")) {
						startX = 0;
						endX = desiredCropWidth;
					}
					//GRAVITY RIGHT
					else if (cropType.equals("right")) {
						startX = bitmap.getWidth() - desiredCropWidth;
						endX = bitmap.getWidth();
					}
					//GRAVITY CENTER
					else if (cropType.equals("center")) {
						// When the spare width is odd, integer halving keeps one extra column:
						// width 1001 and crop 500 give start 250 and end 751. Any other cropType
						// value leaves start and end at 0.
						int half = (bitmap.getWidth() - desiredCropWidth) / 2;
						startX = half;
						endX = bitmap.getWidth() - half;
					}
					//NO CROPPING
					else if (cropType.equals("nocrop")) {
						startX = 0;
						endX = bitmap.getWidth();
					}
					
					
					
					progressStep = 4;
					Rect rSrc = new Rect(startX, 0, endX, cH);
					progressStep = 5;
					// create new empty bitmap using 565 colors
					Bitmap tempBitmap = Bitmap.createBitmap(w, h,
							Bitmap.Config.RGB_565);
					progressStep = 6;
					Canvas c = new Canvas(tempBitmap);
					progressStep = 7;
					Rect rDest = new Rect(0, 0, w, h);

					int cH2 = rSrc.height();
					int cW2 = rSrc.width();
					int tH2 = rDest.height();
					int tW2 = rDest.width();
					float ratioC = rSrc.width() * 1f / rSrc.height();
					float ratioT = rDest.width() * 1f / rDest.height();

					// Fits the crop inside the target and keeps its ratio: in the example a 480 by
					// 600 crop (0.8) against 720 by 600 (1.2) narrows the width to 480, and inset
					// moves each side in by 120, which leaves those strips undrawn.
					if (ratioC > ratioT) {
						// source is wider: reduce the destination height
						tH2 = tW2 * cH2 / cW2;
					} else if (ratioC < ratioT) {
						// target is wider: reduce the destination width
						tW2 = tH2 * cW2 / cH2;
					}
					rDest.inset(Math.max(0, (w - tW2) / 2),
							Math.max(0, (h - tH2) / 2));
					progressStep = 8;
					Paint paint = new Paint();
					paint.setFilterBitmap(true);
					progressStep = 9;
					c.drawBitmap(bitmap, rSrc, rDest, paint);
					progressStep = 10;
					Log.i("WALL", "3. freeing memory.");
					// The source has already been drawn into tempBitmap, so its pixels are freed
					// before the wallpaper is set.
					bitmap.recycle();
					progressStep = 11;
					CropImage.suggestWallpaperSize(w, h, this);
					progressStep = 12;
					setWallpaper(tempBitmap);
					progressStep = 13;
					CropImage.suggestWallpaperSize(w, h, this);
					progressStep = 14;
					wallpaperChanged = true;
					Log.i("WALL", "4. Wallpaper change succes.");
				}
			} catch (NullPointerException e) {
				Log.e("WALL", "Wallpaper file could not be decoded");
			}
		} catch (OutOfMemoryError e) {
			Log.e("WALL", "Out of memory when setting wallpaper");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		// The toast appears only when toasts are enabled and the latest run set wallpaperChanged.
		if (toastEnabled && wallpaperChanged)
			Toast.makeText(this, "Wallpaper changed", Toast.LENGTH_SHORT)
					.show();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("WALL", "1. Starting wallpaper changer");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		cropType = prefs.getString("cropType", "center");
		scrollEnabled = prefs.getBoolean("wallpaperScroll", true);
		toastEnabled = prefs.getBoolean("wallpaperToast", true);

		// The stored index defaults to -1, so the first run uses 0; with 5 files and a stored 4,
		// the next index 5 wraps to 0 below.
		int lastLoaded = prefs.getInt("lastFavorite", -1);
		lastLoaded += 1;

		String appName = getResources().getString(R.string.app_name);
		File dir;
		String value = getSharedPreferences("Love%20heart Wallpapers",
				Context.MODE_PRIVATE).getString("baseFolder", null);
		if (value != null) {
			dir = new File(new StringBuilder(value).append("/")
					.append(appName).append("/Favorite ").append(appName)
					.append("/").toString());
		} else {
			// Without a saved base folder, JPGs are listed directly from the app's private files
			// directory.
			dir = this.getFilesDir();
		}

		String[] children = dir.list(new JpgFilenameFilter(this));
		if (children == null || children.length == 0) {
			Log.i("WALL", "No favorites.");
			if (toastEnabled)
				Toast.makeText(WallpaperChangeService.this,
						"Wallpaper changer: No favorites", Toast.LENGTH_SHORT)
						.show();
			stopSelf();
		} else {
			if (children.length <= lastLoaded)
				lastLoaded = 0;

			// Trace: the first start runs with runCount 0. The next two starts raise rapidRunCount
			// to 1 and 2 and stop. The one after reaches 3, runs and resets it. These are instance
			// fields, so they restart at 0 when a new service instance is created.
			if (runCount > 0) {
				rapidRunCount++;
				// after the first run, only every third start changes the wallpaper
				if (rapidRunCount <= 2) {
					stopSelf();
					return START_NOT_STICKY;
				}
			}

			rapidRunCount = 0;

			lastRunTime = System.currentTimeMillis();

			currentFile = new File(dir, children[lastLoaded]);
			// remember last loaded
			SharedPreferences.Editor editor = prefs.edit();
			// The index is committed before the worker starts, so a failed decode still advances
			// the rotation; the run time uses elapsedRealtime, which counts from boot.
			editor.putLong("wallpaperChangerLastRun",
					SystemClock.elapsedRealtime());
			editor.putInt("lastFavorite", lastLoaded);
			editor.commit();
			wallpaperChanged = false;
			runCount++;
			workerThread = new Thread(null, changeTask,
					"WallpaperChangeService");
			workerThread.start();
		}

		return START_NOT_STICKY;
	}
}
