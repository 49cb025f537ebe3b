/*
 * doInBackground reuses LoadInforAds.fetch with the banner script, table and picture key,
 * appending rows to this class's static adsList and keeping in flag whether the server answered.
 * onPostExecute runs on the UI thread: it hides the loading frame, shows a toast when the list is
 * empty, and with show builds picture URLs and names for a new BanerAdapter on
 * AllBanerActivity.lv.
 */
package com.video.love.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.video.love.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches the banner list of the server into adsList, hides the loading view and, with show,
 * fills AllBanerActivity.lv with it.
 */
public class LoadBanerAds extends AsyncTask<String, String, String> {

    public static final String TAG_TABLE_BANER = "table_baner";
    public static final String TAG_NAME = "name";
    /**
     * TAG_BANER is both the JSON field and the map key that holds the picture's file name.
     */
    public static final String TAG_BANER = "baner";
    public static final String TAG_LINK = "link";
    /**
     * The list is static and only appended to here, so a second run adds the same rows again.
     */
    public static ArrayList<HashMap<String, String>> adsList;
    Activity context;
    FrameLayout layoutLoad;
    boolean show;
    BanerAdapter adapter;
    /**
     * 0 while the server was not reached, 1 once it answered.
     */
    int flag = 0;

    public LoadBanerAds(Activity context, FrameLayout load, boolean show, BanerAdapter adapter) {
        this.context = context;
        this.layoutLoad = load;
        this.show = show;
        this.adapter = adapter;
    }

    @Override
    protected String doInBackground(String... args) {
        flag = LoadInforAds.fetch(context, "get_all_baner.php", TAG_TABLE_BANER, TAG_BANER, adsList);
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        layoutLoad.setVisibility(View.INVISIBLE);
        layoutLoad.clearAnimation();
        // An empty list with flag 1 means the server answered but gave no usable rows, hence "Load
        // Error".
        if (adsList.size() == 0) {
            Toast.makeText(context, flag == 0 ? "Can't Connect Internet!" : "Load Error", Toast.LENGTH_SHORT).show();
            return;
        }
        if (show) {
            AllBanerActivity.lv.setVisibility(View.VISIBLE);
            String[] lin = new String[adsList.size()];
            String[] name = new String[adsList.size()];
            for (int i = 0; i < adsList.size(); i++) {
                lin[i] = context.getResources().getString(R.string.name_vps) + "public_html/android_ads/image/baner/" + adsList.get(i).get(TAG_BANER);
                name[i] = adsList.get(i).get(TAG_NAME);
            }
            // The height is the width divided by 1.226 and truncated; for example, 1080 wide gives
            // 880 high.
            adapter = new BanerAdapter(context, lin, name,
                    AllBanerActivity.witdhScreen, (int) (AllBanerActivity.witdhScreen / 1.226));
            AllBanerActivity.lv.setAdapter(adapter);
        }
    }
}
