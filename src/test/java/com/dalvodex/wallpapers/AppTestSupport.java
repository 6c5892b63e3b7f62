/*
 * Sets up the tests of this package: a fresh library folder of generated JPEG images is served by
 * the image server, and the Wallpapers activity is started against it under Robolectric. resetApp
 * clears the app's static state before each test, and stopServer shuts the server down afterwards.
 * launchWithServer runs the helpers in the order library, server, launch, then waits for the app's
 * start-up probe to set the base URL. The remaining helpers click through the flipper's screens,
 * and waitFor pumps the main looper until background work has landed.
 */
package com.dalvodex.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ads.AdsPromote;

import imageserver.ImageServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the image server of stubs/ on a library the test makes, and the app against it. */
public abstract class AppTestSupport {
    /**
     * Each test gets a new temporary folder, which JUnit deletes after the test, so libraries
     * never leak between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File library;
    protected ImageServer server;
    protected ActivityController<Wallpapers> controller;

    @Before
    public void resetApp() throws IOException {
        // Wallpapers keeps these as statics that outlive one activity, so without this reset a
        // base URL or error flag from an earlier test would carry into the next in the same JVM.
        Wallpapers.baseUrl = null;
        Wallpapers.baseFolder = null;
        Wallpapers.gridMode = true;
        Wallpapers.paused = false;
        Wallpapers.networkError = false;
        Wallpapers.lowMemory = false;
        AdsPromote.baseUrl = "https://promo.example";
        // Makes the shadowed environment report external storage as mounted for every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        library = temp.newFolder("library");
    }

    @After
    public void stopServer() {
        // The field stays null when a test never started a server, or when the test nulled it
        // after stopping the server itself.
        if (server != null) {
            server.stop();
        }
    }

    /** A category folder with count solid-colour images and its tags file. */
    protected File category(String name, String tags, int count) throws IOException {
        // Builds a category such as cars with count 5: the folder holds a tags file and the images
        // cars1.jpg to cars5.jpg. The red channel 40 * i % 256 gives each image a different
        // colour, for example 40, 80 and 200 for i = 1, 2 and 5, and it wraps to 24 at i = 7.
        File dir = new File(library, name);
        dir.mkdirs();
        Files.write(new File(dir, "tags").toPath(), tags.getBytes("UTF-8"));
        for (int i = 1; i <= count; i++) {
            image(new File(dir, name + i + ".jpg"), new Color(40 * i % 256, 90, 160));
        }
        return dir;
    }

    protected static void image(File file, Color color) throws IOException {
        // Creates the parent folders first, so nested paths such as today/2/ can be written
        // directly.
        file.getParentFile().mkdirs();
        // Every image is 120 by 200 pixels, and the thumbnail width checks in the tests rely on
        // that 120.
        BufferedImage img = new BufferedImage(120, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 200);
        g.dispose();
        ImageIO.write(img, "jpg", file);
    }

    /** Nine categories of five images, two days, as the app needs to accept a server. */
    protected void standardLibrary() throws IOException {
        // Each pair is a folder name and its tags text. Several categories share a tag, so Sky
        // covers sunsets and space and shows 10 images, while the New tag on hearts is what later
        // produces the " new!" suffix.
        String[][] cats = {{"hearts", "2.Love,Hearts,New"}, {"roses", "2.Love,Flowers"}, {"sunsets", "3.Nature,Sky"},
            {"forest", "3.Nature,Trees"}, {"ocean", "3.Nature,Sea"}, {"cats", "4.Animals,Cats"},
            {"dogs", "4.Animals,Dogs"}, {"cars", "Cars"}, {"space", "Space,Sky"}};
        for (String[] cat : cats) {
            category(cat[0], cat[1], 5);
        }
        for (int d = 1; d <= 2; d++) {
            for (int i = 1; i <= 5; i++) {
                // Produces today/1 and today/2, five solid orange images each, for the per-day
                // listing.
                image(new File(library, "today/" + d + "/day" + d + "-" + i + ".jpg"), Color.ORANGE);
            }
        }
    }

    protected void startServer() throws IOException {
        // The server is kept in the field so that stopServer can stop it after the test.
        server = new ImageServer(library);
        server.start(80);
    }

    protected Wallpapers launch() {
        // setup() drives the activity through its start-up lifecycle, which is where the app
        // begins probing the server.
        controller = Robolectric.buildActivity(Wallpapers.class).setup();
        return controller.get();
    }

    /** The standard library served, the app started and its probe done. */
    protected Wallpapers launchWithServer() throws IOException {
        standardLibrary();
        startServer();
        Wallpapers app = launch();
        // The probe runs in the background, so the base URL becomes non-null only after waitFor
        // has let its result reach the main looper.
        waitFor(() -> Wallpapers.baseUrl != null);
        return app;
    }

    /** Clicks an item of the flipper's child (0 categories, 1 sub-categories, 2 thumbnails). */
    protected static void clickItem(Wallpapers app, int child, int position) {
        // Child 1 is a container whose second child is the sub-category list, whereas children 0
        // and 2 are the lists themselves. The position doubles as the item id.
        android.widget.AbsListView list = child == 1
                ? (android.widget.AbsListView) ((android.view.ViewGroup) app.flipper.getChildAt(1)).getChildAt(1)
                : (android.widget.AbsListView) app.flipper.getChildAt(child);
        list.performItemClick(null, position, position);
    }

    /** Goes from the category list to the thumbnails of the first category carrying the tag. */
    protected static void openThumbnails(Wallpapers app, String tag) {
        // indexOf gives -1 when no category name equals the tag, so the tag must be one of the
        // category names shown.
        clickItem(app, 0, java.util.Arrays.asList(app.categoryNames).indexOf(tag));
        waitFor(() -> app.flipper.getDisplayedChild() == 1);
        clickItem(app, 1, 0);
        waitFor(() -> app.flipper.getDisplayedChild() == 2);
    }

    /** Opens the thumbnail at the position and waits for its image. */
    protected static void openImage(Wallpapers app, int position) {
        clickItem(app, 2, position);
        waitFor(() -> !app.navigating && app.currentBitmap != null);
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    /** A URL on this machine whose one answer breaks off partway through the picture. */
    protected static String brokenOffUrl(String path) throws IOException {
        // Port 0 lets the system pick a free port, and the backlog of 1 suffices because exactly
        // one connection is served.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            try (ServerSocket s = socket; Socket client = s.accept()) {
                client.getInputStream().read(new byte[8192]);
                // After a single read of the request, the answer announces a chunk of 0x1000 =
                // 4096 bytes under HTTP/1.1 chunked encoding. It then sends only 512 zero bytes,
                // and the try block closes the socket, so any reader sees the body end early.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes("UTF-8"));
                client.getOutputStream().write(new byte[512]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        // As a daemon the thread cannot keep the JVM alive if nothing ever connects.
        answer.setDaemon(true);
        answer.start();
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + path;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 30 seconds of wall time. Each pass idles the main looper and then sleeps
        // 20 ms, so background threads can post their results before the condition is checked
        // again.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs any callbacks posted just as the condition became true, before the
        // test goes on to assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
