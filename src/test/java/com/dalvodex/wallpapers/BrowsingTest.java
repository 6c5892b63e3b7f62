/*
 * Tests walking through the app's screens against the standard library: the category list at
 * flipper child 0, sub-categories at 1, thumbnails at 2 and the full image at 3. Each test starts
 * the served app, clicks list items or keys, waits for the background loads, and then checks list
 * titles, cached files, URLs and the displayed child. Failure cases are produced by a connection
 * that breaks off, a category with too few images, or an image file renamed away on disk.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest extends AppTestSupport {

    /**
     * Asks the adapter for a fresh row, with no view to recycle, and reads the text of its
     * category label, so the title is checked without scrolling the list.
     */
    static String title(AbsListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_category)).getText().toString();
    }

    @Test
    public void categoryListShowsTitlesWithCountsAndLoadsThumbnails() throws Exception {
        Wallpapers app = launchWithServer();
        AbsListView list = (AbsListView) app.flipper.getChildAt(0);
        // Sky comes from the sunsets and space tags, with five images each, hence the count of 10.
        int sky = Arrays.asList(app.categoryNames).indexOf("Sky");
        assertEquals("Sky (10)", title(list, sky));
        View row = list.getAdapter().getView(sky, null, list);
        SquareImageSwitcher switcher = (SquareImageSwitcher) row.findViewById(R.id.image_category);
        // The loaded thumbnail is stored as a view tag keyed by R.id.arrow_up, and it stays null
        // until the background load finishes.
        waitFor(() -> switcher.getTag(R.id.arrow_up) != null);
        Bitmap thumb = (Bitmap) switcher.getTag(R.id.arrow_up);
        // The width matches the 120-pixel images in the library.
        assertEquals(120, thumb.getWidth());
        // A thumbnail that loaded completely must also be on disk under its cache key.
        assertTrue(new java.io.File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(
                Wallpapers.baseUrl + Wallpapers.imageFolder + "supercategorii/Sky.jpg")).exists());
        // A download that ends short has to give the placeholder, and nothing must be written to
        // the cache, so a partial picture is never kept.
        String broken = brokenOffUrl("/android/supercategorii/Broken.jpg");
        assertSame(app.imageCache.placeholderBitmap, app.imageCache.getBitmap(broken));
        assertFalse(new java.io.File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(broken)).exists());
    }

    @Test
    public void choosingACategoryListsItsCategoriesWithCountsAndNew() throws Exception {
        Wallpapers app = launchWithServer();
        // Only hearts and roses carry the 2.Love tag, and the New tag on hearts is why only its
        // title gets " new!".
        clickItem(app, 0, Arrays.asList(app.categoryNames).indexOf("2.Love"));
        waitFor(() -> app.flipper.getDisplayedChild() == 1);
        AbsListView list = (AbsListView) ((ViewGroup) app.flipper.getChildAt(1)).getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("hearts (5) new!", title(list, 0));
        assertEquals("roses (5)", title(list, 1));
        assertEquals("2.Love", ((TextView) app.findViewById(R.id.main_category_title)).getText().toString());
    }

    @Test
    public void todaysWallpapersListOneEntryPerDayNewestFirst() throws Exception {
        Wallpapers app = launchWithServer();
        // The category name is matched exactly as the app lists it, with the space still encoded.
        clickItem(app, 0, Arrays.asList(app.categoryNames).indexOf("1.Today's%20wallpapers"));
        waitFor(() -> app.flipper.getDisplayedChild() == 1);
        AbsListView list = (AbsListView) ((ViewGroup) app.flipper.getChildAt(1)).getChildAt(1);
        // One entry per day folder: today/1 and today/2 give two rows.
        assertEquals(2, list.getAdapter().getCount());
        // The first row is the newest day, and only that one is marked new.
        assertTrue(title(list, 0).endsWith(" new!"));
        assertFalse(title(list, 1).endsWith(" new!"));
        clickItem(app, 1, 0);
        waitFor(() -> app.flipper.getDisplayedChild() == 2);
        // Opening the first row lists day 2's images, which confirms that the newest day is sorted
        // first.
        assertTrue(app.imageUrls[0], app.imageUrls[0].endsWith("/today/2/day2-1.jpg"));
    }

    @Test
    public void choosingASubCategoryShowsItsThumbnails() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        assertEquals(5, app.imageGrid.getAdapter().getCount());
        // Thumbnail and full-size URLs differ only in the folder between the base URL and the
        // category path.
        assertEquals(Wallpapers.baseUrl + Wallpapers.thumbnailFolder + "cars/cars1.jpg", app.thumbUrls[0]);
        assertEquals(Wallpapers.baseUrl + Wallpapers.resolutionFolder + "cars/cars1.jpg", app.imageUrls[0]);
    }

    @Test
    public void aListOfFourOrFewerImagesIsAConnectionError() throws Exception {
        standardLibrary();
        // Four images in one category is below what the app accepts, so opening it must fail.
        category("tiny", "Tiny", 4);
        startServer();
        Wallpapers app = launch();
        waitFor(() -> Wallpapers.baseUrl != null);
        clickItem(app, 0, Arrays.asList(app.categoryNames).indexOf("Tiny"));
        waitFor(() -> app.flipper.getDisplayedChild() == 1);
        clickItem(app, 1, 0);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Connection error. Please make sure you have internet.", ShadowToast.getTextOfLatestToast());
        // After the error the app stays on the sub-category screen rather than moving on to
        // thumbnails.
        assertEquals(1, app.flipper.getDisplayedChild());
    }

    @Test
    public void scrollingPreloadsTheNextPageOfThumbnails() throws Exception {
        standardLibrary();
        // Forty images are enough for the grid to need more than the first page of thumbnails.
        category("big", "Big", 40);
        startServer();
        Wallpapers app = launch();
        waitFor(() -> Wallpapers.baseUrl != null);
        openThumbnails(app, "Big");
        waitFor(() -> app.fetchTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The cache is emptied so that any file found afterwards can only come from the
        // scroll-triggered fetch.
        for (java.io.File f : Wallpapers.cacheDir.listFiles()) {
            f.delete();
        }
        PageScrollListener scroll = new PageScrollListener(app);
        // First visible item 10, 10 visible and 40 in total means the grid is showing items 10 to
        // 19.
        scroll.onScroll(app.imageGrid, 10, 10, 40);
        scroll.onScrollStateChanged(app.imageGrid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> app.fetchTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // The fetch starts at index 20, right after the last visible item: thumbnail 20 is cached
        // and 19 is not.
        assertTrue(new java.io.File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(app.thumbUrls[20])).exists());
        assertFalse(new java.io.File(Wallpapers.cacheDir, Wallpapers.cacheKeyFor(app.thumbUrls[19])).exists());
    }

    @Test
    public void openingAThumbnailShowsTheImageAndNextAndPreviousWrap() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        // Marking image 4 in advance lets the test see the favourite box follow the current image.
        Wallpapers.favorites.add(app.imageUrls[4]);
        openImage(app, 0);
        assertEquals(3, app.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, app.bigImage.getVisibility());
        assertFalse(((android.widget.CheckBox) app.findViewById(R.id.image_is_favorite)).isChecked());
        app.findViewById(R.id.prev_image).performClick();
        waitFor(() -> !app.navigating);
        // Previous from image 0 wraps round to the last of the five images.
        assertEquals(4, app.imageIndex);
        assertTrue(((android.widget.CheckBox) app.findViewById(R.id.image_is_favorite)).isChecked());
        app.findViewById(R.id.next_image).performClick();
        waitFor(() -> !app.navigating);
        // Next from the last image wraps back to 0.
        assertEquals(0, app.imageIndex);
    }

    @Test
    public void aFailedImageLoadShowsRetryWhichLoadsAgain() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        java.io.File image = new java.io.File(library, "cars/cars2.jpg");
        java.io.File away = new java.io.File(library, "cars2.away");
        // Moving cars2.jpg out of the library makes the server's answer fail for image 1.
        assertTrue(image.renameTo(away));
        clickItem(app, 2, 1);
        waitFor(() -> !app.navigating);
        assertEquals(View.VISIBLE, app.retryButton.getVisibility());
        assertEquals(View.GONE, app.bigImage.getVisibility());
        // Putting the file back lets the retry succeed, so the button hides and the image shows.
        assertTrue(away.renameTo(image));
        app.retryButton.performClick();
        waitFor(() -> !app.navigating);
        assertEquals(View.GONE, app.retryButton.getVisibility());
        assertEquals(View.VISIBLE, app.bigImage.getVisibility());
    }

    @Test
    public void backStepsThroughTheScreensAndAsksBeforeExit() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        // Back steps one screen at a time, from thumbnails to sub-categories and then to
        // categories. A null key event is enough here.
        app.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, app.flipper.getDisplayedChild());
        app.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals(0, app.flipper.getDisplayedChild());
        app.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Are you sure you want to exit?"));
        // Only the positive button of the confirmation finishes the activity, and idling runs the
        // finish.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
    }
}
