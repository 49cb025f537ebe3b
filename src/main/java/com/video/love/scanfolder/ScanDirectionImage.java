/*
 * Walks a folder tree on a background thread and yields one folder entry for each folder holding
 * .jpg or .png files, with the last image listed as its cover and the count of its images. Entries
 * travel through publishProgress, so the shared list and adapter change only on the UI thread in
 * onProgressUpdate. onPreExecute shows a progress dialog and empties the list. The dialog closes
 * on the first published entry or at the end of the run. stopScan sets the stop flag and cancels,
 * so subfolders not yet visited are skipped.
 */
package com.video.love.scanfolder;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ScanDirectionImage extends AsyncTask<Void, GridViewItem, Void> {
	/**
	 * Written by stopScan on the UI thread and read by checkHaveSub on the background thread and
	 * by onProgressUpdate.
	 */
	boolean stop = false;
	Context context;
	File path;
	ProgressDialog dialog;
	List<GridViewItem> gridItems;
	ListAdapter adapter;

	public ScanDirectionImage(Context context, File path,
			List<GridViewItem> gridItems, ListAdapter adapter) {
		this.path = path;
		this.context = context;
		stop = false;
		this.adapter = adapter;
		this.gridItems = gridItems;

	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Errors from dismissing are ignored, and the field is always reset before a new dialog is
		// made.
		try {
			if (dialog != null)
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

		} catch (IllegalArgumentException e) {

		} catch (final Exception e) {

		} finally {
			dialog = null;
		}
		dialog = new ProgressDialog(context);
		dialog.show();
		// Cleared here on the UI thread, which the adapter reads the list on.
		gridItems.clear();
		adapter.notifyDataSetChanged();

	};

	@Override
	protected Void doInBackground(Void... params) {

		createGridItems(path);

		return null;
	}

	// A tree with no image folder publishes nothing, so the dialog is closed here too.
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public void stopScan() {
		stop = true;
		this.cancel(false);
		try {
			if (dialog != null)
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

		} catch (IllegalArgumentException e) {

		} catch (final Exception e) {

		} finally {
			dialog = null;
		}

	}

	protected void onProgressUpdate(GridViewItem... values) {
		super.onProgressUpdate(values);
		// After stopScan, a delivered entry empties the list instead of being added.
		if (stop == false && values[0] != null) {

			gridItems.add(values[0]);
			adapter.notifyDataSetChanged();
		} else {
			gridItems.clear();
			adapter.notifyDataSetChanged();
		}
		// The dialog closes as soon as the first folder entry arrives, not when the walk ends.
		try {
			if (dialog != null)
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

		} catch (IllegalArgumentException e) {

		} catch (final Exception e) {

		} finally {
			dialog = null;
		}
	};

	/**
	 * The start folder gets its own entry only when it holds images.
	 */
	public void createGridItems(File directory) {
		// Images in the start folder are counted here, and each subfolder is handed to
		// checkHaveSub. The filter keeps only images and directories.
		File[] files = new File(directory.getPath())
				.listFiles(new ImageFileFilter());

		if (files != null) {
			String temp = "";
			int flag = 0;
			for (File f : files) {

				if (isImageFile(f.getPath())) {

					flag++;
					// Holds the last image in listing order, which becomes the folder's cover.
					temp = f.getPath();
				} else if (f.isDirectory()) {
					checkHaveSub(f);
				}
			}

			// Published after the loop, so subfolder entries come first. For example, a start
			// folder with three .jpg files and one subfolder adds that subfolder's entries, then
			// its own with count 3.
			if (flag > 0) {

				publishProgress(new GridViewItem(directory.getPath(), temp,
						directory.getName(), true, flag));

			}
		}
	}

	public void checkHaveSub(File directory) {
		// Checked once per folder, so a stop takes effect at the next folder entered.
		if (stop == false) {
			File[] files = directory.listFiles(new ImageFileFilter());
			if (files != null) {
				String temp = "";
				int flag = 0;
				for (File f : files) {
					if (isImageFile(f.getPath())) {
						flag++;
						temp = f.getPath();
					}
					// Depth-first descent that skips folders whose names begin with a dot. Each
					// folder's entry follows those of all its subfolders.
					if (f.isDirectory() && f.getName().charAt(0) != '.') {
						checkHaveSub(f);

					}
				}

				if (flag > 0) {
					publishProgress(new GridViewItem(directory.getPath(), temp,
							directory.getName(), true, flag));
				}
			}
		}

	}

	private class ImageFileFilter implements FileFilter {
		public boolean accept(File file) {
			boolean result = true;
			// A path containing either string anywhere is rejected, which also excludes everything
			// beneath such a folder. Otherwise directories pass, and files pass only as images.
			if (file.getPath().contains(".thumbnails")
					|| file.getPath().contains(".nomedia")) {
				result = false;
			} else {
				if (file.isDirectory()) {
				} else {
					result = isImageFile(file.getAbsolutePath());
				}
			}
			return result;
		}
	}

	/**
	 * Compares only the extension, after lower-casing, so .JPG and .Png also match.
	 */
	private boolean isImageFile(String filePath) {
		return filePath.toLowerCase().endsWith(".jpg")   
				|| filePath.toLowerCase().endsWith(".png");

	}
	
}
