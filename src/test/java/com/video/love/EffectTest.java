package com.video.love;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Effect clips from the server stand-in: the strip's button downloads one, a second tap lays it
 * over the video as it stands without an effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * From the menu through a made slideshow: a tap downloads the clip and its icon and hides the
     * mark; the next lays the clip over the whole slideshow, its length kept; again, it does not stack.
     * Over the next video the kept clip comes first, with its icon and no mark, and still applies.
     */
    @Test
    public void aTapDownloadsTheEffectAndASecondLaysItOverTheWholeSlideshow() throws Exception {
        serve("glow", "testsrc2=s=64x64:d=2");
        EditVideoActivity editVideo = slideshow();
        File plain = new File(EditVideoActivity.linkBasicVideo);
        assertEquals(View.VISIBLE, button(editVideo).getChildAt(1).getVisibility());

        View icon = download(editVideo);
        File folder = Device.storage("com.video.love/LoveVideo/Effect_Video");
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "Effect_Video/glow.mp4").toPath()),
                Files.readAllBytes(new File(folder, "glow.mp4").toPath()));
        assertTrue(BitmapFactory.decodeFile(new File(folder, "glow.png").getPath()) != null);
        assertEquals(plain.getPath(), shown(editVideo));

        File effect = apply(editVideo, icon);
        assertEquals("glow.mp4", EditVideoActivity.effectItem.linkVideo);
        assertEquals("video,480,480", Device.probe(effect, "streams"));
        assertEquals(duration(plain), duration(effect), 0.3);
        assertTrue(difference(plain, effect) > 10);
        assertEquals(0, difference(effect, apply(editVideo, icon)), 1);

        clip("snow", "testsrc2=s=64x64:d=1");
        EditVideoActivity next = MusicTest.editVideo(Device.makeClip(Device.storage("Movies/next.mp4"), "testsrc=s=480x480:d=3"));
        LinearLayout strip = strip(next, 2);
        FrameLayout kept = (FrameLayout) strip.getChildAt(0);
        assertEquals(1, kept.getChildCount());
        assertEquals(BitmapFactory.decodeFile(new File(tmp.getRoot(), "Effect_Video/glow.png").getPath()).getPixel(0, 0),
                ((BitmapDrawable) ((ImageView) kept.getChildAt(0)).getDrawable()).getBitmap().getPixel(21, 21));
        assertEquals(View.VISIBLE, ((FrameLayout) strip.getChildAt(1)).getChildAt(1).getVisibility());
        File over = apply(next, kept.getChildAt(0));
        assertEquals("glow.mp4", EditVideoActivity.effectItem.linkVideo);
        assertEquals(2, EditVideoActivity.effectItem.lenght);
        assertEquals(duration(new File(EditVideoActivity.linkBasicVideo)), duration(over), 0.3);
    }

    /** Music added before the effect stays under it; music added after keeps the effect. */
    @Test
    public void musicBeforeOrAfterTheEffectKeepsBoth() throws Exception {
        serve("glow", "testsrc2=s=64x64:d=2");
        EditVideoActivity editVideo = plainVideo();
        File plain = new File(EditVideoActivity.linkBasicVideo);
        View icon = download(editVideo);
        addMusic(editVideo);
        for (File video : new File[]{apply(editVideo, icon), addMusic(editVideo)}) {
            assertEquals("video,480,480\naudio", Device.probe(video, "streams"));
            assertEquals(duration(plain), duration(video), 0.3);
            assertTrue(video.getName(), difference(plain, video) > 10);
        }
    }

    /** The server lists a half-second clip with lenght 0: once downloaded, a tap does nothing. */
    @Test
    public void anEffectOfLengthZeroIsNeverApplied() throws Exception {
        serve("blink", "testsrc2=s=64x64:d=0.5");
        EditVideoActivity editVideo = plainVideo();
        download(editVideo).performClick();
        Thread.sleep(1000);
        Device.idleUntil(() -> true);
        assertNull(EditVideoActivity.effectItem);
        assertEquals(EditVideoActivity.linkBasicVideo, shown(editVideo));
    }

    /** An effect FFmpeg fails to lay says so, and the video shown stays. */
    @Test
    public void aFailedEffectKeepsTheVideoShown() throws Exception {
        serve("glow", "testsrc2=s=64x64:d=2");
        EditVideoActivity editVideo = plainVideo();
        View icon = download(editVideo);
        Device.failFfmpeg(editVideo);
        icon.performClick();
        Device.idleUntil(() -> editVideo.progressStatus == null);
        assertEquals("Can't add effect", ShadowToast.getTextOfLatestToast());
        assertEquals(EditVideoActivity.linkBasicVideo, shown(editVideo));
    }

    /** The server lists one clip, NAME.mp4 made from the lavfi source, with its icon NAME.png. */
    void serve(String name, String source) throws Exception {
        clip(name, source);
        server = Device.serve(tmp.getRoot());
    }

    void clip(String name, String source) throws Exception {
        Device.makeClip(new File(tmp.getRoot(), "Effect_Video/" + name + ".mp4"), source);
        Device.make(new File(tmp.getRoot(), "Effect_Video/" + name + ".png"), "color=c=yellow:s=32x32");
    }

    /** A two-picture slideshow made from the menu, 3 s long, as EditVideoActivity shows it. */
    static EditVideoActivity slideshow() throws Exception {
        Device.make(Device.storage("Pictures/a.jpg"), "color=c=red:s=64x48");
        Device.make(Device.storage("Pictures/b.jpg"), "color=c=blue:s=64x64");
        MenuActivity menu = Device.launch();
        Device.tap(menu.layoutRoot.getChildAt(4));
        ScanFolderActivity scan = Device.next(menu);
        Device.idleUntil(() -> scan.directionItems.stream().anyMatch(item -> item.getName().equals("Pictures")));
        for (int i = 0; i < scan.directionItems.size(); i++) {
            if (scan.directionItems.get(i).getName().equals("Pictures")) {
                scan.listView.performItemClick(null, i, i);
            }
        }
        Device.idleUntil(() -> scan.imageItems.size() == 2);
        scan.girdView.performItemClick(null, 0, 0);
        scan.girdView.performItemClick(null, 1, 1);
        VideoFlowTest.doneSelecting(scan);
        for (int n = 0; n < 2; n++) {
            EditImageActivity edit = Device.next(scan);
            ((ViewGroup) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
            Device.answer(scan, edit);
        }
        Device.idleUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        return Device.next(scan);
    }

    /** A 3 s video with no sound, shown in EditVideoActivity without going through the menu. */
    static EditVideoActivity plainVideo() throws Exception {
        File video = Device.makeClip(Device.storage("com.video.love/LoveVideo/output_temp/plain.mp4"), "testsrc=s=480x480:d=3");
        Device.installFfmpeg(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(EditVideoActivity.class, new Intent().putExtra("KEY_LINK_VIDEO", video.getPath())).setup().get();
    }

    /** Waits for the strip to hold that many buttons, and returns it. */
    static LinearLayout strip(EditVideoActivity editVideo, int buttons) throws Exception {
        ViewGroup layoutEffect = (ViewGroup) ((ViewGroup) ((ViewGroup) editVideo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(3);
        LinearLayout strip = (LinearLayout) ((ViewGroup) layoutEffect.getChildAt(0)).getChildAt(0);
        Device.idleUntil(() -> strip.getChildCount() == buttons);
        return strip;
    }

    /** The strip's one button: the icon and the download mark over it. */
    static FrameLayout button(EditVideoActivity editVideo) throws Exception {
        return (FrameLayout) strip(editVideo, 1).getChildAt(0);
    }

    /** Once its icon shows, taps it to download the clip, waits for the mark to go, and returns the icon. */
    static View download(EditVideoActivity editVideo) throws Exception {
        FrameLayout button = button(editVideo);
        Device.idleUntil(() -> ((BitmapDrawable) ((ImageView) button.getChildAt(0)).getDrawable()).getBitmap() != null);
        button.getChildAt(0).performClick();
        Device.idleUntil(() -> button.getChildAt(1).getVisibility() == View.GONE);
        return button.getChildAt(0);
    }

    static String shown(EditVideoActivity editVideo) {
        return shadowOf(editVideo.myVideo).getVideoPath();
    }

    /** Taps the icon and waits for the video shown to change. */
    static File apply(EditVideoActivity editVideo, View icon) throws Exception {
        String before = shown(editVideo);
        icon.performClick();
        Device.idleUntil(() -> !shown(editVideo).equals(before));
        return new File(shown(editVideo));
    }

    /** Runs ListMusicActivity's merge of a 3 s tone and hands its result to EditVideoActivity. */
    static File addMusic(EditVideoActivity editVideo) throws Exception {
        File track = Device.makeClip(Device.storage("Music/tone.mp3"), "sine=d=3");
        ((ViewGroup) ((ViewGroup) editVideo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2).performClick();
        ListMusicActivity music = Device.next(editVideo);
        music.mergeNewAudio(track.getPath(), 3000);
        Device.idleUntil(music::isFinishing);
        Device.answer(editVideo, music);
        return new File(shown(editVideo));
    }

    /** A frame at the time given, 48x48 in gray, as bytes. */
    static byte[] frame(File video, String time) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", time, "-i", video.getPath(), "-frames:v", "1",
                "-s", "48x48", "-pix_fmt", "gray", "-f", "rawvideo", "-").start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        assertEquals(0, p.waitFor());
        return out.toByteArray();
    }

    /** How far two videos' pictures lie apart: the mean gray difference of frames at 0.5 s and 2.5 s. */
    static double difference(File a, File b) throws Exception {
        double sum = 0;
        int n = 0;
        for (String time : new String[]{"0.5", "2.5"}) {
            byte[] x = frame(a, time), y = frame(b, time);
            assertEquals(48 * 48, x.length);
            for (int i = 0; i < x.length; i++, n++) {
                sum += Math.abs((x[i] & 0xff) - (y[i] & 0xff));
            }
        }
        return sum / n;
    }

    static double duration(File video) throws Exception {
        return Double.parseDouble(Device.probe(video, "duration"));
    }
}
