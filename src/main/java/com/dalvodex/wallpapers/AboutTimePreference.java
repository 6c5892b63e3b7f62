/*
 * Builds the preference screen from R.xml.preferences, fills summaries from string templates and
 * gives each preference a listener object built with this activity, then schedules the wallpaper
 * change. The folder picker is a FileDialog activity started with request code 15436. Its result
 * comes back in onActivityResult, which checks the chosen folder. When there is enough free space
 * it moves the saved and favorite folders there through MoveFilesTask; otherwise it first asks the
 * user through ConfirmDialogListener.
 */
package com.dalvodex.wallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.dalvodex.wallpapers.folderchoose.FileDialog;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class AboutTimePreference extends PreferenceActivity {
	/**
	 * Set in onCreate; it is package-private, so listener classes given this activity can reach
	 * it.
	 */
	Preference folderPreference;

	final void openFolderPicker() {
		Intent intent = new Intent(getBaseContext(), FileDialog.class);
		intent.putExtra("START_PATH", Wallpapers.baseFolder);

		// Can user select a directory?
		intent.putExtra("CAN_SELECT_DIR", true);

		// Filter the inputs
		intent.putExtra("FORMAT_FILTER", new String[] { "ptrlf" });

		// 15436 is the request code that onActivityResult matches, so the two must stay equal.
		startActivityForResult(intent, 15436);
		Toast.makeText(this, "Select a folder", Toast.LENGTH_SHORT).show();
		Toast.makeText(this,
				"\"Picspeed Wallpapers\" will be created in the selected folder",
				Toast.LENGTH_LONG).show();
	}

	void updateDownloadSummary(Preference p) {
		// The summary shows two numbers: how many files in favoritesDir pass the filter, and the
		// size of the favorites list, which counts as 0 when the list is null.
		int count = Wallpapers.favoritesDir.list(new PreferenceJpgFilenameFilter(this)).length;
		int favCount = Wallpapers.favorites != null ? Wallpapers.favorites.size() : 0;
		p.setSummary(String.format(
				getResources().getString(R.string.preference_wallpaper_changer_download), count, favCount));
	}

	void startClearCache(Preference p) {
		new CacheSizeTask(this, p).execute();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, so a cancelled picker changes nothing.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
			case 15436:

				final String filePath = data.getStringExtra("RESULT_PATH");
				if (filePath != null) {
					if (!Wallpapers.baseFolder.equals(filePath)) {
						File dir = new File(filePath);

						if (!dir.exists()) {
							boolean created = dir.mkdirs();
							if (!created) {
								Toast.makeText(this, "Directory cannot be created!",
										Toast.LENGTH_SHORT).show();
								// break leaves the switch, so a folder that cannot be created
								// stops the move.
								break;
							}
						}
						// For example, base B and app name A give B/A/My A and B/A/Favorite A; the
						// destinations use the picked path in place of B.
						File srcWallDir = new File(new StringBuilder(
								Wallpapers.baseFolder).append("/")
								.append(Wallpapers.appName).toString());
						File srcMyDir = new File(new StringBuilder(
								Wallpapers.baseFolder).append("/")
								.append(Wallpapers.appName).append("/My ")
								.append(Wallpapers.appName).toString());
						File srcFavDir = new File(new StringBuilder(
								Wallpapers.baseFolder).append("/")
								.append(Wallpapers.appName).append("/Favorite ")
								.append(Wallpapers.appName).toString());
						File destMyDir = new File(new StringBuilder(filePath)
								.append("/").append(Wallpapers.appName).append("/My ")
								.append(Wallpapers.appName).toString());
						File destFavDir = new File(new StringBuilder(filePath).append("/")
								.append(Wallpapers.appName).append("/Favorite ")
								.append(Wallpapers.appName).toString());

						// check if files can be moved
						long size = 0;
						// A missing source folder adds nothing, so when neither exists the size is
						// 0 and the move goes ahead.
						if (srcMyDir.exists()) {
							size += FileUtils.sizeOfDirectory(srcMyDir);
						}
						if (srcFavDir.exists()) {
							size += FileUtils.sizeOfDirectory(srcFavDir);
						}

						StatFs stat = new StatFs(filePath);
						long blockSize = stat.getBlockSize();
						long availableBlocks = stat.getAvailableBlocks();

						// Free space is block size times available blocks. With 4096-byte blocks
						// and 1000 free blocks that is 4,096,000 bytes, so 5,000,000 bytes of
						// wallpapers brings up the confirmation dialog instead of a direct move.
						if (size > blockSize * availableBlocks) {
							DialogInterface.OnClickListener dialogClickListener = new ConfirmDialogListener(
									this, filePath, srcWallDir);

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage(
									"There is not enough space in the new location for your saved or favorite wallpapers. Move and lose saved and favorite wallpapers?")
									.setPositiveButton("Yes", dialogClickListener)
									.setNegativeButton("No", dialogClickListener).show();
						} else {
							// Sources and destinations are passed in pairs, My first and then
							// Favorite, followed by the whole source app folder.
							new MoveFilesTask(this, filePath).execute(srcMyDir, destMyDir,
									srcFavDir, destFavDir, srcWallDir);
						}
					} else {
						Toast.makeText(this, "Same folder selected. No change.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		folderPreference = this.findPreference("browseForFolder");
		String defaultSummary = String.format(
				getResources().getString(R.string.preference_wallpaper_folder),
				Wallpapers.appName, Wallpapers.baseFolder);
		folderPreference.setSummary(defaultSummary);

		folderPreference.setOnPreferenceClickListener(new BrowseFolderClickListener(this));

		Preference clear = this.findPreference("clearCache");
		// The clear-cache entry is handed to CacheSizeTask as soon as the screen is built.
		startClearCache(clear);
		clear.setOnPreferenceClickListener(new ClearCacheClickListener(this));

		CheckBoxPreference changer = (CheckBoxPreference) this.findPreference("wallpaperChanger");
		changer.setOnPreferenceChangeListener(new WallpaperChangerToggleListener(this));

		ListPreference timePreference = (ListPreference) this.findPreference("changeTime");
		String defaultChangeTime = String.format(
				getResources().getString(R.string.preference_wallpaper_changer_time),
				timePreference.getEntry());
		timePreference.setSummary(defaultChangeTime);
		timePreference.setOnPreferenceChangeListener(new ChangeTimeListener(this));

		Preference startPreference = this.findPreference("downloadFavs");
		updateDownloadSummary(startPreference);

		startPreference.setOnPreferenceClickListener(new RunChangerClickListener(this));

		ListPreference cropPreference = (ListPreference) this.findPreference("cropType");
		String defaultCrop = String.format(
				getResources().getString(R.string.preference_wallpaper_crop),
				cropPreference.getEntry());
		cropPreference.setSummary(defaultCrop);
		cropPreference.setOnPreferenceChangeListener(new CropPreferenceListener(this));

		Preference noticePreference = this.findPreference("showNotice");
		noticePreference.setOnPreferenceClickListener(new NoticeClickListener(this));

		// Runs each time this screen is created, after all listeners are attached.
		WallpaperUtils.scheduleWallpaperChange(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.err.println("PAUSE PREFERENCE");
	}
}
