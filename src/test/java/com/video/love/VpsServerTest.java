/*
 * Checks the HTTP server in vps.VpsServer by querying it over HttpURLConnection, as the app does.
 * It covers the JSON listings the server builds from the folders of a temporary directory and the
 * raw files it serves from the same tree. start writes the fixture tree and starts the server on
 * port 18642 before each test, and stop shuts it down afterwards, so every test sees a fresh tree.
 */
package com.video.love;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import vps.VpsServer;

/**
 * The server stand-in, asked over HTTP as the app asks it.
 */
public class VpsServerTest {

    /**
     * Every request goes under this path on the port that start opens; get and text add the name
     * after it.
     */
    static final String ROOT = "http://127.0.0.1:18642/public_html/android_ads/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File folder;
    HttpServer server;

    @Before
    public void start() throws Exception {
        folder = tmp.getRoot();
        write("sound/a.mp3", "track a");
        write("sound/b.ogg", "track b");
        // Theme frames, their icons, an effect picture, and one product icon and one banner, each
        // made as a small test picture.
        for (String name : new String[]{"LOVE_THEME/love_frame1.png", "LOVE_THEME/icon_love_frame1.png",
                "LOVE_THEME/love_frame2.png", "LOVE_THEME/icon_love_frame2.png", "Effect_Video/x.png",
                "image/icon/com.example.one.png", "image/baner/com.example.two.png"}) {
            Device.make(new File(folder, name), "testsrc=s=64x48:d=1");
        }
        // A two-second clip, whose length the effect listing reports under lenght.
        Device.makeClip(new File(folder, "Effect_Video/x.mp4"), "testsrc=s=64x48:d=2");
        server = VpsServer.start(folder, 18642);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void listsNameExactlyTheFiles() throws Exception {
        // Entries are numbered from 1 in file-name order and carry bare file names, not paths.
        assertEquals("{\"success\":1,\"table_music\":[{\"id\":\"1\",\"link\":\"a.mp3\"},{\"id\":\"2\",\"link\":\"b.ogg\"}]}",
                text("get_all_music.php"));
        assertEquals("{\"success\":1,\"table_theme_love\":["
                        + "{\"id\":\"1\",\"icon\":\"icon_love_frame1.png\",\"link\":\"love_frame1.png\"},"
                        + "{\"id\":\"2\",\"icon\":\"icon_love_frame2.png\",\"link\":\"love_frame2.png\"}]}",
                text("get_all_theme_love.php"));
        assertEquals("{\"success\":1,\"table_effect_video\":[{\"id\":\"1\",\"icon\":\"x.png\",\"link\":\"x.mp4\",\"lenght\":2}]}",
                text("get_all_effect_video.php"));
        // Products come from image/icon and banners from image/baner, with the package name taken
        // from the file name minus .png.
        assertEquals("{\"success\":1,\"table_ads\":[{\"name\":\"com.example.one\",\"image\":\"com.example.one.png\",\"link\":\"com.example.one\"}]}",
                text("get_all_products.php"));
        assertEquals("{\"success\":1,\"table_baner\":[{\"name\":\"com.example.two\",\"baner\":\"com.example.two.png\",\"link\":\"com.example.two\"}]}",
                text("get_all_baner.php"));
    }

    @Test
    public void servesListedFilesAsTheyAreAndNoOthers() throws Exception {
        for (String name : new String[]{"sound/a.mp3", "sound/b.ogg", "LOVE_THEME/love_frame2.png",
                "LOVE_THEME/icon_love_frame2.png", "Effect_Video/x.mp4", "Effect_Video/x.png",
                "image/icon/com.example.one.png", "image/baner/com.example.two.png"}) {
            // Each listed file must come back byte for byte as stored.
            assertArrayEquals(name, Files.readAllBytes(new File(folder, name).toPath()), get(name));
        }
        // A name that is not in the tree answers 404.
        HttpURLConnection missing = (HttpURLConnection) new URL(ROOT + "image/icon/com.example.none.png").openConnection();
        assertEquals(404, missing.getResponseCode());
    }

    void write(String name, String content) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    static String text(String name) throws Exception {
        return new String(get(name), "UTF-8");
    }

    static byte[] get(String name) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + name).openConnection();
        // Every fetched name must answer 200; the name labels the failure.
        assertEquals(name, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
