/*
 * Builds the screen in code: onCreate reads the index (default 1) and the picture path from the
 * Intent, decodes the picture once through squareBitmap into the bitmap field, and shows it in a
 * screen-wide square view. The Done listener reads that same bitmap and indexName, writes the file
 * with Util.savePhotoBitmap and finishes with RESULT_OK.
 */
package com.video.love;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.video.love.lib.Util;

/**
 * Shows one picked picture; Done saves it, cut square to the video's 480x480, as frame n
 * (LoveVideo/input/n.jpg, n from "index_name") and returns n. Back returns nothing.
 */
public class EditImageActivity extends Activity {

	final String KEY_INDEX_NAME = "index_name";
	int witdhScreen, heightScreen;
	int indexName;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout layoutRoot = new FrameLayout(this);
		layoutRoot.setBackgroundColor(Color.parseColor("#282828"));
		setContentView(layoutRoot);
		Display display = getWindowManager().getDefaultDisplay();
		witdhScreen = display.getWidth();
		heightScreen = display.getHeight();
		indexName = getIntent().getIntExtra(KEY_INDEX_NAME, 1);
		// An unreadable path makes decodeFile return null, which squareBitmap passes on; Done then
		// saves nothing but still returns the index.
		bitmap = squareBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("link")));

		ImageView image = Util.createImageView(this, 0, 0, witdhScreen, witdhScreen);
		image.setImageBitmap(bitmap);
		layoutRoot.addView(image);

		// Done sits in the top-right corner: on a 1080-pixel-wide screen it is 270 by 135 with a
		// 27-pixel margin.
		ImageView imageDone = Util.createImageViewRightTop(this, witdhScreen / 40, witdhScreen / 40, witdhScreen / 4, witdhScreen / 8);
		imageDone.setBackgroundResource(R.drawable.icon_done);
		layoutRoot.addView(imageDone);
		imageDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					Util.savePhotoBitmap(bitmap, getPackageName() + "/LoveVideo/input", indexName + ".jpg");
				}
				Intent in = new Intent();
				in.putExtra(KEY_INDEX_NAME, indexName);
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}

	/**
	 * The centre square of the picture, scaled to 480x480; null for a picture that can't be read.
	 */
	static Bitmap squareBitmap(Bitmap source) {
		if (source == null) {
			return null;
		}
		// For a 1200x800 picture, side is 800 and the crop starts at x 200, y 0, giving the middle
		// 800x800 before it is scaled.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, 480, 480, true);
	}
}
