package com.video.love;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * The app's one FFmpeg: made and its binary loaded by the first getInstance, then kept in ffmpeg.
 */
public class FFMPEG {

    public static FFmpeg ffmpeg;

    public static FFmpeg getInstance(Context context) {
        if (ffmpeg == null) {
            ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
            try {
                ffmpeg.loadBinary(new LoadBinaryResponseHandler());
            } catch (FFmpegNotSupportedException e) {
                // The device can't run the binary; execute then fails and reports onFailure.
            }
        }
        return ffmpeg;
    }
}
