/*
 * Worker that takes one queued image switcher at a time from the cache's shared pendingLoads
 * queue, waits for its bitmap and posts the result to the UI thread. It waits and polls under the
 * queue's own monitor, which QueueDispatcherThread notifies after adding work. A switcher's
 * R.id.arrow_down tag holds the URL it wants and its R.id.arrow_up tag holds the bitmap last given
 * to it. The URL tag is read before and after the wait to detect that the view was reused for
 * another image.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.graphics.Bitmap;

class BitmapLoaderThread extends Thread {
	final ImageCache loader;

	BitmapLoaderThread(ImageCache loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		outer: while (true) {
			SquareImageSwitcher sw = null;
			try {
				while (sw == null) {
					if (Thread.interrupted()) {
						break outer;
					}
					synchronized (loader.pendingLoads) {
						if (loader.pendingLoads.size() == 0) {
							// Timed wait: if nothing arrives within 2 s, the loop breaks below
							// with sw still null and the thread ends; QueueDispatcherThread later
							// restarts finished loader threads.
							loader.pendingLoads.wait(2 * 1000);
						} else {
							sw = loader.pendingLoads.poll();
						}
						if (loader.pendingLoads.size() != 0)
							continue;
					}
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break outer;
			}
			// Reached when the queue stayed empty through the timeout.
			if (sw == null) {
				break outer;
			}
			String taskUrl = (String) sw.getTag(R.id.arrow_down);

			Bitmap toRecycle = (Bitmap) sw.getTag(R.id.arrow_up);
			if (toRecycle != null && toRecycle.isRecycled()) {
				toRecycle.recycle();
			}

			// wait on the completion of the download if the url is still
			// the tag we're looking for
			Bitmap bm = null;
			// Reference comparison: true only while the view still carries the very same String
			// object, so a view retargeted to a new URL skips the wait.
			if (taskUrl == sw.getTag(R.id.arrow_down)) {
				final long timeout = System.currentTimeMillis();
				// Calls getBitmap repeatedly for up to 3 s; if nothing arrives bm stays null, and
				// that null is still posted below.
				while (System.currentTimeMillis() - timeout < 3 * 1000
						&& bm == null) {
					bm = loader.getBitmap(taskUrl);
				}
			}
			// Checked again because the view may have been retargeted during the wait; a bitmap
			// for a superseded URL is recycled rather than shown.
			if (taskUrl == sw.getTag(R.id.arrow_down)) {
				// the tag is still the task we're doing, so good,
				// else the task was preempted.
				sw.setTag(R.id.arrow_up, bm);
				((Activity) sw.getContext())
						.runOnUiThread(new ImageUpdateRunnable(loader, bm,
								sw, taskUrl));
			} else if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			if (Thread.interrupted()) {
				break outer;
			}
		}
	}
}
