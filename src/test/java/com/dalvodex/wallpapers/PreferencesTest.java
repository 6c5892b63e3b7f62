/*
 * Drives the settings screen under Robolectric after AppTestSupport.launchWithServer has started
 * the app. Instead of touching the UI, it calls each preference's click or change listener
 * directly, then polls with waitFor for the background work those listeners start. The tests cover
 * the cache-size summary and clearing the cache, moving the app folders to a chosen base folder
 * with and without enough free space, the changer's favorites download and alarm, and the
 * interval, crop and notice settings. Every test opens its own screen through openPreferences and
 * reads Wallpapers' static folder fields afterwards.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.dalvodex.wallpapers.folderchoose.FileDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends AppTestSupport {

    /**
     * Starts the main app first, then builds the settings activity. The tests below depend on that
     * launch for Wallpapers' static folder fields and for the controller's image cache.
     */
    AboutTimePreference openPreferences() throws Exception {
        launchWithServer();
        return Robolectric.buildActivity(AboutTimePreference.class).setup().get();
    }

    static Preference pref(AboutTimePreference screen, String key) {
        return screen.findPreference(key);
    }

    /**
     * Wraps the platform alarm service in its Robolectric shadow, so tests can read scheduled
     * alarms, their repeat interval and the intent each one fires.
     */
    static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCache() throws Exception {
        AboutTimePreference screen = openPreferences();
        ImageCache images = controller.get().imageCache;
        // Waits until the dispatcher and every loader thread of the image cache are done.
        // Otherwise a loader could still be writing into the cache folder while it is measured and
        // cleared.
        waitFor(() -> images.isThreadDone(images.dispatcherThread)
                && java.util.Arrays.stream(images.loaderThreads).allMatch(images::isThreadDone));
        Preference clear = pref(screen, "clearCache");
        // The summary fills in asynchronously, so the wait only needs the prefix. The next
        // assertion then requires that what the launch left in the cache is counted as more than
        // zero.
        waitFor(() -> clear.getSummary().toString().startsWith("Cache size: "));
        assertFalse(clear.getSummary().toString().startsWith("Cache size: 0 bytes"));
        // Adds 25 empty files, so clearing must also remove entries the image cache never wrote.
        for (int i = 0; i < 25; i++) {
            new File(Wallpapers.cacheDir, "extra" + i).createNewFile();
        }
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        // Clearing counts as done only when the folder is empty and the summary shows the exact
        // zero-byte text.
        waitFor(() -> Wallpapers.cacheDir.list().length == 0
                && clear.getSummary().toString().equals("Cache size: 0 bytes. Tap to clear it."));
    }

    @Test
    public void choosingAFolderMovesTheAppFolders() throws Exception {
        AboutTimePreference screen = openPreferences();
        // A saved wallpaper in the current folder; the same-folder case below must leave it in
        // place.
        File saved = new File(Wallpapers.myWallpapersDir, "PicSpeed 1.jpg");
        saved.createNewFile();
        Preference folder = pref(screen, "browseForFolder");
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        // Polls until the listener has started the folder picker for a result. The picker's intent
        // must name FileDialog and start at the current base folder.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FileDialog.class.getName(), picker.getComponent().getClassName());
        assertEquals(Wallpapers.baseFolder, picker.getStringExtra("START_PATH"));

        String oldBase = Wallpapers.baseFolder;
        FileDialog opened = Robolectric.buildActivity(FileDialog.class, picker).setup().get();
        ((android.view.ViewGroup) opened.getListView().getParent()).getChildAt(1).performClick();
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(opened).getResultIntent());
        assertEquals("Same folder selected. No change.", ShadowToast.getTextOfLatestToast());
        assertTrue(saved.exists());

        File target = temp.newFolder("newplace");
        // Registers plenty of free space for the new folder through ShadowStatFs, so the move goes
        // ahead without the low-space dialog.
        ShadowStatFs.registerStats(target, 100000, 100000, 100000);
        // Delivers the picker's result directly with RESULT_PATH, skipping the picker UI.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", target.getPath()));
        waitFor(() -> target.getPath().equals(Wallpapers.baseFolder));
        // After the move, the whole 'Love Wallpapers' tree sits under the new base and none is
        // left under the old one. The new base is stored under the 'baseFolder' key and shown in
        // the summary.
        assertTrue(new File(target, "Love Wallpapers/My Love Wallpapers/PicSpeed 1.jpg").exists());
        assertFalse(new File(oldBase, "Love Wallpapers").exists());
        assertEquals(target.getPath(), screen.getSharedPreferences("Love%20heart Wallpapers", 0).getString("baseFolder", null));
        assertEquals("Love Wallpapers folder is in: " + target.getPath(), folder.getSummary().toString());
    }

    @Test
    public void aFolderWithoutRoomAsksBeforeMoving() throws Exception {
        AboutTimePreference screen = openPreferences();
        // Writes 100 bytes into favorites, so the move needs space that the target lacks: it is
        // registered with 10 blocks, 0 free and 0 available.
        java.nio.file.Files.write(new File(Wallpapers.favoritesDir, "PicSpeed 2.jpg").toPath(), new byte[100]);
        File target = temp.newFolder("small");
        ShadowStatFs.registerStats(target, 10, 0, 0);
        Preference folder = pref(screen, "browseForFolder");
        folder.getOnPreferenceClickListener().onPreferenceClick(folder);
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_PATH", target.getPath()));
        // The dialog is read without waiting: the space check raises it when the result is
        // received.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("There is not enough space"));
        String oldBase = Wallpapers.baseFolder;
        // Accepting the warning still moves the folders, and the old tree must be gone afterwards.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> target.getPath().equals(Wallpapers.baseFolder));
        assertFalse(new File(oldBase, "Love Wallpapers").exists());
    }

    @Test
    public void changerOnDownloadsTheFavoritesAndArmsTheAlarm() throws Exception {
        AboutTimePreference screen = openPreferences();
        // Four favorites: two served images, one file the server lacks and one URL from
        // brokenOffUrl. Only the first two are expected to count as downloaded.
        Wallpapers.favorites.add(Wallpapers.baseUrl + "480x800/cars/cars1.jpg");
        Wallpapers.favorites.add(Wallpapers.baseUrl + "480x800/dogs/dogs2.jpg");
        Wallpapers.favorites.add(Wallpapers.baseUrl + "480x800/dogs/missing.jpg");
        String broken = brokenOffUrl("/android/480x800/dogs/broken.jpg");
        Wallpapers.favorites.add(broken);
        // Pre-creates an empty dogs2 file, named by the cache key of its URL without the size
        // folder. Its length staying zero shows that files already present are not downloaded
        // again.
        File present = new File(Wallpapers.favoritesDir,
                "PicSpeed " + Wallpapers.cacheKeyFor(Wallpapers.baseUrl + "dogs/dogs2.jpg") + ".jpg");
        present.createNewFile();
        CheckBoxPreference changer = (CheckBoxPreference) pref(screen, "wallpaperChanger");
        // Calls the change listener as the framework would, and checks the box only if the
        // listener accepts the change.
        if (changer.getOnPreferenceChangeListener().onPreferenceChange(changer, true)) {
            changer.setChecked(true);
        }
        Preference download = pref(screen, "downloadFavs");
        waitFor(() -> download.getSummary().toString().startsWith("2 downloaded files of 4 favorites"));
        assertEquals(0, present.length());
        // The broken favorite, with its size folder removed, leaves no saved file.
        assertFalse(SaveImageTask.savedFile(Wallpapers.favoritesDir, broken.replace("480x800/", "")).exists());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(screen).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 1200 seconds is the 20-minute default that the changeTime summary in the next test also
        // shows.
        assertEquals(1200 * 1000, alarm.getIntervalMs());
        assertEquals(WallpaperChangeService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Turning the changer off must cancel every scheduled alarm.
        changer.getOnPreferenceChangeListener().onPreferenceChange(changer, false);
        assertTrue(alarms(screen).getScheduledAlarms().isEmpty());
    }

    @Test
    public void intervalCropAndNoticeSettings() throws Exception {
        AboutTimePreference screen = openPreferences();
        // The changer is turned on only in stored preferences, so that the interval change below
        // schedules the alarm read on the next lines.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("wallpaperChanger", true).commit();
        ListPreference time = (ListPreference) pref(screen, "changeTime");
        assertEquals("Change every 20 minutes", time.getSummary().toString());
        // The value is in seconds: "3600" reads as one hour in the summary and gives an alarm
        // repeating every 3,600,000 ms.
        time.getOnPreferenceChangeListener().onPreferenceChange(time, "3600");
        assertEquals("Change every 1 hour", time.getSummary().toString());
        assertEquals("3600", PreferenceManager.getDefaultSharedPreferences(screen).getString("changeTime", null));
        assertEquals(3600 * 1000, alarms(screen).peekNextScheduledAlarm().getIntervalMs());

        ListPreference crop = (ListPreference) pref(screen, "cropType");
        assertEquals("Crop: Center", crop.getSummary().toString());
        // The stored value is "nocrop", and the summary shows its label.
        crop.getOnPreferenceChangeListener().onPreferenceChange(crop, "nocrop");
        assertEquals("Crop: No cropping", crop.getSummary().toString());

        Wallpapers.favorites.add(Wallpapers.baseUrl + "480x800/cars/cars3.jpg");
        Preference download = pref(screen, "downloadFavs");
        // A manual download click; with one served favorite, the summary reaches 1 of 1.
        download.getOnPreferenceClickListener().onPreferenceClick(download);
        waitFor(() -> download.getSummary().toString().startsWith("1 downloaded files of 1 favorites"));

        Preference notice = pref(screen, "showNotice");
        // Only the start of the notice dialog's message is checked.
        notice.getOnPreferenceClickListener().onPreferenceClick(notice);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()
                .startsWith("The wallpaper changer takes its pictures"));
    }
}
