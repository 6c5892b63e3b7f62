/*
 * Checks how the app picks its image server at launch: the order set by the time zone, the
 * no-server state with a retry button and menu item, and reuse of an earlier stored URL. Each test
 * reads the static Wallpapers.baseUrl, the app's updateState, the latest toast and the retry
 * controls.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerProbeTest extends AppTestSupport {

    @Test
    public void outsideTheAmericasTheMirrorsComeFirst() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A European zone makes the launch try the backup host first. The default zone is restored
        // in finally, so later tests see the usual order.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));
        try {
            launchWithServer();
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("http://images-backup.example/android/", Wallpapers.baseUrl);
        // The ad class gets the same host as baseUrl, without the /android/ path.
        assertEquals("http://images-backup.example", com.ads.AdsPromote.baseUrl);
    }

    @Test
    public void withoutAnyServerTheRetryButtonProbesAgain() throws Exception {
        // No server was started in this test, so every probe fails. baseUrl becomes "none" and
        // updateState becomes 2.
        Wallpapers app = launch();
        waitFor(() -> Wallpapers.baseUrl != null);
        assertEquals("none", Wallpapers.baseUrl);
        assertEquals(2, app.updateState);
        assertEquals("No internet, please retry. Sorry", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.findViewById(R.id.internet_retry_btn).getVisibility());
        Menu menu = new RoboMenu(app);
        app.onCreateOptionsMenu(menu);
        app.onPrepareOptionsMenu(menu);
        // With no server, the menu shows retry and keeps categories hidden.
        assertTrue(menu.findItem(R.id.menu_internet_retry).isVisible());
        assertFalse(menu.findItem(R.id.menu_categories).isVisible());

        // Once the library and server are up, the retry button must probe again, reach state 0,
        // hide itself and load 15 categories.
        standardLibrary();
        startServer();
        app.findViewById(R.id.internet_retry_btn).performClick();
        waitFor(() -> app.updateState == 0 && !"none".equals(Wallpapers.baseUrl));
        assertEquals(View.GONE, app.findViewById(R.id.internet_retry_btn).getVisibility());
        assertEquals(15, app.categoryNames.length);
    }

    @Test
    public void withoutAServerThePreviousUrlIsKept() throws Exception {
        // A URL stored under 'oldURL' is kept when no server answers, which gives updateState 1
        // and the cache-only toast.
        RuntimeEnvironment.getApplication().getSharedPreferences("Love%20heart Wallpapers", 0).edit()
                .putString("oldURL", "http://images-primary.example/android/").commit();
        Wallpapers app = launch();
        waitFor(() -> Wallpapers.baseUrl != null);
        assertEquals("http://images-primary.example/android/", Wallpapers.baseUrl);
        assertEquals("No internet. Retry from menu. Only cache avalable, sorry.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, app.updateState);
    }
}
