/*
 * Crop screen that receives an image through its Intent, lets the user pick a crop mode (fixed,
 * standard or free_style), rotate and adjust a crop window, and then renders the selection into a
 * bitmap of the output size for SetWallpaperTask. onCreate reads the extras, computes the output
 * size and applies standard mode before loadSourceBitmap decodes the picture. startLoading then
 * shows the image and runs BitmapSwapRunnable behind a progress dialog. The static fields
 * rotation, screenRatio and scrollableLauncher are shared with listeners and the view and outlive
 * a single instance.
 */
package com.dalvodex.wallpapers.crop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import com.ads.Ads;
import com.google.analytics.tracking.android.EasyTracker;
import com.dalvodex.analytics.AnalyticsCounter;
import com.dalvodex.wallpapers.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropImage extends MonitoredActivity {

	/**
	 * Kept in 0..359 by rotateBy and reset to 0 in onCreate.
	 */
	public static int rotation = 0;
	/**
	 * Short-to-long display ratio, refreshed by every getTargetDimension call; fixed and
	 * free_style modes set it to 0, and it is passed to each CropWindow through setRatio.
	 */
	private static float screenRatio;

	/**
	 * Private and only ever set to true, in onCreate, for one particular home launcher on two
	 * device models.
	 */
	private static boolean scrollableLauncher = false;

	/**
	 * Returns the display's longer side unless acceptHighIfCantDownScale is true and wantLarge is
	 * false, in which case it returns the shorter side. For a 720x1280 display: (false, any) gives
	 * 1280, (true, true) gives 1280, (true, false) gives 720, and screenRatio becomes 0.5625.
	 */
	public static int getTargetDimension(Context context,
			boolean acceptHighIfCantDownScale, boolean wantLarge) {
		final WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		final int displayWidth = display.getWidth();
		final int displayHeight = display.getHeight();
		final int dimensionLarge = Math.max(displayWidth, displayHeight);
		final int dimensionShort = Math.min(displayWidth, displayHeight);
		screenRatio = 1.0f * dimensionShort / dimensionLarge;
		if (!acceptHighIfCantDownScale) {
			return dimensionLarge;
		} else if (wantLarge) {
			return dimensionLarge;
		} else {
			return dimensionShort;
		}
	}

	/**
	 * Decodes only the bounds first, then halves the size while both halves stay at least
	 * 1000x700, giving a power-of-two sample size. For example, 4000x3000 goes to 2000x1500 (scale
	 * 2) and then 1000x750 (scale 4), and stops because 500 < 1000. It returns null if the file is
	 * missing or decoding throws or runs out of memory.
	 */
	public static Bitmap decodeSampledBitmap(File imgFile) {
		Bitmap croppedImage = null;
		if (imgFile.exists()) {

			try {
				// Decode image size
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imgFile.getPath(), o);

				// The new size we want to scale to
				final int WIDTH = 1000;
				final int HEIGHT = 700;
				int width_tmp = o.outWidth;
				int height_tmp = o.outHeight;

				// Find the correct scale value. It should be the power of 2.
				int scale = 1;
				while (true) {
					if (width_tmp / 2 < WIDTH || height_tmp / 2 < HEIGHT) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				croppedImage = BitmapFactory.decodeFile(imgFile.getPath(), o2);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return croppedImage;

	}

	static int unusedHeightHint = 0;
	static int unusedWidthHint = 0;

	/**
	 * Adding 360 keeps a negative step non-negative: rotating -90 from 0 gives 270. Re-applying
	 * the current mode makes swapAspect recompute the aspect for the new orientation.
	 */
	void rotateBy(int degrees) {
		rotation = (rotation + degrees + 360) % 360;
		cropView.displayedBitmap.setRotation(rotation);
		cropView.setRotatedBitmap(cropView.displayedBitmap, true);
		cropView.invalidate();
		setCropMode(-1, false);
		if (sourceBitmap != null) {
			updateCropView();
		}
	}

	public static void suggestWallpaperSize(int width, int height,
			Context context) {
		// suggestDesiredDimensions needs Eclair. Non-positive sizes are skipped.
		if (width > 0 && height > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			WallpaperManager.getInstance(context).suggestDesiredDimensions(
					width, height);
		}
	}

	private static void showProgressThread(final MonitoredActivity activity,
			String title, String message, Runnable job, Handler handler) {
		// Indeterminate and not cancelable, so the dialog stays until ProgressTaskRunnable, which
		// receives it and the handler, deals with it.
		final ProgressDialog dialog = ProgressDialog.show(activity, title,
				message, true, false);

		new Thread(new ProgressTaskRunnable(activity, job, dialog, handler))
				.start();
	}

	final void showOutOfMemoryDialog() {
		// One listener serves both buttons and tells them apart by the button it is given.
		final OpenWithDialogListener listener = new OpenWithDialogListener(this);
		new AlertDialog.Builder(this)
				.setMessage(
						"Our program has run out of memory or encountered an error. Do you want to try setting the wallpaper using other apps? \n\nYou can also try not using the \"Max Size\" image. You can also Save the wallpaper and find it in your Gallery app.")
				.setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
	}

	/**
	 * Builds and adds a new CropWindow holding the largest centered rectangle of the current
	 * aspect. With a 1600x1200 image and aspect 720:1280, 0.5625 is not greater than 1.33, so the
	 * height stays 1200, the width becomes 675 and x = 462. Aspect 0 in either direction means an
	 * unconstrained window covering the whole image.
	 */
	final void updateCropWindow() {
		CropWindow win = new CropWindow(cropView);
		int imageWidth = sourceBitmap.getWidth();
		int imageHeight = sourceBitmap.getHeight();
		Rect r = new Rect(0, 0, imageWidth, imageHeight);
		int cropHeight, cropWidth;
		if (aspectX == 0 || aspectY == 0) {
			cropHeight = imageHeight;
			cropWidth = imageWidth;
		} else if ((1f * aspectX / aspectY) > (1f * imageWidth / imageHeight)) {
			cropWidth = imageWidth;
			cropHeight = cropWidth * aspectY / aspectX;
		} else {
			cropHeight = imageHeight;
			cropWidth = cropHeight * aspectX / aspectY;
		}
		int x = (imageWidth - cropWidth) / 2;
		int y = (imageHeight - cropHeight) / 2;
		RectF c = new RectF(x, y, x + cropWidth, y + cropHeight);
		win.setup(imageMatrix, r, c, centerCrop, aspectX != 0 && aspectY != 0);
		win.setRatio(screenRatio);
		cropView.addCropWindow(win);
	}

	CropImageView cropView;

	/**
	 * Created on the UI thread and handed to background jobs so they can post back to it.
	 */
	final Handler handler = new Handler();
	private boolean centerCrop = false;
	private int aspectX;
	private int aspectY;
	/**
	 * Read by CropImageView.onTouchEvent; while true, touches fall through unconsumed.
	 */
	boolean touchBlocked;
	boolean pending = false;
	Matrix imageMatrix;

	Bitmap sourceBitmap;
	/**
	 * Set by computeOutputSize; these are the pixel dimensions of the bitmap saveCroppedBitmap
	 * renders.
	 */
	int outputWidth, outputHeight;

	String originalPath, cacheDirPath;

	/**
	 * -1 until setCropMode stores a mode id; afterwards, -1 passed to setCropMode means keep this
	 * one.
	 */
	int cropMode = -1;
	/**
	 * saveCroppedBitmap does nothing unless this is non-null; its crop rect is the source area
	 * that gets drawn.
	 */
	CropWindow cropWindow;

	Runnable updateTask = new ZoomFrameRunnable(this);

	Uri sourceUri;

	/**
	 * Only quarter turns swap the two values. setCropMode assigns them afresh before each call, so
	 * the swaps do not pile up.
	 */
	private void swapAspect() {
		if (rotation == 90 || rotation == 270) {
			int swap = aspectX;
			aspectX = aspectY;
			aspectY = swap;
		}
	}

	/**
	 * The full source is shown at once, and the "Loading" dialog covers BitmapSwapRunnable, which
	 * runs on its own thread.
	 */
	private void startLoading() {
		if (!isFinishing()) {
			cropView.setImageBitmapReset(sourceBitmap, true);
			showProgressThread(this, null, "Loading", new BitmapSwapRunnable(
					this), handler);
		}
	}

	/**
	 * Renders the crop selection into a new RGB_565 bitmap of outputWidth x outputHeight, shows
	 * it, recycles the source and passes the result to SetWallpaperTask. Running out of memory or
	 * an IllegalArgumentException from bitmap creation or drawing leads to the dialog offering
	 * other apps.
	 */
	final void saveCroppedBitmap() {

		if (sourceBitmap == null) {
			Toast.makeText(this, "No bitmap present", Toast.LENGTH_SHORT).show();
		} else {
			try {
				if (cropWindow != null) {
					
					suggestWallpaperSize(outputWidth, outputHeight, this);
					Bitmap rotatedCroppedBitmap = Bitmap.createBitmap(
							outputWidth, outputHeight, Bitmap.Config.RGB_565);

					Canvas canvas = new Canvas(rotatedCroppedBitmap);
					int rotationDegrees = cropView.displayedBitmap.getRotation();
					Rect selectionRect = cropWindow.getCropRect();
					// Rotating about the center makes the drawing land turned by the displayed
					// rotation; the clip bounds read next are the destination rectangle in those
					// rotated coordinates.
					canvas.rotate(rotationDegrees, canvas.getWidth() / 2,
							canvas.getHeight() / 2);
					Rect destCanvasRect = canvas.getClipBounds();

					int selHeight = selectionRect.height();
					int selWidth = selectionRect.width();
					int destHeight = destCanvasRect.height();
					int destWidth = destCanvasRect.width();

					float selectionRatio = 1f * selWidth / selHeight;
					float destRatio = 1f * destWidth / destHeight;

					int destRectFHeight, destRectFWidth;
					// The selection is letterboxed only if its ratio differs from the
					// destination's by more than 0.1. For example, with an 800x600 selection
					// (1.33) and a 1280x1280 destination (1.0), the width is filled: height =
					// 1280*600/800 = 960, leaving 160 px undrawn above and below.
					if (Math.abs(selectionRatio - destRatio) > 0.1) {
						if (selectionRatio > destRatio) {
							// fill width
							destRectFHeight = destWidth * selHeight / selWidth;
							destRectFWidth = destWidth;
						} else if (selectionRatio < destRatio) {
							// fill height
							destRectFWidth = destHeight * selWidth / selHeight;
							destRectFHeight = destHeight;
						} else {
							// completely fill
							destRectFWidth = destWidth;
							destRectFHeight = destHeight;
						}
					} else {
						// completely fill
						destRectFWidth = destWidth;
						destRectFHeight = destHeight;
					}

					// free_style mode sets screenRatio to 0, so it is refreshed first. Without
					// parentheses, && binds before ||, so the unrotated case tests width/height
					// and the quarter-turned case tests height/width. With screenRatio 0.5625, a
					// fitted 1280x960 shrinks to 720x540.
					if (scrollableLauncher && cropMode == R.id.free_style) {
						// refreshes screenRatio
						getTargetDimension(this, true, false);

						if (destRectFWidth * 1f / destRectFHeight > screenRatio
								&& !cropView.displayedBitmap.isQuarterTurned()
								|| destRectFHeight * 1f / destRectFWidth > screenRatio
								&& cropView.displayedBitmap.isQuarterTurned()) {
							destRectFWidth = (int) (destRectFWidth * screenRatio);
							destRectFHeight = (int) (destRectFHeight * screenRatio);
						}
					}

					// Insets are clamped at 0 so a fitted size larger than the destination never
					// grows the rectangle.
					destCanvasRect.inset(
							Math.max(0, (destWidth - destRectFWidth) / 2),
							Math.max(0, (destHeight - destRectFHeight) / 2));

					final Paint paint = new Paint();
					paint.setFilterBitmap(true);
					// Draw original bitmap (sourceBitmap) with the sample being
					// selectionRect
					// to the destCanvasRect (Canvas)
					canvas.drawBitmap(sourceBitmap, selectionRect,
							destCanvasRect, paint);

					canvas.rotate(-rotationDegrees, canvas.getWidth() / 2,
							canvas.getHeight() / 2);

					// Put to ImageView, not central yet
					cropView.setImageBitmapReset(rotatedCroppedBitmap, true);

					// Nulling the field makes a second save show "No bitmap present" and makes
					// onDestroy skip recycling.
					sourceBitmap.recycle();
					sourceBitmap = null;
					cropView.centerImage(true, true);
					cropView.cropWindows.clear();
					new SetWallpaperTask(this)
							.execute(rotatedCroppedBitmap);
				}
			} catch (OutOfMemoryError e) {
				showOutOfMemoryDialog();
			} catch (IllegalArgumentException e) {
				showOutOfMemoryDialog();
			}
		}
	}

	/**
	 * Does nothing if the extras already supplied a bitmap. Otherwise it decodes the Intent's data
	 * URI at full size. On OutOfMemoryError it retries at inSampleSize 2, so 4000x3000 decodes as
	 * 2000x1500. Each failure path toasts and calls finish() and leaves sourceBitmap null, which
	 * onCreate checks.
	 */
	void loadSourceBitmap() {

		final Intent intent = this.getIntent();
		if (sourceBitmap == null) {
			InputStream is = null;
			try {
				sourceUri = intent.getData();
				is = this.getContentResolver().openInputStream(sourceUri);
				sourceBitmap = BitmapFactory.decodeStream(is);

			} catch (IOException f) {
				Toast.makeText(this, "Picture error", Toast.LENGTH_SHORT)
						.show();
				this.finish();
			} catch (OutOfMemoryError e) {
				try {
					System.gc();
					final BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 2;
					// the first decode used up the stream, so the picture is opened again
					is.close();
					is = this.getContentResolver().openInputStream(sourceUri);
					sourceBitmap = BitmapFactory.decodeStream(is, null, opt);
				} catch (OutOfMemoryError e2) {
					Toast.makeText(this, "Low memory", Toast.LENGTH_SHORT)
							.show();
					this.finish();
				} catch (IOException f2) {
					Toast.makeText(this, "Picture error", Toast.LENGTH_SHORT)
							.show();
					this.finish();
				}
			} finally {
				if (is != null) {
					try {
						// Close errors are ignored; the bitmap is already decoded or absent.
						is.close();
					} catch (IOException e) {

					}
				}
			}
		}
	}

	/**
	 * init the cropWindow mode.
	 * 
	 * @param mode
	 *            The input mode. If -1, use current mode.
	 */
	protected void setCropMode(int mode, boolean initial) {
		// Both getTargetDimension calls below also refresh screenRatio to short/long; standard
		// mode keeps that value, while fixed and free_style overwrite it with 0.
		if (mode == -1) {
			mode = cropMode;
		}
		cropMode = mode;
		boolean standard = mode == R.id.standard;
		// The first value is the long side in standard mode and the short side otherwise, and the
		// second is always the long side. On a 720x1280 display, standard gives aspect 1280:1280
		// (square) and fixed gives 720:1280 (portrait).
		int targetLargeDimension = getTargetDimension(this, true, standard);
		int targetShortDimension = getTargetDimension(this, false, standard);

		CheckBox scrollable = (CheckBox) findViewById(R.id.is_scrollable);

		// fixed forces the scrollable box off and disables it, standard forces it on and disables
		// it, and free_style enables it, checked unless the launcher flag is set.
		if (mode == R.id.fixed) {// fixed crop mode
			computeOutputSize(false);

			scrollable.setChecked(false);
			scrollable.setEnabled(false);

			if (initial) {
				Toast toast = Toast.makeText(this, "No scroll",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				toast = Toast.makeText(
						this,
						scrollableLauncher ? "Recommended for your device"
								: "Some phones don't support this feature",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			aspectX = targetLargeDimension;
			aspectY = targetShortDimension;
			screenRatio = 0;
		} else if (mode == R.id.standard) {// normal mode

			computeOutputSize(true);

			scrollable.setChecked(true);
			scrollable.setEnabled(false);

			if (initial) {
				Toast toast = Toast.makeText(this, "Normal",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (scrollableLauncher) {
					toast = Toast.makeText(this,
							"Your launcher does not support scrollable wallpapers",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			aspectX = targetLargeDimension;
			aspectY = targetShortDimension;
		} else if (mode == R.id.free_style) {// free crop mode
			scrollable.setEnabled(true);
			scrollable.setChecked(!scrollableLauncher);
			if (initial) {
				Toast toast = Toast.makeText(this, "Crop", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (scrollableLauncher) {
					toast = Toast.makeText(this,
							"Your launcher does not support scrollable wallpapers",
							Toast.LENGTH_SHORT);
				} else {
					toast = Toast.makeText(this,
							"Some phones support only scrollable",
							Toast.LENGTH_SHORT);
				}
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// Zero aspect means updateCropView builds an unconstrained window covering the whole
			// image.
			aspectX = 0;
			aspectY = 0;
			screenRatio = 0;
		}

		// Runs after the aspect is chosen so a quarter-turned image gets the transposed ratio.
		swapAspect();
		// The source may not be decoded yet during onCreate.
		if (sourceBitmap != null)
			updateCropView();
	}

	/**
	 * On the flagged launcher the large output is always used. For a 720x1280 display, wantLarge
	 * true gives 1280x1280 and false gives 720x1280.
	 */
	protected void computeOutputSize(boolean wantLarge) {
		if (scrollableLauncher) {
			wantLarge = true;
		}

		int displayWidth = getTargetDimension(this, true, wantLarge);
		int displayHeight = getTargetDimension(this, false, wantLarge);

		outputWidth = displayWidth;
		outputHeight = displayHeight;
	}

	/**
	 * Same centered largest-rectangle rule as updateCropWindow, but it reconfigures the existing
	 * window at index 0, so at least one window must already have been added. For a 1600x1200
	 * image with a square aspect, 1.33 < 1 is false, so the rectangle is 1200x1200 at x = 200. It
	 * then resets the zoom to 1.
	 */
	protected void updateCropView() {
		int imageWidth = sourceBitmap.getWidth();
		int imageHeight = sourceBitmap.getHeight();
		Rect r = new Rect(0, 0, imageWidth, imageHeight);
		int cropHeight, cropWidth;
		if (aspectX == 0 || aspectY == 0) {
			cropHeight = imageHeight;
			cropWidth = imageWidth;
		} else if ((imageWidth * 1f / imageHeight) < (1f * aspectX / aspectY)) {
			cropWidth = imageWidth;
			cropHeight = cropWidth * aspectY / aspectX;
		} else {
			cropHeight = imageHeight;
			cropWidth = cropHeight * aspectX / aspectY;
		}
		int x = (imageWidth - cropWidth) / 2;
		int y = (imageHeight - cropHeight) / 2;
		RectF c = new RectF(x, y, x + cropWidth, y + cropHeight);
		CropWindow cropWindow = cropView.cropWindows.get(0);
		cropWindow.setup(imageMatrix, r, c, centerCrop,
				aspectX != 0 && aspectY != 0);
		cropWindow.setRatio(screenRatio);
		cropView.zoomTo(1);
		cropView.invalidate();
	}

	@Override
	public void onCreate(Bundle icicle) {

		try {

			super.onCreate(icicle);
			Ads.preloadInterstitial(this);
			// Resolves the default home-screen activity to find which launcher package is in use.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			String packageName = getPackageManager()
					.resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY)
					.activityInfo.packageName;
			if ((packageName.toLowerCase().equals("com.sec.android.app.launcher"))
					&& (Build.MODEL.equals("GT-I9300") || Build.MODEL
							.equals("GT-I8190"))) {
				scrollableLauncher = true;
			}

			rotation = 0;
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.cropimage);

			cropView = (CropImageView) findViewById(R.id.image);
			cropView.cropActivity = this;

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				sourceBitmap = (Bitmap) extras.getParcelable("data");
				aspectX = extras.getInt("aspectX");
				aspectY = extras.getInt("aspectY");
				// setCropMode(R.id.standard) below overwrites aspectX, aspectY and screenRatio
				// from the display, so these extras values do not survive.
				screenRatio = 1f * aspectX / aspectY;
				originalPath = extras.getString("original");
				cacheDirPath = extras.getString("cacheDir");
			}
			computeOutputSize(true);
			setCropMode(R.id.standard, false);

			loadSourceBitmap();

			// Reached when neither the extras nor the URI produced a bitmap, including after
			// loadSourceBitmap has already called finish().
			if (sourceBitmap == null) {
				finish();
				return;
			}

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			findViewById(R.id.save).setOnClickListener(
					new SetWallpaperClickListener(this));
			findViewById(R.id.save_other).setOnClickListener(
					new AttachImageClickListener(this));

			final AspectRatioClickListener aspectRatioListener = new AspectRatioClickListener(
					this);
			findViewById(R.id.fixed).setOnClickListener(aspectRatioListener);
			findViewById(R.id.standard).setOnClickListener(aspectRatioListener);
			findViewById(R.id.free_style).setOnClickListener(
					aspectRatioListener);

			((CheckBox) findViewById(R.id.is_scrollable))
					.setOnCheckedChangeListener(new CropToggleListener(this));

			findViewById(R.id.rotate_ccw).setOnClickListener(
					new RotateLeftClickListener(this));
			findViewById(R.id.rotate_cw).setOnClickListener(
					new RotateRightClickListener(this));

			findViewById(R.id.use_original).setOnClickListener(
					new MaxSizeClickListener(this));

			startLoading();
		} catch (SecurityException s) {

			final ExitDialogListener listener = new ExitDialogListener(this);
			new AlertDialog.Builder(this)
					.setMessage(
							"Application does not support opening images straight from mms. Please save image to sd and use the copy instead.")
					.setPositiveButton("OK", listener).show();
		}
		// Runs even after the SecurityException path. A first argument of false returns the
		// display's longer side, so this fires when that side exceeds 1000 px, for example 1280.
		if (getTargetDimension(this, false, false) > 1000) {
			Toast toast = Toast.makeText(
					this,
					"Using \"Max Size\" is recommended for your device",
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// May already be null after a save has recycled it.
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		if (cropView != null) {
			cropView.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop: counters are loaded and reported on start and saved on stop, and the
		// tracker's start and stop calls bracket the visible period.
		AnalyticsCounter.loadAndReport(this);
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsCounter.saveToPreferences(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

}
