/*
 * Lets the user pick a music track from two swiped pages, preview it in a dialog and attach it to
 * the video being edited. onCreate builds the pager and the back button. A result with request
 * code 1 opens the preview through showDialog. Add Music passes the link and the preview's length
 * to mergeNewAudio, which builds FFmpeg argument arrays from EditVideoActivity's static state and
 * runs them in order through execFFmpegBinary. The output path, audio link and duration go back to
 * the caller as the activity result. The preview player in mediaPlayer is shared by the dialog,
 * its listeners and onDestroy.
 */
package com.video.love;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.video.love.fragment.ArtFragment;
import com.video.love.fragment.ClassicFragment;
import com.video.love.lib.Util;

import java.io.IOException;
import java.util.ArrayList;

public class ListMusicActivity extends ActionBarActivity
{
    /**
     * Pixel size of the default display, set in onCreate; every dialog and layout size below is a
     * fraction of these values.
     */
    public static int width;
    public static int height;
    /**
     * The current preview player; each showDialog call replaces it with a new instance.
     */
    MediaPlayer mediaPlayer;
    LinearLayout Layout;
    /**
     * Music length in milliseconds, set by mergeNewAudio and returned to the caller as the
     * "duration" extra.
     */
    int duration_music=0;
    /**
     * Shown while FFmpeg runs; it is dismissed and set to null when the command chain ends or when
     * no audio is given.
     */
    ProgressDialog progressStatus;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so the title is removed and
        // fullscreen is set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);

        // get display
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // get action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        final FrameLayout layouRoot = (FrameLayout) findViewById
                (R.id.layoutRoot);
        FrameLayout layouPaper = (FrameLayout) findViewById(R.id.layoutPaper);

        // The pager takes the lower 94% of the screen and leaves the top strip for the back icon;
        // with a height of 1920 the top margin is 115 and the pager height is 1804.
        FrameLayout.LayoutParams parPaper = new FrameLayout.
                LayoutParams(width, (int) (height * 0.94));
        parPaper.leftMargin = 0;
        parPaper.topMargin = (int) (height * 0.06);
        layouPaper.setLayoutParams(parPaper);

