/*
 * Answers the prompt shown while the wallpaper rotator is on. Yes turns the rotator preference
 * off, commits it and reschedules wallpaper changes; No only dismisses. In every case the cropped
 * bitmap is then saved.
 */
package com.dalvodex.wallpapers.crop;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dalvodex.wallpapers.WallpaperUtils;

class RotatorStopDialogListener implements DialogInterface.OnClickListener {

    final SetWallpaperClickListener parent;
    private final SharedPreferences preferences;

    RotatorStopDialogListener(SetWallpaperClickListener parent, SharedPreferences preferences) {
        this.parent = parent;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("wallpaperChanger", false);
                // commit writes synchronously, so the preference is stored before the scheduling
                // call runs.
                editor.commit();
                WallpaperUtils.scheduleWallpaperChange(parent.cropImage);
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
        // Placed outside the switch, so the save runs for both buttons and for any other button
        // value.
        parent.cropImage.saveCroppedBitmap();
    }
}
