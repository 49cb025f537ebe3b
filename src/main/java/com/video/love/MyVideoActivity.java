/*
 * Lists the video files in the app's output folder on external storage and opens a tapped one in
 * an outside player. onCreate records the screen size. init then builds the title bar, where both
 * the back icon and the path label close the screen when the finger lifts. initGrid adds a
 * ListView bound to listDirectionCurrent and starts a LoadFile scan. LoadFile reads the folder on
 * a worker thread and passes each match to the UI thread, which puts it at the top of the list and
 * refreshes the adapter. update runs the same scan again on an emptied list, and onDestroy
 * detaches drawables from the view tree.
 */
package com.video.love;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.fragment.CustomGridMyVideo;
import com.video.love.lib.Util;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends Activity{

	/**
	 * The adapter, the click handler and LoadFile all use this one list, and it is changed only on
	 * the UI thread. Row position N maps to element N.
	 */
	public ArrayList<File> listDirectionCurrent = new ArrayList<File>();
	/**
	 * These are static, so each new instance overwrites them. They hold the default display's size
	 * in pixels, and every proportional size on this screen is based on them.
	 */
	public static int width, height;
	public CustomGridMyVideo adapter;
	FrameLayout layoutRoot, layoutTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myvideo_layout);
        Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		listDirectionCurrent.clear();
        layoutRoot = (FrameLayout) findViewById(R.id.layout_grid);
		layoutTitle = (FrameLayout) findViewById(R.id.layoutTitle);		
		init();
		initGrid();
	}
	
	public void init(){
		// Places the icon 3% of the width from the left and 1.5% of the height from the top, as a
		// square 4% of the height per side. On a 1080x1920 screen that is x=32, y=28, 76x76 px.
		ImageView btnBack = Util.createImageViewNOCENTER(this, (int)(width * 0.03), (int)(height * 0.015), (int)(height * 0.04), (int)(height*0.04));
		btnBack.setBackgroundResource(R.drawable.icon_back);
		layoutTitle.addView(btnBack);
		
		TextView tvLocation = Util.createTextViewCENTERLEFT(this, (int) (width * 0.09), (int)(height * 0.0), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvLocation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
		tvLocation.setTextColor(Color.WHITE);
		tvLocation.setText(" Video at: Sdcard/"+ getPackageName()+ "/LoveVideo/output");
		layoutTitle.addView(tvLocation);
		
		// Returning true consumes the down event, so this view also receives the up event that
		// clears the highlight and finishes.
		btnBack.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					btnBack.setBackgroundColor(Color.parseColor("#e6f131"));
					
					break;

				case MotionEvent.ACTION_UP:
					
					btnBack.setBackgroundColor(Color.parseColor("#ffffff"));
					finish();
					break;
				}
				return true;
			}
		});
		
		tvLocation.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					tvLocation.setTextColor(Color.parseColor("#e6f131"));
					
					break;

				case MotionEvent.ACTION_UP:
					
					tvLocation.setTextColor(Color.parseColor("#ffffff"));
					finish();
					break;
				}
				return true;
			}
		});
	}
	
	public void update(){
		// Empties the rows before the rescan so files found before are not shown twice, since
		// LoadFile adds to whatever the list already holds.
		listDirectionCurrent.clear();
		adapter.notifyDataSetChanged();
		File root = new File(Environment.getExternalStorageDirectory(),
				"/".concat(getPackageName() + "/LoveVideo" + "/"
						+ "output"));
		// Starts a new task on each call, because an AsyncTask instance can be executed only once.
		new LoadFile(root).execute();
	}
	
	public void doThing(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(layoutRoot);
	}

	/**
	 * Recursively clears background callbacks and image drawables. AdapterView subtrees are
	 * skipped at once, since their rows belong to the adapter and AdapterView rejects
	 * removeAllViews.
	 */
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
	
	public void initGrid(){
		ListView lv = new ListView(this);
		// The list height leaves out one eighteenth and one fifteenth of the screen height. For a
		// height of 1920 that is 1920 - 106 - 128 = 1686 px.
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(width * 1, height  - height/18 - height/15);
		pa.gravity = Gravity.CENTER;
		pa.topMargin = (int) (height*0.01);
		lv.setLayoutParams(pa);
		layoutRoot.addView(lv);
		File root = new File(Environment.getExternalStorageDirectory(),
				"/".concat(getPackageName() + "/LoveVideo" + "/"
						+ "output"));
		// The adapter wraps this same list instance, so changes made in place followed by
		// notifyDataSetChanged redraw the rows.
		adapter = new CustomGridMyVideo(this, listDirectionCurrent, true);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// When no app handles video/mp4, startActivity throws
					// ActivityNotFoundException, and the catch reports it with a toast.
					intent.setDataAndType(Uri.fromFile(listDirectionCurrent.get(
							position)), "video/mp4");
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(MyVideoActivity.this, "Can't open video ", Toast.LENGTH_SHORT).show();
				}
			}

		});
		new LoadFile(root).execute();
	}
	
	/**
	 * doInBackground only reads the directory and publishes each match. The shared list changes
	 * only in onProgressUpdate, which runs on the UI thread.
	 */
	public class LoadFile extends AsyncTask<File, File, Void> {

		File root;

		public LoadFile(File root) {
			this.root = root;
		}

		@Override
		protected void onProgressUpdate(File... values) {
			super.onProgressUpdate(values);
			// Inserting at index 0 shows files in the reverse of the order listFiles returned
			// them, and that order is not guaranteed.
			listDirectionCurrent.add(0, values[0]);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(File... params) {
			File[] listFile = root.listFiles();
			// listFiles returns null when the folder is missing or cannot be read. Nothing is
			// published then, and onPostExecute shows the empty toast.
			if (listFile != null && listFile.length > 0) {
				for (int i=0; i< listFile.length; i++) {
					
					// This is a substring match and case-sensitive. A name like "a.mp4.bak" is
					// included, while "A.MP4" is left out.
					if (listFile[i].getName().contains(".mp4")) {
						publishProgress(listFile[i]);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the scan, so an empty list here means no matching file
			// was found.
			if (listDirectionCurrent.size() == 0) {
				Toast.makeText(MyVideoActivity.this, "No Video Create", Toast.LENGTH_SHORT).show();
			}
		}

	}
	
}