        ViewPager vpPager = (ViewPager) findViewById(R.id.vpPager);
        MyPagerAdapter adapterViewPager = new MyPagerAdapter
                (getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        PagerTabStrip titleStrip = (PagerTabStrip) findViewById(R.id
                .pager_header);
        titleStrip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        titleStrip.setTextColor(Color.WHITE);

        // All four sizes scale with the screen width, so the icon keeps its proportions on any
        // device.
        ImageView back = Util.createImageViewNOCENTER(this, (int) (width *
                0.02), (int) (width * 0.025), (int) (width * 0.07), (int)
                (width * 0.07));
        back.setBackgroundResource(R.drawable.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives RESULT_CANCELED.
                ListMusicActivity.this.finish();
            }
        });

        layouRoot.addView(back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data
    ) {
        // Only request code 1 with RESULT_OK opens the preview; any other result goes straight to
        // super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String link = data.getStringExtra("link_audio");
                String name = data.getStringExtra("name_audio");

                showDialog(link, name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showDialog(final String link, String name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 90% of the screen width with a 1.7:1 aspect; for a width of 1080, w is 972
        // and h is 571.
        dialog.getWindow().setLayout((int) (width * 0.9), (int) (width * 0.9 /
                1.7));//custom layout size here

        final int w = (int) (width * 0.9);
        final int h = (int) (width * 0.9 / 1.7);

        final FrameLayout root = (FrameLayout) dialog.findViewById(R.id
                .layout_root_dialog);
        root.setBackgroundColor(Color.parseColor("#ffffff"));

        final FrameLayout buttonCanel = new FrameLayout(this);
        FrameLayout.LayoutParams pae = new FrameLayout.LayoutParams(w / 2,
                (int) (h * 0.2));
        // Cancel and Add Music are each half the dialog width and 20% of its height, placed
        // bottom-right and bottom-left so they fill the bottom strip together; at w 972 and h 571
        // each is 486 by 114.
        pae.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonCanel.setLayoutParams(pae);
        buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        root.addView(buttonCanel);
        buttonCanel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });

        TextView cancelText = new TextView(this);
        FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .WRAP_CONTENT);
        pca.gravity = Gravity.CENTER;
        cancelText.setLayoutParams(pca);
        cancelText.setText("Cancel");
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        buttonCanel.addView(cancelText);


        FrameLayout buttonAdd = new FrameLayout(this);
        FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams((w / 2),
                (int) (h * 0.2));
        padd.gravity = Gravity.BOTTOM | Gravity.LEFT;
        buttonAdd.setLayoutParams(padd);
        buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));

        TextView addText = new TextView(this);
        FrameLayout.LayoutParams paddT = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams
                .WRAP_CONTENT);
        paddT.gravity = Gravity.CENTER;
        addText.setLayoutParams(paddT);
        addText.setText("Add Music");
        addText.setTextColor(Color.WHITE);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        buttonAdd.addView(addText);
        root.addView(buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                buttonAdd.setBackgroundColor(Color.parseColor("#e6245f"));

                dialog.dismiss();

                // The preview's length in milliseconds becomes the new music length that is passed
                // to the merge.
                int currentDuration = mediaPlayer.getDuration();
                mergeNewAudio(link, currentDuration);

            }
        });

        // prepare() is synchronous, so getDuration below already has the length. Looping keeps the
        // preview repeating until the dialog is dismissed. A track that can't be read shows no
        // dialog.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(link);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (IOException ioE) {
            mediaPlayer.release();
            Toast.makeText(this, "Music can't load", Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is attached after prepare() has returned, so it does not run for this
        // preparation.
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                    }
                });

        final ImageView play = Util.createImageView(this, w / 3, -w / 14,
                w / 6, w / 6);
        play.setBackgroundResource(R.drawable.icon_play_music);
        root.addView(play);
        // Returning true consumes ACTION_DOWN, which is needed for ACTION_UP to arrive; down shows
        // the pressed image, and up restores it and toggles between pause and play.
        play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        play.setBackgroundResource(R.drawable.icon_play_music_press);

                        break;
                    case MotionEvent.ACTION_UP:
                        play.setBackgroundResource(R.drawable.icon_play_music);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                        break;
                }
                return true;
            }
        });

        TextView nameText = Util.createTextView(this, w / 30, h / 40, FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Long names are cut to their first 19 characters plus "..", so a 25-character name is
        // shown as 21 characters.
        if (name.length() > 20)
            name = name.substring(0, 19) + "..";
        nameText.setText("Name: " + name);
        nameText.setTextColor(Color.BLACK);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        root.addView(nameText);

        // The millisecond length is split into hours, minutes and seconds without zero padding;
        // 245000 ms gives hour 0, min 4, sec 5 and is shown as "0:4:5".
        int lenght = mediaPlayer.getDuration();
        int hour = lenght / (1000 * 60 * 60);
        int min = (lenght - hour * (1000 * 60 * 60)) / (1000 * 60);
        int sec = (lenght - min * (1000 * 60) - hour * 1000 * 60 * 60) / 1000;

        TextView Duration = Util.createTextView(this, w / 30, h / 4, FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Duration.setText("Duration: " + hour + ":" + min + ":" + sec);
        Duration.setTextColor(Color.BLACK);
        Duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        root.addView(Duration);

        TextView Authority = Util.createTextView(this, w / 30, h / 2, FrameLayout
                .LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Authority.setText("Authority: ");
        Authority.setTextColor(Color.BLACK);
        Authority.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        root.addView(Authority);

        dialog.show();
        // Every way of closing the dialog (Cancel, Add Music, back or an outside tap) goes through
        // this listener, which stops the preview and releases it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        });
    }

    /**
     * This adapter class returns a new fragment for each of the two swipable
     * screens.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The count, the name titles and the cases in getItem must stay in step; all three
         * describe two pages.
         */
        private static int NUM_ITEMS = 2;
        String[] name = {"Online", "On My Device"};

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages.
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for a particular page.
        @Override
        public Fragment getItem(int position) {
            // Page 0 is the "Online" tab and page 1 is "On My Device"; any other position returns
            // null.
            switch (position) {
                case 0:
                    return ClassicFragment.newInstance(0, "Page # 1");

                case 1:
                    return ArtFragment.newInstance(1, "Page # 3");

                default:
                    return null;
            }
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are read straight from name, so a position outside 0–1 would throw.
            return name[position];
        }

    }

    public void mergeNewAudio
            (final String linkAudio, int newDurationMusic) {
        // An indeterminate progress dialog; onProgress later writes FFmpeg output into its
        // message.
        progressStatus = ProgressDialog.show(this, "Add Audio...", "", true);
        progressStatus.show();
        String rootFile = Environment.getExternalStorageDirectory().getPath
                () + "/" + getPackageName();
        // The file name is made unique by Util.createNameTime; this path is used only as the
        // effect output.
        String temp_out = rootFile + "/LoveVideo/output_temp/" + Util
                .createNameTime() + "temp.mp4";

        // An empty link means no music: the basic video comes back unchanged with a duration of 0,
        // and no FFmpeg command runs.
        if (!linkAudio.equals("")) {
            ArrayList<String[]> listComae = new ArrayList<String[]>();
            // The returned list holds a single command string at index 0 whose arguments are
            // joined by "@#", and the audio output path at index 1.
            ArrayList<String> ListcommandAudio = EditVideoActivity.getCommandAddAudio
                    (EditVideoActivity.linkBasicVideo, linkAudio, newDurationMusic);
            String outAudio = ListcommandAudio.get(1);
            String[] COMAUDIO = ListcommandAudio.get(0).split("@#");

            listComae.add(COMAUDIO);
            // Without an effect only the audio command runs, and its output is the result;
            // otherwise the effect commands are queued after it and read the audio output.
            if(EditVideoActivity.effectItem==null)
                execFFmpegBinary(0, listComae, linkAudio, outAudio);
            else {
                ArrayList<String> listcomEff = EditVideoActivity.getCommandAddEffect
                        (outAudio, temp_out, EditVideoActivity.effectItem,false);
                // The last element of the effect list is its output path, so only the elements
                // before it are split on spaces into commands.
                String outEffect = listcomEff.get(listcomEff.size() - 1);
                for (int i = 0; i < listcomEff.size() - 1; i++) {
                    String[] com1 = listcomEff.get(i).split(" ");
                    listComae.add(com1);
                }
                execFFmpegBinary(0, listComae, linkAudio, outEffect);
            }

            // The durations are stored as soon as the chain starts, before any command has
            // finished, so onFinish can read them.
            duration_music = newDurationMusic;
            EditVideoActivity.duration_music = duration_music;
        } else {
            duration_music = 0;
            EditVideoActivity.duration_music = 0;
            try {
                if (progressStatus != null && progressStatus.isShowing()) {
                    progressStatus.dismiss();
                }
            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                progressStatus = null;
            }
            Intent in = new Intent();
            in.putExtra("link_video", EditVideoActivity.linkBasicVideo);
            in.putExtra("linkAudio", linkAudio);
            in.putExtra("duration", duration_music);
            setResult(RESULT_OK, in);
            finish();

        }

    }
    /**
     * Wraps the text in double quotes, so a b becomes "a b".
     */
    String addQuotes(String in) {

        return "\"" + in + "\"";
    }

    // Runs the queued commands one after another, then returns the result
    private void execFFmpegBinary(final int index, final ArrayList<String
            []> command, final String linkAudio, final String nameOutput) {

        // Each command's onFinish starts the next index until lastIndex equals the list size; with
        // three commands, runs 0, 1 and 2 happen in turn, and the result is sent after index 2.
        final int lastIndex = index + 1;
        try {
            FFMPEG.getInstance(ListMusicActivity.this);
            FFMPEG.ffmpeg.execute(command.get(index), new ExecuteBinaryResponseHandler() {
                // Each command gets its own handler, so this flag reflects only the current
                // command.
                boolean failed;

                @Override
                public void onFailure(String s) {
                    failed = true;
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onProgress(String s) {
                    // Each progress line from FFmpeg is appended to the text "Processing" in the
                    // dialog.
                    progressStatus.setMessage("Processing" + s);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // A failed command ends the chain with a toast and no result.
                    if(lastIndex==command.size() || failed){
                        try {
                            if (progressStatus != null && progressStatus.isShowing()) {
                                progressStatus.dismiss();
                            }
                        } catch (final IllegalArgumentException e) {
                        } catch (final Exception e) {
                        } finally {
                            progressStatus = null;
                        }
                        if (failed) {
                            Toast.makeText(ListMusicActivity.this, "Can't add music", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // link_video is the final output file: the audio-merged video, or the
                        // effect output when an effect is set.
                        Intent in = new Intent();
                        in.putExtra("link_video", nameOutput);
                        in.putExtra("linkAudio", linkAudio);
                        in.putExtra("duration", duration_music);
                        setResult(RESULT_OK, in);
                        finish();

                    }
                    else{
                        // The next command starts only after this one has finished, which keeps
                        // the commands in order because each reads the previous output.
                        execFFmpegBinary(lastIndex, command, linkAudio, nameOutput);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // A preview still open when the screen goes has its player released here.
    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
