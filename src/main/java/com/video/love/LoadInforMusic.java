/*
 * Fetches the music list from the server in the background. doInBackground keeps each link that
 * Util.checkExitFile reports false for under HappyBirthday/music, and it drops any link that would
 * resolve outside that folder. It records the outcome in flag. onPostExecute uses flag to pick a
 * toast when nothing new was found. When show is set, it appends the new names to
 * ClassicFragment.arrayMusic and refreshes that fragment's adapter.
 */
package com.video.love;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.video.love.fragment.ClassicFragment;
import com.video.love.ladyload.JSONParser;
import com.video.love.lib.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforMusic extends AsyncTask<String, String, String> {

    public static final String TAG_TABLE_ADS = "table_music";
    public static final String TAG_PID = "id";
    public static final String TAG_LINK = "link";
    public static final String TAG_SUCCESS = "success";
    /**
     * Static and shared by all instances, and it is replaced at the start of each doInBackground.
     */
    public static ArrayList<HashMap<String, String>> adsList;
    private static String url_all_products;
    JSONParser jParser = new JSONParser();
    JSONArray table_ads = null;
    boolean show;
    Activity context;
    ListView lv;
    FrameLayout layoutLoad;
    /**
     * 0 means no answer came, 1 means the server reported failure, 2 means the JSON could not be
     * read, and 3 means the list was read.
     */
    int flag = 0;

    /**
     * Leaves show false and lv and layoutLoad null, so a task built this way only shows toasts and
     * never touches the list.
     */
    public LoadInforMusic(Activity c) {
        context = c;
        url_all_products = context.getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_music.php";
    }

    public LoadInforMusic(Activity parent, ListView v, FrameLayout load, boolean showq) {
        context = parent;
        lv = v;
        layoutLoad = load;
        show = showq;
        url_all_products = context.getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_music.php";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * getting All products from url
     */
    @Override
    protected String doInBackground(String... args) {
        adsList = new ArrayList<HashMap<String, String>>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

        if (json == null) {
            // A null response leaves flag at 0, so onPostExecute shows the connection toast.
            return "";
        }
        Log.d("All Products: ", json.toString());

        try {
            int success = json.getInt(TAG_SUCCESS);

            if (success == 1) {
                // Set before the array is read. A JSONException from any later step overwrites it
                // with 2.
                flag = 3;
                table_ads = json.getJSONArray(TAG_TABLE_ADS);
                String rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
                for (int i = 0; i < table_ads.length(); i++) {
                    JSONObject c = table_ads.getJSONObject(i);
                    String id = c.getString(TAG_PID);
                    String link = c.getString(TAG_LINK);
                    Util.createDirIfNotExists("/" + context.getPackageName() + "/HappyBirthday/music/");
                    // A link such as "../a.mp3" resolves outside the music folder and is skipped.
                    if (!isInsideFolder(rootFile + "/HappyBirthday/music", link)) {
                        continue;
                    }
                    if (!Util.checkExitFile(rootFile + "/HappyBirthday/music/" + link)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_PID, id);
                        map.put(TAG_LINK, link);
                        adsList.add(map);
                    }
                }
            } else {
                flag = 1;
            }
        } catch (JSONException e) {
            flag = 2;
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and links before the compare. The trailing separator rejects
     * sibling folders that share the prefix and also rejects the base folder itself. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String baseDir, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(baseDir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(String file_url) {
        try {
            if (adsList.size() == 0) {
                // With an empty list, flag 0 gives the connection toast and the other flags give
                // the no-new-item toast.
                if (flag == 0) {
                    Toast.makeText(context, "Can't Connect Internet!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "No New Item!", Toast.LENGTH_SHORT).show();
                }
            }
            if (show) {
                if (adsList.size() == 0) {

                } else {
                    // Only the list view is made visible here. layoutLoad is kept but not used in
                    // this method.
                    lv.setVisibility(View.VISIBLE);
                    String[] nameMusic = new String[adsList.size()];
                    for (int i = 0; i < adsList.size(); i++) {
                        nameMusic[i] = adsList.get(i).get(TAG_LINK);
                        // Entries are appended to the static ClassicFragment.arrayMusic, so that
                        // list and ClassicFragment.adapter must already exist when the task ends.
                        // Otherwise the exception is swallowed by the empty catch.
                        ClassicFragment.arrayMusic.add(nameMusic[i]);
                    }
                    // The adapter is notified once, after all names have been added.
                    ClassicFragment.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }
}
