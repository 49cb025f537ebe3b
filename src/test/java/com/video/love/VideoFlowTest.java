/*
 * Walks the slideshow flow from MenuActivity through ScanFolderActivity, EditImageActivity,
 * EditVideoActivity and SaveActivity to MyVideoActivity, plus the error paths along the way. The
 * device storage holds three pictures in Pictures and one in DCIM/Camera, and only the last is
 * registered with the media store. setUp rebuilds this storage before each test. openFolder and
 * doneSelecting find the scan screen's buttons by their position in its root layout, so they
 * depend on that layout's child order. Encoded files are checked with Device.probe.
 */
package com.video.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.video.love.scanfolder.GridViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics mode gives decoded bitmaps real pixels. Unlike the other Robolectric tests here,
 * this class sets no screen qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFlowTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The Pictures files are landscape, portrait and square, so the 480x480 check later covers
        // each shape.
        Device.make(Device.storage("Pictures/a.jpg"), "color=c=red:s=64x48");
        Device.make(Device.storage("Pictures/b.jpg"), "color=c=green:s=48x64");
        Device.make(Device.storage("Pictures/c.png"), "color=c=blue:s=64x64");
        // Only d.jpg goes to Device.media, so Device.media.get(0) is that picture.
        Device.media.add(Device.make(Device.storage("DCIM/Camera/d.jpg"), "color=c=yellow:s=64x64"));
    }

    static ScanFolderActivity openFolder(MenuActivity menu, String name) throws Exception {
        // Child 4 of the menu's root layout opens ScanFolderActivity.
        Device.tap(menu.layoutRoot.getChildAt(4));
        ScanFolderActivity scan = Device.next(menu);
        // Waits until the scan has listed the three entries that this storage yields.
        Device.idleUntil(() -> scan.directionItems.size() == 3);
        for (int i = 0; i < scan.directionItems.size(); i++) {
            GridViewItem item = scan.directionItems.get(i);
            if (item.getName().equals(name)) {
                // Clicking the matching row opens that folder. The wait ends once the folder's
                // picture list is as long as the row's count.
                scan.listView.performItemClick(null, i, i);
                Device.idleUntil(() -> scan.imageItems.size() == item.getNumberSub());
                return scan;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void doneSelecting(ScanFolderActivity scan) {
        // Child 2 of the root's third child is the Done button.
        Device.tap(((ViewGroup) scan.layoutRoot.getChildAt(2)).getChildAt(2));
    }

    /**
     * Chosen pictures become a slideshow (frame 0 and each picture, one second each) that
     * EditVideoActivity plays, Save keeps, and My Video lists.
     */
    @Test
    public void picturesBecomeAVideoThatIsSavedAndListed() throws Exception {
        MenuActivity menu = Device.launch();
        ScanFolderActivity scan = openFolder(menu, "Pictures");
        // Takes pictures 0 and 2 of the folder. Child 4 then starts a picker, and its result adds
        // the camera picture, making three in all.
        scan.girdView.performItemClick(null, 0, 0);
        scan.girdView.performItemClick(null, 2, 2);
        Device.tap(scan.layoutRoot.getChildAt(4));
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Device.MediaStoreStandIn.uriOf(Device.media.get(0))));
        assertEquals("3 Images", scan.textNumberSelect.getText().toString());
        assertEquals(3, scan.layoutContainImageSelect.getChildCount());

        // Done starts one EditImageActivity per picture, in order, each numbered by index_name
        // from 1.
        doneSelecting(scan);
        for (int n = 1; n <= 3; n++) {
            EditImageActivity edit = Device.next(scan);
            assertEquals(n, edit.getIntent().getIntExtra("index_name", 0));
            ((ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            Device.answer(scan, edit);
            // Each confirmed picture is written as n.jpg at 480x480, whatever its source size.
            assertEquals("480,480", Device.probe(Device.storage("com.video.love/LoveVideo/input/" + n + ".jpg"), "streams").replace("video,", ""));
        }
        // The video is built in the background; the wait ends once the next activity has been
        // started.
        Device.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        EditVideoActivity editVideo = Device.next(scan);
        File video = new File(EditVideoActivity.linkBasicVideo);
        assertEquals(Device.storage("com.video.love/LoveVideo/output_temp"), video.getParentFile());
        assertEquals("video,480,480", Device.probe(video, "streams"));
        // Allows 0.2 s either way around the expected four seconds.
        assertEquals(4.0, Double.parseDouble(Device.probe(video, "duration")), 0.2);
        assertEquals(video.getPath(), shadowOf(editVideo.myVideo).getVideoPath());

        ((ViewGroup) ((ViewGroup) ((ViewGroup) editVideo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        SaveActivity save = Device.next(editVideo);
        File[] saved = Device.storage("com.video.love/LoveVideo/output").listFiles();
        assertEquals(1, saved.length);
        assertEquals(saved[0].getPath(), shadowOf(save.myVideo).getVideoPath());

        // A fresh MyVideoActivity scans output. Clicking its only row starts a viewer on that
        // file's URI.
        MyVideoActivity myVideo = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        Device.idleUntil(() -> myVideo.listDirectionCurrent.size() == 1);
        assertEquals(saved[0].getName(), ((TextView) myVideo.adapter.getView(0, null, null).findViewById(R.id.grid_text)).getText());
        ((ListView) myVideo.layoutRoot.getChildAt(myVideo.layoutRoot.getChildCount() - 1)).performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(saved[0]), shadowOf(myVideo).getNextStartedActivity().getData());
    }

    /**
     * The strip's rules: 30 pictures at most, a remove icon takes one off, Done needs two, and
     * Back from a folder returns to the folder list.
     */
    @Test
    public void selectionRules() throws Exception {
        // With no saved video, the list screen toasts instead of showing rows.
        MyVideoActivity empty = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        Device.idleUntil(() -> "No Video Create".equals(ShadowToast.getTextOfLatestToast()));
        // A path to a missing file makes SaveActivity finish at once without setting a video.
        SaveActivity gone = Robolectric.buildActivity(SaveActivity.class,
                new Intent().putExtra("KEY_LINK_VIDEO", Device.storage("gone.mp4").getPath())).setup().get();
        assertTrue(gone.isFinishing());
        assertNull(shadowOf(gone.myVideo).getVideoPath());
        assertEquals("Video can't load", ShadowToast.getTextOfLatestToast());

        MenuActivity menu = Device.launch();
        ScanFolderActivity scan = openFolder(menu, "Pictures");
        // The 31 clicks cycle through the three pictures. The 31st goes over the limit of 30, is
        // dropped and raises a toast.
        for (int i = 0; i < 31; i++) {
            scan.girdView.performItemClick(null, i % 3, i % 3);
        }
        assertEquals("30 Images", scan.textNumberSelect.getText().toString());
        assertEquals("Limit Images", ShadowToast.getTextOfLatestToast());
        // Each click on the first strip item's remove icon takes one picture off: 29 clicks from
        // 30 leave 1.
        for (int i = 0; i < 29; i++) {
            ((ViewGroup) scan.layoutContainImageSelect.getChildAt(0)).getChildAt(1).performClick();
        }
        assertEquals("1 Images", scan.textNumberSelect.getText().toString());
        Device.tap(scan.layoutRoot.getChildAt(4));
        // A URI that maps to no registered picture adds nothing, so the count stays at one.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        assertEquals("1 Images", scan.textNumberSelect.getText().toString());
        // Done with a single picture asks for one more, the shortfall from the minimum of two.
        doneSelecting(scan);
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());

        // Inside a folder, the parent of the folder list is hidden. Back shows it again, and the
        // wait on three entries covers the list being filled again.
        assertEquals(View.INVISIBLE, ((View) scan.listView.getParent()).getVisibility());
        scan.onBackPressed();
        Device.idleUntil(() -> scan.directionItems.size() == 3);
        assertEquals(View.VISIBLE, ((View) scan.listView.getParent()).getVisibility());
    }

    /** A failed FFmpeg run closes its dialog and says so, and no editor opens. */
    @Test
    public void aFailedSlideshowOpensNoEditor() throws Exception {
        MenuActivity menu = Device.launch();
        ScanFolderActivity scan = openFolder(menu, "Pictures");
        scan.girdView.performItemClick(null, 0, 0);
        scan.girdView.performItemClick(null, 1, 1);
        // Set before createVideo so that the run it starts fails.
        Device.failFfmpeg(scan);
        scan.createVideo();
        // The wait ends once the progress dialog field has been cleared.
        Device.idleUntil(() -> scan.progressStatus == null);
        assertEquals("Can't create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    /** With no pictures anywhere the folder scan finds nothing and its wait closes. */
    @Test
    public void noPicturesAnywhereClosesTheWait() throws Exception {
        // Empties both folders that held pictures, leaving nothing to scan.
        com.video.love.lib.Util.deleteDir(Device.storage("Pictures"));
        com.video.love.lib.Util.deleteDir(Device.storage("DCIM"));
        ScanFolderActivity scan = Robolectric.buildActivity(ScanFolderActivity.class).setup().get();
        // Waits on the scan task's status rather than on the items, because an empty result never
        // changes the list.
        Device.idleUntil(() -> scan.scanFile.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(scan.directionItems.isEmpty());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }
}
