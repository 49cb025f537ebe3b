/*
 * Backs a scrolling view of frame thumbnails, one row for each ItemFrame in listArray, each row
 * sized from the sizex and sizey given to the constructor. A frame whose file is already in the
 * app's LoveVideo/border_theme folder on external storage loads from that file and, when tapped,
 * opens MainMagazineActivity with the frame number parsed from its file name. Otherwise its icon
 * is fetched from a server address built from the name_vps string, and a download badge starts a
 * DownloadFileBorder task that shows a progress dialog. Closing that dialog before the task
 * finishes cancels the download.
 */
package com.video.love.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.video.love.ItemFrame;
import com.video.love.LOADERCACHE;
import com.video.love.R;
import com.video.love.collagephoto.MainMagazineActivity;
import com.video.love.lib.Util;

import java.util.ArrayList;

public class AdapterFrame extends BaseAdapter {

	private Context activity;
	ArrayList<ItemFrame> listArray;
	private static LayoutInflater inflater = null;
	int sizex,sizey;

	/**
	 * size sets the row width and the thumbnail size, and sizey2 sets the row height; the inflater
	 * is fetched here and used by getView.
	 */
	public AdapterFrame(Context a, ArrayList<ItemFrame> list, int size,
			int sizey2) {
		activity = a;
		this.sizex = size;
		this.sizey = sizey2;
		this.listArray = list;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so the views added below are never stacked on a recycled
		// one.
		View vi = inflater.inflate(R.layout.item_list_frame, null);
		FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layoutRoot);
		// With sizex 300 and sizey 300, the row is 300x330 and the thumbnail is a centered 270x270
		// square.
		layoutRot.getLayoutParams().width = sizex;
		layoutRot.getLayoutParams().height = (int)(sizey*1.1);
		ImageView image = new ImageView(activity);
		LayoutParams pa = new LayoutParams((int)(sizex*0.9),(int)(sizex*0.9));
		pa.gravity = Gravity.CENTER;
		image.setScaleType(ScaleType.FIT_CENTER);
		image.setLayoutParams(pa);
		layoutRot.addView(image);
		// The local path is built from rootFile, the package name, the border_theme folder and the
		// item's link, both for the tap check and for choosing the image source below.
		final String rootFile = Environment.getExternalStorageDirectory().getPath();
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The file check runs again at tap time, so a frame downloaded after its row was
				// built still opens.
				if(Util.checkExitFile(rootFile+"/"+activity.getPackageName()+"/LoveVideo/border_theme/"+listArray.get(position).link)){
					String name = listArray.get(position).link;
					// The frame number sits between a 10-character prefix and the file extension
					int index = Integer.parseInt(name.substring(10, name.length() - 4));
					Intent intent = new Intent(activity,MainMagazineActivity.class);
					intent.putExtra("current_index_frame", index);
					activity.startActivity(intent);
				}
			}
		});
		if (Util.checkExitFile(rootFile+"/"+activity.getPackageName()+"/LoveVideo/border_theme/"+listArray.get(position).link)) {
			LOADERCACHE
			.getInstance(activity).DisplayImage(
					rootFile+"/"+activity.getPackageName()+"/LoveVideo/border_theme/"+listArray.get(position).link,
					 image, sizex / 2);
		} else {
			LOADERCACHE
			.getInstance(activity).DisplayImage(
					activity.getResources().getString(R.string.name_vps)+"public_html/android_ads/LOVE_THEME/"+listArray.get(position).icon,
					 image, sizex / 2);
			final	ImageView	imageDownload = new ImageView(activity);
			// The badge is a square of sizex / 6 with margins of sizex / 15, which is 50 and 20
			// pixels when sizex is 300.
			LayoutParams	pa1= new LayoutParams(sizex/6,sizex/6);
			pa1.topMargin = sizex/15;
			pa1.leftMargin = sizex/15;
			imageDownload.setLayoutParams(pa1);
			pa1.gravity = Gravity.LEFT|Gravity.TOP;
			imageDownload.setBackgroundResource(R.drawable.icon_download_2);
			layoutRot.addView(imageDownload);
			imageDownload.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					final ProgressDialog pDialog = new ProgressDialog(activity);
					pDialog.setMessage("Downloading file. Please wait...");
					pDialog.setIndeterminate(false);
					pDialog.setMax(100);
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.setCancelable(true);
					final String linkTheme = activity.getResources().getString(R.string.name_vps)+"public_html/android_ads/LOVE_THEME/"+listArray.get(position).link;
					// The task receives the dialog, the badge view, the remote address, the item's
					// file name and the border_theme folder relative to external storage.
					final DownloadFileBorder d = new DownloadFileBorder(activity, imageDownload, pDialog, linkTheme, listArray.get(position).link, "/"+activity.getPackageName()+"/LoveVideo/border_theme");
					d.execute();
					
					// The listener is attached after execute; when the dialog closes while
					// isFinish still returns false, cancelDow stops the download and a toast tells
					// the user.
					pDialog.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if(!d.isFinish()){
								d.cancelDow();
								Toast.makeText(activity, "Download is canceled", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
		
		return vi;
	}
}
