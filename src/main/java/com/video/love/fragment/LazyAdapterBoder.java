/*
 * Shows one remote image per grid cell and starts a file download when a cell is touched. getView
 * sizes each recycled or new cell to the fixed width and height given to the constructor, and puts
 * a freshly created image view inside it. It then asks the shared LOADERCACHE instance to fill
 * that view from the icon link at that position. The touch listener, one instance per adapter and
 * attached to every cell, works out which position was released. It builds a download URL from
 * that position's name and runs a DownloadFileBorder task with a progress dialog. Dismissing that
 * dialog before the task reports it has finished cancels the download.
 */
package com.video.love.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.video.love.LOADERCACHE;
import com.video.love.R;

public class LazyAdapterBoder extends BaseAdapter {

    private Context activity;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with one obtained
     * from that instance's context.
     */
    private static LayoutInflater inflater = null;
    private String[] linkICon;
    private String[] name;
    /**
     * Cell width and height in pixels; sizex also sets the image size and its margins.
     */
    int sizex, sizey;

    public LazyAdapterBoder(Context context, String[] Link,
                             String[] Name, int width, int height) {
        activity = context;
        linkICon = Link;
        sizex = width;
        sizey = height;
        name = Name;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The row count comes from the link array alone, so name must be at least as long, because
        // the touch listener reads name[position].
        return linkICon.length;
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the link or name stored there.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Only a new cell is inflated; a recycled one keeps its earlier layout, so the sizing
        // below is reapplied on every call.
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_frame1, null);

        FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layout_item);
        layoutRot.getLayoutParams().width = sizex;
        layoutRot.getLayoutParams().height = sizey;


        // A new image view is made on each call instead of reusing one from the layout.
        ImageView image = new ImageView(activity);

        FrameLayout.LayoutParams pa;
        // The square image is 85% of the cell width, centred, then pulled left by 5% and up by
        // 10%; with sizex 200 it is 170 by 170, shifted 10 px left and 20 px up.
        pa = new FrameLayout.LayoutParams((int) (sizex *0.85), (int) (sizex *0.85));
        pa.leftMargin =-(int) (sizex *0.05);
        pa.topMargin = -(int) (sizex *0.1);
        pa.gravity = Gravity.CENTER;
        image.setLayoutParams(pa);

        // A recycled cell still holds the image of the position it showed before.
        layoutRot.removeAllViews();
        layoutRot.addView(image);

        LOADERCACHE.getInstance(activity).DisplayImage(linkICon[position], image, sizex);

        // Because onTouch returns true for every event, this frame consumes the whole gesture
        // itself.
        layoutRot.setOnTouchListener(downloadListener);

        return vi;
    }

    // On release, downloads the border theme of the touched grid item
    private OnTouchListener downloadListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP starts anything; down and move events just fall through to return
            // true.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    // v is the frame that received the touch, so its parent is taken as the cell
                    // and the cell's parent as the grid; getPositionForView then gives the adapter
                    // position the cell currently shows.
                    View itemView = (View) v.getParent();
                    GridView grid = (GridView) itemView.getParent();
                    final int position = grid.getPositionForView(itemView);

                    // A horizontal bar from 0 to 100 that can be cancelled, so a back press can
                    // dismiss it.
                    final ProgressDialog pDialog;
                    pDialog = new ProgressDialog(activity);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);

                    // With a name of "a.zip" the URL is the name_vps string resource followed by
                    // "public_html/android_ads/LOVE_THEME/a.zip".
                    String linkTheme =  activity.getResources().getString(R.string.name_vps) + "public_html/android_ads/LOVE_THEME/" + name[position];

                    // The task gets the cell view, the dialog, the URL, the file name and a folder
                    // path built from the package name.
                    final DownloadFileBorder d = new DownloadFileBorder(activity,itemView, pDialog, linkTheme, name[position], "/" + activity.getPackageName() + "/LoveVideo/border_theme");
                    d.execute();
                    // Set after execute: dismissal while isFinish is false cancels the task and
                    // shows a toast, while dismissal after completion does nothing.
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(!d.isFinish()) {
                                d.cancelDow();
                                Toast.makeText(activity, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                }
            }
            return true;
        }
    };

}
