/*
 * Adapter that lists a fixed array of strings. Each row, inflated from magazine_item_list, shows
 * the string as text beside an image sized to a tenth of ListMusicActivity.width on each side.
 * Rows are recycled through a ViewHolder kept in the view's tag, and changeColor can tint an image
 * view's current drawable.
 */
package com.video.love.fragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.love.ListMusicActivity;
import com.video.love.R;

public class CustomGridMagazine extends BaseAdapter {
	private Context mContext;
	private final String[] imageLink;
	boolean change;
	AssetManager manager;
	private LayoutInflater mInflater;

	public CustomGridMagazine(Context c, String[] imageLink, boolean change) {
		mContext = c;
		this.change = change;
		this.imageLink = imageLink;
		manager = mContext.getAssets();
		mInflater = LayoutInflater.from(mContext);
	}

	// Total number of things contained within the adapter
	public int getCount() {
		return imageLink.length;
	}

	// Required by the adapter interface.
	public Object getItem(int position) {
		return imageLink[position];
	}

	// Required by the adapter interface.
	public long getItemId(int position) {
		// Every row reports id 0, so rows can't be told apart by id.
		return 0;
	}

	protected class ViewHolder {
		public ImageView imageframe;
		public TextView textGrid;
	}

	/**
	 * Both branches set the size and the text, so a recycled row shows the new position's string.
	 * With width 1080 the image is 108 by 108 px.
	 */
	public View getView(int position, View grid, ViewGroup parent) {
		ViewHolder holder;
		if (grid == null) {
			grid = LayoutInflater.from(mContext).inflate(
					R.layout.magazine_item_list, parent, false);

			holder = new ViewHolder();
			holder.imageframe = (ImageView) grid.findViewById(R.id.grid_image);
			holder.textGrid = (TextView) grid.findViewById(R.id.grid_text);
			holder.imageframe.getLayoutParams().width = (int) (ListMusicActivity.width * 0.1);
			holder.imageframe.getLayoutParams().height = (int) (ListMusicActivity.width * 0.10);
			holder.textGrid.setText(imageLink[position]);
			grid.setTag(holder);
		} else {
			holder = (ViewHolder) grid.getTag();
			holder.imageframe.getLayoutParams().width = (int) (ListMusicActivity.width * 0.1);
			holder.imageframe.getLayoutParams().height = (int) (ListMusicActivity.width * 0.10);
			holder.textGrid.setText(imageLink[position]);

		}

		return grid;
	}

	/**
	 * Applies a light grey SRC_ATOP filter to the drawable's current state and sets that same
	 * drawable as the background. The image view must already hold a drawable.
	 */
	public void changeColor(ImageView imageView, Bitmap b1) {
		Drawable dr = imageView.getDrawable().getCurrent();
		dr.setColorFilter(Color.parseColor("#d3d3d3"),
				PorterDuff.Mode.SRC_ATOP);
		imageView.setBackgroundDrawable(dr);
	}
}
