/*
 * Runs the wallpaper change service on native graphics, with HostWallpaperManager as the wallpaper
 * shadow, using generated JPEG favorites in a temporary base folder. favoritesFolder points the
 * stored 'baseFolder' at that folder and creates the service before each test. change() starts one
 * command, joins the worker thread and drains the main looper, so the wallpaper and toasts are in
 * place when it returns. The tests check cropping by crop type, the order in which favorites are
 * taken, and an empty folder.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostWallpaperManager.class)
public class WallpaperChangeServiceTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    Context context;
    File favorites;
    ServiceController<WallpaperChangeService> service;

    @Before
    public void favoritesFolder() throws Exception {
        // The shadow keeps its wallpaper in static state, so it is cleared before each test.
        HostWallpaperManager.reset();
        context = RuntimeEnvironment.getApplication();
        File base = temp.newFolder("base");
        context.getSharedPreferences("Love%20heart Wallpapers", 0).edit().putString("baseFolder", base.getPath()).commit();
        favorites = new File(base, "Love Wallpapers/Favorite Love Wallpapers");
        favorites.mkdirs();
        // Scrolling is stored as off for every test; the 320x470 sizes asserted below are measured
        // with it off.
        preferences().edit().putBoolean("wallpaperScroll", false).commit();
        service = Robolectric.buildService(WallpaperChangeService.class).create();
    }

    SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** An 800x400 image in three bands: red, green, blue from left to right. */
    static void bands(File file) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 800; x++) {
            for (int y = 0; y < 400; y++) {
                // The edges at x=267 and x=534 split the 800 width into thirds: red on the left,
                // green in the middle, blue on the right.
                img.setRGB(x, y, x < 267 ? 0xFF0000 : x < 534 ? 0x00FF00 : 0x0000FF);
            }
        }
        // JPEG blurs colours and edges, which is why dominant() uses loose thresholds.
        javax.imageio.ImageIO.write(img, "jpg", file);
    }

    Bitmap change() throws Exception {
        service.startCommand(0, 1);
        // The worker thread is joined only if the service created one.
        if (service.get().workerThread != null) {
            service.get().workerThread.join();
        }
        // Runs the work posted to the main thread, so the wallpaper and the toast exist before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return HostWallpaperManager.wallpaper;
    }

    /**
     * Maps a pixel to RED, GREEN or BLUE when that channel is above 200 and the other two are
     * below 60. It returns BLACK when the channels sum to under 30, and 0 otherwise. For example,
     * (230, 20, 10) gives RED and (10, 5, 5) gives BLACK.
     */
    static int dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > 200 && g < 60 && b < 60 ? Color.RED : g > 200 && r < 60 && b < 60 ? Color.GREEN
                : b > 200 && r < 60 && g < 60 ? Color.BLUE : r + g + b < 30 ? Color.BLACK : 0;
    }

    @Test
    public void cropsTheFavoriteAsTheCropTypeSays() throws Exception {
        bands(new File(favorites, "a.jpg"));
        String[] types = {"left", "right", "center", "nocrop"};
        // Left and right crops show the outer bands, and center shows green. nocrop keeps the
        // whole image: the centre is green and the top row is black.
        int[] middles = {Color.RED, Color.BLUE, Color.GREEN, Color.GREEN};
        int[] tops = {Color.RED, Color.BLUE, Color.GREEN, Color.BLACK};
        for (int i = 0; i < types.length; i++) {
            preferences().edit().putString("cropType", types[i]).commit();
            // A fresh service for each type, so each one reads the cropType just stored.
            service = Robolectric.buildService(WallpaperChangeService.class).create();
            Bitmap wallpaper = change();
            // The output is 320x470 for every crop type.
            assertEquals(320, wallpaper.getWidth());
            assertEquals(470, wallpaper.getHeight());
            assertEquals(types[i], middles[i], dominant(wallpaper.getPixel(160, 235)));
            assertEquals(types[i], tops[i], dominant(wallpaper.getPixel(160, 10)));
        }
    }

    @Test
    public void takesTheFavoritesInTurnEveryThirdStart() throws Exception {
        bands(new File(favorites, "a.jpg"));
        bands(new File(favorites, "b.jpg"));
        // The first start takes favorite 0, and destroying the service shows the changed toast.
        assertNotNull(change());
        assertEquals(0, preferences().getInt("lastFavorite", -1));
        service.destroy();
        assertEquals("Wallpaper changed", ShadowToast.getTextOfLatestToast());

        service = Robolectric.buildService(WallpaperChangeService.class).create();
        // On the new service, the index moves to 1 on its first start and stays at 1 through two
        // more starts. By then the service has stopped itself, and the next start wraps back to 0
        // because there are two favorites.
        change();
        assertEquals(1, preferences().getInt("lastFavorite", -1));
        change();
        change();
        assertEquals(1, preferences().getInt("lastFavorite", -1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        change();
        assertEquals(0, preferences().getInt("lastFavorite", -1));
    }

    @Test
    public void anEmptyFolderSaysNoFavorites() throws Exception {
        // With no images the wallpaper stays null, a toast says so and the service stops itself.
        assertNull(change());
        assertEquals("Wallpaper changer: No favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
