/*
 * Shows the music picker page: a list of audio files found in the app's music folder on external
 * storage, plus a header for the track currently held in EditVideoActivity.linkAudio. onCreateView
 * builds both parts. Tapping a list row or the header opens showDialog, which plays a looping
 * preview and can hand the track to the host ListMusicActivity through mergeNewAudio. The header's
 * Remove label takes two taps: the first only blanks the shown name, and the second empties
 * linkAudio and merges an empty track. The host must be a ListMusicActivity, whose static width
 * and height size every view here.
 */
package com.video.love.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.EditVideoActivity;
import com.video.love.ListMusicActivity;
import com.video.love.LoadInforMusic;
import com.video.love.R;
import com.video.love.lib.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ClassicFragment extends Fragment {

    private int pageIndex;
    private String titleName;
    /**
     * Static, so every instance shares them; loadMusicList clears and refills the same
     * arrayMusic list and then replaces the adapter.
     */
    public static CustomGridMusicOnline adapter;
    public static ArrayList<String> arrayMusic;
    ListMusicActivity parent;
    TextView name;
    private Handler handler = new Handler();
    MediaPlayer mediaPlayer;
    private String[] mFileStrings;

    /**
     * Stores page and title under the keys that onCreate reads back. A fragment built any other
     * way has no arguments, and onCreate then fails on getArguments().
     */
    public static ClassicFragment newInstance(int page, String title) {
        ClassicFragment fragmentFirst = new ClassicFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    Activity context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("someInt", 0);
        titleName = getArguments().getString("someTitle");
    }

    /**
     * Adds a ListView as wide as ListMusicActivity.width (for example 1080 px) and as tall as
     * parent, centred. It then hands the list to loadMusicList for its rows and click handling.
     */
    public void initGallery(ViewGroup parent) {

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.parseColor("#3f3e3e"));
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(ListMusicActivity.width * 1, ViewGroup.LayoutParams.MATCH_PARENT);
        pa.gravity = Gravity.CENTER;
        listView.setLayoutParams(pa);
        parent.addView(listView);
        loadMusicList(listView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The list goes into layoutFr1 and the current-track header into layoutShow. Both ids must
        // exist in fragment_first, or the addView calls fail on a null parent.
        final View view = inflater.inflate(R.layout.fragment_first, container, false);
        final FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutFr1);
        final FrameLayout layoutMusic = (FrameLayout) view.findViewById(R.id.layoutShow);
        initGallery(layoutRoot);
        initMusicShow(layoutMusic);
        return view;
    }

    /**
     * Builds the header for the current track; linkAudio must not be null. A path without any
     * slash counts as no track: the header shows No Music and gets no Remove label and no tap
     * handling.
     */
    public void initMusicShow(ViewGroup parent) {
        name = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.05), (int) (ListMusicActivity.height * 0.01), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        name.setTextColor(Color.parseColor("#e13b7a"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        parent.addView(name);

        final TextView dur = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.05), (int) (ListMusicActivity.height * 0.05), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dur.setTextColor(Color.parseColor("#ffffff"));
        dur.setTextSize(14);
        parent.addView(dur);
        int index = EditVideoActivity.linkAudio.lastIndexOf("/");
        if (index != -1) {
            // This local player only reads the length for the header and shadows the field; a
            // track that can't be read keeps length 0.
            MediaPlayer mediaPlayer = new MediaPlayer();
            int lenght = 0;
            try {
                mediaPlayer.setDataSource(EditVideoActivity.linkAudio);
                mediaPlayer.prepare();
                lenght = mediaPlayer.getDuration();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Splits milliseconds into h:m:s without zero padding. For example, 3725000 ms gives
            // hour 1 with 125000 ms left, then m 2 and s 5, shown as 1:2:5.
            int hour = (lenght / (1000 * 60 * 60));
            lenght = lenght - hour * 1000 * 60 * 60;
            int m = lenght / (1000 * 60);
            int s = (lenght - m * 1000 * 60) / (1000);

            dur.setText(hour + ":" + m + ":" + s);
            // The name is the text after the last slash, so /sdcard/x/song.mp3 gives song.mp3.
            String nameS = EditVideoActivity.linkAudio.substring(index+1);

            String nameSub = nameS;
            // Names over 25 characters keep their first 24 plus two dots, so a 30-character name
            // shows as 26 characters.
            if (nameSub.length() > 25) {
                nameSub = nameSub.substring(0, 24) + "..";
            }

            name.setText(nameSub);

            final TextView remove = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.78), (int) (ListMusicActivity.height * 0.03), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            remove.setTextColor(Color.parseColor("#ffffff"));
            remove.setTextSize(18);
            remove.setText("Remove");
            parent.addView(remove);


            remove.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN: {
                            remove.setTextColor(Color.parseColor("#d6f893"));
                            break;
                        }

                        // A tap acts on release. With the label Remove it only blanks the header
                        // and relabels itself Apply, leaving linkAudio as it is. With Apply it
                        // empties linkAudio and asks the activity to merge an empty track of
                        // length 0.
                        case MotionEvent.ACTION_UP: {
                            remove.setTextColor(Color.parseColor("#ffffff"));
                            if (remove.getText().equals("Remove")) {
                                name.setText("No Music");
                                dur.setText("");
                                remove.setText("Apply");

                            } else {
                                EditVideoActivity.linkAudio = "";

                                ((ListMusicActivity) getActivity()).mergeNewAudio("", 0);

                            }
                            break;
                        }
                    }
                    // Returning true consumes the touch, so the header's own listener on parent
                    // does not also react to a tap on the label.
                    return true;
                }
            });

            // A tap elsewhere on the header flashes its background. On release it reopens the
            // preview for linkAudio when that is non-empty and contains a slash. After the first
            // Remove tap linkAudio is unchanged, so the preview still opens.
            parent.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN: {
                            parent.setBackgroundColor(Color.parseColor("#d6f893"));
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            parent.setBackgroundColor(Color.parseColor("#282828"));
                            if (!EditVideoActivity.linkAudio.equals("")) {
                                int index = EditVideoActivity.linkAudio.lastIndexOf("/");
                                if (index != -1) {
                                    String nameS = EditVideoActivity.linkAudio.substring(index + 1);
                                    showDialog(EditVideoActivity.linkAudio, nameS);
                                }
                            }
                            break;
                        }
                    }
                    return true;
                }
            });


        } else {
            name.setText("No Music");
        }
    }

    /**
     * Reuses the shared static list. If it exists it is cleared first, so names are not doubled
     * when the page is rebuilt; otherwise it is created. It is then refilled from the music
     * folder, and a new adapter over it is set on grid.
     */
    public void loadMusicList(final ListView grid) {

        if (arrayMusic != null) {
            arrayMusic.clear();
        } else {
            arrayMusic = new ArrayList<String>();
        }

        loadMusicFromSdcard(arrayMusic);
        adapter = new CustomGridMusicOnline(getActivity(), arrayMusic, true);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Rows hold names relative to the music folder. A click opens the preview only if
                // that file exists there, and does nothing otherwise.
                String rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName();
                String linkFull = rootFile + "/HappyBirthday/music/" + arrayMusic.get(position);

                if (!Util.checkExitFile(linkFull)) {

                } else {
                    showDialog(linkFull, arrayMusic.get(position));
                }
            }
        });

        // adsList is reset to a new empty list before LoadInforMusic runs with this list view.
        LoadInforMusic.adsList = new ArrayList<>();
        new LoadInforMusic(getActivity(), grid, null, true).execute();
    }

    /**
     * Adds to array the bare names, not paths, of files in the music folder whose names contain
     * one of five audio extensions. mkdir creates only the last folder level. If the folder can't
     * be listed, listFiles gives null and nothing is added.
     */
    public void loadMusicFromSdcard(ArrayList<String> array) {
        String rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + getActivity().getPackageName();
        String nameImagesInput = rootFile + "/HappyBirthday/music/";
        File file = new File(nameImagesInput);
        file.mkdir();
        File[] listFile = file.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                String name = listFile[i].getName();
                // The test uses contains rather than endsWith, so a name like tune.mp3.bak also
                // passes.
                if (name.contains(".mp3") || name.contains(".aac") || name.contains(".mid") || name.contains(".ogg") || name.contains(".wav")) {
                    array.add(listFile[i].getName());
                }
            }
        }
    }

    /**
     * Builds and shows a preview dialog for the file at link, titled with name. The mediaPlayer
     * field is replaced by a new looping player. Add Music, the play button, the duration line and
     * the dismiss listener all act on whatever player that field holds when they run.
     */
    public void showDialog(final String link, String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 90% of screen width, and its height is that width over 1.7: for width 1000
        // that is 900 by 529. The two buttons below each take half the width and a fifth of the
        // height, 450 by 105.
        dialog.getWindow().setLayout((int) (ListMusicActivity.width * 0.9), (int) (ListMusicActivity.width * 0.9 / 1.7));
        int w = (int) (ListMusicActivity.width * 0.9);
        int h = (int) (ListMusicActivity.width * 0.9 / 1.7);
        FrameLayout root = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        root.setBackgroundColor(Color.parseColor("#ffffff"));

        final FrameLayout buttonCanel = new FrameLayout(getActivity());
        FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));
        pacancel.gravity = Gravity.BOTTOM | Gravity.LEFT;
        buttonCanel.setLayoutParams(pacancel);
        buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        root.addView(buttonCanel);
        buttonCanel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });
        TextView cancelText = new TextView(getActivity());
        FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pca.gravity = Gravity.CENTER;
        cancelText.setLayoutParams(pca);
        cancelText.setText("Cancel");
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonCanel.addView(cancelText);

        final FrameLayout buttonAdd = new FrameLayout(getActivity());
        FrameLayout.LayoutParams paadd = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));
        paadd.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonAdd.setLayoutParams(paadd);
        buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));
        TextView addText = new TextView(getActivity());
        FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        padd.gravity = Gravity.CENTER;
        addText.setLayoutParams(padd);
        addText.setText("Add Music");
        addText.setTextColor(Color.WHITE);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonAdd.addView(addText);
        root.addView(buttonAdd);
        buttonAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonAdd.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();

                // The merge happens only when link differs from the current linkAudio, and it
                // passes the preview player's duration in milliseconds. Choosing the track already
                // in use just closes the dialog.
                if (!EditVideoActivity.linkAudio.equals(link)) {

                    ((ListMusicActivity) getActivity()).mergeNewAudio(link, mediaPlayer.getDuration());
                }

            }
        });
        // The preview starts at once and loops until the dialog closes. A track that can't be
        // read shows no dialog.
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(link);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);

        } catch (IOException e) {
            mediaPlayer.release();
            Toast.makeText(getActivity(), "Music can't load", Toast.LENGTH_SHORT).show();
            return;
        }

        mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });
        final ImageView play = Util.createImageView(getActivity(), w / 3, -w / 14, w / 6, w / 6);
        play.setBackgroundResource(R.drawable.icon_play_music);
        root.addView(play);

        // Release toggles pause and play on the same player. Pausing keeps the position, so play
        // resumes where it stopped.
        play.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN: {

                        play.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {

                        play.setBackgroundResource(R.drawable.icon_play_music);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                        break;
                    }
                }
                return true;
            }
        });

        TextView nameText = Util.createTextView(getActivity(), w / 30, h / 40, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Dialog names are cut at 20 characters: the first 19 plus two dots.
        String nameSub = name;
        if (nameSub.length() > 20) {
            nameSub = nameSub.substring(0, 19) + "..";
        }

        nameText.setText("Name: " + nameSub);
        nameText.setTextColor(Color.BLACK);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        root.addView(nameText);

        // The duration is read from the prepared player and split into h:m:s the same way as in
        // initMusicShow.
        int lenght = mediaPlayer.getDuration();
        int hour = (lenght / (1000 * 60 * 60));
        lenght = lenght - hour * 1000 * 60 * 60;
        int m = lenght / (1000 * 60);
        int s = (lenght - m * 1000 * 60) / (1000);

        TextView Duration = Util.createTextView(getActivity(), w / 30, h / 4, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Duration.setText("Duration: " + hour + ":" + m + ":" + s);
        Duration.setTextColor(Color.BLACK);
        Duration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        root.addView(Duration);

        TextView Authority = Util.createTextView(getActivity(), w / 30, h / 2, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Authority.setText("Music: Freestockmusic");
        Authority.setTextColor(Color.BLACK);
        Authority.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        root.addView(Authority);


        dialog.show();

        // Closing the dialog, by either button or by back, stops, resets and releases the player.
        // If any of those throws, the field is set to null so onDestroy skips it.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                } catch (Exception e) {
                    mediaPlayer = null;
                }
            }
        });

    }

    // A preview still open when the screen goes has its player released here.
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }
}
