/*
 * Builds the framing screen in code: a title bar with the picture picker and Save, a screen-wide
 * square layoutPhoto that stacks the picture under the frame, and a grid of frames below. onCreate
 * lists the border_theme folder into listItemFrame, shows the frame whose number matches the
 * index, and hands the same list and adapter to LoadFrameThread. onActivityResult fills in the
 * picture, and save captures layoutPhoto as it is drawn.
 */
package com.video.love.collagephoto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.love.ItemFrame;
import com.video.love.LoadFrameThread;
import com.video.love.R;
import com.video.love.fragment.AdapterFrame;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows frame "current_index_frame" of LoveVideo/border_theme over a picture picked from the
 * gallery. Below are the frames: the downloaded ones, then those LoadFrameThread adds from the
 * server. Save writes the framed picture under the app's folder and opens SaveActivity with it.
 */
public class MainMagazineActivity extends Activity {

	final int SELECT_PHOTO = 100;
	int witdhScreen, heightScreen;
	int currentIndexFrame;
	FrameLayout layoutPhoto;
	ImageView imagePhoto, imageFrame;
	ArrayList<ItemFrame> listItemFrame = new ArrayList<ItemFrame>();
	AdapterFrame adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout layoutRoot = new FrameLayout(this);
		layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));
		setContentView(layoutRoot);
		witdhScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightScreen = getWindowManager().getDefaultDisplay().getHeight();
		// A missing extra gives frame 0.
		currentIndexFrame = getIntent().getIntExtra("current_index_frame", 0);
		String folder = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/LoveVideo/border_theme";

		FrameLayout layoutTitle = Util.createLayerTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.08));
		layoutTitle.setBackgroundColor(Color.parseColor("#282828"));
		layoutRoot.addView(layoutTitle);
		TextView textPick = Util.createTextViewCENTERLEFT(this, witdhScreen / 20, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textPick.setText("+ Picture");
		textPick.setTextColor(Color.WHITE);
		textPick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		layoutTitle.addView(textPick);
		textPick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(in, SELECT_PHOTO);
			}
		});
		ImageView imageSave = Util.createImageViewRightTop(this, witdhScreen / 40, (int) (heightScreen * 0.01), witdhScreen / 5, (int) (heightScreen * 0.06));
		imageSave.setBackgroundResource(R.drawable.icon_done);
		layoutTitle.addView(imageSave);
		imageSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// On a 1080x1920 screen the square starts 172 pixels down and is 1080 by 1080.
		layoutPhoto = Util.createLayerTop(this, 0, (int) (heightScreen * 0.09), witdhScreen, witdhScreen);
		layoutRoot.addView(layoutPhoto);
		imagePhoto = Util.createImageView(this, 0, 0, witdhScreen, witdhScreen);
		imagePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		layoutPhoto.addView(imagePhoto);
		// It is added after the picture, so the frame draws on top; FIT_XY stretches it over the
		// whole square while the picture is cropped to fill it.
		imageFrame = Util.createImageView(this, 0, 0, witdhScreen, witdhScreen);
		imageFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		layoutPhoto.addView(imageFrame);

		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File f : files) {
				String name = f.getName();
				// Each file serves as both its own icon and its own link.
				listItemFrame.add(new ItemFrame(name, name));
				// The frame number stands between a 10-character prefix and the extension, as
				// AdapterFrame reads it.
				if (name.length() > 14 && name.substring(10, name.length() - 4).equals("" + currentIndexFrame)) {
					imageFrame.setImageBitmap(BitmapFactory.decodeFile(f.getPath()));
				}
			}
		}
		// The grid fills what is left: on a 1080x1920 screen it starts at 192+1080=1272 and is 648
		// tall.
		int top = (int) (heightScreen * 0.1) + witdhScreen;
		GridView grid = new GridView(this);
		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(witdhScreen, heightScreen - top);
		pa.topMargin = top;
		grid.setLayoutParams(pa);
		grid.setNumColumns(4);
		layoutRoot.addView(grid);
		adapter = new AdapterFrame(this, listItemFrame, witdhScreen / 4, witdhScreen / 4);
		grid.setAdapter(adapter);
		// LoadFrameThread gets the very list and adapter that the grid uses.
		new LoadFrameThread(this, adapter, listItemFrame).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			// Only the DATA column is asked for, so it is column 0; with no row the picture stays
			// as it was, and the cursor is closed either way.
			Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				imagePhoto.setImageBitmap(BitmapFactory.decodeFile(cursor.getString(0)));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Draws the picture with its frame as one image into <package>/Collage and shows it.
	 */
	public void save() {
		Bitmap bitmap = Util.getBitmapFromViewTranparen(layoutPhoto);
		if (bitmap == null) {
			return;
		}
		// The value savePhotoBitmap returns is passed to SaveActivity as linksave.
		String link = Util.savePhotoBitmap(bitmap, getPackageName() + "/Collage", Util.createNameTime() + ".jpg");
		// The bitmap is handed to Util.recyleBitmap once saved, since nothing here uses it
		// afterwards.
		Util.recyleBitmap(bitmap);
		Intent in = new Intent(this, SaveActivity.class);
		in.putExtra("linksave", link);
		startActivity(in);
	}
}
