/*
 * Runs AllProductsActivity and AllBanerActivity against a local HTTP server that serves icons and
 * banners for two apps from a temporary folder. setUp clears the static ad lists and the image
 * cache, so each test starts with nothing fetched. Some screens are built after the server has
 * stopped, which checks that the lists fetched earlier are kept across activities. shown waits for
 * both grid cells to show their pictures, and assertStorePage reads the next started intent.
 */
package com.video.love.ladyload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.video.love.Device;
import com.video.love.LOADERCACHE;
import com.video.love.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


/**
 * The app-list screens against the server stand-in holding two apps, com.example.one and
 * com.example.two, each with an icon and a banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppListsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The static lists outlive a test within one JVM; nulling them forces a fresh fetch.
        LoadInforAds.adsList = null;
        LoadBanerAds.adsList = null;
        // Clearing the cache makes pictured wait for real image loads rather than cached bitmaps.
        LOADERCACHE.getInstance(null).clearCache();
        for (String app : new String[]{"com.example.one", "com.example.two"}) {
            Device.make(new File(tmp.getRoot(), "image/icon/" + app + ".png"), "testsrc=s=64x48:d=1");
            Device.make(new File(tmp.getRoot(), "image/baner/" + app + ".png"), "testsrc=s=64x48:d=1");
        }
    }

    @Test
    public void productsShowTheServersAppsAndOpenTheirStorePages() throws Exception {
        HttpServer server = Device.serve(tmp.getRoot());
        AllProductsActivity products;
        try {
            products = Robolectric.buildActivity(AllProductsActivity.class).setup().get();
            GridView grid = shown(products);
            assertEquals("com.example.one", name(grid, 0));
            assertEquals("com.example.two", name(grid, 1));
            // Clicking the second cell opens its store page.
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            assertStorePage(products, "com.example.two");
        } finally {
            // Stopped in finally so that a failed check does not leave the port bound.
            server.stop(0);
        }
        // Once the server is down, RATE opens the app's own store page and Back finishes the
        // screen; neither needs the network.
        Device.find(products.getWindow().getDecorView(), "RATE").performClick();
        assertStorePage(products, "com.video.love");
        Device.find(products.getWindow().getDecorView(), "Back").performClick();
        assertTrue(products.isFinishing());

        // With the server down, a new screen still lists both apps, so the list fetched earlier is
        // reused.
        GridView again = shown(Robolectric.buildActivity(AllProductsActivity.class).setup().get());
        assertEquals("com.example.two", name(again, 1));
    }

    @Test
    public void banersShowTheServersBanersAndOpenTheirStorePages() throws Exception {
        HttpServer server = Device.serve(tmp.getRoot());
        try {
            AllBanerActivity baners = Robolectric.buildActivity(AllBanerActivity.class).setup().get();
            GridView grid = shown(baners);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            assertStorePage(baners, "com.example.one");
        } finally {
            server.stop(0);
        }
        // Likewise for banners: the second screen fills from the list already held.
        shown(Robolectric.buildActivity(AllBanerActivity.class).setup().get());
    }

    @Test
    public void withTheServerDownBothScreensSayItCantConnect() throws Exception {
        // No server is running, so each fetch fails. Robolectric resets toasts for each test, so
        // the counts 1 and 2 tell the two failures apart.
        Robolectric.buildActivity(AllProductsActivity.class).setup();
        Device.idleUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Can't Connect Internet!", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(AllBanerActivity.class).setup();
        Device.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Can't Connect Internet!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits until the screen's grid shows two cells with their pictures, and checks the loading
     * view is gone.
     */
    static GridView shown(Activity activity) throws Exception {
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // Needs both cells with bitmaps, because the pictures load asynchronously after the cells
        // appear.
        Device.idleUntil(() -> grid.getChildCount() == 2 && pictured(grid.getChildAt(0)) && pictured(grid.getChildAt(1)));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertTrue(activity.findViewById(R.id.frame_loading).getVisibility() != View.VISIBLE);
        return grid;
    }

    static boolean pictured(View cell) {
        ImageView icon = (ImageView) cell.findViewById(R.id.icon);
        return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
    }

    static String name(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.text_name)).getText().toString();
    }

    static void assertStorePage(Activity activity, String id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is the Google Play details page for the given package id.
        assertEquals("https://play.google.com/store/apps/details?id=" + id, intent.getDataString());
    }
}
