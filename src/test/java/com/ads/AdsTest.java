/*
 * Robolectric tests for the promotion and ad code, run against the app and library folder from
 * AppTestSupport. They cover the more-apps page and its JavaScript bridge, link routing in the
 * promotion web view, the interstitial counter and list loading, and the banner layout. Static
 * state in AdsPromote and LoadInterstitials outlives each test, so noInterstitialsYet resets it
 * before every one. installed and promoFolder prepare the package manager and the served promo
 * list, and preload runs one LoadInterstitials pass to completion.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalvodex.wallpapers.AppTestSupport;
import com.dalvodex.wallpapers.R;
import com.dalvodex.wallpapers.Wallpapers;
import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestSupport {

    @Before
    public void noInterstitialsYet() throws Exception {
        AdsPromote.interstitials = null;
        AdsPromote.interstitialCounter = 0;
        // running is a private static field, so it is reset by reflection to give every test the
        // same start.
        Field running = LoadInterstitials.class.getDeclaredField("running");
        running.setAccessible(true);
        running.set(null, false);
    }

    static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, where the app's installed checks
        // will find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    void promoFolder() throws Exception {
        File promo = new File(library, "promo");
        promo.mkdirs();
        // A list with count 2 and two ids, puzzle with weight 3 and racer with weight 1.
        Files.write(new File(promo, "interstitials2.json").toPath(), ("{\"count\": 2, \"ids\": ["
                + "{\"id\": \"puzzle\", \"namespace\": \"com.example.puzzle\", \"weight\": 3},"
                + "{\"id\": \"racer\", \"namespace\": \"com.example.racer\", \"weight\": 1}]}").getBytes("UTF-8"));
    }

    @Test
    public void moreAppsOpensThePromotionPage() throws Exception {
        Wallpapers app = launchWithServer();
        app.findViewById(R.id.more_apps).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only newer
        // starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdsPromote.class.getName(), intent.getComponent().getClassName());
        AdsPromote promote = Robolectric.buildActivity(AdsPromote.class, intent).setup().get();
        assertEquals("http://images-primary.example/promo/index.html", shadowOf(promote.webView).getLastLoadedUrl());
        JavaScriptInterface android = (JavaScriptInterface) shadowOf(promote.webView).getJavascriptInterface("Android");
        assertEquals("com.dalvodex.wallpapers", android.namespace());
        assertEquals("notinstalled", android.isinstalled("com.example.puzzle"));
        installed("com.example.puzzle");
        // The bridge answer flips as soon as the shadow reports the package installed.
        assertEquals("installed", android.isinstalled("com.example.puzzle"));

        Intent interstitial = new Intent(app, AdsPromote.class).putExtra("interstitial", true).putExtra("specific", "racer");
        AdsPromote page = Robolectric.buildActivity(AdsPromote.class, interstitial).setup().get();
        // The interstitial page carries the app's namespace and the requested specific id in its
        // query.
        assertEquals("http://images-primary.example/promo/interstitial.php?namespace=com.dalvodex.wallpapers&specific=racer",
                shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void promotionLinksOpenTheStoreAppsOrClose() throws Exception {
        AdsPromote promote = Robolectric.buildActivity(AdsPromote.class).setup().get();
        WebViewClient client = shadowOf(promote.webView).getWebViewClient();
        // A store link is consumed, goes to the com.android.vending package, and finishes the
        // page.
        assertTrue(client.shouldOverrideUrlLoading(promote.webView, "https://play.google.com/store/apps/details?id=com.example.racer"));
        Intent market = shadowOf(promote).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertTrue(promote.isFinishing());

        promote = Robolectric.buildActivity(AdsPromote.class).setup().get();
        client = shadowOf(promote.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(promote.webView, "http://close.ads/");
        assertTrue(promote.isFinishing());

        promote = Robolectric.buildActivity(AdsPromote.class).setup().get();
        client = shadowOf(promote.webView).getWebViewClient();
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.puzzle";
        main.activityInfo.name = "com.example.puzzle.Main";
        // Without this launcher entry, getLaunchIntentForPackage would return null and start.app
        // would fall through to the generic view intent.
        shadowOf(promote.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.puzzle"), main);
        client.shouldOverrideUrlLoading(promote.webView, "http://start.app/?id=com.example.puzzle");
        assertEquals("com.example.puzzle", shadowOf(promote).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(promote.isFinishing());

        promote = Robolectric.buildActivity(AdsPromote.class).setup().get();
        client = shadowOf(promote.webView).getWebViewClient();
        // Both a plain web link and a mailto link go out as view intents carrying the same URL,
        // and both are consumed.
        assertTrue(client.shouldOverrideUrlLoading(promote.webView, "http://example.org/news"));
        assertEquals("http://example.org/news", shadowOf(promote).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(promote.webView, "mailto:apps@example.org"));
        assertEquals("mailto:apps@example.org", shadowOf(promote).getNextStartedActivity().getDataString());
    }

    static void preload(Wallpapers app) {
        LoadInterstitials task = new LoadInterstitials(app);
        task.execute((Void) null);
        // waitFor polls until the background pass has fully finished.
        waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
    }

    @Test
    public void interstitialStartsOnceTheCounterPassesTheCount() throws Exception {
        promoFolder();
        Wallpapers app = launchWithServer();
        installed("com.example.puzzle");
        // With puzzle installed, racer is the only candidate left. Two passes start nothing. The
        // third starts an interstitial for racer and resets the counter, matching the list's count
        // of 2.
        preload(app);
        preload(app);
        assertEquals(2, AdsPromote.interstitials.length);
        assertNull(shadowOf(app).peekNextStartedActivity());
        preload(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("interstitial", false));
        assertEquals("racer", intent.getStringExtra("specific"));
        assertEquals(0, AdsPromote.interstitialCounter);

        installed("com.example.racer");
        // With every listed app installed, three more passes start nothing and the counter stays
        // at 0.
        for (int i = 1; i <= 3; i++) {
            preload(app);
        }
        assertEquals(0, AdsPromote.interstitialCounter);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aBrokenInterstitialListIsFetchedAgain() throws Exception {
        promoFolder();
        File list = new File(library, "promo/interstitials2.json");
        String whole = new String(Files.readAllBytes(list.toPath()), "UTF-8");
        // Dropping racer's weight breaks the list, and the pass leaves interstitials null.
        Files.write(list.toPath(), whole.replace(", \"weight\": 1", "").getBytes("UTF-8"));
        Wallpapers app = launchWithServer();
        preload(app);
        assertNull(AdsPromote.interstitials);
        // After the file is restored, the next pass fetches the list again and loads both entries.
        Files.write(list.toPath(), whole.getBytes("UTF-8"));
        preload(app);
        assertEquals(2, AdsPromote.interstitials.length);
    }

    @Test
    public void theBannerIsAttachedWhenTheLayoutIsDrawn() throws Exception {
        Wallpapers app = launchWithServer();
        ViewGroup root = (ViewGroup) app.findViewById(R.id.flipper).getParent();
        AdsLayout layout = (AdsLayout) root.getChildAt(root.getChildCount() - 1);
        // The layout is empty until first drawn.
        assertEquals(0, layout.getChildCount());
        // Drawing once into a throwaway 10×10 bitmap is what attaches the banner.
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        AdView ad = (AdView) layout.getChildAt(0);
        assertEquals(Ads.ADVIEWID, ad.getId());
        assertNotNull(ad.lastRequest);
        int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
        // The banner is centred horizontally and pinned to the bottom of the layout.
        assertTrue(rules[RelativeLayout.CENTER_HORIZONTAL] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
        assertEquals(layout, app.findViewById(Ads.ADLAYOUTID));

        // The hide and show runnables toggle the layout between GONE and VISIBLE.
        new HideAdsRunnable(app).run();
        assertEquals(View.GONE, layout.getVisibility());
        new ShowAdsRunnable(app).run();
        assertEquals(View.VISIBLE, layout.getVisibility());
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        // On an activity without a layout, the runnable appends an AdsLayout as the last child of
        // the content view.
        new EnsureLayoutRunnable(plain).run();
        ViewGroup content = (ViewGroup) plain.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdsLayout);
    }
}
