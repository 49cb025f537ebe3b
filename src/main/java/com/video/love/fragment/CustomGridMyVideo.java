/*
 * Adapts a list of files to rows: getView inflates magazine_item_list only when no view is offered
 * for reuse, then sets its grid_text to the file's name in dark grey.
 */
package com.video.love.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.video.love.R;

import java.io.File;
import java.util.ArrayList;

/**
 * MyVideoActivity's rows: each video's file name.
 */
public class CustomGridMyVideo extends BaseAdapter {
	private Context mContext;
	private final ArrayList<File> files;
	boolean change;

	/**
	 * The list is kept, not copied, so later changes to it show after notifyDataSetChanged.
	 */
	public CustomGridMyVideo(Context c, ArrayList<File> files, boolean change) {
		mContext = c;
		this.files = files;
		this.change = change;
	}

	public int getCount() {
		return files.size();
	}

	public Object getItem(int position) {
		return files.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View grid, ViewGroup parent) {
		if (grid == null) {
			grid = LayoutInflater.from(mContext).inflate(R.layout.magazine_item_list, parent, false);
		}
		TextView text = (TextView) grid.findViewById(R.id.grid_text);
		// 0xff282828 is the opaque form of the #282828 used by the title bars.
		text.setTextColor(0xff282828);
		text.setText(files.get(position).getName());
		return grid;
	}
}
