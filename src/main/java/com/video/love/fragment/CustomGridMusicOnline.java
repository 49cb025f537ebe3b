/*
 * Adapter over a list of music file names that marks which files still have to be fetched. getView
 * shows a download button on each row whose file is missing from the app's music folder on
 * external storage. When the file is present, it hides the button by sizing it to zero. Releasing
 * the button finds the row's position, builds the server address from a string resource plus the
 * name, and starts a DownloadFile task with a progress dialog. Dismissing that dialog before the
 * task finishes cancels it.
 */
package com.video.love.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.ListMusicActivity;
import com.video.love.R;
import com.video.love.lib.Util;

import java.util.ArrayList;

public class CustomGridMusicOnline extends BaseAdapter {
	private Context mContext;
	private final ArrayList<String> imageLink;
	boolean change;
	AssetManager manager;
	private LayoutInflater mInflater;

	public CustomGridMusicOnline(Context c, ArrayList<String> imageLink,
			boolean change) {
		mContext = c;
		this.change = change;
		// The caller's list is kept by reference, so changes to it are seen on the next getCount
		// and getView.
		this.imageLink = imageLink;
		manager = mContext.getAssets();
		mInflater = LayoutInflater.from(mContext);
	}

	// Total number of things contained within the adapter
	public int getCount() {
		return imageLink.size();
	}

	// Required by the adapter interface.
	public Object getItem(int position) {
		return imageLink.get(position);
	}

	// Required by the adapter interface.
	public long getItemId(int position) {
		return 0;
	}

	protected class ViewHolder {
		public ImageView imageframe, imagedownload;
		public TextView textGrid;
	}

	public View getView(int position, View grid, ViewGroup parent) {
		ViewHolder holder;
		if (grid == null) {
			grid = LayoutInflater.from(mContext).inflate(
					R.layout.music_online_item_list, parent, false);

			holder = new ViewHolder();
			holder.imageframe = (ImageView) grid.findViewById(R.id.grid_image);
			holder.imagedownload = (ImageView) grid
					.findViewById(R.id.download_online_btn);
			holder.textGrid = (TextView) grid.findViewById(R.id.grid_text);
			holder.imageframe.getLayoutParams().width = (int) (ListMusicActivity.width * 0.1);
			holder.imageframe.getLayoutParams().height = (int) (ListMusicActivity.width * 0.10);
			holder.imagedownload.getLayoutParams().width = (int) (ListMusicActivity.width * 0.07);
			holder.imagedownload.getLayoutParams().height = (int) (ListMusicActivity.width * 0.07);
			holder.textGrid.setText(imageLink.get(position));
			grid.setTag(holder);
		} else {
			holder = (ViewHolder) grid.getTag();
			holder.imageframe.getLayoutParams().width = (int) (ListMusicActivity.width * 0.1);
			holder.imageframe.getLayoutParams().height = (int) (ListMusicActivity.width * 0.10);
			holder.textGrid.setText(imageLink.get(position));

		}

		// The existence check runs on every bind, so the button follows files downloaded since the
		// row was last drawn. For example, width 1080 gives a 75 px button for a missing file and
		// a 0 by 0 one for a present file.
		String rootFile = Environment.getExternalStorageDirectory().getPath()
				+ "/" + mContext.getPackageName();

		String linkFull = rootFile + "/HappyBirthday/music/"
				+ imageLink.get(position);

		if (Util.checkExitFile(linkFull)) {
			holder.imagedownload.getLayoutParams().width = 0;
			holder.imagedownload.getLayoutParams().height = 0;

		} else {

			holder.imagedownload.getLayoutParams().width = (int) (ListMusicActivity.width * 0.07);
			holder.imagedownload.getLayoutParams().height = (int) (ListMusicActivity.width * 0.07);
			// Only rows whose file is missing get the listener. A row recycled from a missing file
			// to a present one keeps the listener, but its button is zero-sized.
			holder.imagedownload.setOnTouchListener(downloadListener);

		}

		return grid;
	}

	public void changeColor(ImageView imageView, Bitmap b1) {
		Drawable dr = imageView.getDrawable().getCurrent();
		dr.setColorFilter(Color.parseColor("#d3d3d3"),
				PorterDuff.Mode.SRC_ATOP);
		imageView.setBackgroundDrawable(dr);
	}

	private OnTouchListener downloadListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				v.setBackgroundColor(Color.parseColor("#e6f131"));
			}
				break;
			case MotionEvent.ACTION_UP: {
				v.setBackgroundColor(Color.TRANSPARENT);

				v.setBackgroundResource(R.drawable.icon_download_online);

				// The position lookup needs the button to be a direct child of the row view, and
				// the row to be a direct child of the ListView.
				View parentRow = (View) v.getParent();
				ListView listView = (ListView) parentRow.getParent();
				final int position = listView.getPositionForView(parentRow);
				final ProgressDialog pDialog = new ProgressDialog(mContext);
				pDialog.setMessage("Downloading file. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.setCancelable(true);

				// Spaces in the file name become %20 in the address, and other characters are left
				// as they are. The task gets the same name and the /HappyBirthday/music folder,
				// which is the folder getView checks.
				String s = (mContext.getResources().getString(R.string.name_vps) + "public_html/android_ads/sound/" + imageLink
						.get(position)).replace(" ", "%20");

				final DownloadFile d = new DownloadFile(mContext,
						CustomGridMusicOnline.this, pDialog, s,
						imageLink.get(position), "/HappyBirthday/music");
				d.execute();

				// The progress dialog is cancelable. If it closes while isFinish is still false,
				// the download is cancelled and a toast says so.
				pDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!d.isFinish()) {
							d.cancelDow();
							Toast.makeText(mContext, "Download is canceled",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
				break;
			}
			return true;
		}
	};

}
