/*
 * Main menu screen, built in code from the display size: a full-screen background, a tinted lower
 * half, the app icon and four image buttons. Two of the buttons open ScanFolderActivity and
 * MyVideoActivity when the touch is released. At start it copies the "image" asset folder into
 * HappyBirthday/input_temp on external storage using SetupCopy. On Android M and later this waits
 * for write-storage permission. The copy is started from checkPermisson when access is already
 * granted, or from onRequestPermissionsResult once the user answers. onCreate also stores the
 * screen size and the server name in static fields.
 */
package com.video.love;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ecomobi.sdk.Start;
import com.video.love.collagephoto.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MenuActivity extends Activity {


    /**
     * These static fields are set in onCreate, so they hold the values from the last created
     * instance.
     */
    public static String vps_name;
    public static int witdhScreen;
    public static int heightScreen;
    FrameLayout layoutRoot;
    FrameLayout layoutAlpha;
    Bitmap bmBG;
    ProgressDialog progressStatus;
    MediaPlayer mediaPlayer;
    boolean tempFLA;
    /**
     * In the code shown, only tempStore is read or written.
     */
    boolean tempMirc,tempStore,tempCa;
    /**
     * Only the store code is handled in onRequestPermissionsResult. Any other code goes to the
     * default branch.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS_STORE = 289;
    final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 290;
    final int REQUEST_CODE_ASK_PERMISSIONS_RECORD = 291;
    final int REQUEST_CODE_ASK_PERMISSIONS_FLA = 292;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Start.run(this, "YOUR_ECOMOBI_APP_ID");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);
        vps_name = getResources().getString(R.string.name_vps);
        Display display = getWindowManager().getDefaultDisplay();

        // Pixel sizes of the default display. Every view position and size below is a fraction of
        // these.
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        ImageView background = Util.createImageView(this,0,0,witdhScreen, heightScreen);
        bmBG = Util.getBitmapFromAsset(getApplicationContext(), "background_menu.png");
        // Scaled to the screen so the background image fills the root layout.
        bmBG = Util.getResizedBitmap(bmBG, heightScreen, witdhScreen);
        background.setImageBitmap(bmBG);
        layoutRoot.addView(background);

        // A strip of half the screen height, for example 960 pixels on a 1920-pixel-high display.
        layoutAlpha = com.video.love.lib.Util.createLayerBottomCenter(this,0,(int)(witdhScreen*0.0),witdhScreen*1,(int)(heightScreen*0.5));
        layoutAlpha.setAlpha(1);
        layoutAlpha.setBackgroundColor(Color.parseColor("#cbdede"));
        layoutRoot.addView(layoutAlpha);

        // A square 40% of the screen width on each side, for example 432 pixels on a
        // 1080-pixel-wide display.
        ImageView image = Util.createImageView(this, 0, -(int) (heightScreen * 0.3), (int) (witdhScreen * 0.4), (int) (witdhScreen * 0.4));
        image.setBackgroundResource(R.drawable.icon_app);
        layoutRoot.addView(image);

        setUpFrame();
        // Before M, storage permission is granted at install time, so the copy starts right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermisson();
        }else{
            new SetupCopy().execute();
        }
        FFMPEG.getInstance(this);
    }

    /**
     * Returns false and sends the request when access is missing. The answer arrives later in
     * onRequestPermissionsResult. It returns true below M or when access is already granted.
     */
    public boolean checkPermissonStore() {
        boolean flag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_STORE);
                return flag;
            }
        }
        return true;
    }

    /**
     * tempStore is set once a result arrives, so later calls do not ask again. Access that is
     * already granted starts the copy at once, as no result will arrive.
     */
    public void checkPermisson() {
        if (!tempStore && checkPermissonStore()) {
            new SetupCopy().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS_STORE:
                // An empty grantResults array, as from an interrupted request, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new SetupCopy().execute();
                } else {
                    Toast.makeText(this, "Storege Permission Denied", Toast.LENGTH_SHORT).show();
                }
                // Set whatever the user answered, so checkPermisson will not ask again.
                tempStore = true;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    public void setUpFrame() {
        layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        FrameLayout layoutStudio = Util.createLayer(this,0,heightScreen/2-heightScreen/16,witdhScreen,heightScreen/8);
        layoutStudio.setBackgroundColor(Color.parseColor("#419ea9"));

        // Each button is a square of width/3.8, for example 284 pixels at 1080. The left pair uses
        // x -width/3.5 (-308) and the right pair uses width/6 (180). The rows use y height/10 and
        // height/3.
        ImageView imageStudio = Util.createImageView(this, -(int) (witdhScreen / 3.5), heightScreen / 3, (int) (witdhScreen / 3.8), (int) (witdhScreen / 3.8));
        imageStudio.setBackgroundResource(R.drawable.icon_studio);
        layoutRoot.addView(imageStudio);
        imageStudio.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    default:
                        break;

                }

                // Returning false leaves the touch to the view itself. No screen is opened from
                // this button.
                return false;
            }
        });

        // Button Video Edit
        ImageView imageEdit = Util.createImageView(this, -(int) (witdhScreen / 3.5), heightScreen / 10, (int) (witdhScreen / 3.8), (int) (witdhScreen / 3.8));
        imageEdit.setBackgroundResource(R.drawable.icon_video_edit);
        layoutRoot.addView(imageEdit);

        imageEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed image shows while the finger is down. ACTION_UP restores the
                        // normal image and opens the screen.
                        imageEdit.setBackgroundResource(R.drawable.icon_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageEdit.setBackgroundResource(R.drawable.icon_video_edit);
                        Intent in = new Intent(MenuActivity.this, ScanFolderActivity.class);
                        startActivity(in);
                        break;
                    default:

                        break;
                }
                // Returning true claims the gesture, so ACTION_UP is delivered to this listener.
                return true;
            }
        });
        // Button My Video
        ImageView imageMyVideo = Util.createImageView(this, witdhScreen / 6, heightScreen / 10, (int) (witdhScreen / 3.8), (int) (witdhScreen / 3.8));
        imageMyVideo.setBackgroundResource(R.drawable.icon_my_video);
        layoutRoot.addView(imageMyVideo);

        imageMyVideo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageMyVideo.setBackgroundResource(R.drawable.icon_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageMyVideo.setBackgroundResource(R.drawable.icon_my_video);
                        Intent in = new Intent(MenuActivity.this, MyVideoActivity.class);
                        startActivity(in);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Button Photo
        ImageView imagePhoto = Util.createImageView(this, witdhScreen / 6, heightScreen / 3, (int) (witdhScreen / 3.8), (int) (witdhScreen / 3.8));
        imagePhoto.setBackgroundResource(R.drawable.icon_photo_app);
        layoutRoot.addView(imagePhoto);
        imagePhoto.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    default:

                        break;
                }
                return false;
            }
        });

    }

    public void doThing(View v) {
    }

    /**
     * Runs the asset copy off the UI thread. The four-argument ProgressDialog.show makes the
     * dialog non-cancelable, so the menu is covered until the copy ends.
     */
    public class SetupCopy extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressStatus = ProgressDialog.show(MenuActivity.this, "Sta", "", true);
            progressStatus.show();
            // The title "Sta" passed to show is replaced straight away.
            progressStatus.setTitle("Installing...");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // Dismissing a dialog whose window is gone, for example after the activity was
                // closed, can throw. Such errors are ignored, and the field is cleared in every
                // case.
                if (progressStatus != null && progressStatus.isShowing()) {
                    progressStatus.dismiss();
                }
            } catch (IllegalArgumentException ignore) {
            } catch (Exception ignore) {
            } finally {
                progressStatus = null;
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Copying runs only while the folder is reported absent. A copy that stops partway
            // removes the folder, so a later launch copies again.
            File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/" + getPackageName() + "/HappyBirthday/input_temp");
            if (!com.video.love.lib.Util.checkExitFile(imageFileFolder.toString())) {


                // The same folder as imageFileFolder, given relative to the external storage root.
                com.video.love.lib.Util.createDirIfNotExists("/" + getPackageName() + "/HappyBirthday/input_temp");


                try {
                    doCopyAsset("image", imageFileFolder.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                    com.video.love.lib.Util.deleteDir(imageFileFolder);
                }
            }
            return null;
        }

    }

    /**
     * Recursively copies an asset folder. An entry that cannot be opened as a file is taken as a
     * folder: it is created and copied into. A real file lists no children, so the recursion stops
     * there. A file that opens but cannot be written closes its asset and throws.
     */
    public void doCopyAsset(String dirName, String outPath) throws IOException {
        // If we have directory, we create it, otherwise we copy the file
        String srcFiles[] = getAssets().list(dirName);
        for (String srcFileName : srcFiles) {
            // For example, with dirName "image" and entry "a.png", the asset read is "image/a.png"
            // and the file written is outPath/a.png.
            String outFileName = outPath + File.separator + srcFileName;
            String inFileName = dirName + File.separator + srcFileName;
            if (dirName.equals("")) {
                // In case of the root file
                inFileName = srcFileName;
            }

            InputStream inputStream = null;
            try {
                // We first try to treat it as a file
                inputStream = getAssets().open(inFileName);
                // If open succeeds, inputStream is non-null. An IOException from the write step is
                // then rethrown by the catch below rather than taken as a folder.
                com.video.love.lib.Util.copyAndClose(inputStream, new FileOutputStream(outFileName));
            } catch (IOException e) {
                if (inputStream != null) {
                    inputStream.close();
                    throw e;
                }
                // If it fails, we suppose that it is a folder
                new File(outFileName).mkdir();
                // The nested asset path becomes the new source and the new folder becomes the
                // target, so the tree layout is kept.
                doCopyAsset(inFileName, outFileName);
            }
        }
    }
}
