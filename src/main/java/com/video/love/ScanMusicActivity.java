/*
 * Builds a list screen whose adapter is backed by listName, then walks external storage with the
 * ScanMusic task started from onCreate. The task recurses through folders off the main thread and
 * publishes each matching file. onProgressUpdate runs on the main thread, appends the file to both
 * lists and refreshes the view, so rows appear while the walk goes on and can be tapped before it
 * ends.
 */
package com.video.love;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the audio files found under external storage; a tap returns "link_audio" (the path) and
 * "name_audio" (the file name).
 */
public class ScanMusicActivity extends Activity {

	/**
	 * listMusic and listName grow together in onProgressUpdate, so a row's position points to the
	 * same file in both.
	 */
	ArrayList<File> listMusic = new ArrayList<File>();
	ArrayList<String> listName = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(this);
		listView.setBackgroundColor(Color.parseColor("#ffffff"));
		setContentView(listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, listName);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in = new Intent();
				in.putExtra("link_audio", listMusic.get(position).getPath());
				in.putExtra("name_audio", listMusic.get(position).getName());
				setResult(RESULT_OK, in);
				finish();
			}
		});
		new ScanMusic().execute(Environment.getExternalStorageDirectory());
	}

	/**
	 * Walks the folder tree in the background and adds each audio file as it is found.
	 */
	public class ScanMusic extends AsyncTask<File, File, Void> {

		@Override
		protected Void doInBackground(File... params) {
			scan(params[0]);
			return null;
		}

		void scan(File directory) {
			// listFiles gives null for folders that can't be read; those are skipped and the walk
			// goes on.
			File[] files = directory.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				String name = f.getName();
				// Folders whose names start with a dot are not entered, and files match by
				// substring, so a name like song.mp3.bak is listed too.
				if (f.isDirectory()) {
					if (!name.startsWith(".")) {
						scan(f);
					}
				} else if (name.contains(".mp3") || name.contains(".aac") || name.contains(".mid") || name.contains(".ogg") || name.contains(".wav")) {
					publishProgress(f);
				}
			}
		}

		@Override
		protected void onProgressUpdate(File... values) {
			listMusic.add(values[0]);
			listName.add(values[0].getName());
			adapter.notifyDataSetChanged();
		}
	}
}
