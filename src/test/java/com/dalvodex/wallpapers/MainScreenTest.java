/*
 * Tests the main screen's controls and the app's bookkeeping: search, the grid/list switch, the
 * options menu, feedback and reset, error reports, review and promotion prompts, and usage
 * counting. Each test starts the served app and drives it through clicks, menu items and lifecycle
 * steps. It checks what arrives in the library's received.txt, what stays in shared preferences,
 * and which dialogs, toasts and intents result. The preference file and key names are used exactly
 * as the app stores them.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ads.AdsPromote;
import com.dalvodex.analytics.AnalyticsCounter;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {

    /**
     * Posted feedback and error reports show up in the library's received.txt. Returns an empty
     * string when nothing has arrived yet.
     */
    String received() throws Exception {
        File file = new File(library, "received.txt");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    static String title(Wallpapers app) {
        return ((TextView) app.findViewById(R.id.main_category_title)).getText().toString();
    }

    @Test
    public void searchListsTheCategoriesMatchingEveryWord() throws Exception {
        Wallpapers app = launchWithServer();
        EditText box = (EditText) app.findViewById(R.id.searchBox);
        box.setText("SKY");
        // The search runs while typing, and the title shows the query in lower case.
        waitFor(() -> title(app).equals("Search: sky"));
        assertEquals(1, app.flipper.getDisplayedChild());
        AbsListView list = (AbsListView) ((ViewGroup) app.flipper.getChildAt(1)).getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        // Both Sky categories match; these checks look only at sunsets, at index 1.
        assertEquals("sunsets", app.categoryIds[1]);
        box.setText("sky trees");
        // Every word must match one category: no category carries both Sky and Trees, so nothing
        // is found.
        waitFor(() -> title(app).equals("Nothing found for: sky trees"));
        box.setText("nature sea");
        waitFor(() -> title(app).equals("Search: nature sea"));
        // Only ocean carries both Nature and Sea.
        assertEquals("ocean", app.categoryIds[0]);

        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Pressing the keyboard's search action hides the top bar.
        assertEquals(View.GONE, app.findViewById(R.id.topBar).getVisibility());
        box.getOnFocusChangeListener().onFocusChange(box, true);
        // Focusing the box again clears the previous query.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void gridListSwitchSwapsTheCategoryView() throws Exception {
        Wallpapers app = launchWithServer();
        // The category view starts as a list, even though resetApp set gridMode to true.
        assertTrue(app.flipper.getChildAt(0) instanceof ListView);
        ImageButton button = (ImageButton) app.findViewById(R.id.grid_list_switch);
        assertEquals(R.drawable.ic_menu_largetiles, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(Wallpapers.gridMode);
        GridView grid = (GridView) app.flipper.getChildAt(0);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(app.categoryNames.length, grid.getAdapter().getCount());
        // Switching replaces child 0 in place, so the flipper still has its four screens.
        assertEquals(4, app.flipper.getChildCount());
        assertEquals(R.drawable.ic_menu_database, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void optionsMenuFollowsStateAndScreen() throws Exception {
        Wallpapers app = launchWithServer();
        app.findViewById(R.id.more).performClick();
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        app.onPrepareOptionsMenu(menu);
        // On the category screen with no image open, the image-related and retry items stay
        // hidden.
        assertFalse(menu.findItem(R.id.menu_categories).isVisible());
        assertFalse(menu.findItem(R.id.menu_save).isVisible());
        assertFalse(menu.findItem(R.id.menu_internet_retry).isVisible());
        assertTrue(menu.findItem(R.id.menu_rate_app).isVisible());
        assertTrue(menu.findItem(R.id.menu_prefs).isVisible());
        openThumbnails(app, "Cars");
        openImage(app, 0);
        app.onPrepareOptionsMenu(menu);
        // Once an image is open, the categories and save items appear.
        assertTrue(menu.findItem(R.id.menu_categories).isVisible());
        assertTrue(menu.findItem(R.id.menu_save).isVisible());

        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate_app));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.dalvodex.wallpapers", market.getDataString());
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_prefs));
        assertEquals(AboutTimePreference.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_categories));
        assertEquals(0, app.flipper.getDisplayedChild());
        // Clearing the base URL imitates a lost server, and the retry item must probe again until
        // it is set.
        Wallpapers.baseUrl = null;
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_internet_retry));
        waitFor(() -> Wallpapers.baseUrl != null);
        assertEquals(0, app.updateState);
    }

    @Test
    public void feedbackIsPostedWithItsContext() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 1);
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.feedback_ok).performClick();
        // An empty message is refused locally, and nothing reaches the server.
        assertEquals("Empty message not sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("", received());

        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
        dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        dialog.messageField.setText("Lovely cars");
        dialog.emailField.setText("me@example.org");
        dialog.findViewById(R.id.feedback_ok).performClick();
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        String text = received();
        // The report opens with the message and sender, followed by the app name and version.
        assertTrue(text, text.startsWith("feedback-text: Lovely cars\n ##send by me@example.org in application: Love Wallpapers version 1 (1.0)"));
        // The report carries its context: the open image's URL, screen 3 and the category path
        // chosen.
        assertTrue(text, text.contains("##on image " + app.imageUrls[1] + "\n ##on screen 3\n ##on category Cars -> cars"));

        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_cancel).performClick();
        assertEquals("Maybe some other time", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsCacheAndSettingsAndCloses() throws Exception {
        Wallpapers app = launchWithServer();
        assertTrue(Wallpapers.cacheDir.list().length > 0);
        // The pause and resume store this count before the reset runs.
        app.launchCount = 7;
        controller.pause().resume();
        // The reset must post an error that is still pending before it wipes the app.
        Wallpapers.logger.logException(new IllegalStateException("before reset"));
        app.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report));
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_reset).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(app::isFinishing);
        // The reset empties the image cache and removes the stored image count from the
        // preferences.
        assertEquals(0, Wallpapers.cacheDir.list().length);
        assertFalse(app.getSharedPreferences("Love%20heart Wallpapers", 0).contains("contorImagini"));
        assertTrue(received().contains("before reset"));
    }

    @Test
    public void caughtErrorsArePostedOnPauseOrKeptForLater() throws Exception {
        Wallpapers app = launchWithServer();
        Wallpapers.logger.logException(new IllegalStateException("first trouble"));
        controller.pause();
        // Pausing posts the errors logged since the last pause.
        assertTrue(received().contains("exception-text: ##Aplicatie: com.dalvodex.wallpapers"));
        assertTrue(received().contains("java.lang.IllegalStateException: first trouble"));
        controller.resume();
        // With the server stopped, the next post fails, so the error is kept in preferences
        // instead.
        server.stop();
        Wallpapers.logger.logException(new IllegalStateException("second trouble"));
        controller.pause();
        String kept = app.getSharedPreferences("Love%20heart Wallpapers", 0).getString("exceptions", "");
        assertTrue(kept.contains("second trouble"));
        // The first error was already sent, so only the second one is kept.
        assertFalse(kept.contains("first trouble"));
        // The server is already stopped, so the field is cleared to keep stopServer from stopping
        // it again.
        server = null;
    }

    @Test
    public void everyTwentiethImageAsksForAReviewOrOffersPromotions() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        // Opening an image raises the count from 59 to 60, which shows the review prompt.
        app.launchCount = 59;
        openImage(app, 0);
        AlertDialog review = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Would you like to give this app a positive review? Thank you!", shadowOf(review).getMessage().toString());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.dalvodex.wallpapers", shadowOf(app).getNextStartedActivity().getDataString());

        // Moving to the next image raises the count from 19 to 20, which shows the promotion offer
        // instead.
        app.launchCount = 19;
        app.findViewById(R.id.next_image).performClick();
        waitFor(() -> !app.navigating && app.launchCount == 20);
        AlertDialog promote = (AlertDialog) ShadowDialog.getLatestDialog();
        promote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(AdsPromote.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // Pausing stores the count, so it survives a restart.
        assertEquals(20, app.getSharedPreferences("Love%20heart Wallpapers", 0).getInt("contorImagini", 0));
    }

    @Test
    public void usageIsCountedKeptAndReported() throws Exception {
        Wallpapers app = launchWithServer();
        openThumbnails(app, "Cars");
        openImage(app, 0);
        app.findViewById(R.id.share_this_image).performClick();
        // Stopping writes the counts for this session, one view and one share, to the analytics
        // preferences.
        controller.pause().stop();
        android.content.SharedPreferences cache = app.getSharedPreferences("AnalyticsCache", 0);
        assertEquals(1, cache.getInt("pViewed", 0));
        assertEquals(1, cache.getInt("pShared", 0));
        assertEquals(1, cache.getInt("categories", 0));
        controller.start();
        // Starting again hands the stored counts to the tracker as custom dimensions, and it
        // records the activity as current.
        assertEquals("1", EasyTracker.getInstance(app).values.get("&cd2"));
        assertEquals("1", EasyTracker.getInstance(app).values.get("&cd7"));
        assertEquals(app, EasyTracker.getInstance(app).currentActivity);
    }
}
