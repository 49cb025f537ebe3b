/*
 * Turns a caller-owned list of grid entries into list_item rows, reading the list directly so that
 * additions made by the scan tasks appear after notifyDataSetChanged. Folder entries show a
 * thumbnail of their cover image and the name with its image count. File entries show only the
 * image, and their name is hidden.
 */
package com.video.love.scanfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.love.R;
import com.video.love.ladyload.ImageLoader;

import java.util.List;

public class ListAdapter extends BaseAdapter {

	ImageLoader imageLoader;
	List<GridViewItem> items;
	LayoutInflater inflater;
	/**
	 * Width in pixels given by the caller, which sizes folder thumbnails. For example, 720 decodes
	 * the image at 120 and draws it in a 180 by 180 square.
	 */
	int widht;

	public ListAdapter(Context context, ImageLoader imageloader,
			List<GridViewItem> items, int sizeX) {
		this.items = items;
		widht = sizeX;
		this.imageLoader = imageloader;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as is, so every view it holds is set again below.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_item, null);
		}

		ImageView image = (ImageView) convertView.findViewById(R.id.imageTitle);
		TextView textName = (TextView) convertView.findViewById(R.id.nameTitle);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (items.get(position).isDirectory()) {
			// Set back to visible because a recycled row may come from a file entry that hid its
			// name.
			textName.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(items.get(position).getPathImage(), image,
					widht / 6);
			image.getLayoutParams().width = widht / 4;
			image.getLayoutParams().height = widht / 4;
			textName.setText(items.get(position).getName() + " ("
					+ items.get(position).getNumberSub() + ")");
		} else {

			// File images are requested at a fixed 250 whatever the width.
			imageLoader.DisplayImage(items.get(position).getPath(), image, 250);
			// INVISIBLE rather than GONE, so the name keeps its space in the row.
			textName.setVisibility(View.INVISIBLE);

		}

		return convertView;
	}

}
