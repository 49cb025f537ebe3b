/*
 * Builds the music page of a video editor: a header showing the audio currently applied to the
 * video, a box that opens a scan screen, and a list of the audio files MediaStore reports on
 * external storage. Tapping a list row, or the header when a track is applied, opens a dialog that
 * plays that file on a loop and offers to apply it. The applied path lives in the static
 * EditVideoActivity.linkAudio, and sizes come from the static ListMusicActivity.width and height.
 * Choices go back through the host's mergeNewAudio, so the fragment must be hosted by a
 * ListMusicActivity or the casts fail. The mediaPlayer field is shared by the dialog, its play
 * button, its dismiss listener and onDestroy.
 */
package com.video.love.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.EditVideoActivity;
import com.video.love.ListMusicActivity;
import com.video.love.R;
import com.video.love.ScanMusicActivity;
import com.video.love.lib.Util;

import java.io.IOException;

/**
 * Create it through newInstance, because onCreate reads its arguments without checking that any
 * were set.
 */
public class ArtFragment extends Fragment {
    private String title;
    private int page;
    /**
     * Result of the MediaStore query in loadMusicList; because it comes from managedQuery, the
     * host activity manages its lifetime.
     */
    Cursor musiccursor;
    CustomGridMagazine adapter;
    /**
     * Parallel arrays filled in cursor order: linkMusic[i] holds the full file path and
     * nameMusic[i] the part after its last slash.
     */
    private String[] linkMusic;
    private String[] nameMusic;
    private String[] mFileStrings;

    /**
     * Player for the track shown in the open preview dialog.
     */
    MediaPlayer mediaPlayer;
    // newInstance constructor for creating fragment with arguments
    public static ArtFragment newInstance(int page, String title) {
        ArtFragment fragmentFirst = new ArtFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match those written by newInstance; a missing page falls back to 0.
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");
    }
    private FrameLayout layoutMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        // Root frame that receives the list view built by initGallery.
        final FrameLayout layoutRoot = (FrameLayout) view.findViewById(R.id.layoutFr1);


        final FrameLayout layoutGallery = (FrameLayout) view.findViewById(R.id.layoutGallery);

