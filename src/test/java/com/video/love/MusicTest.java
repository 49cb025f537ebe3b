/*
 * Drives ListMusicActivity under Robolectric against a local HTTP server that serves three
 * generated tones from a temporary folder, with one of them already kept in the device's music
 * folder. Tests reach the screen from EditVideoActivity or build it directly, and find rows and
 * previews through the static helpers. They check listing, downloading, cancelling, adding and
 * removing a track, player release, unreadable tracks, and FFmpeg or network failures.
 * ClassicFragment.arrayMusic and EditVideoActivity's static links carry state between screens, so
 * setUp clears the track list before each test.
 */
package com.video.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.video.love.fragment.ArtFragment;
import com.video.love.fragment.ClassicFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;
    /**
     * The device folder where kept and downloaded tracks live.
     */
    File music;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The online track list is static, so it is nulled here to keep a previous test's entries
        // out of this one.
        ClassicFragment.arrayMusic = null;
        for (String track : new String[]{"one.mp3", "two.mp3", "three.mp3"}) {
            // Tone length is the name's length halved by integer division: one.mp3 and two.mp3 (7
            // characters) give 3 s, and three.mp3 (9 characters) gives 4 s. That is why the
            // previews below expect 0:0:3.
            Device.makeClip(new File(tmp.getRoot(), "sound/" + track), "sine=d=" + track.length() / 2);
        }
        music = Device.storage("com.video.love/HappyBirthday/music");
        music.mkdirs();
        // Only one.mp3 starts out kept on the device, so the server's other two are the ones
        // offered for download.
        Files.copy(new File(tmp.getRoot(), "sound/one.mp3").toPath(), new File(music, "one.mp3").toPath());
        server = Device.serve(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static EditVideoActivity editVideo(File slideshow) {
        return Robolectric.buildActivity(EditVideoActivity.class, new Intent().putExtra("KEY_LINK_VIDEO", slideshow.getPath())
                .putExtra("KEY_DURATION", 1.0f)).setup().get();
    }

    /**
     * Taps the view holding the "+ Music" label, takes the ListMusicActivity it starts, and lets
     * pending work run once.
     */
    static ListMusicActivity openMusic(EditVideoActivity editVideo) throws Exception {
        ((View) Device.find(editVideo.getWindow().getDecorView(), "+ Music").getParent()).performClick();
        ListMusicActivity list = Device.next(editVideo);
        Device.idleUntil(() -> true);
        return list;
    }

    /**
     * Returns the first attached fragment of the given class, and fails the test when there is
     * none.
     */
    static <T extends Fragment> T fragment(ListMusicActivity list, Class<T> type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    static ListView listOf(Fragment fragment) {
        // Each fragment's list is the first child of its layoutFr1 frame.
        ViewGroup frame = (ViewGroup) fragment.getView().findViewById(R.id.layoutFr1);
        return (ListView) frame.getChildAt(0);
    }

    static View row(ListView listView, String name) {
        // A ListView builds row views only when laid out, so it is measured and laid out at
        // 720x1000 first. Only rows that fit that height can be found.
        listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 720, 1000);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (Device.find(listView.getChildAt(i), name) != null) {
                return listView.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Checks that the newest dialog is a showing preview carrying both the name text and the
     * duration text passed in.
     */
    static Dialog previewOf(String name, String length) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Device.find(dialog.getWindow().getDecorView(), "Name: " + name) != null);
        assertTrue(Device.find(dialog.getWindow().getDecorView(), "Duration: " + length) != null);
        return dialog;
    }

    /**
     * Online lists the kept tracks and the server's others once each; a download keeps the track;
     * Add Music gives EditVideoActivity a video with its sound; Remove then Apply takes it off.
     */
    @Test
    public void downloadAddAndRemoveMusic() throws Exception {
        Device.launch();
        File slideshow = Device.makeClip(Device.storage("com.video.love/LoveVideo/output_temp/basic.mp4"), "testsrc=s=480x480:d=4");
        EditVideoActivity editVideo = editVideo(slideshow);
        ListMusicActivity list = openMusic(editVideo);
        Device.idleUntil(() -> ClassicFragment.arrayMusic.size() == 3);
        // The sleep and the extra idle give any late list update time to land, so the exact count
        // below proves that no track is listed twice.
        Thread.sleep(300);
        Device.idleUntil(() -> true);
        // The kept one.mp3 appears once although the server also has it, and the three names come
        // in name order.
        assertEquals(Arrays.asList("one.mp3", "three.mp3", "two.mp3"), ClassicFragment.arrayMusic.subList(0, 3));
        assertEquals(3, ClassicFragment.arrayMusic.size());

        ListView online = listOf(fragment(list, ClassicFragment.class));
        Device.tap(row(online, "two.mp3").findViewById(R.id.download_online_btn));
        // Done once the file is kept and the download's progress dialog has closed.
        Device.idleUntil(() -> new File(music, "two.mp3").isFile() && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Arrays.equals(Files.readAllBytes(new File(tmp.getRoot(), "sound/two.mp3").toPath()),
                Files.readAllBytes(new File(music, "two.mp3").toPath())));
        View two = row(online, "two.mp3");
        // A kept track's download button is collapsed to zero width rather than removed from the
        // row.
        assertEquals(0, two.findViewById(R.id.download_online_btn).getLayoutParams().width);
        online.performItemClick(two, online.getPositionForView(two), 0);
        Dialog preview = previewOf("two.mp3", "0:0:3");

        ((ViewGroup) preview.findViewById(R.id.layout_root_dialog)).getChildAt(1).performClick();
        Device.idleUntil(() -> list.isFinishing());
        Device.answer(editVideo, list);
        File withMusic = new File(shadowOf(editVideo.myVideo).getVideoPath());
        assertEquals(new File(music, "two.mp3").getPath(), EditVideoActivity.linkAudio);
        // Dropping doubled commas from the probe text leaves just the stream kinds and the picture
        // size.
        assertEquals("video,480,480\naudio", Device.probe(withMusic, "streams").replace(",,", ""));
        // The merged video keeps the slideshow's 4 s, not the 3 s track's length.
        assertEquals(4.0, Double.parseDouble(Device.probe(withMusic, "duration")), 0.3);

        ListMusicActivity again = openMusic(editVideo);
        // The header shows the current track's length, 0:0:3.
        assertTrue(Device.find(fragment(again, ClassicFragment.class).getView(), "0:0:3") != null);
        View remove = Device.find(fragment(again, ClassicFragment.class).getView(), "Remove");
        // The same view is tapped twice: first Remove, then Apply, which finishes the screen.
        Device.tap(remove);
        Device.tap(remove);
        Device.idleUntil(() -> again.isFinishing());
        Device.answer(editVideo, again);
        assertEquals("", EditVideoActivity.linkAudio);
        // With the track taken off, the plain slideshow is shown again, and its file still has no
        // audio stream.
        assertEquals(slideshow.getPath(), shadowOf(editVideo.myVideo).getVideoPath());
        assertEquals("video,480,480", Device.probe(slideshow, "streams"));
    }

    /**
     * On My Device lists the media store's audio and a track picked in ScanMusicActivity opens its
     * preview; a download dismissed early is cancelled and leaves no file.
     */
    @Test
    public void deviceTracksAndACancelledDownload() throws Exception {
        // Tracks added to Device.media are what On My Device lists.
        Device.media.add(Device.makeClip(Device.storage("Music/song.mp3"), "sine=d=2"));
        EditVideoActivity editVideo = editVideo(Device.storage("com.video.love/LoveVideo/output_temp/basic.mp4"));
        ListMusicActivity list = openMusic(editVideo);
        ListView device = listOf(fragment(list, ArtFragment.class));
        assertEquals(1, device.getAdapter().getCount());
        assertEquals("song.mp3", device.getAdapter().getItem(0));

        // The gallery entry opens a picker whose first row is the song. Its result, handed back to
        // the list, opens the song's preview.
        Device.tap(fragment(list, ArtFragment.class).getView().findViewById(R.id.layoutGallery));
        Activity scan = Device.next(list);
        Device.idleUntil(() -> Device.find(scan.getWindow().getDecorView(), "song.mp3") != null);
        ListView found = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        found.performItemClick(null, 0, 0);
        Device.answer(list, scan);
        previewOf("song.mp3", "0:0:2").dismiss();

        Device.idleUntil(() -> ClassicFragment.arrayMusic.size() == 3);
        List<Runnable> held = new ArrayList<Runnable>();
        // AsyncTasks are held instead of run, so the download is still pending when its dialog is
        // dismissed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Device.tap(row(listOf(fragment(list, ClassicFragment.class)), "three.mp3").findViewById(R.id.download_online_btn));
        // Dismissing the progress dialog cancels the download.
        ShadowDialog.getLatestDialog().dismiss();
        Device.idleUntil(() -> true);
        assertEquals("Download is canceled", ShadowToast.getTextOfLatestToast());
        // The held task runs only after the cancel and must still write nothing, leaving just the
        // kept one.mp3 in the folder.
        held.get(0).run();
        Device.idleUntil(() -> true);
        assertFalse(new File(music, "three.mp3").exists());
        assertEquals(Arrays.asList("one.mp3"), Arrays.asList(music.list()));
    }

    /**
     * Every player the music screen makes is released: the headers', a closed preview's, and
     * those of previews still open when the screen goes.
     */
    @Test
    public void everyPlayerIsReleased() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer created is recorded through its shadow, so each one can be checked
        // after the screen is destroyed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Device.media.add(Device.makeClip(Device.storage("Music/song.mp3"), "sine=d=2"));
        // Setting linkAudio gives the Online header a current track.
        EditVideoActivity.linkAudio = new File(music, "one.mp3").getPath();
        ActivityController<ListMusicActivity> screen = Robolectric.buildActivity(ListMusicActivity.class).setup();
        ListMusicActivity list = screen.get();
        listOf(fragment(list, ArtFragment.class)).performItemClick(null, 0, 0);
        previewOf("song.mp3", "0:0:2").dismiss();
        ListView online = listOf(fragment(list, ClassicFragment.class));
        View one = row(online, "one.mp3");
        online.performItemClick(one, online.getPositionForView(one), 0);
        // This preview and the one opened by showDialog stay open when the screen is destroyed.
        previewOf("one.mp3", "0:0:3");
        list.showDialog(Device.media.get(0).getPath(), "song.mp3");
        Device.idleUntil(() -> true);
        screen.pause().stop().destroy();
        // The five players cover the three previews opened above plus those the headers make. Each
        // must end in END, the state after release.
        assertEquals(5, players.size());
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    /** A track the device can't read: the headers show no length and each preview only says so. */
    @Test
    public void anUnreadableTrackOpensNoPreview() throws Exception {
        File broken = new File(music, "broken.mp3");
        Files.write(broken.toPath(), "not audio".getBytes());
        // Robolectric makes setting this path as a data source throw IOException, so no player can
        // load the file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new IOException("unreadable"));
        Device.media.add(broken);
        EditVideoActivity.linkAudio = broken.getPath();
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        // Both headers show a zero length for the unreadable track.
        assertTrue(Device.find(fragment(list, ClassicFragment.class).getView(), "0:0:0") != null);
        assertTrue(Device.find(fragment(list, ArtFragment.class).getView(), "0:0:0") != null);

        // Three preview attempts follow: the device row, the online row and showDialog.
        listOf(fragment(list, ArtFragment.class)).performItemClick(null, 0, 0);
        ListView online = listOf(fragment(list, ClassicFragment.class));
        View row = row(online, "broken.mp3");
        online.performItemClick(row, online.getPositionForView(row), 0);
        list.showDialog(broken.getPath(), "broken.mp3");
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        // Three toasts, one for each attempt, and no dialog shown.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Music can't load", ShadowToast.getTextOfLatestToast());
    }

    /** A merge FFmpeg fails closes its dialog and says so, and the screen gives no result. */
    @Test
    public void aFailedMergeGivesNoResult() throws Exception {
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class).setup().get();
        // FFmpeg is installed and then made to fail, so the merge starts and reports an error.
        Device.installFfmpeg(list);
        Device.failFfmpeg(list);
        // The merge's base video is set through this static link, to a 1 s clip.
        EditVideoActivity.linkBasicVideo = Device.makeClip(Device.storage("com.video.love/LoveVideo/output_temp/basic.mp4"), "testsrc=s=480x480:d=1").getPath();
        list.mergeNewAudio(new File(music, "one.mp3").getPath(), 3000);
        Device.idleUntil(() -> list.progressStatus == null);
        assertEquals("Can't add music", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open, so no result goes back.
        assertFalse(list.isFinishing());
    }

    @Test
    public void withTheServerDownOnlineSaysSo() throws Exception {
        // The server is stopped before the screen opens, so the track list request cannot connect.
        // tearDown stops it again.
        server.stop(0);
        ListMusicActivity list = openMusic(editVideo(Device.storage("com.video.love/LoveVideo/output_temp/basic.mp4")));
        Device.idleUntil(() -> "Can't Connect Internet!".equals(ShadowToast.getTextOfLatestToast()));
        // Only the kept track is listed.
        assertEquals(Arrays.asList("one.mp3"), ClassicFragment.arrayMusic);
    }
}
