/*
 * Fetches a list of video effects from a server in the background and turns each new entry into a
 * thumbnail button inside a given LinearLayout. doInBackground fills the static adsList with
 * entries whose video path Util.checkExitFile reports false for. Entries whose link or icon would
 * resolve outside the Effect_Video folder are dropped. onPostExecute runs on the UI thread and,
 * when show is set, calls addButtonEffect once per entry. Tapping a button either starts a
 * DownloadEffect task for that video or, when the file is already there, passes the item to the
 * parent activity's applyEffect.
 */
package com.video.love;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.video.love.fragment.DownloadEffect;
import com.video.love.ladyload.JSONParser;
import com.video.love.lib.ItemEffect;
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

public class LoadInforEffect extends AsyncTask<String, String, String> {

    public static final String TAG_ICON = "icon";
    public static final String TAG_TABLE_ADS = "table_effect_video";
    public static final String TAG_PID = "id";
    public static final String tag_link = "link";
    public static final String TAG_LENGHT = "lenght";
    public static final String TAG_SUCCESS = "success";
    /**
     * Static, so every instance shares it. Each doInBackground replaces it with a new list, so a
     * second task started before the first has finished can swap the list the first one reads.
     */
    public static ArrayList<HashMap<String, String>> adsList;
    /**
     * Static and rewritten by every constructor, so the instance built last decides the URL for
     * all later requests.
     */
    private static String url_all_products;
    JSONParser jParser = new JSONParser();
    JSONArray table_ads = null;
    boolean show;
    EditVideoActivity parentActivity;
    LinearLayout lv;
    /**
     * Set only when the server answers with success other than 1. A null response or a JSON error
     * leaves it false, so neither of those shows the toast.
     */
    boolean loadError;

