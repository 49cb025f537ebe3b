/*
 * Plays one video, whose path comes in the "KEY_LINK_VIDEO" intent extra, on a loop under a
 * MediaController, with a title bar holding Back and Share. onCreate reads the screen size and the
 * path, then builds the video layer before the title layer, so the title bar is drawn above it.
 * initVideoView finishes the activity when the file check fails. Both Back routes restart
 * MenuActivity in a cleared task instead of returning to the previous screen. Share sends the file
 * through the system chooser, and onDestroy stops playback and detaches drawables.
 */
package com.video.love;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.video.love.lib.Util;

import java.io.File;

public class SaveActivity extends Activity {

	MediaController mediaControls;
	FrameLayout layoutRoot;
	VideoView myVideo;
	FrameLayout videoLayout;
	String linkVideo;
	/**
	 * These are static, so each onCreate rewrites them. They hold the screen size in pixels, which
	 * every size on this screen is derived from.
	 */
	public static int witdhScreen, heightScreen;
    /**
     * The offset in milliseconds that onPrepared seeks to. At 0 playback starts, and at any other
     * value the video is left paused there.
     */
    private int position = 0 ;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // requestWindowFeature must come before setContentView, otherwise it throws.
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.save_activity);
		layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		// This is null when the extra is absent. The file check in initVideoView decides whether
		// the screen stays open.
		linkVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
		initVideoView();
		initTitle();
		
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myVideo is assigned before the file check in initVideoView, so it is set here even after
		// an early finish.
		myVideo.stopPlayback();
		unbindDrawables(layoutRoot);
	}

	protected void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(null);
			}
			if (view instanceof ViewGroup) {
				if (view instanceof AdapterView<?>)
					return;
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (view instanceof AbsSpinner || view instanceof AbsListView) {

				} else {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		
		Intent in = new Intent(SaveActivity.this, MenuActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the whole task, so MenuActivity becomes the
		// root. super is not called, so the default finish never happens.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(in);
	}
	
	public void initTitle(){
		// For a heightScreen of 1920, the vertical offset is -960 + 76 = -884 px and the bar is
		// 153 px tall.
		FrameLayout layoutTitle = Util.createLayer(this, 0, -(int) (heightScreen * 0.5) + (int) (heightScreen * 0.04), witdhScreen, (int) (heightScreen * 0.08));
		layoutTitle.setBackgroundColor(Color.parseColor("#211d1d"));
		layoutRoot.addView(layoutTitle);
		
		TextView btnBack = new TextView(this);
		btnBack.setText("< Back");
		// From API 23 the setTextAppearance overload without a Context is used, and older devices
		// fall back to the Context version.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			btnBack.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		} else btnBack.setTextAppearance(android.R.style.TextAppearance_Medium);
		btnBack.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		par2.leftMargin = (int) (witdhScreen * 0.05);
		par2.topMargin = 0;
		par2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		btnBack.setLayoutParams(par2);
		layoutTitle.addView(btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(SaveActivity.this, MenuActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
			}
		});
		
		TextView btnShare = new TextView(this);
		btnShare.setText("Share");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			btnShare.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		} else btnShare.setTextAppearance(android.R.style.TextAppearance_Medium);
		btnShare.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams par3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		par3.rightMargin = (int) (witdhScreen * 0.05);
		par3.topMargin = 0;
		par3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		btnShare.setLayoutParams(par3);
		layoutTitle.addView(btnShare);
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("video/*");
				String shareBody = "Here is the share content body";
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				// Sends the video as a file URI in EXTRA_STREAM, with fixed subject and body text
				// beside it.
				sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkVideo)));
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});
	}
	
	public void initVideoView(){
		// The layer starts 16% of the height down, which is two title-bar heights, and is a square
		// as wide as the screen. The video inside is 90% of the width, for example 972 px on a
		// 1080 px screen.
		videoLayout = Util.createLayerTop(this, 0, (int) (heightScreen * 0.08*2), witdhScreen, witdhScreen);
		layoutRoot.addView(videoLayout);
		
		myVideo = Util.createVideoView(this, 0, 0, (int) (witdhScreen * 0.9), (int) (witdhScreen * 0.9));
		
		videoLayout.addView(myVideo);
		if (mediaControls == null) {
			mediaControls = new MediaController(this) {
			};
			mediaControls.setAnchorView(myVideo);
			mediaControls.setMediaPlayer(myVideo);
			myVideo.setMediaController(mediaControls);
		}
		// On failure, the method returns before setVideoPath, so no source or prepared listener is
		// set on the view.
		if (!Util.checkExitFile(linkVideo)) {
			Toast.makeText(this, "Video can't load", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		myVideo.setVideoPath(linkVideo);

        // onPrepared fires asynchronously once the path is loaded. Looping is set on that player,
        // so playback restarts at the end without further calls.
        myVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaControls.show();
                mediaControls.setEnabled(true);
                // Seeking happens in both cases. With position 0 it starts from the beginning, and
                // otherwise it keeps the frame paused at the saved offset.
                myVideo.seekTo(position);
                if (position == 0) {
                    myVideo.start();
                } else {
                    myVideo.pause();
                    mediaPlayer.pause();
                }
            }
        });
	}

}
