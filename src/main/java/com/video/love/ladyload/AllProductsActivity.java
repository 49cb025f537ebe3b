/*
 * Full-screen screen that lists promoted apps in a grid, with a title bar on top and a bottom bar
 * offering Exit, RATE and Back. The app rows are held in the static LoadInforAds.adsList, which
 * persists across visits. On the first visit, or whenever that list is empty, the grid stays
 * hidden behind a spinning loader and a LoadInforAds task is started with the grid, the loader and
 * the adapter field. When rows are already cached, icon URLs and names are built from them and a
 * LazyAdapter is set on the grid at once. Tapping an item opens the Play Store page for that row's
 * "link" id.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllProductsActivity extends Activity {

    /**
     * Screen size in pixels, separate from the copies kept by the banner screen.
     */
    public static int heightScreen;
    public static int witdhScreen;
    LazyAdapter adapter;
    FrameLayout layoutLoad;
    GridView lv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.all_products);

        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();

        heightScreen = display.getHeight();

        lv = ((GridView) findViewById(R.id.grid));

        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Skipped while the list is empty; otherwise the clicked position indexes the
                // list, so the grid order has to follow the list order.
                if(LoadInforAds.adsList!=null&&LoadInforAds.adsList.size()!=0)
                    try {
                        String url = "https://play.google.com/store/apps/details?id="+ LoadInforAds.adsList.get(arg2).get("link");
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } catch (Exception e) {
                        Toast.makeText(AllProductsActivity.this, "Can't open Google Play", Toast.LENGTH_SHORT).show();
                    }
            }
        });
        // One set of parameters is shared by the grid and the loading frame, so the loader covers
        // exactly the grid area: full width, 84% of the height, starting 6% down.
        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(
                witdhScreen, (int) (heightScreen * 0.84));

        par.topMargin = (int) (heightScreen * 0.06);
        par.leftMargin = 0;

        lv.setLayoutParams(par);
        // Cell gaps are 1% of the screen height, 19 px on a 1920 px tall screen.
        lv.setVerticalSpacing((int) (heightScreen * 0.01));
        lv.setHorizontalSpacing((int) (heightScreen * 0.01));

        FrameLayout frameRoot = (FrameLayout) findViewById(R.id.frameRoot);
        frameRoot.getLayoutParams().height = heightScreen;
        frameRoot.getLayoutParams().width = witdhScreen;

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

        // Hidden until rows are available; the cached branch below shows it, and the load branch
        // hands it to LoadInforAds.
        lv.setVisibility(View.INVISIBLE);

        layoutLoad = (FrameLayout) findViewById(R.id.frame_loading);
        layoutLoad.setLayoutParams(par);

        ImageView imageLadong = (ImageView) findViewById(R.id.load_icon);
        imageLadong.getLayoutParams().width = (int) (witdhScreen * 0.3);
        imageLadong.getLayoutParams().height = (int) (witdhScreen * 0.3);

        // Two turns every 4 seconds, which is 180 degrees per second, the same speed as the banner
        // screen's spinner.
        RotateAnimation animation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(4000);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        imageLadong.setAnimation(animation);

        // Red bar 10% of the screen height anchored to the bottom, holding the three text buttons.
        FrameLayout bottom = new FrameLayout(this);
        FrameLayout.LayoutParams parBottom = new FrameLayout.LayoutParams(
                witdhScreen, (int) (heightScreen * 0.1));

        parBottom.topMargin = (int) (heightScreen * 0.88);
        parBottom.leftMargin = 0;
        parBottom.gravity = Gravity.BOTTOM;

        bottom.setLayoutParams(parBottom);
        bottom.setBackgroundColor(Color.parseColor("#ef5959"));
        frameRoot.addView(bottom);

        TextView Exit = new TextView(this);
        FrameLayout.LayoutParams parExt = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parExt.gravity = Gravity.CENTER_VERTICAL;
        // Exit sits 10% of the screen width in from the left edge.
        parExt.leftMargin = (int) (witdhScreen * 0.1);
        Exit.setText("Exit");

        Exit.setLayoutParams(parExt);
        Exit.setTextAppearance(this, android.R.style.TextAppearance_Large);

        Exit.setTextColor(Color.WHITE);

        bottom.addView(Exit);

        TextView RATE = new TextView(this);
        FrameLayout.LayoutParams parRate = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parRate.gravity = Gravity.CENTER;

        RATE.setText("RATE");
        RATE.setLayoutParams(parRate);
        RATE.setTextAppearance(this, android.R.style.TextAppearance_Large);
        RATE.setTextColor(Color.WHITE);

        bottom.addView(RATE);
        TextView Back = new TextView(this);
        FrameLayout.LayoutParams parBACK = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The horizontal bits of CENTER are contained in those of RIGHT, so this places Back at
        // the right edge and centres it vertically, 10% of the width in from the edge.
        parBACK.gravity = Gravity.RIGHT | Gravity.CENTER;

        parBACK.rightMargin = (int) (witdhScreen * 0.1);

        Back.setText("Back");

        Back.setLayoutParams(parBACK);
        Back.setTextAppearance(this, android.R.style.TextAppearance_Large);
        Back.setTextColor(Color.WHITE);

        bottom.addView(Back);

        Back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Back closes only this screen, while Exit uses finishAffinity to close this
                // activity and the ones below it that share its affinity in the task.
                finish();
            }
        });
        Exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });
        RATE.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // RATE opens the Play Store page for this app's own package name; unlike the item
                // click, it has no try/catch around startActivity.
                String name = getPackageName();
                String url = "https://play.google.com/store/apps/details?id=" + name;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // First load: the list is replaced with an empty one and filled by the task, which also
        // receives the hidden grid.
        if (LoadInforAds.adsList == null || LoadInforAds.adsList.size() == 0) {

            LoadInforAds.adsList = new ArrayList<HashMap<String, String>>();
            new LoadInforAds(this, lv, layoutLoad, true, adapter).execute();

        } else {

            lv.setVisibility(View.VISIBLE);
            layoutLoad.setVisibility(View.INVISIBLE);
            // The loader is hidden and its icon's spin stopped, since the data is already cached.
            imageLadong.clearAnimation();

            String[] lin = new String[LoadInforAds.adsList.size()];
            String[] name = new String[LoadInforAds.adsList.size()];
            for (int i = 0; i < LoadInforAds.adsList.size(); i++) {

                // A row's "image" value is appended to the name_vps string and
                // "public_html/android_ads/image/icon/".
                lin[i] = getResources().getString(R.string.name_vps) + "public_html/android_ads/image/icon/" + LoadInforAds.adsList.get(i).get("image");
                name[i] = LoadInforAds.adsList.get(i).get("name");

            }

            // Cells are 32% of the screen width and 1.31 times that tall; a 1080 px wide screen
            // gives 345 by 452 px.
            adapter = new LazyAdapter(this, lin, name,
                    (int) (witdhScreen * 0.32), (int) (witdhScreen * 0.32 * 1.31));

            lv.setAdapter(adapter);
        }

    }

}
