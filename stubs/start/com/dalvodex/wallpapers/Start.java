// The start command's launcher: runs the image server stand-in on stubs/library, starts the
// Wallpapers activity under Robolectric (the phone's stand-in), waits for its server probe and
// prints what the first screen shows.
package com.dalvodex.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import imageserver.ImageServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ImageServer server = new ImageServer(new File("stubs/library"));
        server.start(80);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Wallpapers app = Robolectric.buildActivity(Wallpapers.class).setup().get();
            long end = System.currentTimeMillis() + 30000;
            while (Wallpapers.baseUrl == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Server: " + Wallpapers.baseUrl + " (update state " + app.updateState + ")");
            ListAdapter adapter = ((AbsListView) app.flipper.getChildAt(0)).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                TextView title = (TextView) adapter.getView(i, null, null).findViewById(R.id.text_category);
                System.out.println("  " + title.getText());
            }
        } finally {
            server.stop();
        }
    }
}
