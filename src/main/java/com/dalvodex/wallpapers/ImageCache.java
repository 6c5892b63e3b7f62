/*
 * Turns image URLs into bitmaps through a disk cache in Wallpapers.cacheDir, with file names from
 * Wallpapers.cacheKeyFor. loadInto shows a default bitmap, tags the switcher with the wanted URL,
 * queues it in waitingSwitchers and starts a QueueDispatcherThread for this cache when none is
 * alive; getBitmap downloads on a cache miss and decodes the file. While Wallpapers.paused is set
 * the placeholder is shown and nothing is queued.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;

public class ImageCache {
    Bitmap defaultBitmap;
    QueueDispatcherThread dispatcherThread;
    long lastRequestTime;
    Bitmap placeholderBitmap;
    BitmapLoaderThread[] loaderThreads = new BitmapLoaderThread[5];
    LinkedList<SquareImageSwitcher> pendingLoads = new LinkedList<SquareImageSwitcher>();
    LinkedList<SquareImageSwitcher> waitingSwitchers = new LinkedList<SquareImageSwitcher>();

    public ImageCache(Context context) {
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stubz);
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.stub);
    }

    private File downloadImage(String url)  throws IOException {
        String cacheFileName = Wallpapers.cacheKeyFor(url);
        File cacheFile = new File(Wallpapers.cacheDir, cacheFileName);
        // Network access happens only on a cache miss; an existing file is returned as it is.
        if (!cacheFile.exists()) {
            InputStream is = new URL(url).openStream();
            WallpaperUtils.copyToFile(is, cacheFile);
        }
        return cacheFile;
    }

    private Bitmap decodeImageFile(File f) {
        Bitmap bitmap = null;
        try {
            if (f.exists()) {
                // Polls every 200 ms until the file is readable; an interrupt is printed and
                // polling continues.
                while (!f.canRead()) {
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sample size 2 decodes at half width and height, a quarter of the pixels, when
                // memory is low.
                options.inSampleSize = Wallpapers.lowMemory ? 2 : 1;
                return BitmapFactory.decodeFile(f.getPath(), options);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return bitmap;
        }
        // Null when the file is missing or decoding throws.
        return bitmap;
    }

    /**
     * A thread counts as done when it was never created or has finished.
     */
    boolean isThreadDone(Thread thread) { return thread == null || !thread.isAlive(); }

    final Bitmap getBitmap(String url)
    {
        Bitmap bitmap;
        try {
            File imageFile = downloadImage(url);
            bitmap = decodeImageFile(imageFile);
        } catch (Exception ex) {
            // Download failures yield the placeholder; a null from decoding is returned unchanged.
            ex.printStackTrace();
            bitmap = this.placeholderBitmap;
        }
        return bitmap;
    }

    public void preload(String url) {
        try {
            downloadImage(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void release() {}


    public void loadInto(String url, SquareImageSwitcher switcher) {
        if (Wallpapers.paused) {
            switcher.showNextBitmap(this.placeholderBitmap);
        } else {
            switcher.setCurrentBitmap(this.defaultBitmap);
            switcher.setTag(R.id.arrow_down, url);
            // A switcher is queued at most once even when asked again; its tag now holds the
            // latest URL.
            if (!this.waitingSwitchers.contains(switcher)) {
                this.waitingSwitchers.add(switcher);
            }
            this.lastRequestTime = System.currentTimeMillis();
            if (isThreadDone(this.dispatcherThread)) {
                this.dispatcherThread = new QueueDispatcherThread(this);
                // Priority 4 is one below Thread.NORM_PRIORITY of 5.
                this.dispatcherThread.setPriority(4);
                this.dispatcherThread.start();
            }
        }
    }

}
