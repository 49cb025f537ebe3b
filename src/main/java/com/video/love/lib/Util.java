/*
 * The view factories create a view and pass it to place, which sets FrameLayout params and turns
 * x, y into margins on the sides the gravity anchors to. The file helpers resolve paths under
 * external storage. copyAndClose drains a stream for ImageLoader and JSONParser. The bitmap
 * helpers load, scale, capture, save and recycle bitmaps.
 */
package com.video.love.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens. The view factories give a view of w x h, placed in a
 * FrameLayout parent by the offsets x, y from the gravity their name tells; the centred ones move
 * by x, y from the centre, so a negative y lifts the view.
 */
public class Util {

    /**
     * A right-anchored gravity puts x in rightMargin and a bottom-anchored one puts y in
     * bottomMargin; every other gravity uses leftMargin and topMargin. Example: BOTTOM|LEFT with x
     * 10, y 20 places the view 10 px from the left and 20 px from the bottom.
     */
    static <T extends View> T place(T view, int x, int y, int w, int h, int gravity) {
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(w, h);
        pa.gravity = gravity;
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            pa.rightMargin = x;
        } else {
            pa.leftMargin = x;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            pa.bottomMargin = y;
        } else {
            pa.topMargin = y;
        }
        view.setLayoutParams(pa);
        return view;
    }

    public static FrameLayout createLayer(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.CENTER);
    }

    public static FrameLayout createLayerTop(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.TOP | Gravity.LEFT);
    }

    public static FrameLayout createLayerBottom(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static FrameLayout createLayerBottomCenter(Context c, int x, int y, int w, int h) {
        return place(new FrameLayout(c), x, y, w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * A horizontal row, placed by offsets from the bottom-left corner.
     */
    public static LinearLayout createLayerLineroButton(Context c, int x, int y, int w, int h) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return place(layout, x, y, w, h, Gravity.BOTTOM | Gravity.LEFT);
    }

    public static ImageView createImageView(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.CENTER);
    }

    public static ImageView createImageViewLeft(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static ImageView createImageViewRightTop(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.RIGHT | Gravity.TOP);
    }

    public static ImageView createImageViewNOCENTER(Context c, int x, int y, int w, int h) {
        return place(new ImageView(c), x, y, w, h, Gravity.LEFT | Gravity.TOP);
    }

    public static TextView createTextView(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.LEFT | Gravity.TOP);
    }

    public static TextView createTextViewCenter(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.CENTER);
    }

    public static TextView createTextViewCENTERLEFT(Context c, int x, int y, int w, int h) {
        return place(new TextView(c), x, y, w, h, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public static VideoView createVideoView(Context c, int x, int y, int w, int h) {
        return place(new VideoView(c), x, y, w, h, Gravity.CENTER);
    }

    public static boolean checkExitFile(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    /**
     * Makes the folder, and any missing parent, at this path under external storage.
     */
    public static boolean createDirIfNotExists(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Returns true if something already exists at the path, even a plain file, or if mkdirs
        // made it; false when it can't be made.
        return file.exists() || file.mkdirs();
    }

    /**
     * Children are deleted depth-first, because File.delete fails on a non-empty folder; listFiles
     * gives null for a plain file, which is then deleted directly. Only the top folder's result is
     * returned.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * Both streams are closed in the finally block, so callers pass ownership of them here.
     */
    public static void copyAndClose(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static String createNameTime() {
        // The result is digits and underscores only, usable in a file name, and it sorts in time
        // order; milliseconds separate calls made within one second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            // A missing asset throws IOException and gives null; undecodable data gives null from
            // decodeStream.
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Height comes before width here but after it in createScaledBitmap: getResizedBitmap(bm, 100,
     * 200) gives a bitmap 200 wide and 100 high.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * Draws the view as it stands on a transparent bitmap, or returns null while it has no size.
     */
    public static Bitmap getBitmapFromViewTranparen(View view) {
        // Before layout a view has zero size, and createBitmap rejects zero dimensions.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as folder/name under external storage, PNG for a .png name and JPEG
     * otherwise; returns the path, or "" when it can't be written.
     */
    public static String savePhotoBitmap(Bitmap bitmap, String folder, String name) {
        // The folder is made first, otherwise FileOutputStream fails for a missing folder.
        createDirIfNotExists(folder);
        File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The extension check ignores case, so "A.PNG" is written as PNG; quality 100
                // affects only JPEG.
                bitmap.compress(name.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG
                        : Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    public static void recyleBitmap(Bitmap bitmap) {
        // Null and already-recycled bitmaps are skipped, so this can be called more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
