/*
 * Sets up the border-theme screen: the screen width goes into a static field, the two-column grid
 * starts hidden, and LoadInforBorder is started with the grid and the loading frame.
 */
package com.video.love;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.video.love.fragment.LazyAdapterBoder;

/**
 * The border themes of the server not downloaded yet, two to a row; LoadInforBorder fills the
 * grid and hides the loading view.
 */
public class ThemeActivity extends Activity {

	public static int witdhScreen;
	public static LazyAdapterBoder adapter;
	GridView grid;
	FrameLayout layoutLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_products);
		// Static and set before the loader starts, so code run by the loader can already read it.
		witdhScreen = getWindowManager().getDefaultDisplay().getWidth();
		grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(2);
		// Nothing in onCreate makes the grid visible again.
		grid.setVisibility(View.INVISIBLE);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
			}
		});
		layoutLoad = (FrameLayout) findViewById(R.id.frame_loading);
		new LoadInforBorder(this, grid, layoutLoad, true).execute();
	}
}
