package com.video.love.fragment;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Downloads a music track into the folder given under the app's own folder
 * (<external storage>/<package><folder>/<name>), then refreshes the list, so its row loses the
 * download button.
 */
public class DownloadFile extends DownloadFileBorder {

    CustomGridMusicOnline adapter;

    public DownloadFile(Context context, CustomGridMusicOnline adapter, ProgressDialog dialog,
                        String url, String name, String folder) {
        super(context, null, dialog, url, name, "/" + context.getPackageName() + folder);
        this.adapter = adapter;
    }

    @Override
    protected void onDownloaded() {
        adapter.notifyDataSetChanged();
    }
}
