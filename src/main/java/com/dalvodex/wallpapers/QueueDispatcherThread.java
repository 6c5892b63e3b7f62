/*
 * Hands image switchers from the cache's waitingSwitchers queue to pendingLoads once requests have
 * paused for 250 ms, then replaces finished BitmapLoaderThreads. Each handed-over item resets
 * counter, and the thread ends after five passes in a row with nothing to hand over, or on
 * interrupt.
 */
package com.dalvodex.wallpapers;

class QueueDispatcherThread extends Thread {
	final ImageCache loader;

	QueueDispatcherThread(ImageCache loader) {
		this.loader = loader;
	}

	@Override
	public void run() {

		int counter = 0;
		outer: while (counter < 5) {
			try {
				boolean loop = false;

				while (loop == false) {
					// Debounce: while the last request is under 250 ms old, sleep in 150 ms steps
					// so views scrolled past quickly are not dispatched yet.
					while (!Thread.interrupted()
							&& (System.currentTimeMillis() - loader.lastRequestTime) < 250) {
						sleep(150);
					}
					SquareImageSwitcher toLoad = null;
					if (loader.waitingSwitchers.size() != 0) {
						toLoad = loader.waitingSwitchers.poll();
					}
					if (toLoad == null) {
						loop = true;
						continue;
					}
					synchronized (loader.pendingLoads) {
						// Drops every earlier copy so the switcher sits once, at the tail; notify
						// then wakes one waiting loader.
						while (loader.pendingLoads.remove(toLoad))
							;
						loader.pendingLoads.add(toLoad);
						loader.pendingLoads.notify();
						counter = 0;
					}
				}

				try {
					// Slots are refilled with new priority-3 threads from index 0 up to the first
					// slot whose thread isThreadDone reports as not done.
					for (int i = 0; i < loader.loaderThreads.length
							&& loader.isThreadDone(loader.loaderThreads[i]); i++) {
						loader.loaderThreads[i] = new BitmapLoaderThread(
								loader);
						loader.loaderThreads[i].setPriority(3);
						loader.loaderThreads[i].start();
					}
				} catch (Exception e) {
					Wallpapers.logger.logException(e);
				}
				sleep(100);
				counter++;
				if (Thread.interrupted()) {
					break outer;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				break outer;
			}

		}
	}
}
