/*
 * Tests what can be done with an opened image: saving it, toggling it as a favourite, sharing it,
 * and handing it to the crop screen. Each test browses to the Cars thumbnails, opens one image and
 * clicks a button or menu item. It then waits for the background work and checks the files
 * written, the favourites set and database, the toasts, and the intents the activity started.
 * savedCopy predicts the file name the app gives to a stored copy.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.dalvodex.wallpapers.crop.CropImage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageActionsTest extends AppTestSupport {

    /**
     * Removes the resolution folder from the image URL to get the original's URL. The copy is then
     * named after that URL's cache key with a fixed prefix, so both the save test and the
     * favourites test can locate it.
     */
    static File savedCopy(File dir, String imageUrl) {
        String original = imageUrl.replace("android/" + Wallpapers.resolutionFolder, "android/");
        return new File(dir, "PicSpeed " + Wallpapers.cacheKeyFor(original) + ".jpg");
    }

    @Test
    public void saveStoresTheOriginalAndSaysWhere() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 1);
        app.findViewById(R.id.save_button).performClick();
        File saved = savedCopy(Wallpapers.myWallpapersDir, app.imageUrls[1]);
        waitFor(saved::exists);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Saved to"));
        assertEquals("Saved to " + Wallpapers.myWallpapersDir.getPath(), ShadowToast.getTextOfLatestToast());
        // The byte count matches the library file, which proves that the untouched original was
        // stored rather than the cached or resized picture.
        assertEquals(new File(library, "cars/cars2.jpg").length(), saved.length());

        // With the original gone from the server and the earlier copy deleted, saving from the
        // menu has nothing to fetch and must fail without leaving a file.
        new File(library, "cars/cars2.jpg").delete();
        saved.delete();
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        waitFor(() -> ShadowToast.getTextOfLatestToast().equals("Could not save"));
        assertFalse(saved.exists());
    }

    @Test
    public void theFavoriteBoxAddsAndRemovesTheImageAndItsCopy() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 2);
        CheckBox box = (CheckBox) app.findViewById(R.id.image_is_favorite);
        File copy = savedCopy(Wallpapers.favoritesDir, app.imageUrls[2]);
        box.performClick();
        waitFor(copy::exists);
        assertTrue(Wallpapers.favorites.contains(app.imageUrls[2]));
        // Adding a favourite updates three places: the in-memory set, the name database and a copy
        // in the favourites folder.
        assertTrue(new NameDatabase(app).getNames().contains(app.imageUrls[2]));

        box.performClick();
        // A second click undoes all three, and the copy's deletion is awaited because it happens
        // in the background.
        waitFor(() -> !copy.exists());
        assertFalse(Wallpapers.favorites.contains(app.imageUrls[2]));
        assertFalse(new NameDatabase(app).getNames().contains(app.imageUrls[2]));
    }

    @Test
    public void favoritesListSurvivesARestart() throws Exception {
        Wallpapers app = launchWithServer();
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorites));
        // Before anything is added, opening favourites only shows a toast.
        waitFor(() -> "No favorites".equals(ShadowToast.getTextOfLatestToast()));
        openThumbnails(app, "Cars");
        openImage(app, 0);
        String url = app.imageUrls[0];
        app.findViewById(R.id.image_is_favorite).performClick();
        // The loading dialog closing marks the end of the background save, so destroying the
        // activity does not cut it short.
        waitFor(() -> !app.loadingDialog.isShowing());
        controller.pause().stop().destroy();

        Wallpapers again = launch();
        // The relaunched activity reloads the stored favourites, so the set holds exactly the one
        // image.
        assertEquals(1, Wallpapers.favorites.size());
        again.onOptionsItemSelected(new RoboMenuItem(R.id.menu_favorites));
        waitFor(() -> again.imageGrid.getAdapter() != null && again.flipper.getDisplayedChild() == 2);
        assertEquals(1, again.imageGrid.getAdapter().getCount());
        assertEquals(url, again.imageUrls[0]);
        // The thumbnail URL of a favourite is derived by swapping the resolution folder for the
        // thumbnail folder.
        assertEquals(url.replace(Wallpapers.resolutionFolder, Wallpapers.thumbnailFolder), again.thumbUrls[0]);
    }

    @Test
    public void shareOffersTheCachedImage() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 0);
        app.findViewById(R.id.share_this_image).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Picture from Love Wallpapers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared stream is the file already in the cache, so sharing does not download the
        // image again.
        assertEquals(android.net.Uri.fromFile(new File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(app.imageUrls[0]))),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setStartsTheCropScreenOnlyWithAnImage() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        // Before any image is opened, setting only shows a toast.
        app.findViewById(R.id.set_button).performClick();
        assertEquals("No image, please reload", ShadowToast.getTextOfLatestToast());
        openImage(app, 3);
        // Forcing the navigating flag imitates a load in progress: the app refuses and shows no
        // loading dialog.
        app.navigating = true;
        app.findViewById(R.id.set_button).performClick();
        assertEquals("Image loading in progress", ShadowToast.getTextOfLatestToast());
        assertFalse(app.loadingDialog.isShowing());
        app.navigating = false;
        app.findViewById(R.id.set_button).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // openImage(app, 3) is cars4.jpg, and the original extra carries its path without the
        // resolution folder.
        assertEquals(Wallpapers.baseUrl + "cars/cars4.jpg", crop.getStringExtra("original"));
        // The crop screen reads the cached file directly.
        assertEquals(new File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(app.imageUrls[3])).getPath(), crop.getData().getPath());
    }
}