        TextView te = Util.createTextViewCenter(getActivity(),0,0,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        te.setTextColor(Color.parseColor("#282828"));
        te.setText("+ Pick Music From Sdcard");
        layoutGallery.addView(te);
        layoutGallery.setBackgroundColor(Color.parseColor("#d1d9c4"));
        // Returning true consumes ACTION_DOWN, which is what lets this view receive the matching
        // ACTION_UP, where the scan screen is launched.
        layoutGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        layoutGallery.setBackgroundColor(Color.parseColor("#d6f893"));
                        break;
                    case MotionEvent.ACTION_UP:
                        layoutGallery.setBackgroundColor(Color.parseColor("#e2e2e2"));

                        Intent i = new Intent(getActivity(), ScanMusicActivity.class);
                        // Started on the activity rather than the fragment, so the result for
                        // request code 1 arrives in the host activity's onActivityResult.
                        getActivity().startActivityForResult(i,1);

                        break;

                }
                return true;
            }
        });

        layoutMusic = (FrameLayout) view.findViewById(R.id.layoutShow);
        // Header first, then the list; both take their pixel sizes from ListMusicActivity.width
        // and height.
        initMusicShow(layoutMusic);
        initGallery(layoutRoot);


        return view;
    }

    TextView name;

    public void initMusicShow(final ViewGroup parent){
        name = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.05), (int) (ListMusicActivity.height * 0.01), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        name.setTextColor(Color.parseColor("#e13b7a"));
        name.setTextSize(18);
        parent.addView(name);

        final TextView dur = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.05), (int) (ListMusicActivity.height * 0.05), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dur.setTextColor(Color.parseColor("#ffffff"));
        dur.setTextSize(14);
        parent.addView(dur);



        // A slash in linkAudio is taken to mean a track is applied; an empty path gives -1 and the
        // header just shows No Music.
        int index = EditVideoActivity.linkAudio.lastIndexOf("/");
        if(index != -1){
            // Local player that shadows the field; it is used here only to read the track length,
            // which stays 0 for a track that can't be read.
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
            // Splits milliseconds into hours, minutes and seconds without zero padding: 3,725,000
            // ms gives hour 1, leaves 125,000, then m 2 and s 5, shown as 1:2:5.
            int hour = (lenght/(60*60*1000));
            lenght = lenght - hour*1000*60*60;
            int m = lenght/(60*1000);
            int s = (lenght - (m*1000*60))/1000;
            dur.setText(""+ hour+":"+m+":"+s);
            final String nameS  = EditVideoActivity.linkAudio.substring(index + 1);
            String nameSub = nameS;
            // Names over 25 characters keep their first 24 plus two dots, so a 30-character file
            // name is shown as 26 characters.
            if(nameSub.length() > 25){
                nameSub = nameSub.substring(0,24) + "..";
            }
            name.setText(nameSub);
            final TextView remove = Util.createTextView(getActivity(), (int) (ListMusicActivity.width * 0.78), (int) (ListMusicActivity.height * 0.03), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            remove.setTextColor(Color.parseColor("#ffffff"));
            remove.setTextSize(18);
            remove.setText("Remove");
            parent.addView(remove);
            // Removal takes two taps: the first only changes the labels and turns the button into
            // Apply, the second clears the applied path and tells the host.
            remove.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            remove.setTextColor(Color.parseColor("#d6f893"));
                            break;
                        case MotionEvent.ACTION_UP:
                            remove.setTextColor(Color.parseColor("#ffffff"));
                            if(remove.getText().equals("Remove")){

                                name.setText("No Music");
                                dur.setText("");
                                remove.setText("Apply");
                            }else{
                                // Clearing the static path first means a later header tap, checked
                                // below, opens no dialog for the removed track.
                                EditVideoActivity.linkAudio = "";
                                ((ListMusicActivity)getActivity()).mergeNewAudio("", 0);
                            }

                            break;

                    }
                    return true;
                }
            });
            // Tapping the header previews the applied track in the same dialog the list uses, with
            // the file name taken from the path.
            parent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            parent.setBackgroundColor(Color.parseColor("#d6f893"));
                            break;
                        case MotionEvent.ACTION_UP:
                            parent.setBackgroundColor(Color.parseColor("#282828"));
                            if(!EditVideoActivity.linkAudio.equals(""))
                             showDialogMusicAppled(EditVideoActivity.linkAudio, nameS);
                            break;

                    }
                    return true;
                }
            });
        }else{
            name.setText("No Music");
        }
    }

    public void initGallery(ViewGroup parent){

        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.parseColor("#282828"));
        // Width is the full screen width from ListMusicActivity, centered in the root frame, with
        // the list filling its height.
        FrameLayout.LayoutParams pa =  new FrameLayout.LayoutParams(ListMusicActivity.width*1, LinearLayout.LayoutParams.MATCH_PARENT);
        pa.gravity = Gravity.CENTER;
        listView.setLayoutParams(pa);
        parent.addView(listView);
        loadMusicList(listView);

    }

    public  void loadMusicList(final ListView grid){
        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.SIZE };
        // No selection is given, so every row of the external audio table is returned; DATA is the
        // file path later used for playback.
        musiccursor = getActivity().managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                null, null, null);
        int count = musiccursor.getCount();
        linkMusic = new String[count];
        nameMusic = new String[count];
        // An empty library gives count 0, zero-length arrays and an empty list, with no click ever
        // reaching the listener.
        for (int i = 0; i < count; i++) {
            int music_column_index = musiccursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            musiccursor.moveToPosition(i);
            String filename = musiccursor.getString(music_column_index);
            linkMusic[i] = filename;
            String name = "";
            // A path with no slash gets an empty display name rather than failing.
            int index = linkMusic[i].lastIndexOf("/");
            if(index != -1){
                name = linkMusic[i].substring(index+1);
            }
            nameMusic[i] = name;

        }

        // The adapter shows nameMusic in the same order as linkMusic, which the click listener
        // relies on.
        adapter = new CustomGridMagazine(getActivity(), nameMusic , true);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list position maps straight into linkMusic and nameMusic because the adapter was
                // built from nameMusic in cursor order.
                showDialogMusicAppled(linkMusic[position], nameMusic[position]);
            }
        });
    }

    public void showDialogMusicAppled(final String link, final String name){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        // The dialog is 90% of the screen width and that width divided by 1.7 high; for a
        // 1080-pixel screen w is 972 and h is 571.
        dialog.getWindow().setLayout((int) (ListMusicActivity.width * 0.9), (int) (ListMusicActivity.width * 0.9 / 1.7));
        int w = (int) (ListMusicActivity.width * 0.9);
        int h =  (int) (ListMusicActivity.width * 0.9 / 1.7);
        FrameLayout root = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);

        root.setBackgroundColor(Color.parseColor("#ffffff"));
        final FrameLayout buttonCanel = new FrameLayout(getActivity());
        // Cancel and Add each take half the dialog width and a fifth of its height, 486 by 114 for
        // w 972, pinned bottom-left and bottom-right.
        FrameLayout.LayoutParams pacancel = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));

        pacancel.gravity = Gravity.BOTTOM | Gravity.LEFT;
        buttonCanel.setLayoutParams(pacancel);
        buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        root.addView(buttonCanel);
        buttonCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
                // Dismissing runs the dismiss listener set at the end of this method, which stops
                // and frees the preview player.
                dialog.dismiss();
            }
        });
        final TextView cancelText = new TextView(getActivity());
        FrameLayout.LayoutParams pca = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pca.gravity = Gravity.CENTER;
        cancelText.setLayoutParams(pca);
        cancelText.setText("Cancel");
        cancelText.setTextColor(Color.WHITE);
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonCanel.addView(cancelText);

        final FrameLayout buttonAdd = new FrameLayout(getActivity());
        FrameLayout.LayoutParams paddd = new FrameLayout.LayoutParams(w / 2, (int) (h * 0.2));
        paddd.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonAdd.setLayoutParams(paddd);
        buttonAdd.setBackgroundColor(Color.parseColor("#419ea9"));
        final TextView addText = new TextView(getActivity());
        FrameLayout.LayoutParams padd = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        padd.gravity = Gravity.CENTER;
        addText.setLayoutParams(padd);
        addText.setText("Add Music");
        addText.setTextColor(Color.WHITE);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonAdd.addView(addText);
        root.addView(buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAdd.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
                // Applies only when the chosen path differs from the one already applied, passing
                // the path and mediaPlayer's duration in milliseconds to the host.
                if(!EditVideoActivity.linkAudio.equals(link)) {
                    ((ListMusicActivity)getActivity()).mergeNewAudio(link, mediaPlayer.getDuration());
                }

            }
        });

        try{
            // Each dialog replaces the mediaPlayer field, so the play button and the dismiss
            // listener act on the player for the track shown. A track that can't be read shows
            // no dialog.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(link);
            mediaPlayer.prepare();
            // prepare() is synchronous, so playback starts at once and getDuration below has a
            // value before the dialog is shown.
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }catch (IOException e){
            // Frees the new player before leaving; the dialog built so far is dropped.
            mediaPlayer.release();
            Toast.makeText(getActivity(), "Music can't load", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        // Position and size are derived from w: with w 972 the arguments are 324, -69, 162 and
        // 162.
        final ImageView play = Util.createImageView(getActivity(), w / 3, -w / 14, w / 6, w / 6);
        play.setBackgroundResource(R.drawable.icon_play_music);
        root.addView(play);
        play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        play.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        play.setBackgroundResource(R.drawable.icon_play_music);
                        // Each release of the play button toggles between pause and resume on the
                        // same player, so the track keeps its place.
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                        }else{
                            mediaPlayer.start();
                        }

                        break;

                }
                return true;
            }
        });

        TextView nameText = Util.createTextView(getActivity(), w / 30, h / 40,(int) (ListMusicActivity.width * 0.6),LinearLayout.LayoutParams.WRAP_CONTENT);
        String nameSub = name;
        // The dialog allows fewer characters than the header: names over 20 keep their first 19
        // plus two dots.
        if(nameSub.length() > 20){
            nameSub = nameSub.substring(0,19) + "..";
        }
        nameText.setText("Name: " + nameSub);
        nameText.setTextColor(Color.BLACK);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        root.addView(nameText);

        // Same split as the header: 245,000 ms gives 0 hours, 4 minutes and 5 seconds, shown as
        // Duration: 0:4:5.
        int lenght = mediaPlayer.getDuration();
        int hour = (lenght/(60*60*1000));
        lenght = lenght - hour*1000*60*60;
        int m = lenght/(60*1000);
        int s = (lenght - (m*1000*60))/1000;
        TextView Duration = Util.createTextView(getActivity(), w / 30, h / 4,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        Duration.setText("Duration: " + hour+":"+m+":"+s);
        Duration.setTextColor(Color.BLACK);
        Duration.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(Duration);

        TextView Authority = Util.createTextView(getActivity(), w / 30, h / 2,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        Authority.setText("Authority:  ");
        Authority.setTextColor(Color.BLACK);
        Authority.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(Authority);

        dialog.show();

        // Attached after show, it still runs on every later dismissal, whether from Cancel, Add
        // Music or the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }catch (Exception e){
                    // If stop, reset or release throws, the field is cleared so onDestroy skips
                    // the player.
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
