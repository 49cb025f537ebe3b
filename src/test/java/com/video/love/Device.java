package com.video.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import vps.VpsServer;

/**
 * Test support: the device's parts that Robolectric lacks, fed from files the test makes, and the
 * moves of a user. The device's ffmpeg binary is the machine's ffmpeg; its media store answers
 * for the files named with addMedia; its media player reads lengths with ffprobe.
 */
public class Device {

    public static final List<File> media = new ArrayList<File>();

    /**
     * Makes the device an x86 one, so FFmpegAndroid loads its binary without its native helper,
     * and forgets the FFmpeg of any earlier test.
     */
    public static void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        ReflectionHelpers.setStaticField(com.github.hiteshsondhi88.libffmpeg.FFmpeg.class, "instance", null);
        FFMPEG.ffmpeg = null;
        LOADERCACHE.getInstance(null).clearCache();
        media.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(Device::mediaInfo);
    }

    /**
     * Starts the server stand-in on the port name_vps names, waiting while another run holds it.
     */
    public static HttpServer serve(File folder) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return VpsServer.start(folder, 18642);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /**
     * Once FFmpegAndroid has loaded its binary, puts the machine's ffmpeg in its place. The library
     * clears the app's ApplicationInfo flags as it starts (flags &= FLAG_DEBUGGABLE); a device's
     * system keeps its own copy, Robolectric's package manager shares this one, so they are put back.
     */
    public static void installFfmpeg(Context context) throws Exception {
        int flags = context.getApplicationInfo().flags;
        FFMPEG.getInstance(context);
        context.getApplicationInfo().flags |= flags | ApplicationInfo.FLAG_INSTALLED;
        final File binary = new File(context.getFilesDir(), "ffmpeg");
        idleUntil(() -> binary.length() > 1000000 && binary.canExecute());
        try (FileOutputStream out = new FileOutputStream(binary)) {
            out.write("#!/bin/sh\nexec ffmpeg -nostdin \"$@\"\n".getBytes("UTF-8"));
        }
        binary.setExecutable(true);
    }

    /**
     * After installFfmpeg, the device's ffmpeg fails every run, as on a full disk.
     */
    public static void failFfmpeg(Context context) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "ffmpeg"))) {
            out.write("#!/bin/sh\nexit 1\n".getBytes("UTF-8"));
        }
    }

    /**
     * Runs the main looper, and lets background work go on, until the condition holds (60 s at most).
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app as the launcher does and answers its storage request with a grant.
     */
    public static MenuActivity launch() throws Exception {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MenuActivity menu = (MenuActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        String[] asked = shadowOf(menu).getLastRequestedPermission().requestedPermissions;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
        menu.onRequestPermissionsResult(shadowOf(menu).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(menu).getNextStartedActivity();
        installFfmpeg(menu);
        return menu;
    }

    /**
     * Starts the activity the given one asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Hands an activity's result back to the one that asked for it.
     */
    public static void answer(Activity asker, Activity answered) {
        shadowOf(asker).receiveResult(answered.getIntent(),
                shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    /**
     * A finger put down on the view and lifted.
     */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * The view below root that shows this text, or null.
     */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Makes a file with ffmpeg from a lavfi source, e.g. "testsrc=s=64x48:d=1" or "sine=d=2".
     */
    public static File make(File file, String source) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-frames:v", "1", file.getPath());
        return file;
    }

    public static File makeClip(File file, String source) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-r", "20", "-vcodec", "mpeg4", file.getPath());
        return file;
    }

    /**
     * What ffprobe tells of a file: "duration", or the streams' codec types with "streams".
     */
    public static String probe(File file, String what) throws Exception {
        if (what.equals("streams")) {
            return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height", "-of", "csv=p=0", file.getPath());
        }
        return run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
    }

    static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                out.append(line.trim()).append('\n');
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + out);
        }
        return out.toString().trim();
    }

    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.<String>getField(source, "dataSource").replaceFirst("^file://", "");
        try {
            return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(probe(new File(path), "duration")) * 1000), 0);
        } catch (Exception e) {
            return new ShadowMediaPlayer.MediaInfo(0, 0);
        }
    }

    /**
     * Draws what the activity shows into a PNG file.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The device's media store: images and audio are the files in Device.media.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            boolean audio = uri.getPath().contains("/audio/");
            for (int i = 0; i < media.size(); i++) {
                File f = media.get(i);
                boolean isAudio = f.getName().matches(".*\\.(mp3|aac|ogg|wav|mid)");
                String id = uri.getLastPathSegment();
                if (id != null && id.matches("\\d+") ? Integer.parseInt(id) != i : isAudio != audio) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    switch (columns[k]) {
                        case MediaStore.MediaColumns._ID: row[k] = i; break;
                        case MediaStore.MediaColumns.DATA: row[k] = f.getPath(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[k] = f.getName(); break;
                        case MediaStore.MediaColumns.SIZE: row[k] = f.length(); break;
                        default: row[k] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        public static Uri uriOf(File file) {
            return Uri.parse("content://media/external/images/media/" + media.indexOf(file));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
