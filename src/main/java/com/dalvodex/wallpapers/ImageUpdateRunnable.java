/*
 * Applies one loaded bitmap to a SquareImageSwitcher, using the URL tag that ImageCache.loadInto
 * sets to tell whether the result is still wanted.
 */
package com.dalvodex.wallpapers;

import android.graphics.Bitmap;

class ImageUpdateRunnable implements Runnable {
    public Bitmap bitmap;
    public String imageUrl;
    final ImageCache loader;
    public SquareImageSwitcher switcher;

    public ImageUpdateRunnable(ImageCache imageLoader, Bitmap bitmap, SquareImageSwitcher switcher, String url) {
        this.loader = imageLoader;
        this.bitmap = bitmap;
        this.switcher = switcher;
        this.imageUrl = url;
    }

    @Override
    public void run() {
        // A null result shows the placeholder. The tag is compared by reference; when it now names
        // another URL the bitmap is recycled, and when it still matches but Wallpapers.paused is
        // set the bitmap is neither shown nor recycled.
        if (bitmap == null) {
            this.switcher.showNextBitmap(this.loader.placeholderBitmap);
        } else if (imageUrl == this.switcher.getTag(R.id.arrow_down)) {
        	// still the requested image -- just set it on the view
            if (!Wallpapers.paused) {
            	this.switcher.showNextBitmap(this.bitmap);
            }
        } else if (!this.bitmap.isRecycled())
        	this.bitmap.recycle();
    }
}
