/*
 * Fetches the theme list from the server in the background and, when asked, shows the entries that
 * are not yet downloaded in a grid. doInBackground sends a GET request and fills the static
 * adsList with id, icon and link maps. It skips any theme whose file already sits under
 * border_theme in external storage. onPostExecute hides the loading view. When show is set and
 * there are entries, it builds icon URLs and a LazyAdapterBoder, stores the adapter in
 * ThemeActivity.adapter and sets it on the grid.
 */
package com.video.love;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.video.love.fragment.LazyAdapterBoder;
import com.video.love.ladyload.JSONParser;
import com.video.love.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforBorder extends AsyncTask<String, String, String>
{
    JSONParser jParser = new JSONParser();
    /**
     * The list is static, so the latest run's results stay readable through the class after the
     * task ends.
     */
    public static ArrayList<HashMap<String, String>> adsList;
    public static final String TAG_PID = "id";
    /**
     * Shared by all instances; each constructor overwrites it with the same address.
     */
    private static String url_all_products;
    public static final String TAG_ICON = "icon";
    public static final String TAG_LINK = "link";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_TABLE_ADS = "table_theme_love";
    JSONArray table_ads = null;
    Activity context;
    GridView lv ;
    FrameLayout layoutLoad;
    boolean show ;
    /**
     * This constructor sets only the context and the URL; the grid, the loading view and show keep
     * their defaults.
     */
    public LoadInforBorder(Activity context )
    {



        this.context = context;

        url_all_products =context. getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_theme_love.php";
    }
    /**
     * lv receives the adapter, loadFrame is hidden once loading ends, and show decides whether
     * results go into the grid.
     */
    public LoadInforBorder(Activity context,GridView v, FrameLayout loadFrame,boolean show )
    {

        this.context = context;
        this.lv = v;
        this.layoutLoad = loadFrame;
        this.show = show ;

        url_all_products =context. getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_theme_love.php";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    /**
     * getting All products from url
     * */
    @Override
    protected String doInBackground(String... args) {


        // A fresh list for each run; when the request returns null the list stays empty.
        adsList = new ArrayList<HashMap<String, String>>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);


        if (json == null)
            return "";

        Log.d("All Products: ", json.toString());


        try {
            int success = json.getInt(TAG_SUCCESS);
            // Only a success value of 1 is parsed; any other value shows "Load Error" through the
            // UI thread.
            if (success == 1) {

                table_ads = json.getJSONArray(TAG_TABLE_ADS);
                String id, linkTHEME, linkICON;
                String packageName = context.getPackageName();
                String rootFile = Environment.getExternalStorageDirectory().
                        getPath();
                for (int i = 0; i < table_ads.length(); i++) {
                    JSONObject c = table_ads.getJSONObject(i);


                    id = c.getString(TAG_PID);
                    linkICON = c.getString(TAG_ICON);
                    linkTHEME = c.getString(TAG_LINK);

                    Util.createDirIfNotExists("/"+context.getPackageName()+"/LoveVideo/border_theme/");

                    // An existing local file with the theme's link name means the theme is already
                    // downloaded, so it is not listed.
                    boolean chech = Util.checkExitFile(rootFile + "/" +
                            packageName + "/LoveVideo/border_theme/" + linkTHEME);

                    if(!chech) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_PID, id);
                        map.put(TAG_ICON, linkICON);
                        map.put(TAG_LINK, linkTHEME);
                        adsList.add(map);
                    }
                }
            }


            else {

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * After completing background task hide the loading view and fill the grid
     * **/

    @Override
    protected void onPostExecute(String file_url) {

        // Any exception raised while updating the views is caught and ignored.
        try {
            layoutLoad.setVisibility(View.INVISIBLE);
            // The toast is shown even when show is false; grid and adapter are set only when show
            // is true and entries exist.
            if (adsList.size() == 0)
                Toast.makeText(context, "No New Item!", Toast.LENGTH_SHORT).show();

            if (show && adsList.size() != 0) {
                lv.setVisibility(View.VISIBLE);
                String[] linkICON = new String[adsList.size()];
                String[] nameTHEME = new String[adsList.size()];
                for (int i = 0; i < adsList.size(); i++) {
                    // Icon names from the server are turned into full URLs under LOVE_THEME, while
                    // the link stays a bare name.
                    linkICON[i] = context.getResources()
                            .getString(R.string.name_vps)
                            + "public_html/android_ads/LOVE_THEME/"
                            + adsList.get(i).get(TAG_ICON);
                    nameTHEME[i] = adsList.get(i).get(TAG_LINK);

                }
                // Grid cells are 36% of the screen width wide and 1.3 times that tall; for a width
                // of 1080 that is 388 by 505.
                ThemeActivity.adapter = new LazyAdapterBoder(context, linkICON,
                        nameTHEME, (int) (ThemeActivity.witdhScreen * 0.36),
                        (int) (ThemeActivity.witdhScreen * 0.36 * 1.3));
                lv.setAdapter(ThemeActivity.adapter);
            }
        }
        catch(Exception e)
        {

        }
    }
}
