package com.video.love.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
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
 * Fetches the banner list of the server into adsList, hides the loading view and, with show,
 * fills AllBanerActivity.lv with it.
 */
public class LoadBanerAds extends AsyncTask<String, String, String> {

    public static final String TAG_TABLE_BANER = "table_baner";
    public static final String TAG_NAME = "name";
    public static final String TAG_BANER = "baner";
    public static final String TAG_LINK = "link";
    public static final String TAG_SUCCESS = "success";
    public static ArrayList<HashMap<String, String>> adsList;
    JSONParser jParser = new JSONParser();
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
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject json = jParser.makeHttpRequest(context.getResources().getString(R.string.name_vps)
                + "public_html/android_ads/get_all_baner.php", "GET", params);
        if (json == null) {
            return "";
        }
        flag = 1;
        try {
            if (json.getInt(TAG_SUCCESS) == 1) {
                JSONArray table_baner = json.getJSONArray(TAG_TABLE_BANER);
                for (int i = 0; i < table_baner.length(); i++) {
                    JSONObject c = table_baner.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_NAME, c.getString(TAG_NAME));
                    map.put(TAG_BANER, c.getString(TAG_BANER));
                    map.put(TAG_LINK, c.getString(TAG_LINK));
                    adsList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
        layoutLoad.setVisibility(View.INVISIBLE);
        layoutLoad.clearAnimation();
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
            adapter = new BanerAdapter(context, lin, name,
                    AllBanerActivity.witdhScreen, (int) (AllBanerActivity.witdhScreen / 1.226));
            AllBanerActivity.lv.setAdapter(adapter);
        }
    }
}
