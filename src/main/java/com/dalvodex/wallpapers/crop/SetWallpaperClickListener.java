/*
 * Handles the set-wallpaper button. It counts the action for analytics, then saves the cropped
 * bitmap directly, unless the rotator preference is on. In that case it first asks whether to stop
 * the rotator, and the save happens in the dialog listener once a button is pressed.
 */
package com.dalvodex.wallpapers.crop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalvodex.analytics.AnalyticsCounter;

class SetWallpaperClickListener implements View.OnClickListener {

    final CropImage cropImage;

    SetWallpaperClickListener(CropImage cropImage) {
        this.cropImage = cropImage;
    }

    @Override
    public void onClick(View v) {
        AnalyticsCounter.addSet2(1);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cropImage);
        // The key defaults to false, so an unset preference goes straight to saving.
        boolean wallpaperRotationOn = preferences.getBoolean("wallpaperChanger", false);
        if (wallpaperRotationOn) {
            // One listener serves both buttons and tells them apart by the button index.
            DialogInterface.OnClickListener l = new RotatorStopDialogListener(this, preferences);
            new AlertDialog.Builder(cropImage).setMessage("Wallpaper rotator active. Do you want to stop it?")
                    .setPositiveButton("Yes", l).setNegativeButton("No", l).show();
        } else {
            cropImage.saveCroppedBitmap();
        }
    }
}
