/*
 * Posted to the UI thread by FavoriteUpdateTask to save the image at the activity's current
 * imageIndex into Wallpapers.favoritesDir through saveWallpaper.
 */
package com.dalvodex.wallpapers;

class FavoriteSaveRunnable implements Runnable {
    
    final FavoriteUpdateTask task;

    FavoriteSaveRunnable(FavoriteUpdateTask favoriteUpdateTask) {
        task = favoriteUpdateTask;
    }

    @Override
    public void run() {
        Wallpapers.saveWallpaper(task.activity, Wallpapers.favoritesDir,
                task.activity.imageUrls[task.activity.imageIndex]);
    }
}
