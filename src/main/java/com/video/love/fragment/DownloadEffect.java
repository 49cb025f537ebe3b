package com.video.love.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ImageView;

/**
 * Downloads an effect clip and then hides its download mark.
 */
public class DownloadEffect extends DownloadFileBorder {

    public DownloadEffect(Activity activity, ImageView mark, ProgressDialog dialog, String url,
                          String name, String folder) {
        super(activity, mark, dialog, url, name, folder);
    }
}
