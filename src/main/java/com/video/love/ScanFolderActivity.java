/*
 * Lets the user browse folders under external storage, collect up to 30 image paths, pass them
 * through an image-editing screen and then turn the edited frames into a video with FFmpeg. A
 * stack of folders drives a directory list and a four-column image grid. Grid taps and gallery
 * picks add a thumbnail to a bottom strip and a path to the shared static list. The done button
 * starts a chain of EditImageActivity launches driven through onActivityResult. Once the returned
 * index passes the last path, createVideo writes a lead frame and execFFmpegBinary runs the
 * command, opening EditVideoActivity on success.
 */
package com.video.love;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.video.love.lib.Util;
import com.video.love.scanfolder.GridAdapter;
import com.video.love.scanfolder.GridViewItem;
import com.video.love.scanfolder.ListAdapter;
import com.video.love.scanfolder.ScanDirectionImage;
import com.video.love.scanfolder.ScanImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanFolderActivity extends Activity {
	FrameLayout layoutRoot;
	private FrameLayout layoutList;
	private FrameLayout layoutGrid;
	private FrameLayout layoutSelect;
	private FrameLayout layoutTilte;
	/**
	 * Backs the grid adapter and is filled by ScanImage for the folder opened last, while
	 * directionItems backs the list adapter. Both lists are cleared in place rather than replaced
	 * because the adapters hold these same instances.
	 */
	List<GridViewItem> imageItems = new ArrayList<GridViewItem>();
	List<GridViewItem> directionItems = new ArrayList<GridViewItem>();
	ListAdapter adapterDirection;
	public static GridAdapter adapterImage;
	int width, height;
	GridView girdView;
	File rootFile;
	TextView titleDirection;
	LinearLayout layoutContainImageSelect;
	/**
	 * Navigation stack of folders. The bottom entry is the external storage root pushed in
	 * onCreate, and it is never popped because both back paths pop only when more than one entry
	 * remains.
	 */
	List<File> listCurrentFile = new ArrayList<File>();
	/**
	 * Paths chosen for the video, in order, and the same path may appear more than once. It is
	 * static, so it is cleared on create and on both exits from the root folder to keep a
	 * selection from carrying into a new session.
	 */
	public static ArrayList<String> listSelectPaht = new ArrayList<String>();
	ListView listView;
	TextView textNumberSelect;
	/**
	 * Request code for the gallery picker. SELECT_PHOTO_SAVE tags each EditImageActivity launch in
	 * the edit chain, and onActivityResult branches on the two.
	 */
	private final int SELECTPHOTO = 342;
	private FrameLayout layoutPick;
	ScanImage scanImage;
	ScanDirectionImage scanFile;
	 ProgressDialog progressStatus;
	final int SELECT_PHOTO_SAVE = 1;
	/**
	 * Position of the path to send to the editor next; it is reset to 0 when the chain starts and
	 * when it ends.
	 */
	int currentEditImage = 0;
	final String KEY_INDEX_NAME = "index_name";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_scan_folder);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size in pixels. Every layer and thumbnail below is sized as a fraction of it; on
		// a 1080 × 1920 screen, for example, (int)(1920 * .72) = 1382 and width / 5 = 216.
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		// Drops any selection left in the static list by an earlier instance.
		listSelectPaht.clear();
		layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);
		layoutPick = Util.createLayerTop(this, 0, (int) (height * .06),
				width,(int) (height * .05));
		layoutTilte = Util.createLayerTop(this, 0, (int) (height * .0),
				width,(int) (height * .06));
		layoutList = Util.createLayerTop(this, 0, (int) (height * .11),
				width,(int) (height * .72));
		layoutGrid = Util.createLayerTop(this, 0, (int) (height * .11),
				width,(int) (height * .72));
	 
		layoutSelect = Util.createLayerBottom(this, 0, (int) (height * .0),
				width, (int) (height * .17));
	 
		layoutSelect.setBackgroundColor(Color.parseColor("#585b5b"));

		layoutPick.setBackgroundColor(Color.parseColor("#d1d9c4"));
		// Darkens the bar on press and restores it on release, launching the gallery picker only
		// on ACTION_UP. Returning true consumes the gesture, which is what lets the UP event reach
		// this listener.
		layoutPick.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					layoutPick.setBackgroundColor(Color.parseColor("#282828"));
				}
				if(event.getAction() == MotionEvent.ACTION_UP)
				{
					layoutPick.setBackgroundColor(Color.parseColor("#d1d9c4"));
					Intent in = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(in, SELECTPHOTO);
				}
				return true;
			}
		});
		TextView te = Util.createTextViewCenter(this, 0, 0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		te.setTextColor(Color.parseColor("#282828"));
		te.setText("+ Pick Picture From Gallery");
		layoutPick.addView(te);
		layoutPick.setBackgroundColor(Color.parseColor("#d1d9c4"));
		layoutGrid.setBackgroundColor(Color.parseColor("#ffffff"));
		layoutGrid.setBackgroundColor(Color.parseColor("#ffffff"));
		// FrameLayout draws later children on top, so the title and pick bar sit above the list
		// and grid layers. Those two overlap exactly, and only one of them is visible at a time.
		layoutRoot.addView(layoutList);
		layoutRoot.addView(layoutGrid);
		layoutRoot.addView(layoutSelect);
		layoutRoot.addView(layoutTilte);
		layoutRoot.addView(layoutPick);
		layoutTilte.setBackgroundColor(Color.parseColor("#282828"));
		// The directory list is shown first, and loadListImage and loadDirection swap the two
		// layers.
		layoutGrid.setVisibility(View.INVISIBLE);
		File currentFile =Environment.getExternalStorageDirectory();
		listCurrentFile.add(currentFile);
		rootFile = Environment.getExternalStorageDirectory();
		listView = new ListView(this);
		listView.setDividerHeight(1);

		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(pa);
		listView.setOnItemClickListener(new OnItemClickListener() {
			 

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// Only directory entries react. Opening one loads its images into the grid and
				// pushes it on the stack, so back returns to the folder list.
				if (directionItems.get(index).isDirectory()) {
					File currentFile = new File(directionItems.get(index).getPath());
					loadListImage(currentFile);
					listCurrentFile.add(currentFile);
					titleDirection.setText(currentFile.getName());
				}
			}

		});
		layoutList.addView(listView);
		adapterDirection = new ListAdapter(this, LOADERCACHE.getInstance(this),
				directionItems, width);
		listView.setAdapter(adapterDirection);
		girdView = new GridView(this);
		FrameLayout.LayoutParams paGrid = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paGrid.gravity = Gravity.TOP;
		girdView.setLayoutParams(paGrid);
		girdView.setNumColumns(4);
		girdView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		girdView.setMinimumHeight(width / 4);
		adapterImage = new GridAdapter(this, LOADERCACHE.getInstance(this),
				imageItems, width);
		girdView.setAdapter(adapterImage);
		layoutGrid.addView(girdView);
		

		girdView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Caps the selection at 30 paths, the same limit the gallery result applies. Each
				// tap appends even if that image is already selected.
				if(listSelectPaht.size() < 30)
				{
					girdView.setItemChecked(index, true);
					// The strip's parent is the HorizontalScrollView built in initSelectList, so
					// that method must have run before any tap.
					HorizontalScrollView scroll = (HorizontalScrollView) layoutContainImageSelect
							.getParent();

					layoutContainImageSelect
							.addView(addImageSelect(imageItems
									.get(index).getPath()));
					// Scrolls the strip to its right end so the newest thumbnail comes into view.
					scroll.fullScroll(View.FOCUS_RIGHT);
					listSelectPaht.add(imageItems.get(index).getPath());
					textNumberSelect.setText(listSelectPaht.size()+" Images");
				}
				else
				{
					Toast.makeText(ScanFolderActivity.this, "Limit Images", Toast.LENGTH_SHORT).show();
				}

			}
		});
		

		// initTitle creates titleDirection, which loadDirection writes to, so both init calls must
		// come before the first directory load.
		initSelectList();
		initTitle();
		loadDirection(currentFile);
	}

	public void initTitle() {
		ImageView imageBack = Util
				.createImageViewLeft(this, width / 40, 0,
						width / 15, width / 15);
		imageBack.setBackgroundResource(R.drawable.icon_back);
		layoutTilte.addView(imageBack);
		imageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Pops the current folder and reloads the list for the one beneath it. At the root
				// it instead clears the selection and the loader cache and closes the screen.
				if(listCurrentFile.size()>1)
				{
					listCurrentFile.remove(listCurrentFile.size()-1);
					File currentFile  =  listCurrentFile.get(listCurrentFile.size()-1);
					loadDirection(currentFile);
				}
				else
				{
					if(listSelectPaht!=null)
					{
						listSelectPaht.clear();
					}
					LOADERCACHE.getInstance(ScanFolderActivity.this).clearCache();
					ScanFolderActivity.this.finish();
				}
			}
		});

		ImageView imageDone = Util.createImageViewRightTop(this, width / 40, 
				width/60, width / 8, width / 16);
		
		imageDone.setBackgroundResource(R.drawable.icon_done);
		layoutSelect.addView(imageDone);
		titleDirection = Util.createTextViewCenter(this, 0, 0, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		titleDirection.setTextColor(Color.WHITE);
		titleDirection.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		layoutTilte.addView(titleDirection);
		imageDone.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// At least two paths are needed; with fewer, any touch, press or release alike,
				// shows the toast.
				if(listSelectPaht.size() > 1)
				{
					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						imageDone.setBackgroundResource(R.drawable.icon_done_press);

					}
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						// Starts the edit chain by emptying the working folders and fixing the
						// frame duration from the count. The first path is then opened with index
						// 1, the position after the one being edited.
						currentEditImage = 0;
						 imageDone.setBackgroundResource(R.drawable.icon_done);
								initFolder();
								calutationDuration();
								String link = listSelectPaht.get(currentEditImage);
								Intent in =new Intent(ScanFolderActivity.this,EditImageActivity.class);
								in.putExtra("link", link);
								in.putExtra(KEY_INDEX_NAME, currentEditImage+1 );
								startActivityForResult(in, SELECT_PHOTO_SAVE);
								
							}
				}
				else
				{
					Toast.makeText(ScanFolderActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
				}
				
				return true;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(layoutRoot);
		LOADERCACHE.getInstance(this).clearCache();
	}
	/**
	 * Recursively detaches drawable callbacks and clears ImageView contents so the view tree lets
	 * go of its bitmaps on destroy. AdapterView children are skipped because the adapter owns them
	 * and AdapterView does not support removeAllViews.
	 */
	protected void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	/**
	 * Deletes and recreates the input and output_temp folders under the package-named folder in
	 * external storage. This keeps frames and videos from an earlier run out of this one.
	 */
	public void initFolder()
	{
		Util.deleteDir(new File(Environment.getExternalStorageDirectory(),
				getPackageName()+"/LoveVideo/input"));
		Util.createDirIfNotExists(getPackageName() + "/LoveVideo/input");
		Util.deleteDir(new File(Environment.getExternalStorageDirectory(),
				getPackageName()+"/LoveVideo/output_temp"));
		Util.createDirIfNotExists(getPackageName() + "/LoveVideo/output_temp");
	}
	float duration_frame = 1.0f;
	/**
	 * Seconds each image stays on screen: 1.0 for up to 20 paths and 0.6 for 21 to 50. Above 50,
	 * the reset to 1.0 on the first line stands, but since adding stops at 30 only the first two
	 * cases occur.
	 */
	public void calutationDuration()
	{
		duration_frame =1.0f;
		if(listSelectPaht.size() <=20)
		{
			duration_frame = 1.0f;
		}
		else if(listSelectPaht.size() <= 50)
		{
			duration_frame = 0.6f;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case SELECT_PHOTO_SAVE:
			// Any result other than RESULT_OK ends the chain without a video.
			if (resultCode == RESULT_OK) {
				// The next position comes from the returned intent and defaults to 0. With three
				// paths, a returned 1 or 2 opens that path, while a returned 3 is not below the
				// size and starts createVideo.
				currentEditImage= imageReturnedIntent.getIntExtra(KEY_INDEX_NAME, 0);
				if(currentEditImage < listSelectPaht.size())
				{
					String link = listSelectPaht.get(currentEditImage);
					Intent in =new Intent(ScanFolderActivity.this,EditImageActivity.class);
					in.putExtra("link", link);
					in.putExtra(KEY_INDEX_NAME, currentEditImage+1 );
					startActivityForResult(in, SELECT_PHOTO_SAVE);
				}
				else
				{
					currentEditImage = 0;
					createVideo();
				}
				
			}
			break;
		case SELECTPHOTO:
			if (resultCode == RESULT_OK) {
				// Same 30-path cap as grid taps. A picked image whose path cannot be resolved is
				// ignored without a message.
				if(listSelectPaht.size()<30)
				{
					String  link = getRealPathFromURI(imageReturnedIntent.getData());
					if(link != null)
					{
						File fileTemp = new File(link);
						HorizontalScrollView scroll = (HorizontalScrollView) layoutContainImageSelect
								.getParent();

						layoutContainImageSelect
								.addView(addImageSelect(fileTemp.getPath()));
						scroll.fullScroll(View.FOCUS_RIGHT);
						listSelectPaht.add(fileTemp.getPath());
						textNumberSelect.setText(listSelectPaht.size()+" Images");
					}
				}
				else
				{
					Toast.makeText(ScanFolderActivity.this, "Limit Images", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	/**
	 * The CursorLoader query runs synchronously on the calling thread here. No row or no data
	 * column gives null.
	 */
	private String getRealPathFromURI(Uri contentUri)
	{
	      // Asks the media store for the DATA column, which holds the picked image's file-system
	      // path.
	      String[] proj = { MediaStore.Images.Media.DATA };
	      CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
	      Cursor cursor = loader.loadInBackground();
	      int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	      String result = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
	      cursor.close();
	      return result;
	}
	/**
	 * Builds the bottom strip: the count label, plus a horizontal scroll view holding the linear
	 * layout that addImageSelect cells are appended to.
	 */
	public void initSelectList() {
		textNumberSelect = Util.createTextView(this, width / 50, width / 50, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		textNumberSelect.setTextColor(Color.WHITE);
		textNumberSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textNumberSelect.setAlpha(0.7f);
		layoutSelect.addView(textNumberSelect);
		HorizontalScrollView ho = new HorizontalScrollView(this);
		layoutSelect.addView(ho);
		layoutContainImageSelect = Util.createLayerLineroButton(
				this, 0, 0, LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		ho.addView(layoutContainImageSelect);
	}

	/**
	 * Builds one strip cell: a width/5 square frame with a width/6 thumbnail at its bottom and a
	 * width/25 remove button at its top-left. On a 1080-pixel-wide screen these are 216, 180 and
	 * 43 pixels. The remove button deletes the cell and one matching path, then refreshes the
	 * count.
	 */
	public FrameLayout addImageSelect(final String paht) {
		FrameLayout layout = new FrameLayout(this);
		LinearLayout.LayoutParams paroot = new LinearLayout.LayoutParams(
				width / 5, width / 5);
		paroot.gravity = Gravity.BOTTOM ;
		layout.setLayoutParams(paroot);
		final ImageView image = new ImageView(this);

		FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(
				width / 6, width / 6);
		pa.gravity = Gravity.BOTTOM ;
		image.setPadding(4, 4, 4, 4);
		image.setLayoutParams(pa);
		layout.addView(image);
		image.setScaleType(ScaleType.CENTER_CROP);
		LOADERCACHE.getInstance(this).DisplayImage(paht, image, width/8);
		final ImageView imageExit = new ImageView(this);
		FrameLayout.LayoutParams paback = new FrameLayout.LayoutParams(
				width / 25, width / 25);
		paback.gravity = Gravity.LEFT | Gravity.TOP;
		paback.topMargin = width / 200;
		paback.leftMargin = width / 200;
		imageExit.setLayoutParams(paback);
		imageExit.setBackgroundResource(R.drawable.icon_remove);
		layout.addView(imageExit);
		imageExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 image.setBackground(null);
				 image.setImageBitmap(null);
				imageExit.setBackgroundResource(0);
				layoutContainImageSelect.removeView(layout);
				removeStringArray(listSelectPaht, paht);
				textNumberSelect.setText(listSelectPaht.size()+" Images");
			}
		});
		return layout;
	}

	/**
	 * Removes only the first equal entry and does nothing if the name is absent. The break is
	 * required because continuing a for-each after removing would throw
	 * ConcurrentModificationException.
	 */
	public void removeStringArray(ArrayList<String> list, String name) {
		for (String temp : list) {
			if (temp.equals(name)) {
				list.remove(temp);
				break;
			}
		}
	}

	/**
	 * Clears the list and starts a ScanDirectionImage for path. Any earlier scan is stopped first,
	 * and a new task is created only when the old one then reports isCancelled.
	 */
	private void loadDirection(File path) {
		directionItems.clear();
		adapterDirection.notifyDataSetChanged();
		titleDirection.setText("");
		if (scanFile != null) {
			scanFile.stopScan();
			if (scanFile.isCancelled()) {
				scanFile = new ScanDirectionImage(this, path, directionItems,
						adapterDirection);
				scanFile.execute();
			}
		} else {
			scanFile = new ScanDirectionImage(this, path, directionItems,
					adapterDirection);
			scanFile.execute();
		}
		
		layoutList.setVisibility(View.VISIBLE);
		layoutGrid.setVisibility(View.INVISIBLE);
	}
	/**
	 * Same pattern for the image grid. Its items are cleared first so images from the previous
	 * folder do not show while the new scan runs.
	 */
	public void loadListImage(File path)
	{
		imageItems.clear();
		adapterImage.notifyDataSetChanged();
		if (scanImage != null) {
			scanImage.stopScan();
			if (scanImage.isCancelled()) {
				scanImage = new ScanImage(this, path.getPath(), imageItems);
				scanImage.execute();
			}
		} else {
			scanImage = new ScanImage(this, path.getPath(), imageItems);
			scanImage.execute();
		}
		layoutList.setVisibility(View.INVISIBLE);
		layoutGrid.setVisibility(View.VISIBLE);
	}
	@Override
	public void onBackPressed() {
		// Same navigation as the title's back icon, but at the root it hands over to the default
		// back handling, which finishes the activity.
		if(listCurrentFile.size()>1)
		{
			listCurrentFile.remove(listCurrentFile.size()-1);
			File currentFile  =  listCurrentFile.get(listCurrentFile.size()-1);
			loadDirection(currentFile);
		}
		else
		{
			if(listSelectPaht!=null)
			{
				listSelectPaht.clear();
			}
			LOADERCACHE.getInstance(this).clearCache();
			super.onBackPressed();
		}
		
	}
	public void createVideo()
	{// Ignore while a conversion is already running
		if(progressStatus!=null && progressStatus.isShowing()){
			return;
		}
		if(listSelectPaht.size() > 1)
		{
			Util.deleteDir(new File(Environment.getExternalStorageDirectory(),
					getPackageName()+"/LoveVideo/output_temp"));
			Util.createDirIfNotExists(getPackageName() + "/LoveVideo/output_temp");
			// The asset frame is saved as input/0.jpg, the first image of the numbered sequence
			// FFmpeg reads.
			Bitmap emptyFrame = Util.getBitmapFromAsset(this, "image/0.png");
			savePhoto(emptyFrame);
			progressStatus = ProgressDialog.show(
					ScanFolderActivity.this, "Copying files..",
					"", true);
			progressStatus.show();
	    // Here is the command 
		String rootFile= Environment.getExternalStorageDirectory().getPath()+"/"+getPackageName();
		String nameImagesInput = rootFile+"/LoveVideo/input/%d.jpg";
		String temp_out =  rootFile+"/LoveVideo/output_temp/"+Util.createNameTime()+"temp_basic.mp4";
		String temp_out2=  rootFile+"/LoveVideo/output_temp/"+Util.createNameTime()+"temp2.mp4";
		// "-framerate 1/" + duration_frame reads one input image every duration_frame seconds;
		// 1/0.6, for example, is about 1.67 per second. -r 20 sets the output to 20 frames per
		// second. %d.jpg with -start_number 0 reads 0.jpg, 1.jpg and so on up to the first missing
		// number.
		String cmd1 = "-framerate 1/"+duration_frame+" -start_number 0 -i "+nameImagesInput+" -vcodec mpeg4 -q:v 3 -r 20 -vf scale=480x480 "+temp_out;
		String cmd2 = "-y -i "+temp_out+" -strict experimental -vf curves=vintage -s 480x480 -r 20 -aspect 1:1 -ab 48000 -ac 2 -ar 22050 -b 2097k -vcodec mpeg4 "+temp_out2;
		
		
		// Splitting on single spaces yields one argument per token, so none of the joined paths
		// may contain a space.
		String[] command1 = cmd1.split(" ");
		ArrayList<String[]> listComae =  new ArrayList<String[]>();
		// Commands run in list order, and temp_out is the file handed to the video editor once the
		// last one finishes.
		listComae.add(command1);
		execFFmpegBinary(0,listComae,temp_out);
		
	
		}
		else
		{
			Toast.makeText(ScanFolderActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Runs command[index] and starts the next one from its onFinish, so commands never overlap.
	 * The chain ends after the last index or at the first failure. A
	 * FFmpegCommandAlreadyRunningException is caught with no further action.
	 */
	private void execFFmpegBinary(final int index,final ArrayList<String[]> command,final String nameOutput) {
		final int lastIndex = index +1;
		try {
			 FFMPEG.getInstance(this);
				FFMPEG.ffmpeg.execute(command.get(index), new ExecuteBinaryResponseHandler() {
				    boolean failed;

				    @Override
				    public void onFailure(String s) {
				    	failed = true;
				    }

				    @Override
				    public void onSuccess(String s) {
				    }

				    @Override
				    public void onProgress(String s) {
				    	// Shows each FFmpeg output line in the dialog. This relies on
				    	// progressStatus still being set, which holds until the final onFinish
				    	// clears it.
				    	progressStatus.setMessage("Processing\n"+s);
				    }

				    @Override
				    public void onStart() {
				    }

				    @Override
				    public void onFinish() {
				    	// After the last command, closes the dialog and opens the video editor
				    	// with the first output path and the per-image duration. A failed
				    	// command ends the chain with a toast instead.
				    	if(lastIndex == command.size() || failed)
				    	{
				    		
				    		try
							{
								if (progressStatus!=null && progressStatus.isShowing())
									progressStatus.dismiss();
							} catch (IllegalArgumentException e) {
							
							}
							catch (Exception e) {
							}
							finally
							{
								progressStatus=null;
							}
				    		if (failed) {
				    			Toast.makeText(ScanFolderActivity.this, "Can't create video", Toast.LENGTH_SHORT).show();
				    			return;
				    		}
				    		Intent in = new Intent(ScanFolderActivity.this,EditVideoActivity.class);
				    		in.putExtra("KEY_LINK_VIDEO", nameOutput);
				    		in.putExtra("KEY_DURATION", duration_frame);
				    		startActivity(in);
				    	}
				    	else
				    	{
				    		execFFmpegBinary(lastIndex, command,nameOutput);
				    	}
				    }
				});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}
	
	
	/**
	 * Writes bmp as a quality-100 JPEG to input/0.jpg, replacing any file already there. Returns
	 * the file's path, or an empty string if writing fails; the stream is closed on both paths.
	 */
	public String savePhoto(Bitmap bmp) {
		String outStringImage = "";
 
		Util.createDirIfNotExists(getPackageName()+"/LoveVideo/input");
		File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "/"+getPackageName()+"/LoveVideo/input");
		imageFileFolder.mkdir();
 
		FileOutputStream out = null;
		File imageFileName = new File(imageFileFolder, "0.jpg");
 
		try {
			out = new FileOutputStream(imageFileName);
			bmp.compress(CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			outStringImage = imageFileName.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) out.close();
			} catch (IOException ignore) {
			}
		}
 
		return outStringImage;
	}
}
