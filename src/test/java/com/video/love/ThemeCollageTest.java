/*
 * Drives the border-theme screens against a local HTTP server fed from a temporary folder.
 * ThemeActivity lists the served themes and downloads a touched one into app storage.
 * MainMagazineActivity lays a downloaded frame over a picked picture and hands the result to
 * SaveActivity, which sets it as wallpaper. SelectImageActivity collects picked pictures up to a
 * limit. Each test calls Device.setUp first, then serveTwoThemes or Device.serve where it needs
 * the server; the server field is shared with stopServer, which stops it after every test. Grids
 * are laid out by layOut before their children are read, since a GridView builds child views only
 * during layout.
 */
package com.video.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.video.love.collagephoto.MainMagazineActivity;
import com.video.love.collagephoto.SaveActivity;
import com.video.love.lib.Item;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Border themes from the server stand-in, a frame over a picked picture saved and set as
 * wallpaper, and the picture grid of SelectImageActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeCollageTest {

    /**
     * Storage path, relative to Device.storage, where downloaded border frames land; the tests
     * look for love_frame<n>.png here.
     */
    static final String BORDERS = "com.video.love/LoveVideo/border_theme/";

    /**
     * Holds the served theme files and the picked pictures; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set by serveTwoThemes or directly by a test; left null by tests that serve nothing, which
     * stopServer allows for.
     */
    HttpServer server;

    /** Two themes with their icons on the server stand-in. */
    void serveTwoThemes() throws Exception {
        File data = tmp.newFolder();
        // Themes are numbered 1 and 2, each frame next to its icon in LOVE_THEME, the folder the
        // server builds its theme listing from.
        for (int i = 1; i <= 2; i++) {
            Device.make(new File(data, "LOVE_THEME/love_frame" + i + ".png"), "color=c=blue:s=64x64");
            // The icons are made yellow because the icon check in the first test expects that
            // colour.
            Device.make(new File(data, "LOVE_THEME/icon_love_frame" + i + ".png"), "color=c=yellow:s=32x32");
        }
        server = Device.serve(data);
    }

    @After
    public void stopServer() {
        // Tests that never started a server leave the field null.
        if (server != null) {
            // A delay of zero makes stop return without waiting for open exchanges.
            server.stop(0);
        }
    }

    /**
     * Fixes the view at 720x1280 px, which is w360dp-h640dp at xhdpi's factor of 2. This makes the
     * adapters create child views so that getChildAt returns them.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    static GridView loadedGrid(ThemeActivity theme) throws Exception {
        GridView grid = (GridView) theme.findViewById(R.id.grid);
        // Waits only for the loading frame to hide; the grid's contents are checked by the caller.
        Device.idleUntil(() -> theme.findViewById(R.id.frame_loading).getVisibility() != View.VISIBLE);
        return grid;
    }

    @Test
    public void themeListsServerThemesAndDownloadsTheTouchedOne() throws Exception {
        Device.setUp();
        serveTwoThemes();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = loadedGrid(theme);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // One cell for each served theme.
        assertEquals(2, grid.getCount());
        layOut(grid);
        // Icons load asynchronously, so the check repeats until both cells hold a bitmap; each
        // bitmap then has to be near yellow.
        Device.idleUntil(() -> {
            for (int i = 0; i < 2; i++) {
                ViewGroup item = (ViewGroup) grid.getChildAt(i).findViewById(R.id.layout_item);
                // The icon is taken as the last child of the cell's item layout.
                ImageView icon = (ImageView) item.getChildAt(item.getChildCount() - 1);
                if (!(icon.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) icon.getDrawable()).getBitmap() == null) {
                    return false;
                }
                assertNear(Color.YELLOW, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5));
            }
            return true;
        });

        View cell = grid.getChildAt(0);
        // Tapping the first cell downloads love_frame1.png. The cell is then hidden, so waiting
        // for GONE also waits for the file to be written.
        Device.tap(cell.findViewById(R.id.layout_item));
        File file = Device.storage(BORDERS + "love_frame1.png");
        Device.idleUntil(() -> cell.getVisibility() == View.GONE);
        assertTrue(file.isFile());
        // Only the touched theme is downloaded.
        assertFalse(Device.storage(BORDERS + "love_frame2.png").exists());

        // A fresh activity lists only the themes not yet in storage, so one of the two is left.
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView left = loadedGrid(again);
        assertEquals(1, left.getCount());
        layOut(left);
        // Passing the laid-out child as convertView takes the adapter's reuse path; the reused
        // item layout must then hold exactly one child.
        View reused = ThemeActivity.adapter.getView(0, left.getChildAt(0), left);
        assertEquals(1, ((ViewGroup) reused.findViewById(R.id.layout_item)).getChildCount());
    }

    @Test
    public void magazineFramesPictureSavesAndSetsWallpaper() throws Exception {
        Device.setUp();
        serveTwoThemes();
        // Frame 1, downloaded: opaque red border 8 px wide round a transparent middle.
        Device.make(Device.storage(BORDERS + "love_frame1.png"), "color=c=red:s=64x64,format=rgba,"
                + "geq=r=255:g=0:b=0:a='if(between(X,8,55)*between(Y,8,55),0,255)'");
        // A plain green picture, registered with Device.media so that a pick can be answered with
        // its URI.
        File picture = Device.make(new File(tmp.getRoot(), "green.png"), "color=c=0x00ff00:s=64x64");
        Device.media.add(picture);

        // Opens on frame index 1; the reopen intent below must carry the same index.
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("current_index_frame", 1);
        open.setClass(RuntimeEnvironment.getApplication(), MainMagazineActivity.class);
        MainMagazineActivity magazine = Robolectric.buildActivity(MainMagazineActivity.class, open).setup().get();
        // As used here, child 0 of the root layout is the title bar with the pick and save
        // buttons, and child 2 is the frame grid.
        FrameLayout root = (FrameLayout) ((ViewGroup) magazine.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(2);
        // The frame grid fills from the server's two themes.
        Device.idleUntil(() -> grid.getCount() == 2);
        layOut(root);
        FrameLayout downloaded = (FrameLayout) grid.getChildAt(0).findViewById(R.id.layoutRoot);
        FrameLayout other = (FrameLayout) grid.getChildAt(1).findViewById(R.id.layoutRoot);
        // A frame already in storage shows only its picture. A frame not yet downloaded has a
        // second child whose background is the download icon.
        assertEquals(1, downloaded.getChildCount());
        assertEquals(R.drawable.icon_download_2, shadowOf(other.getChildAt(1).getBackground()).getCreatedFromResId());
        // Clicking a downloaded frame restarts MainMagazineActivity with that frame's index.
        downloaded.getChildAt(0).performClick();
        Intent reopen = shadowOf(magazine).getNextStartedActivity();
        assertEquals(MainMagazineActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1, reopen.getIntExtra("current_index_frame", 0));

        ViewGroup title = (ViewGroup) root.getChildAt(0);
        // The first title button starts a picker, whose result is answered with the green
        // picture's URI.
        title.getChildAt(0).performClick();
        Intent pick = shadowOf(magazine).getNextStartedActivity();
        shadowOf(magazine).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Device.MediaStoreStandIn.uriOf(picture)));
        // The second title button saves the framed picture and opens SaveActivity, passing the
        // saved path in linksave.
        title.getChildAt(1).performClick();

        SaveActivity save = Device.next(magazine);
        String link = save.getIntent().getStringExtra("linksave");
        Bitmap shown = ((BitmapDrawable) ((ImageView) save.findViewById(R.id.imageViewShare)).getDrawable()).getBitmap();
        assertFramed(shown);

        // Sets the saved file as wallpaper; the wait ends on the success toast.
        save.setWallapper(link);
        Device.idleUntil(() -> "Set Wallpaper Successful".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric's WallpaperManager shadow keeps the bitmap set for FLAG_SYSTEM, so it can be
        // checked for the same frame as the shown picture.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(save)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertFramed(wallpaper);
    }

    @Test
    public void downloadDismissedEarlyIsCanceledAndLeavesNoFile() throws Exception {
        Device.setUp();
        File data = tmp.newFolder();
        // Frame 1 is 64 << 20 = 67,108,864 zero bytes, so it is still downloading when the dialog
        // is dismissed.
        File big = new File(data, "LOVE_THEME/love_frame1.png");
        big.getParentFile().mkdirs();
        Files.write(big.toPath(), new byte[64 << 20]);
        Device.make(new File(data, "LOVE_THEME/icon_love_frame1.png"), "color=c=yellow:s=32x32");
        server = Device.serve(data);
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        GridView grid = loadedGrid(theme);
        layOut(grid);
        View cell = grid.getChildAt(0);
        Device.tap(cell.findViewById(R.id.layout_item));
        // Dismissing the progress dialog cancels the download task.
        ShadowDialog.getLatestDialog().dismiss();
        Device.idleUntil(() -> "Download is canceled".equals(ShadowToast.getTextOfLatestToast()));
        // The serial executor runs this only once the download task has ended.
        boolean[] ended = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended[0] = true);
        Device.idleUntil(() -> ended[0]);
        // The border folder has to exist with nothing in it (list would return null otherwise), so
        // the cancelled download leaves no partial file.
        File folder = Device.storage(BORDERS);
        assertEquals(0, folder.list().length);
        // The cell stays visible because the theme was never stored.
        assertEquals(View.VISIBLE, cell.getVisibility());
    }

    /** Frame colour at the edge, picture colour in the middle (a JPEG, so near enough). */
    static void assertFramed(Bitmap b) {
        // The border covers the outer 8 of 64 px, an eighth of each side. For any image over 16 px
        // wide, a point 2 px in from an edge falls within it. The centre falls in the transparent
        // middle, where the green picture shows.
        assertNear(Color.RED, b.getPixel(b.getWidth() / 2, 2));
        assertNear(Color.RED, b.getPixel(2, b.getHeight() / 2));
        assertNear(Color.GREEN, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    /**
     * Sums the absolute differences of the red, green and blue channels and ignores alpha; the sum
     * must stay under 60. Example: 0xffe0ff10 against yellow 0xffffff00 gives 31 + 0 + 16 = 47,
     * which passes.
     */
    static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(String.format("%08x is not %08x", actual, expected), d < 60);
    }

    @Test
    public void selectImageAddsUpToTheLimitAndRemoves() throws Exception {
        Device.setUp();
        File a = Device.make(new File(tmp.getRoot(), "a.png"), "color=c=red:s=32x32");
        File b = Device.make(new File(tmp.getRoot(), "b.png"), "color=c=blue:s=32x32");
        Device.media.add(a);
        Device.media.add(b);
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        GridView grid = (GridView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        // Fifteen picks, each answered with picture a except the second (i == 1), which gets b;
        // the grid gains one cell per pick.
        for (int i = 0; i < 15; i++) {
            // Position 0 starts ACTION_PICK with request code 1 while the grid is below the limit.
            grid.performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
            Intent pick = asked.intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(1, asked.requestCode);
            shadowOf(select).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Device.MediaStoreStandIn.uriOf(i == 1 ? b : a)));
        }
        // After 15 picks the adapter holds 16 entries, one more than the picked pictures, so index
        // 0 is the entry that opens the picker.
        assertEquals(16, grid.getAdapter().getCount());
        // The second pick lands at index 2, after the entry at 0 and the first pick at 1.
        assertEquals(b.getPath(), select.gridArray.get(2).getPath());

        shadowOf(select).clearNextStartedActivities();
        // With 15 pictures the limit is reached: no picker starts and a toast says so.
        grid.performItemClick(null, 0, 0);
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals("Limit pictures", ShadowToast.getTextOfLatestToast());

        // Asks to remove the entry at index 2, picture b, and confirms with the positive button.
        select.showDialogS(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(15, grid.getAdapter().getCount());
        // No entry may still point at b.
        for (Item item : select.gridArray) {
            assertFalse(b.getPath().equals(item.getPath()));
        }
    }
}
