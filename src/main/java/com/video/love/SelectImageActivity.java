/*
 * Builds a four-column grid in code over gridArray, whose first item is the add tile and whose
 * other items hold picked picture paths. Tapping the tile starts the system picker, and
 * onActivityResult resolves the returned Uri to a file path through MediaStore and appends it.
 * Tapping a picture opens a preview dialog whose Remove button deletes that index.
 * GridImageAdapter holds the same list, so each change is followed by notifyDataSetChanged.
 */
package com.video.love;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.lib.Item;

import java.util.ArrayList;

/**
 * A grid of picked pictures whose first cell, id 1, adds one more.
 */
public class SelectImageActivity extends Activity {

	/**
	 * Handed by reference to the adapter, so additions and removals here are what the grid shows.
	 */
	public ArrayList<Item> gridArray = new ArrayList<Item>();
	GridImageAdapter adapter;
	int witdhScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		witdhScreen = getWindowManager().getDefaultDisplay().getWidth();
		GridView grid = new GridView(this);
		grid.setNumColumns(4);
		grid.setBackgroundColor(Color.parseColor("#ffffff"));
		setContentView(grid);
		gridArray.add(new Item(1, null));
		// Each cell is a quarter of the screen width, 270 pixels on a 1080-pixel screen, matching
		// the four columns.
		adapter = new GridImageAdapter(this, gridArray, witdhScreen / 4);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				Item item = gridArray.get(position);
				// Id 1 marks the add tile: it opens the image picker with request code 1, and only while
				// the grid holds 15 items or fewer.
				if (item.getId() == 1) {
					// The tile counts toward the size, so the picker opens while there are up to
					// 14 pictures and can bring the total to 15; once there are 15 pictures it is
					// refused.
					if (gridArray.size() > 15) {
						Toast.makeText(SelectImageActivity.this, "Limit pictures", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent photoPickerIntent = new Intent("android.intent.action.PICK");
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, 1);
					return;
				}
				// Any other item opens the dialog for that position.
				showDialogS(position);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing Intent adds nothing.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String path = getRealPathFromURI(data.getData());
			if (path != null) {
				gridArray.add(new Item(0, path));
				adapter.notifyDataSetChanged();
			}
		}
	}

	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		// Without a cursor the Uri's own path is used; with an empty cursor the result is null and
		// the pick is dropped.
		if (cursor == null) {
			return contentUri.getPath();
		}
		String result = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		cursor.close();
		return result;
	}

	/**
	 * Shows the picture at position with a Remove button that takes it off the grid.
	 */
	public void showDialogS(int position) {
		ImageView image = new ImageView(this);
		LOADERCACHE.getInstance(this).DisplayImage(gridArray.get(position).getPath(), image, witdhScreen / 2);
		new AlertDialog.Builder(this).setView(image)
				.setPositiveButton("Remove", new RemoveListener(position))
				.setNegativeButton("Cancel", null).show();
	}

	class RemoveListener implements DialogInterface.OnClickListener {
		/**
		 * The position is fixed when the dialog opens and is removed by index when Remove is
		 * tapped.
		 */
		final int position;

		RemoveListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			gridArray.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	static class GridImageAdapter extends BaseAdapter {
		final Context context;
		final ArrayList<Item> items;
		final int size;

		GridImageAdapter(Context context, ArrayList<Item> items, int size) {
			this.context = context;
			this.items = items;
			this.size = size;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built on every call and convertView is never reused; both kinds of
			// cell are square, size by size.
			AbsListView.LayoutParams pa = new AbsListView.LayoutParams(size, size);
			if (items.get(position).getId() == 1) {
				TextView add = new TextView(context);
				add.setLayoutParams(pa);
				add.setGravity(Gravity.CENTER);
				add.setText("+ Add");
				add.setTextColor(Color.WHITE);
				add.setBackgroundColor(Color.parseColor("#419ea9"));
				return add;
			}
			ImageView image = new ImageView(context);
			image.setLayoutParams(pa);
			// CENTER_CROP fills the square cell whatever the picture's shape, and the loader is
			// asked for a picture of cell size.
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LOADERCACHE.getInstance(context).DisplayImage(items.get(position).getPath(), image, size);
			return image;
		}
	}
}
