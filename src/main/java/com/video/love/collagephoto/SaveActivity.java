/*
 * Shows a saved collage image below a header bar with Back and Share labels, and can set that
 * image as the device wallpaper. onCreate reads the image path from the "linksave" intent extra
 * into linkImage, the one field that the preview, the share listener and the wallpaper task all
 * read. Setting the wallpaper runs as an AsyncTask: a progress dialog opens on the UI thread, the
 * file is decoded at a reduced sample size in the background and handed to WallpaperManager, and a
 * toast reports the outcome. calculateInSampleSize chooses the downsampling factor from the image
 * bounds and the screen size.
 */
package com.video.love.collagephoto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.love.R;

import java.io.File;
import java.io.IOException;

public class SaveActivity extends Activity {
	FrameLayout layout1;
	FrameLayout layout3;
	private LinearLayout layout4;

	/**
	 * Screen size is read once in onCreate and used to size the header and content areas as
	 * fractions of the screen.
	 */
	int witdhScreen, heightScreen;
	ImageView imageView;
	private String linkImage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.save_activity_collage);
		imageView = (ImageView) findViewById(R.id.imageViewShare);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		layout1 = (FrameLayout) findViewById(R.id.layout1);
		layout1.setBackgroundColor(Color.parseColor("#282828"));
		// The header spans the full width and 8% of the screen height; on a 1920-pixel-tall screen
		// that is (int) 153.6 = 153 pixels.
		LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.08));
		par1.leftMargin = (int) (witdhScreen * 0.0);
		par1.topMargin = 0;
		par1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		layout1.setLayoutParams(par1);
		/* Back */
		final TextView back = new TextView(this);
		back.setText("< Back");
		// Before M, the two-argument setTextAppearance(Context, int) is the form to call; from M
		// on, the single-argument form is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			back.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		} else {
			back.setTextAppearance(android.R.style.TextAppearance_Medium);
		}
		back.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams par2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		par2.leftMargin = (int) (witdhScreen * 0.05);
		par2.topMargin = 0;
		par2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		back.setLayoutParams(par2);
		layout1.addView(back);
		/* share */
		final TextView share = new TextView(this);
		share.setText("Share");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			share.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		} else {
			share.setTextAppearance(android.R.style.TextAppearance_Medium);
		}
		share.setTextColor(Color.WHITE);
		FrameLayout.LayoutParams par32 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A right margin of 5% of the width mirrors Back's left margin, giving 54 pixels on a
		// 1080-pixel-wide screen.
		par32.rightMargin = (int) (witdhScreen * 0.05);
		par32.topMargin = 0;
		par32.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		share.setLayoutParams(par32);
		layout1.addView(share);
		/* layout 3 */
		layout3 = (FrameLayout) findViewById(R.id.layout3);
		// The content area takes 83% of the screen height, which is 1593 pixels on a
		// 1920-pixel-tall screen.
		LinearLayout.LayoutParams par3 = new LinearLayout.LayoutParams(
				witdhScreen, (int) (heightScreen * 0.83));
		par3.gravity = Gravity.CENTER;
		layout3.setLayoutParams(par3);
		linkImage = getIntent().getStringExtra("linksave");
		if (linkImage == null) {
			finish();
		}
		// decodeFile loads the image at full resolution for the preview, and a missing or
		// undecodable file yields null, which leaves the ImageView empty.
		Bitmap bmp = BitmapFactory.decodeFile(linkImage);
		imageView.setImageBitmap(bmp);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sharingIntent = new Intent(
						Intent.ACTION_SEND);
				sharingIntent.setType("image/*");
				String shareBody = "Here is the share content body";
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
						"Subject Here");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						shareBody);
				// The image is attached as a file Uri beside the fixed subject and body text, and
				// the chooser lets the user pick the receiving app.
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(linkImage)));
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadInterstitialAd() {

	}

	public void doThing(View v) {
	}

	public void setWallapper(String linkImage) {
		// The task decodes the file named by the linkImage field set in onCreate.
		new SetWallPaper().execute();
	}

	public class SetWallPaper extends AsyncTask<Void, Void, Void> {
		ProgressDialog	savingProssing;
		/**
		 * failed is written in doInBackground and read in onPostExecute, which AsyncTask runs on
		 * the UI thread after the background work ends; it stays false unless setBitmap throws.
		 */
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			savingProssing = new ProgressDialog(SaveActivity.this);
			savingProssing.setMessage("Set Wallpaper..");
			savingProssing.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			SaveActivity.this.getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// A first bounds-only pass fills outWidth and outHeight without allocating pixels, so
			// the sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(linkImage, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			// The second pass must clear inJustDecodeBounds, or decodeFile would again return no
			// bitmap.
			options.inJustDecodeBounds = false;
			Bitmap decodedSampleBitmap = BitmapFactory.decodeFile(linkImage,
					options);
			WallpaperManager wm = WallpaperManager
					.getInstance(SaveActivity.this);
			try {
				wm.setBitmap(decodedSampleBitmap);
			} catch (IOException e) {
				// onPostExecute still runs afterwards and tells of the failure.
				Log.e("xx", "Cannot set image as wallpaper", e);
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			savingProssing.dismiss();
			Toast.makeText(SaveActivity.this, failed ? "Set Wallpaper Failed" : "Set Wallpaper Successful", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Returns 1 when the image fits the requested size in both dimensions, and otherwise the
	 * smaller of the rounded height and width ratios. For example, a 3000x4000 image for a
	 * 1080x1920 screen gives a heightRatio of round(2.08) = 2 and a widthRatio of round(2.78) = 3,
	 * so 2 is returned and the image decodes at 1500x2000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
}
