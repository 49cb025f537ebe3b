/*
 * GridAdapter serves a list of GridViewItem to a grid. It reuses recycled ImageViews and makes
 * each new cell a centre-cropped square a quarter of sizeX wide. For every position it asks the
 * shared ImageLoader for the item's path at that size; the loader keeps a reused cell from showing
 * an older item's picture.
 */
package com.video.love.scanfolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.video.love.ladyload.ImageLoader;

import java.util.List;

/**
 * The pictures of the open folder: square cells a quarter of the width, each showing its picture
 * through the loader.
 */
public class GridAdapter extends BaseAdapter {

	ImageLoader imageLoader;
	List<GridViewItem> items;
	Context context;
	int widht;

	public GridAdapter(Context context, ImageLoader imageloader,
			List<GridViewItem> items, int sizeX) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageloader;
		widht = sizeX;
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// Example: sizeX 1080 gives 270 px square cells through integer division.
			image.setLayoutParams(new AbsListView.LayoutParams(widht / 4, widht / 4));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(2, 2, 2, 2);
		}
		// This runs for reused cells too, so the loader sees the new path for the view and drops
		// any older pending result.
		imageLoader.DisplayImage(items.get(position).getPath(), image, widht / 4);
		return image;
	}

}
