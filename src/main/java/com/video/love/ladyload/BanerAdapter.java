/*
 * Grid adapter that shows each link as one image filling its whole cell. getView reuses or
 * inflates the item layout, forces the cell and its image view to the width and height given to
 * the constructor, and asks the shared LOADERCACHE instance to load the link at that position into
 * the image. getItem and getItemId both return the position.
 */
package com.video.love.ladyload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.video.love.LOADERCACHE;
import com.video.love.R;

public class BanerAdapter extends BaseAdapter {

    private Context activity;
    /**
     * Static, so it is shared by all instances and replaced by each constructor from its own
     * context.
     */
    private static LayoutInflater inflater = null;
    private String[] link;
    private String[] name;
    int sizex, sizey;

    public BanerAdapter(Context a, String[] link1, String[] Name, int width,
                        int height) {
        activity = a;
        link = link1;
        sizex = width;
        sizey = height;
        name = Name;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The number of rows is the length of the link array.
        return link.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.item_frame, null);


        FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layout_item);
        layoutRot.getLayoutParams().width = sizex;
        layoutRot.getLayoutParams().height = sizey;

        // Unlike the border adapter, the image view from the layout is reused, so no extra views
        // build up in a recycled cell.
        ImageView image = (ImageView) vi.findViewById(R.id.icon);

        // The image takes the full cell size and is centred horizontally.
        FrameLayout.LayoutParams parImage2 = new FrameLayout.LayoutParams(
                sizex, sizey);
        parImage2.gravity = Gravity.CENTER_HORIZONTAL;

        image.setLayoutParams(parImage2);


        // The link at this position is handed to the shared loader along with the target view and
        // the cell width.
        LOADERCACHE.getInstance(activity).DisplayImage(link[position], image, sizex);

        return vi;
    }

}
