/*
 * doInBackground calls fetch, which LoadBanerAds also uses, to request get_all_products.php from
 * the server base in R.string.name_vps and append rows to the static adsList. Worker and UI thread
 * communicate only through flag and that list. onPostExecute hides the loading frame, reports an
 * empty result by toast, and with show maps each row to an icon URL and a name for a new
 * LazyAdapter in the grid it was given.
 */
package com.video.love.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.video.love.R;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the app list of the server into adsList, hides the loading view and, with show, fills
 * AllProductsActivity's grid with it.
 */
public class LoadInforAds extends AsyncTask<String, String, String> {

    public static final String TAG_TABLE_ADS = "table_ads";
    public static final String TAG_NAME = "name";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_LINK = "link";
    public static final String TAG_SUCCESS = "success";
    /**
     * This list is static and shared by every instance; fetch appends to it and never clears it.
     */
    public static ArrayList<HashMap<String, String>> adsList;
    Activity context;
    GridView lv;
    FrameLayout layoutLoad;
    boolean show;
    LazyAdapter adapter;
    /**
     * 0 while the server was not reached, 1 once it answered.
     */
    int flag = 0;

    public LoadInforAds(Activity context, GridView v, FrameLayout load, boolean show, LazyAdapter adapter) {
        this.context = context;
        this.lv = v;
        this.layoutLoad = load;
        this.show = show;
        this.adapter = adapter;
    }

    @Override
    protected String doInBackground(String... args) {
        flag = fetch(context, "get_all_products.php", TAG_TABLE_ADS, TAG_IMAGE, adsList);
        return null;
    }

    /**
     * Adds the server's list php, table rows {name, imageKey, link}, to list; returns 0 when the
     * server can't be reached, else 1.
     */
    static int fetch(Activity context, String php, String table, String imageKey, ArrayList<HashMap<String, String>> list) {
        // The list is empty, so nothing is added to the URL.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = new JSONParser().makeHttpRequest(context.getResources().getString(R.string.name_vps)
                + "public_html/android_ads/" + php, "GET", params);
        // A null answer covers an unreachable server, an error status and a body that isn't JSON,
        // and all three are reported as 0.
        if (json == null) {
            return 0;
        }
        try {
            // A success value other than 1 adds nothing but still returns 1; a missing success key
            // throws and is caught below.
            if (json.getInt(TAG_SUCCESS) == 1) {
                JSONArray table_ads = json.getJSONArray(table);
                // A JSONException partway through stops the loop but keeps earlier rows: if rows 0
                // and 1 are whole and row 2 lacks link, the list gains two.
                for (int i = 0; i < table_ads.length(); i++) {
                    JSONObject c = table_ads.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_NAME, c.getString(TAG_NAME));
                    map.put(imageKey, c.getString(imageKey));
                    map.put(TAG_LINK, c.getString(TAG_LINK));
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 1 only means the server answered with JSON, even when no row was added.
        return 1;
    }

    @Override
    protected void onPostExecute(String file_url) {
        layoutLoad.setVisibility(View.INVISIBLE);
        layoutLoad.clearAnimation();
        // The toast shows "Can't Connect Internet!" when flag is 0 and "Load Error" when it is 1.
        if (adsList.size() == 0) {
            Toast.makeText(context, flag == 0 ? "Can't Connect Internet!" : "Load Error", Toast.LENGTH_SHORT).show();
            return;
        }
        if (show) {
            lv.setVisibility(View.VISIBLE);
            String[] lin = new String[adsList.size()];
            String[] name = new String[adsList.size()];
            for (int i = 0; i < adsList.size(); i++) {
                // The icon URL is the server base, the icon folder and the row's image field
                // joined as they are.
                lin[i] = context.getResources().getString(R.string.name_vps) + "public_html/android_ads/image/icon/" + adsList.get(i).get(TAG_IMAGE);
                name[i] = adsList.get(i).get(TAG_NAME);
            }
            // Example: a 1080 px screen gives cells 345 wide (0.32 x 1080 truncated) and 452 high
            // (345.6 x 1.31 truncated).
            adapter = new LazyAdapter(context, lin, name,
                    (int) (AllProductsActivity.witdhScreen * 0.32), (int) (AllProductsActivity.witdhScreen * 0.32 * 1.31));
            lv.setAdapter(adapter);
        }
    }
}
