/*
 * Launches the main activity with the standard library and server and checks the start state. That
 * state is folders under 'Love Wallpapers', the primary base URL, updateState 0, a hidden retry
 * button and a category list from the server.
 */
package com.dalvodex.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpapersStartTest extends AppTestSupport {
    @Test
    public void startsAndShowsTheCategoriesOfTheServer() throws Exception {
        standardLibrary();
        startServer();
        Wallpapers app = launch();
        assertTrue(Wallpapers.cacheDir.getPath().contains("Love Wallpapers/cache"));
        assertTrue(Wallpapers.myWallpapersDir.isDirectory());
        assertNotNull(app.findViewById(R.id.topBar));
        waitFor(() -> Wallpapers.baseUrl != null);
        assertEquals("http://images-primary.example/android/", Wallpapers.baseUrl);
        assertEquals(0, app.updateState);
        assertEquals(View.GONE, app.findViewById(R.id.internet_retry_btn).getVisibility());
        // Names are read for as many rows as the first flipper page's adapter holds, so a shorter
        // list would drop names from the check.
        ListAdapter adapter = ((ListView) app.flipper.getChildAt(0)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(app.categoryNames[i]).append('|');
        }
        // Category names keep their %20 escapes, and the first two must appear in this order.
        assertTrue(titles.toString(), titles.toString().contains("1.Today's%20wallpapers|2.Love|"));
    }
}
