/*
 * Lists the .jpg and .png files directly inside one folder on a background thread and adds a file
 * entry for each to the shared list. Each path and name pair is published and turned into an entry
 * on the UI thread, where the adapter held in ScanFolderActivity's static adapterImage is
 * notified. A progress dialog shown at the start closes on the first image, and stopScan cancels
 * the task.
 */
package com.video.love.scanfolder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.video.love.ScanFolderActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ScanImage extends AsyncTask<Void, String, Void> {
	boolean stop = false;
	
	Context context;
	String path;
	ProgressDialog dialog;
	List<GridViewItem> gridItems;

	public ScanImage(Context context, String path, List<GridViewItem> gridItems) {
		this.path = path;
		stop = false;
		this.context = context;
		this.gridItems = gridItems;
	}

	protected void onPreExecute() {
		super.onPreExecute();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		
			dialog = new ProgressDialog(context);
			dialog.show();
	
		// No notify follows this clear, so the view catches up on the next update.
		gridItems.clear();
		
		
	};

	@Override
	protected Void doInBackground(Void... params) {
		// Subfolders pass the filter but are not entered, so only this folder's own images are
		// published.
		File[] files = new File(path).listFiles(new ImageFileFilter());
		if (files != null) {
			for (File f : files) {
				if (isImageFile(f.getPath())) {
					// Sent as path first and name second, the order onProgressUpdate reads them
					// in.
					publishProgress(f.getPath(), f.getName());
				}
			}
		}
		return null;
	}

	public void stopScan() {
		stop = true;
		this.cancel(false);
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (IllegalArgumentException e) {

		} catch (final Exception e) {

		} finally {
			dialog = null;
		}
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Both values must be present. After stopScan, a delivered pair empties the list instead
		// of being added.
		if (stop == false && values[0] != null && values[1] != null) {
			gridItems.add(new GridViewItem(values[0], values[1], false));
			ScanFolderActivity.adapterImage.notifyDataSetChanged();
		} else {

			gridItems.clear();
			ScanFolderActivity.adapterImage.notifyDataSetChanged();
		}
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (IllegalArgumentException e) {

		} catch (final Exception e) {

		} finally {
			dialog = null;
		}
	};

	private class ImageFileFilter implements FileFilter {
		public boolean accept(File file) {
			boolean result = false;
			// Only .thumbnails is excluded here, so paths containing .nomedia still pass.
			if (file.getPath().contains(".thumbnails")) {
				result = false;
			} else {
				if (file.isDirectory()) {
					result = true;
				} else {
					result = isImageFile(file.getAbsolutePath());
				}
			}

			return result;
		}
	}

	private boolean isImageFile(String filePath) {
		return filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png");

	}

}
