/*
 * Full-screen screen that lists banner ads in a one-column grid under a title bar with a back
 * icon. The ad rows live in the static LoadBanerAds.adsList, so they persist between visits to
 * this screen. When that list is null or empty, onCreate replaces it with an empty list and starts
 * a LoadBanerAds task with the loading frame and the adapter field. Otherwise it builds banner
 * URLs and names from the cached rows and sets a BanerAdapter on the grid straight away. Tapping a
 * row opens the Google Play page whose id is that row's "link" value.
 */
package com.video.love.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllBanerActivity extends Activity {

    /**
     * Static, so the grid can be reached without a reference to this activity; it is set in
     * initGallery1.
     */
    public static GridView lv;
    /**
     * Screen size in pixels, written in onCreate and read by every size computed below.
     */
    public static int heightScreen;
    public static int witdhScreen;
    FrameLayout layoutLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.all_products);

        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();

        heightScreen = display.getHeight();

        // Area for the loading frame: full width, 84% of the height, starting 6% down below the
        // title bar; on a 1920 px tall screen that is 1612 px tall at 115 px from the top.
        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(
                witdhScreen, (int) (heightScreen * 0.84));

        par.topMargin = (int) (heightScreen * 0.06);
        par.leftMargin = 0;


        FrameLayout frameRoot = (FrameLayout) findViewById(R.id.frameRoot);
        frameRoot.getLayoutParams().height = heightScreen;
        frameRoot.getLayoutParams().width = witdhScreen;

        // Title bar 6% of the screen height at the very top, holding the centred caption and the
        // back icon.
        FrameLayout title = new FrameLayout(this);
        FrameLayout.LayoutParams parTitle = new FrameLayout.LayoutParams(
                witdhScreen, (int) (heightScreen * 0.06));

        parTitle.topMargin = (int) (heightScreen * 0.0);
        parTitle.leftMargin = 0;

        title.setLayoutParams(parTitle);
        title.setBackgroundColor(Color.parseColor("#282828"));
        frameRoot.addView(title);

        FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        parText.gravity = Gravity.CENTER;

        TextView text = new TextView(this);
        text.setText("EXAMPLE DEVS");
        text.setTextAppearance(this, android.R.style.TextAppearance_Large);
        text.setLayoutParams(parText);
        text.setTextColor(Color.WHITE);


        title.addView(text);

        ImageView back = new ImageView(this);
        back.setBackgroundResource(R.drawable.icon_back);

        // Square back icon 6% of the screen width, 64 px on a 1080 px wide screen, vertically
        // centred at the left.
        FrameLayout.LayoutParams partback = new FrameLayout.LayoutParams(
                (int) (witdhScreen * 0.06), (int) (witdhScreen * 0.06));

        partback.gravity = Gravity.CENTER_VERTICAL;


        back.setLayoutParams(partback);
        title.addView(back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Closes only this screen.
                finish();
            }
        });

        layoutLoad = (FrameLayout) findViewById(R.id.frame_loading);
        layoutLoad.setLayoutParams(par);

        ImageView imageLadong = (ImageView) findViewById(R.id.load_icon);
        imageLadong.getLayoutParams().width = (int) (witdhScreen * 0.3);
        imageLadong.getLayoutParams().height = (int) (witdhScreen * 0.3);

        // Spins the loading icon about its centre, one turn every 2 seconds, with no end.
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        imageLadong.setAnimation(animation);

        // Must run before the branch below, because both paths use lv.
        initGallery1();

        if (LoadBanerAds.adsList == null || LoadBanerAds.adsList.size() == 0) {

            // An empty list is assigned before the task starts, so the task works on this new
            // list.
            LoadBanerAds.adsList = new ArrayList<HashMap<String, String>>();
            new LoadBanerAds(this, layoutLoad, true, adapter).execute();
            lv.setVisibility(View.VISIBLE);

        } else {

            // Cached path: the data is already there, so the grid is shown and the loader hidden
            // at once.
            lv.setVisibility(View.VISIBLE);
            layoutLoad.setVisibility(View.INVISIBLE);
            layoutLoad.clearAnimation();

            String[] lin = new String[LoadBanerAds.adsList.size()];
            String[] name = new String[LoadBanerAds.adsList.size()];
            for (int i = 0; i < LoadBanerAds.adsList.size(); i++) {

                // A row whose "baner" value is "b1.png" gives the name_vps string followed by
                // "public_html/android_ads/image/baner/b1.png".
                lin[i] = getResources().getString(R.string.name_vps) + "public_html/android_ads/image/baner/" + LoadBanerAds.adsList.get(i).get("baner");
                name[i] = LoadBanerAds.adsList.get(i).get("name");
            }

            // Each cell is full width and width/1.226 tall, so 1080 px wide gives cells 880 px
            // tall.
            adapter = new BanerAdapter(this, lin, name,
                    witdhScreen, (int) (witdhScreen / 1.226));

            lv.setAdapter(adapter);
        }

    }

    /**
     * Places the grid below the title: full width, 94% of the height, one column, with padding of
     * height/120 and spacing of height/100, which is 16 px and 19 px on a 1920 px tall screen.
     */
    public void initGallery1() {
        lv = (GridView) findViewById(R.id.grid);
        lv.setBackgroundColor(Color.parseColor("#000000"));
        lv.setPadding(0, heightScreen / 120, 0, heightScreen / 120);

        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
                witdhScreen * 1, (int) (heightScreen * 0.94));

        pa.topMargin = (int) (heightScreen * 0.06);

        lv.setLayoutParams(pa);


        lv.setNumColumns(1);
        lv.setVerticalSpacing(heightScreen / 100);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Does nothing while the list is empty; otherwise the clicked position indexes the
                // list directly, so the adapter order must match the list order.
                if(LoadBanerAds.adsList!=null&&LoadBanerAds.adsList.size()!=0)
                try {
                    String url = "https://play.google.com/store/apps/details?id="+LoadBanerAds.adsList.get(arg2).get("link");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                } catch (Exception e) {
                    // Any exception from building or starting the Play Store intent lands here and
                    // is shown as a short toast.
                    Toast.makeText(AllBanerActivity.this, "Can't open Google Play", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    BanerAdapter adapter;

    public void getRandomPicturePath(GridView grid) {


        new LoadBanerAds(this, layoutLoad, true, adapter);

    }
}
