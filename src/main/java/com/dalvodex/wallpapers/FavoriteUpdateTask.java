/*
 * Background task that adds or removes the current image in favorites, depending on the checkbox
 * passed to execute. The background step updates the static favorites set and favoritesStore and
 * records an outcome in resultCode. onPostExecute then hides the loading dialog shown by
 * onPreExecute and reloads favorites or the categories according to that code.
 */
package com.dalvodex.wallpapers;

import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.File;

class FavoriteUpdateTask extends AsyncTask<View, Void, Void> {
    
    /**
     * Outcome read by onPostExecute: 1 for an exception, 2 for added, 3 for removed, 4 for removed
     * while imageUrls is empty.
     */
    int resultCode;
    
    final Wallpapers activity;
    
    FavoriteUpdateTask(Wallpapers wallpapers) {
        activity = wallpapers;
    }

    @Override
    protected Void doInBackground(View... param) {
        View checkBox = param[0];
        try {
            if(((CheckBox)checkBox).isChecked()) {
                Wallpapers.favorites.add(activity.imageUrls[activity.imageIndex]);
                activity.favoritesStore.addName(activity.imageUrls[activity.imageIndex]);
                // Saving the file is handed to the UI thread instead of running here.
                activity.runOnUiThread(new FavoriteSaveRunnable(this));
                resultCode = 2;
            } else {
                Wallpapers.favorites.remove(activity.imageUrls[activity.imageIndex]);
                activity.favoritesStore.removeName(activity.imageUrls[activity.imageIndex]);
                // Delete the stored copy of the favorite
                File f = SaveImageTask.savedFile(Wallpapers.favoritesDir,
                        SaveImageTask.originalUrl(activity.imageUrls[activity.imageIndex]));
                if(f.exists()) f.delete();
                resultCode = 3;
                // An empty image list raises the code from 3 to 4, which also sends the screen
                // back to the categories.
                if(activity.imageUrls.length == 0) resultCode++;
            }
        } catch(Exception ex) {
            resultCode = 1;
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.loadingDialog.setMessage("Updating Favorites...");
        activity.loadingDialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        activity.loadingDialog.hide();
        switch(resultCode) {
            case 1:
                Toast.makeText(activity, "Unable to update favorites", Toast.LENGTH_LONG).show();
            case 2:
                // Adding reloads favorites with false, whatever favoritesMode is.
                activity.loadFavorites(false);
                break;
            case 3:
                activity.loadFavorites(activity.favoritesMode);
                break;
            case 4:
                activity.loadFavorites(activity.favoritesMode);
                activity.showCategories();
                break;
        }
    }

}
