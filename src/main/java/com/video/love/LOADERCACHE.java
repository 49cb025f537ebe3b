package com.video.love;

import android.content.Context;

import com.video.love.ladyload.ImageLoader;

/**
 * Holds the one ImageLoader that every screen shares, so its cache serves them all.
 */
public class LOADERCACHE {

    private static ImageLoader imageLoader;

    public static synchronized ImageLoader getInstance(Context context) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }
}
