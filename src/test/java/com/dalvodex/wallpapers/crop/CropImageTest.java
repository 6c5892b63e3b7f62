/*
 * Exercises the crop screen. It covers opening with one centred crop window, the standard, fixed
 * and free modes, rotation, dragging and resizing by touch, and loading the full-size original. It
 * also covers setting the wallpaper through HostWallpaperManager and offering the image to other
 * apps. phone() registers a default home activity and a fresh cache folder before each test.
 * open() builds the screen from a generated 120x200 image with a 480:800 aspect, while
 * openFromApp() goes through the app and a served Cars image, so the original URL is known. Both
 * wait for cropWindow, which may not exist right after setup.
 */
package com.dalvodex.wallpapers.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.dalvodex.wallpapers.AppTestSupport;
import com.dalvodex.wallpapers.HostWallpaperManager;
import com.dalvodex.wallpapers.R;
import com.dalvodex.wallpapers.Wallpapers;
import com.dalvodex.wallpapers.WallpaperUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostWallpaperManager.class)
public class CropImageTest extends AppTestSupport {
    File cacheDir;

    /** The host's part: a home launcher that resolves, and a wallpaper service. */
    @Before
    public void phone() throws Exception {
        // The shadow's state is static, and other tests set its failure, so it is reset first.
        HostWallpaperManager.reset();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        home.isDefault = true;
        // Registers a default activity for the MAIN/HOME intent, so that resolving the home screen
        // finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        cacheDir = temp.newFolder("cache");
    }

    CropImage open(String original) throws Exception {
        File cached = new File(cacheDir, "cached");
        image(cached, java.awt.Color.PINK);
        // The data URI is the cached image, with cacheDir and the 480:800 aspect as extras.
        // Without 'original' the image is treated as local, which the max-size test relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .setData(Uri.fromFile(cached)).putExtra("cacheDir", cacheDir.getPath())
                .putExtra("aspectX", 480).putExtra("aspectY", 800);
        if (original != null) {
            intent.putExtra("original", original);
        }
        CropImage crop = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        waitFor(() -> crop.cropWindow != null);
        return crop;
    }

