/*
 * Loads images into ImageViews on background threads, caching each download as a file.
 * displayImage pushes a request onto a waiting stack and makes sure one dispatcher thread is
 * alive. The dispatcher polls that stack every 300 ms, moves each request onto a shared stack,
 * wakes one waiting loader, and starts a loader in the first empty or dead slot of five. Loaders
 * pop the newest request, read the cached file or download it, then post a displayer to the UI
 * thread. Each step goes ahead only while the view's tag still equals the request URL, so views
 * rebound to another URL skip stale work.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Stack;

public class ImageLoader {

	private File cacheDir;
	Bitmap placeholderBitmap;
	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader[] photoLoaderThread = new PhotosLoader[5];
	QueuePhotosThread jobAdder;
	final int stub_id = R.drawable.stub;
	Stack<PhotoToLoad> waitingRequests;

	public ImageLoader(Context context, File theDir) {
		waitingRequests = new Stack<PhotoToLoad>();
		placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.stubz);
		cacheDir = theDir;
	}

	public void displayImage(String url, ImageView imageView) {
		waitingRequests.push(new PhotoToLoad(url, imageView));
		boolean createThread = false;
		if (jobAdder == null)
			createThread = true;
		else if (!jobAdder.isAlive())
			createThread = true;
		if (createThread) {
			jobAdder = new QueuePhotosThread();
			jobAdder.setPriority(Thread.NORM_PRIORITY - 1);
			jobAdder.start();
		}
	}

	private Bitmap getBitmap(String url) {
		// The cache name is the decimal String hashCode of the URL, which is stable, so the same
		// URL maps to the same file across runs.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);

		// from file cache
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// from web
		try {
			Bitmap bitmap = null;
			InputStream is = new URL(url).openStream();
			WallpaperUtils.copyToFile(is, f);
			bitmap = decodeFile(f);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return placeholderBitmap;
		}
	}

	// decodes the cached image file, if it exists
	private Bitmap decodeFile(File f) {
		try {
			Bitmap bmp = null;
			if (f.exists())
				bmp = BitmapFactory.decodeFile(f.getPath());
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	/**
	 * Loaders blocked in wait, or a dispatcher in sleep, leave through InterruptedException; busy
	 * threads see the flag after finishing their current request.
	 */
	public void stopThread() {
		if (jobAdder != null)
			jobAdder.interrupt();
		for (int i = 0; i < photoLoaderThread.length; i++) {
			// loader threads are only created on demand
			if (photoLoaderThread[i] != null)
				photoLoaderThread[i].interrupt();
		}
	}

	public void clearCache() {
	}

	// used to queue jobs
	class QueuePhotosThread extends Thread {
		public void run() {
			try {
				while (true) {
					PhotoToLoad pl = null;
					while (pl == null) {
						synchronized (waitingRequests) {
							if (waitingRequests.size() != 0) {
								pl = waitingRequests.pop();
							}
						}
						// wait a bit more
						if (pl == null)
							sleep(300);
					}
					synchronized (photosQueue.photosToLoad) {
						// PhotoToLoad does not override equals, so this filters only the same
						// request object, not a repeated URL.
						if (!photosQueue.photosToLoad.contains(pl)) {
							photosQueue.photosToLoad.push(pl);
							photosQueue.photosToLoad.notify();
						}
					}

					// start thread if it's not started yet
					boolean createThread = false;
					try {
						// The loop stops at the first slot needing a thread, so at most one loader
						// starts per request; when all five are alive none starts and queued work
						// waits for existing loaders.
						for (int i = 0; i < photoLoaderThread.length
								&& !createThread; i++) {
							if (photoLoaderThread[i] == null)
								createThread = true;
							else if (!photoLoaderThread[i].isAlive())
								createThread = true;
							if (createThread) {
								photoLoaderThread[i] = new PhotosLoader();
								photoLoaderThread[i].setPriority(Thread.NORM_PRIORITY - 2);
								photoLoaderThread[i].start();
							}
						}
					}catch (Exception e){
						Wallpapers.logger.logException(e);
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// chooses what to download
	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		/**
		 * The index advances only when nothing is removed, because removal shifts the next element
		 * into slot j.
		 */
		public void clean(ImageView image) {
			try {
			for (int j = 0; j < photosToLoad.size();) {
				if (photosToLoad.get(j).imageView == image)
					photosToLoad.remove(j);
				else
					++j;
			}
			}catch(Exception e){}
		}

		public boolean contains(PhotoToLoad p) {
			return photosToLoad.contains(p);
		}
	}

	// used for actual download
	class PhotosLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be retrieved
					PhotoToLoad photoToLoad = null;
					// Waiting inside a loop rechecks the stack after each wake-up, because one
					// notify per pushed request may be consumed by another loader.
					while (photoToLoad == null) {
						synchronized (photosQueue.photosToLoad) {
							if (photosQueue.photosToLoad.size() == 0)
								photosQueue.photosToLoad.wait(); // wait
							else
								photoToLoad = photosQueue.photosToLoad
										.pop();
						}
					}

					// download/loads the image
					Bitmap bmp = null;
					// The tag is checked before the download to skip work for rebound views, and
					// again afterwards because the download may take long enough for the view to
					// be reused.
					if (photoToLoad.url.equals(photoToLoad.imageView.getTag()))
						bmp = getBitmap(photoToLoad.url);
					// displays the image
					if (photoToLoad.url.equals(photoToLoad.imageView.getTag())) {
						// The view's context must be an Activity for this cast, since UI updates
						// go through runOnUiThread.
						Activity a = (Activity) photoToLoad.imageView
								.getContext();
						BitmapDisplayer bd = new BitmapDisplayer(bmp,
								photoToLoad.imageView, photoToLoad.url);
						a.runOnUiThread(bd);
					}

					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// required to display an image and it's URL
	class BitmapDisplayer implements Runnable {
		public String url;
		public Bitmap bitmap;
		public ImageView imageView;

		public BitmapDisplayer(Bitmap b, ImageView i, String u) {
			bitmap = b;
			imageView = i;
			url = u;
		}

		/**
		 * The tag is compared again on the UI thread; a null bitmap shows the stub resource
		 * without that check.
		 */
		public void run() {
			if (bitmap != null) {
				if (url.equals(imageView.getTag()))
					imageView.setImageBitmap(bitmap);
			} else
				imageView.setImageResource(R.drawable.stub);
		}
	}
}