    public LoadInforEffect(EditVideoActivity parent, LinearLayout v, boolean showq) {
        parentActivity = parent;
        lv = v;
        show = showq;
        url_all_products = parentActivity.getResources().getString(R.string.name_vps) + "public_html/android_ads/get_all_effect_video.php";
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
        // Built before the null check so onPostExecute can always call size(). A failed request
        // therefore ends with an empty list rather than a null one.
        adsList = new ArrayList<HashMap<String, String>>();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

        if (json == null) {
            // A null response returns with adsList empty and loadError false, so onPostExecute
            // returns without a toast or any buttons.
            return "";
        }
        Log.d("All Products: ", json.toString());

        try {
            // getInt throws JSONException when the key is missing or not numeric. The catch below
            // then leaves adsList empty.
            int success = json.getInt(TAG_SUCCESS);

            if (success == 1) {
                table_ads = json.getJSONArray(TAG_TABLE_ADS);
                String rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + parentActivity.getPackageName();
                for (int i = 0; i < table_ads.length(); i++) {
                    JSONObject c = table_ads.getJSONObject(i);
                    String id = c.getString(TAG_PID);
                    String icon = c.getString(TAG_ICON);
                    String link = c.getString(tag_link);
                    int lenght = c.getInt(TAG_LENGHT);
                    Util.createDirIfNotExists("/" + parentActivity.getPackageName() + "/LoveVideo/Effect_Video/");
                    String effectDir = rootFile + "/LoveVideo/Effect_Video";
                    // Both names are checked because the video is stored under link and the icon
                    // snapshot is later saved under icon. For example, a link of "../x.mp4"
                    // resolves to rootFile/LoveVideo/x.mp4, which lies outside effectDir, so the
                    // entry is skipped.
                    if (!isInsideFolder(effectDir, link) || !isInsideFolder(effectDir, icon)) {
                        continue;
                    }
                    if (!Util.checkExitFile(rootFile + "/LoveVideo/Effect_Video/" + link)) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_PID, id);
                        map.put(TAG_ICON, icon);
                        // The map holds only strings, so the length is stored as text and parsed
                        // back with Integer.parseInt in onPostExecute.
                        map.put(TAG_LENGHT, "" + lenght);
                        map.put(tag_link, link);
                        adsList.add(map);
                    }
                }
            } else {
                // The toast is shown on the UI thread in onPostExecute
                loadError = true;
            }
        } catch (JSONException e) {
            // Entries added before the failing element stay in adsList and are still shown.
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Both paths are made canonical, so ".." parts and symbolic links are resolved before they are
     * compared. The added separator stops a sibling such as Effect_Video2 from matching the prefix
     * Effect_Video. A name of "" or "." resolves to the base folder itself and is rejected. Any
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
        if (loadError) {
            Toast.makeText(parentActivity, "Load Error", Toast.LENGTH_SHORT).show();
        }
        try {
            // With no entries nothing is added, and a server failure only shows the toast above.
            if (adsList.size() == 0) {
                return;
            }
            if (show) {
                if (adsList.size() == 0) {

                } else {
                    lv.setVisibility(View.VISIBLE);
                    String[] linkICON = new String[adsList.size()];
                    String[] linkVideo = new String[adsList.size()];
                    // Adds one button per entry in list order. If any exception occurs, the empty
                    // catch below swallows it, and the buttons added before it stay in place.
                    for (int i = 0; i < adsList.size(); i++) {
                        linkICON[i] = adsList.get(i).get(TAG_ICON);
                        linkVideo[i] = adsList.get(i).get(tag_link);
                        int lenght = Integer.parseInt(adsList.get(i).get(TAG_LENGHT));
                        addButtonEffect(lv, new ItemEffect(lenght, linkICON[i], linkVideo[i]));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void addButtonEffect(LinearLayout parent, final ItemEffect item) {
        // The frame is 10% of EditVideoActivity.heightScreen on each side and the images are 9%.
        // With heightScreen 1920 this gives 192 and 172 pixels, since 172.8 is cut to 172 by the
        // int cast.
        FrameLayout frame = Util.createLayer(parentActivity, 0, 0, (int) (EditVideoActivity.heightScreen * 0.1), (int) (EditVideoActivity.heightScreen * 0.1));

        final ImageView but1 = Util.createImageView(parentActivity, 0, 0, (int) (EditVideoActivity.heightScreen * 0.09), (int) (EditVideoActivity.heightScreen * 0.09));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (EditVideoActivity.heightScreen * 0.1), (int) (EditVideoActivity.heightScreen * 0.1));
        param.gravity = Gravity.CENTER;

        // The thumbnail comes from the server's Effect_Video folder and is loaded through
        // LOADERCACHE into but1.
        LOADERCACHE.getInstance(parentActivity).DisplayImage(parentActivity.getResources().getString(R.string.name_vps) + "public_html/android_ads/Effect_Video/" + item.icon, but1, 200);

        frame.addView(but1);

        // Added to the frame after but1, so it is drawn on top of the thumbnail. It is also handed
        // to DownloadEffect.
        final ImageView markdownload = Util.createImageView(parentActivity, 0, 0, (int) (EditVideoActivity.heightScreen * 0.09), (int) (EditVideoActivity.heightScreen * 0.09));

        markdownload.setBackgroundResource(R.drawable.icon_mark_download);
        frame.addView(markdownload);
        parent.addView(frame);

        but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is worked out again at tap time, so a file downloaded after the list
                // was built is found here.
                String rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + parentActivity.getPackageName();
                String nameImagesInput = rootFile + "/LoveVideo/Effect_Video/" + item.linkVideo;
                File vdFile = new File(nameImagesInput);

                // Before the download starts, the thumbnail is captured from but1 and saved under
                // the icon name in the effect folder.
                if (!Util.checkExitFile(nameImagesInput)) {
                    Bitmap bitma = Util.getBitmapFromViewTranparen(but1);
                    if (bitma != null) {
                        Util.savePhotoBitmap(bitma, parentActivity.getPackageName() + "/LoveVideo/Effect_Video", item.icon);
                    }
                    Util.recyleBitmap(bitma);
                    final ProgressDialog pDialog = new ProgressDialog(parentActivity);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);
                    // DownloadEffect receives the remote URL, the bare file name and the target
                    // folder relative to external storage.
                    new DownloadEffect(parentActivity, markdownload, pDialog, parentActivity.getResources().getString(R.string.name_vps) + "public_html/android_ads/Effect_Video/" + item.linkVideo, item.linkVideo, "/" + parentActivity.getPackageName() + "/LoveVideo/Effect_Video").execute();
                } else {
                    // The video is already stored, so the item goes straight to the parent
                    // activity.
                    parentActivity.applyEffect(item);
                }
            }
        });

    }

}