    /** The crop screen as the image screen's set button starts it, on a served Cars image. */
    CropImage openFromApp() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 0);
        // The set button starts the crop screen, and its intent is replayed into a new CropImage.
        app.findViewById(R.id.set_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CropImage crop = Robolectric.buildActivity(CropImage.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> crop.cropWindow != null);
        return crop;
    }

    /**
     * Sends a single-pointer event straight to the crop view, using the same down time and event
     * time.
     */
    static void touch(CropImage crop, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        crop.cropView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void opensWithOneCenteredWindowInStandardMode() throws Exception {
        CropImage crop = open(null);
        assertEquals(1, crop.cropView.cropWindows.size());
        // Standard mode uses a square window. On the 120x200 image it is 120 on a side and
        // centred, so top = (200-120)/2 = 40 and bottom is 160.
        assertEquals(new RectF(0, 40, 120, 160), crop.cropWindow.cropRect);
        assertTrue(((ToggleButton) crop.findViewById(R.id.standard)).isChecked());
        // Standard mode outputs a 470 by 470 square.
        assertEquals(470, crop.outputWidth);
        assertEquals(470, crop.outputHeight);
    }

    @Test
    public void modesKeepOneToggleAndTheirShape() throws Exception {
        CropImage crop = open(null);
        ToggleButton fixed = (ToggleButton) crop.findViewById(R.id.fixed);
        ToggleButton standard = (ToggleButton) crop.findViewById(R.id.standard);
        ToggleButton free = (ToggleButton) crop.findViewById(R.id.free_style);
        CheckBox scrollable = (CheckBox) crop.findViewById(R.id.is_scrollable);
        fixed.performClick();
        assertTrue(fixed.isChecked() && !standard.isChecked() && !free.isChecked());
        assertEquals(320, crop.outputWidth);
        // Fixed mode uses a 320:470 window. At 120 wide it is 120*470/320 ≈ 176 high, centred at
        // top (200-176)/2 = 12.
        assertEquals(new RectF(0, 12, 120, 188), crop.cropWindow.cropRect);
        // The scroll box is disabled in fixed mode. In free mode it is enabled, and it gives an
        // output width of 470 when checked and 320 when not.
        assertFalse(scrollable.isEnabled());

        free.performClick();
        assertTrue(free.isChecked() && !fixed.isChecked() && !standard.isChecked());
        // Free mode starts with the whole 120x200 image.
        assertEquals(new RectF(0, 0, 120, 200), crop.cropWindow.cropRect);
        assertTrue(scrollable.isEnabled() && scrollable.isChecked());
        scrollable.performClick();
        assertEquals(320, crop.outputWidth);
        scrollable.performClick();
        assertEquals(470, crop.outputWidth);
    }

    @Test
    public void rotatingTurnsTheImageAndSwapsTheWindow() throws Exception {
        CropImage crop = open(null);
        crop.findViewById(R.id.fixed).performClick();
        crop.findViewById(R.id.rotate_cw).performClick();
        // rotation is a static field of CropImage, so its value carries across screens.
        assertEquals(90, CropImage.rotation);
        assertEquals(90, crop.cropView.displayedBitmap.getRotation());
        // Turned 90°, the image is 200 wide and 120 high on screen. The fixed window takes the
        // full 120 height and 120*320/470 ≈ 81 of the width, centred at (200-81)/2 ≈ 59, and it is
        // stored in unturned image coordinates.
        assertEquals(new RectF(0, 59, 120, 140), crop.cropWindow.cropRect);
        crop.findViewById(R.id.rotate_ccw).performClick();
        crop.findViewById(R.id.rotate_ccw).performClick();
        // Two counter-clockwise turns from 90 wrap around to 270.
        assertEquals(270, CropImage.rotation);
    }

    @Test
    public void touchMovesAndGrowsTheWindowInsideTheImage() throws Exception {
        CropImage crop = open(null);
        crop.findViewById(R.id.fixed).performClick();
        CropWindow window = crop.cropWindow;
        float x = window.bounds.centerX(), y = window.bounds.centerY();
        touch(crop, MotionEvent.ACTION_DOWN, x, y);
        touch(crop, MotionEvent.ACTION_MOVE, x, y + 1000);
        // Dragging far below stops the window at the image's bottom: 176 high ending at 200 gives
        // top 24.
        assertEquals(new RectF(0, 24, 120, 200), window.cropRect);
        touch(crop, MotionEvent.ACTION_UP, x, y + 1000);

        float top = window.bounds.top;
        touch(crop, MotionEvent.ACTION_DOWN, x, top);
        // Dragging the top edge down by three quarters of the window shrinks it while the bottom
        // stays at 200. The 120:176 ratio and the centre x of 60 are kept.
        touch(crop, MotionEvent.ACTION_MOVE, x, top + window.bounds.height() * 3 / 4f);
        RectF grown = window.cropRect;
        assertEquals(200, grown.bottom, 0.5f);
        assertTrue(grown.height() < 60 && grown.height() > 30);
        assertEquals(120f / 176f, grown.width() / grown.height(), 0.02f);
        assertEquals(60, grown.centerX(), 0.5f);
        touch(crop, MotionEvent.ACTION_UP, x, top);
        // After release, the view zooms in on the smaller window.
        waitFor(() -> crop.cropView.getScale() > 1.05f);
    }

    @Test
    public void windowFollowsTheFingerAtEveryRotation() throws Exception {
        CropImage crop = openFromApp();
        crop.findViewById(R.id.fixed).performClick();
        CropWindow window = crop.cropWindow;
        for (int turn = 0; turn < 4; turn++) {
            // Odd turns swap the screen axes, so the finger moves along x. The window must shift
            // by the same 10 screen pixels at every rotation.
            boolean across = turn % 2 == 1;
            Rect before = new Rect(window.bounds);
            touch(crop, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
            touch(crop, MotionEvent.ACTION_MOVE, before.centerX() + (across ? 10 : 0), before.centerY() + (across ? 0 : 10));
            Rect expected = new Rect(before);
            expected.offset(across ? 10 : 0, across ? 0 : 10);
            assertEquals("rotation " + CropImage.rotation, expected, window.bounds);
            crop.findViewById(R.id.rotate_cw).performClick();
        }

        // In free mode after another turn, dragging the right edge 30 pixels to the left moves
        // only that edge.
        crop.findViewById(R.id.free_style).performClick();
        crop.findViewById(R.id.rotate_cw).performClick();
        Rect before = new Rect(window.bounds);
        touch(crop, MotionEvent.ACTION_DOWN, before.right, before.centerY());
        touch(crop, MotionEvent.ACTION_MOVE, before.right - 30, before.centerY());
        assertEquals(new Rect(before.left, before.top, before.right - 30, before.bottom), window.bounds);
    }

    @Test
    public void aZoomedWindowStaysInTheView() throws Exception {
        CropImage crop = openFromApp();
        crop.findViewById(R.id.fixed).performClick();
        CropWindow window = crop.cropWindow;
        float x = window.bounds.centerX();
        // Shrinking the window as in the earlier test makes the view zoom. Dragging it down past
        // the view's height must then keep its bounds inside the view at each 10-pixel step.
        touch(crop, MotionEvent.ACTION_DOWN, x, window.bounds.top);
        touch(crop, MotionEvent.ACTION_MOVE, x, window.bounds.top + window.bounds.height() * 3 / 4f);
        touch(crop, MotionEvent.ACTION_UP, x, window.bounds.top);
        waitFor(() -> crop.cropView.getScale() > 1.05f);
        assertTrue(crop.cropView.getTop() > 0);
        int height = crop.cropView.getHeight();
        touch(crop, MotionEvent.ACTION_DOWN, x, window.bounds.centerY());
        for (int y = window.bounds.centerY(); y < height; y += 10) {
            touch(crop, MotionEvent.ACTION_MOVE, x, y);
            assertTrue("window " + window.bounds + " in a view " + height + " high",
                    window.bounds.top >= 0 && window.bounds.bottom <= height);
        }
    }

    @Test
    public void maxSizeDownloadsTheOriginalOnce() throws Exception {
        CropImage crop = openFromApp();
        // Loading the original resets rotation to 0. The bitmap shown right after the click must
        // not be recycled.
        crop.findViewById(R.id.rotate_cw).performClick();
        crop.findViewById(R.id.use_original).performClick();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) crop.cropView.getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
        assertEquals(0, CropImage.rotation);
        waitFor(() -> crop.pending);
        Intent started = crop.getIntent();
        assertTrue(started.getStringExtra("original").endsWith("/android/cars/cars1.jpg"));
        // The downloaded original is cached in cacheDir under the hashCode of its URL.
        assertTrue(new File(started.getStringExtra("cacheDir"), String.valueOf(started.getStringExtra("original").hashCode())).exists());
        // The new source bitmap is the one displayed, and the screen still has a single window.
        assertSame(crop.sourceBitmap, crop.cropView.displayedBitmap.getBitmap());
        assertEquals(1, crop.cropView.cropWindows.size());
        // A second click finds the image already at full size.
        crop.findViewById(R.id.use_original).performClick();
        assertEquals("This is maximum size", ShadowToast.getTextOfLatestToast());

        // An original the server lacks gives an error toast, and the current bitmap stays shown
        // and usable.
        CropImage missing = open("http://images-primary.example/android/cars/none.jpg");
        missing.findViewById(R.id.use_original).performClick();
        waitFor(() -> "Error at max size image load".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(missing.sourceBitmap.isRecycled());
        assertSame(missing.sourceBitmap, missing.cropView.displayedBitmap.getBitmap());

        // Without an 'original' extra, the full-size feature is refused with a toast.
        CropImage local = open(null);
        local.findViewById(R.id.use_original).performClick();
        assertEquals("Feature available only from PicSpeed Wallpapers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setDrawsTheWindowAndSetsTheWallpaper() throws Exception {
        CropImage crop = open(null);
        crop.findViewById(R.id.save).performClick();
        waitFor(crop::isFinishing);
        // Standard mode sets a 470x470 wallpaper and asks for a desired width of 470.
        assertEquals(470, HostWallpaperManager.wallpaper.getWidth());
        assertEquals(470, HostWallpaperManager.wallpaper.getHeight());
        assertEquals(470, HostWallpaperManager.desiredWidth);
        assertEquals("Wallpaper is set.", ShadowToast.getTextOfLatestToast());

        // The shadow throws the stored failure. An IOException gives the generic failure toast and
        // a SecurityException gives the permissions message, and the screen finishes in each case.
        HostWallpaperManager.failure = new java.io.IOException("no space left");
        CropImage full = open(null);
        full.findViewById(R.id.save).performClick();
        waitFor(full::isFinishing);
        assertEquals("Wallpaper could not be set.", ShadowToast.getTextOfLatestToast());
        HostWallpaperManager.failure = new SecurityException("denied");
        CropImage denied = open(null);
        denied.findViewById(R.id.save).performClick();
        waitFor(denied::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your phone requires special permissions"));
    }

    @Test
    public void setAsksToStopTheChangerFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With the changer on and its alarm scheduled, set asks first. Yes clears the preference,
        // cancels the alarm and still sets the wallpaper.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wallpaperChanger", true).commit();
        WallpaperUtils.scheduleWallpaperChange(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());
        CropImage crop = open(null);
        crop.findViewById(R.id.save).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Wallpaper rotator active. Do you want to stop it?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(crop::isFinishing);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wallpaperChanger", true));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(470, HostWallpaperManager.wallpaper.getWidth());
    }

    @Test
    public void otherAppsAreOfferedTheImage() throws Exception {
        CropImage crop = open(null);
        crop.findViewById(R.id.save_other).performClick();
        // Before any handler is registered, nothing resolves ACTION_ATTACH_DATA for the source.
        assertEquals("No other apps found", ShadowToast.getTextOfLatestToast());
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Attach";
        Intent attach = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(crop.sourceUri, "image/*");
        shadowOf(crop.getPackageManager()).addResolveInfoForIntent(attach, gallery);
        crop.findViewById(R.id.save_other).performClick();
        assertEquals(Intent.ACTION_ATTACH_DATA, shadowOf(crop).getNextStartedActivity().getAction());

        // Accepting the out-of-memory dialog opens the source URI with ACTION_VIEW.
        crop.showOutOfMemoryDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent view = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(crop.sourceUri, view.getData());
    }
}
