/*
 * DisplayImage first records in views which link each view now wants, then serves from the cache
 * or hands the work to a pool of three worker threads. On a worker, decode gets the whole source
 * as bytes through read, measures it, and decodes it again with a power-of-two sample size. The
 * worker stores the result and posts back to the main looper, which sets the picture only if the
 * view still wants that link. cache and views are synchronized maps because both the UI thread and
 * the workers touch them.
 */
package com.video.love.ladyload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.video.love.lib.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from the server or from files in image views. Each is read off the UI thread,
 * decoded down to about the size asked for, and kept in memory until clearCache.
 */
public class ImageLoader {

    /**
     * Keys are link + "#" + size, so one picture asked for at two sizes is held twice; nothing
     * here removes an entry except clearCache.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Weak keys let a view that is otherwise unreferenced drop out without an explicit remove.
     */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * At most three pictures are read and decoded at once; later requests wait in the pool's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * link is a URL or a file path. A view recycled for another link before its picture arrives
     * keeps the newer one.
     */
    public void DisplayImage(final String link, final ImageView imageView, final int size) {
        // Recorded before the cache lookup, so an older task still pending for this view finds a
        // different link and leaves the view alone.
        views.put(imageView, link);
        Bitmap bitmap = cache.get(link + "#" + size);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Blanks a recycled view so it doesn't show the previous picture while the new one loads.
        imageView.setImageBitmap(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(link, size);
                if (loaded != null) {
                    // A failed decode is not cached, so the next request for this link tries
                    // again.
                    cache.put(link + "#" + size, loaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a view asks for A, then is reused for B before A arrives; when
                        // A's task posts, views holds B, so A is dropped.
                        if (link.equals(views.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    public void clearCache() {
        cache.clear();
    }

    private static Bitmap decode(String link, int size) {
        try {
            byte[] data = read(link);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
            // allocated.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            // Example: a 1000x800 picture with size 200 gives 500/400, then 250/200, both still at
            // least 200, so scale is 4; 125 is too small, so it stops and decodes 250x200. Size 0
            // or less keeps the full picture.
            while (size > 0 && options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size) {
                scale *= 2;
            }
            // Fresh options turn off inJustDecodeBounds, which would otherwise yield no bitmap
            // again.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(String link) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        // Only these two prefixes go to the network; anything else is opened as a local file path.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(link.replace(" ", "%20")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(link);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // copyAndClose closes the stream itself, so the finally block only disconnects.
            Util.copyAndClose(in, out);
            return out.toByteArray();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
