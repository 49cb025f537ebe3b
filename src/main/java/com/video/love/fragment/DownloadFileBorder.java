package com.video.love.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.video.love.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into external storage + folder + "/" + name, with its progress in the dialog
 * it is given. The file appears only once it is whole: a cancelled or failed download leaves
 * nothing. On success the view it was given is hidden; DownloadFile and DownloadEffect are the
 * same download.
 */
public class DownloadFileBorder extends AsyncTask<String, Integer, Boolean> {

    View view;
    ProgressDialog dialog;
    String url, name, folder;
    private volatile boolean finish;
    private volatile boolean stop;

    public DownloadFileBorder(Context context, View view, ProgressDialog dialog, String url,
                              String name, String folder) {
        this.view = view;
        this.dialog = dialog;
        this.url = url;
        this.name = name;
        this.folder = folder;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }

    @Override
    protected Boolean doInBackground(String... args) {
        Util.createDirIfNotExists(folder);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part());
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (stop) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    if (length > 0) {
                        publishProgress((int) (total * 100 / length));
                    }
                }
                return true;
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    File target() {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    File part() {
        return new File(target().getPath() + ".part");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        dialog.setProgress(values[0]);
    }

    /**
     * The part becomes the file here, on the UI thread, so a download cancelled before this ran
     * never leaves it.
     */
    @Override
    protected void onPostExecute(Boolean done) {
        finish = true;
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (done && part().renameTo(target())) {
            onDownloaded();
        } else {
            part().delete();
        }
    }

    @Override
    protected void onCancelled(Boolean done) {
        part().delete();
    }

    /**
     * Runs on the UI thread once the file is whole.
     */
    protected void onDownloaded() {
        view.setVisibility(View.GONE);
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Stops the download; the part already written is deleted.
     */
    public void cancelDow() {
        stop = true;
        cancel(false);
    }
}
