/*
 * Fetches a theme list from the server on a background thread and adds every entry that is not
 * already downloaded to a caller-owned list of ItemFrame objects. doInBackground sends a GET
 * request and fills adsList with id, icon and link maps. onPostExecute then appends one ItemFrame
 * per entry to listItemFrame and refreshes the adapter. If the request returns nothing, the task
 * just reports that there is no new item.
 */
package com.video.love;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.video.love.fragment.AdapterFrame;
import com.video.love.ladyload.JSONParser;
import com.video.love.lib.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadFrameThread extends AsyncTask<String, String, String> {
    JSONParser jParser = new JSONParser();
    public ArrayList<HashMap<String, String>> adsList;
    public static final String TAG_PID = "id";
    /**
     * The field is static, so every instance shares one URL, which each constructor overwrites.
     */
    private static String url_all_products;
    public static final String TAG_ICON = "icon";
    public static final String TAG_LINK = "link";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_TABLE_ADS = "table_theme_love";


    JSONArray table_ads = null;
    Activity context;
    AdapterFrame adapter;
    ArrayList<ItemFrame> listItemFrame ;
    public LoadFrameThread(Activity context, AdapterFrame adapter,ArrayList<ItemFrame> listItemFrame )
    {
        this.context = context;
        this.adapter = adapter;
        this.listItemFrame = listItemFrame ;
        // The base address from the name_vps string resource is followed by the PHP path that
        // lists the themes.
        url_all_products =context. getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_theme_love.php";

    }
    @Override
    protected String doInBackground(String... args) {


        // A fresh list for each run; when the request returns null the list stays empty, and
        // onPostExecute reports "No New Item!".
        adsList = new ArrayList<HashMap<String, String>>();

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);


        if (json == null)
            return "";

        Log.d("All Products: ", json.toString());


        try {
            int success = json.getInt(TAG_SUCCESS);
            // Only a success value of 1 is parsed; any other value shows "Load Error", and the
            // toast is posted to the UI thread because this runs in the background.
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

                    // An entry whose link file already exists under border_theme in external
                    // storage is skipped, so only themes not yet downloaded are listed.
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


    @Override
    protected void onPostExecute(String file_url) {
        if (adsList.size() == 0)
            Toast.makeText(context, "No New Item!", Toast.LENGTH_SHORT).show();

        if (adsList.size() != 0) {
            // onPostExecute already runs on the UI thread, so the runnable executes at once.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i=0;i< adsList.size();i++){
                        String linkICON =   adsList.get(i).get(TAG_ICON);
                        String nameTHEME =   adsList.get(i).get(TAG_LINK);
                        // Icon and link are added in server order after any items already in the
                        // list.
                        listItemFrame.add(new ItemFrame(linkICON,nameTHEME));
                        adapter.notifyDataSetChanged();
                    }

                }
            });


        }

    }
}
