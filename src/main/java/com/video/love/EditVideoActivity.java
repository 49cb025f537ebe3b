package com.video.love;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.video.love.lib.ItemEffect;
import com.video.love.lib.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the slideshow ScanFolderActivity made ("KEY_LINK_VIDEO") in a loop. Music comes from
 * ListMusicActivity, effects from the strip (the downloaded clips, then those LoadInforEffect
 * adds), and Save copies the video as it stands to LoveVideo/output and opens SaveActivity with it.
 */
public class EditVideoActivity extends Activity {

	final int REQUEST_MUSIC = 1;
	/**
	 * The slideshow with no music and no effect, the music applied to it ("" for none) with its
	 * length in ms, and the effect applied (null for none).
	 */
	public static String linkBasicVideo;
	public static String linkAudio = "";
	public static int duration_music;
	public static ItemEffect effectItem;
	public static int witdhScreen, heightScreen;
	static String rootFile;
	String linkVideo;
	VideoView myVideo;
	ProgressDialog progressStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout layoutRoot = new FrameLayout(this);
		layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
		setContentView(layoutRoot);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		rootFile = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName();
		linkBasicVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
		linkAudio = "";
		duration_music = 0;
		effectItem = null;

		FrameLayout layoutTitle = Util.createLayerTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.08));
		layoutTitle.setBackgroundColor(Color.parseColor("#282828"));
		layoutRoot.addView(layoutTitle);
		ImageView imageBack = Util.createImageViewLeft(this, witdhScreen / 40, 0, witdhScreen / 12, witdhScreen / 12);
		imageBack.setBackgroundResource(R.drawable.icon_back);
		layoutTitle.addView(imageBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView imageSave = Util.createImageViewRightTop(this, witdhScreen / 40, (int) (heightScreen * 0.01), witdhScreen / 5, (int) (heightScreen * 0.06));
		imageSave.setBackgroundResource(R.drawable.icon_done);
		layoutTitle.addView(imageSave);
		imageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveVideo();
			}
		});

		FrameLayout videoLayout = Util.createLayerTop(this, 0, (int) (heightScreen * 0.09), witdhScreen, witdhScreen);
		layoutRoot.addView(videoLayout);
		myVideo = Util.createVideoView(this, 0, 0, (int) (witdhScreen * 0.9), (int) (witdhScreen * 0.9));
		videoLayout.addView(myVideo);
		myVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setLooping(true);
				myVideo.start();
			}
		});

		FrameLayout layoutMusic = Util.createLayerTop(this, 0, (int) (heightScreen * 0.1) + witdhScreen, witdhScreen, (int) (heightScreen * 0.07));
		layoutMusic.setBackgroundColor(Color.parseColor("#d1d9c4"));
		TextView textMusic = Util.createTextViewCenter(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textMusic.setTextColor(Color.parseColor("#282828"));
		textMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		textMusic.setText("+ Music");
		layoutMusic.addView(textMusic);
		layoutRoot.addView(layoutMusic);
		layoutMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(EditVideoActivity.this, ListMusicActivity.class), REQUEST_MUSIC);
			}
		});

		FrameLayout layoutEffect = Util.createLayerBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.12));
		layoutEffect.setBackgroundColor(Color.parseColor("#585b5b"));
		layoutRoot.addView(layoutEffect);
		HorizontalScrollView scroll = new HorizontalScrollView(this);
		layoutEffect.addView(scroll);
		LinearLayout layoutButtonEffect = Util.createLayerLineroButton(this, 0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		scroll.addView(layoutButtonEffect);
		File[] clips = new File(rootFile + "/LoveVideo/Effect_Video").listFiles();
		for (int i = 0; clips != null && i < clips.length; i++) {
			if (clips[i].getName().endsWith(".mp4")) {
				addButtonDownloaded(layoutButtonEffect, clips[i]);
			}
		}
		new LoadInforEffect(this, layoutButtonEffect, true).execute();

		playVideo(linkBasicVideo);
	}

	/**
	 * A strip button for a downloaded clip, as LoadInforEffect's but with no download mark: its icon
	 * is BASE.png beside BASE.mp4 and its length, in whole seconds, is read from the clip.
	 */
	void addButtonDownloaded(LinearLayout parent, File clip) {
		String icon = clip.getName().replaceFirst("\\.mp4$", ".png");
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(clip.getPath());
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		final ItemEffect item = new ItemEffect(mediaPlayer.getDuration() / 1000, icon, clip.getName());
		mediaPlayer.release();
		FrameLayout frame = Util.createLayer(this, 0, 0, (int) (heightScreen * 0.1), (int) (heightScreen * 0.1));
		ImageView but1 = Util.createImageView(this, 0, 0, (int) (heightScreen * 0.09), (int) (heightScreen * 0.09));
		but1.setImageBitmap(BitmapFactory.decodeFile(clip.getParent() + "/" + icon));
		frame.addView(but1);
		parent.addView(frame);
		but1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyEffect(item);
			}
		});
	}

	public void playVideo(String link) {
		linkVideo = link;
		myVideo.setVideoPath(link);
		myVideo.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
			linkAudio = data.getStringExtra("linkAudio");
			duration_music = data.getIntExtra("duration", 0);
			playVideo(data.getStringExtra("link_video"));
		}
	}

	/**
	 * Copies the video as it stands to LoveVideo/output under a new name and shows it in
	 * SaveActivity.
	 */
	public void saveVideo() {
		Util.createDirIfNotExists(getPackageName() + "/LoveVideo/output");
		String out = rootFile + "/LoveVideo/output/" + Util.createNameTime() + ".mp4";
		try {
			Util.copyAndClose(new FileInputStream(linkVideo), new FileOutputStream(out));
		} catch (IOException e) {
			return;
		}
		Intent in = new Intent(this, SaveActivity.class);
		in.putExtra("KEY_LINK_VIDEO", out);
		startActivity(in);
	}

	/**
	 * Applies the effect and keeps it as effectItem; effects with length 0 are never applied.
	 */
	public void applyEffect(ItemEffect item) {
		if (item.lenght != 0) {
			addEffectToVideo(item);
			effectItem = item;
		}
	}

	/**
	 * Lays the downloaded clip over the slideshow with its music, if any: effects replace each
	 * other and never stack. The result plays once FFmpeg is done; a failed run only says so.
	 */
	public void addEffectToVideo(ItemEffect item) {
		progressStatus = ProgressDialog.show(this, "Add Effect...", "", true);
		ArrayList<String[]> commands = new ArrayList<String[]>();
		String input = linkBasicVideo;
		if (!linkAudio.equals("")) {
			ArrayList<String> audio = getCommandAddAudio(linkBasicVideo, linkAudio, duration_music);
			commands.add(audio.get(0).split("@#"));
			input = audio.get(1);
		}
		ArrayList<String> effect = getCommandAddEffect(input, rootFile + "/LoveVideo/output_temp/"
				+ Util.createNameTime() + "effect.mp4", item, linkAudio.equals(""));
		for (int i = 0; i < effect.size() - 1; i++) {
			commands.add(effect.get(i).split(" "));
		}
		execFFmpegBinary(0, commands, effect.get(effect.size() - 1));
	}

	private void execFFmpegBinary(final int index, final ArrayList<String[]> command, final String nameOutput) {
		try {
			FFMPEG.getInstance(this).execute(command.get(index), new ExecuteBinaryResponseHandler() {
				boolean failed;

				@Override
				public void onFailure(String s) {
					failed = true;
				}

				@Override
				public void onProgress(String s) {
					progressStatus.setMessage("Processing\n" + s);
				}

				@Override
				public void onFinish() {
					if (index + 1 < command.size() && !failed) {
						execFFmpegBinary(index + 1, command, nameOutput);
						return;
					}
					if (progressStatus != null && progressStatus.isShowing()) {
						progressStatus.dismiss();
					}
					progressStatus = null;
					if (failed) {
						Toast.makeText(EditVideoActivity.this, "Can't add effect", Toast.LENGTH_SHORT).show();
						return;
					}
					playVideo(nameOutput);
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	/**
	 * Returns the FFmpeg arguments joined by "@#" (paths may hold spaces) and the output path, in
	 * the video's folder: the video's pictures with the track as their sound, looped or cut to the
	 * video's length. durationMs, the track's length, is not needed for that.
	 */
	public static ArrayList<String> getCommandAddAudio(String video, String audio, int durationMs) {
		String out = new File(video).getParent() + "/" + Util.createNameTime() + "music.mp4";
		String[] args = {"-y", "-i", video, "-stream_loop", "-1", "-i", audio, "-map", "0:v", "-map", "1:a",
				"-c:v", "copy", "-c:a", "aac", "-shortest", out};
		ArrayList<String> result = new ArrayList<String>();
		result.add(TextUtils.join("@#", args));
		result.add(out);
		return result;
	}

	/**
	 * Returns the FFmpeg commands, each split on " " by its callers, then the output path. The clip
	 * (LoveVideo/Effect_Video/item.linkVideo) is laid half-transparent over the whole input and
	 * repeated while it runs; the input's length is kept. silent: the input has no sound track,
	 * so the output has none either; otherwise the input's sound is kept.
	 */
	public static ArrayList<String> getCommandAddEffect(String input, String output, ItemEffect item, boolean silent) {
		String clip = rootFile + "/LoveVideo/Effect_Video/" + item.linkVideo;
		ArrayList<String> result = new ArrayList<String>();
		result.add("-y -i " + input + " -stream_loop -1 -i " + clip
				+ " -filter_complex [1:v]scale=480:480,format=rgba,colorchannelmixer=aa=0.5[fx];[0:v][fx]overlay=shortest=1[v]"
				+ " -map [v] " + (silent ? "-an" : "-map 0:a -c:a copy") + " -vcodec mpeg4 -q:v 3 -r 20 " + output);
		result.add(output);
		return result;
	}
}
