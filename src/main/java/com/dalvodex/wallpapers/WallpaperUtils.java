package com.dalvodex.wallpapers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperUtils {
	
	/**
	 * Arms or cancels the repeating wallpaper-change alarm from the "wallpaperChanger" preference.
	 * The same request code and intent let cancel match the alarm set earlier.
	 */
	public static void scheduleWallpaperChange(final Context ctx) {
		PendingIntent pIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, WallpaperChangeService.class), 0);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    	boolean enabled = preferences.getBoolean("wallpaperChanger", false);
    	// Interval is stored as a string of seconds, with a default of 1200 s (20 minutes). A
    	// non-numeric value throws NumberFormatException.
    	int changeTime = Integer.parseInt(preferences.getString("changeTime", "1200"));
    	if(enabled) {
			// First run is 5 s from now. Elapsed time ignores wall-clock changes, and WAKEUP fires
			// even while the device sleeps.
			alarmManager.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					(SystemClock.elapsedRealtime() + 5000),
					(changeTime * 1000),
					pIntent);
		} else {
            alarmManager.cancel(pIntent);
            Log.i("WALL", "Wallpaper Changer Service STOPPED.");
		}
	}
	
	/**
     * Copy the content of the input stream into the output stream, using a
     * temporary 1024-byte buffer. An I/O error sets the network error flag
     * and is thrown on.
     * 
     * @param in The input stream to copy from.
     * @param out The output stream to copy to.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] b = new byte[1024];
            int read;
            // Neither stream is closed here; the caller owns both.
            while ((read = in.read(b, 0, 1024)) != -1) {
                out.write(b, 0, read);
            }
        } catch (IOException e) {
        	Wallpapers.networkError = true;
        	e.printStackTrace();
        	throw e;
        }
    }

    /**
     * Copies the stream into the file and closes both. A copy cut short deletes the file, so a
     * partial picture never passes for a whole one in the cache or the folders.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            copyStream(in, out);
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            out.close();
            in.close();
        }
    }
}
