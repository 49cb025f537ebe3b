/*
 * Grid adapter that shows an icon with a name below it for each link. getView reuses or inflates
 * the item layout and sets the cell to the width and height given to the constructor. It places a
 * square icon and its caption at offsets taken from the cell width, and asks the shared
 * LOADERCACHE instance to load the link at that position into the icon. getItem and getItemId both
 * return the position.
 */
package com.video.love.ladyload;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.love.LOADERCACHE;
import com.video.love.R;

public class LazyAdapter extends BaseAdapter {

    private Context activity;
    /**
     * Static, so it is shared by every instance and replaced on each construction.
     */
    private static LayoutInflater inflater = null;
    private String[] link;
    private String[] name;
    int sizex, sizey;

    public LazyAdapter(Context a, String[] link1, String[] Name, int width,
                       int height) {
        activity = a;
        link = link1;
        sizex = width;
        sizey = height;
        name = Name;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The row count follows the link array, so the name array must be at least as long, since
        // getView reads name[position].
        return link.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.item_frame, null);


        FrameLayout layoutRot = (FrameLayout) vi.findViewById(R.id.layout_item);
        layoutRot.getLayoutParams().width = sizex;
        layoutRot.getLayoutParams().height = sizey;

        ImageView image = (ImageView) vi.findViewById(R.id.icon);
        TextView text = (TextView) vi.findViewById(R.id.text_name);
        // The text is set on each call, so a recycled cell never keeps the previous row's caption.
        text.setText(name[position]);
        text.setTextColor(Color.BLACK);

        FrameLayout.LayoutParams parText = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        parText.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // The caption starts at 93% of the width, just below the icon, which ends at 9% plus 82%,
        // or 91%; with sizex 345 the icon is 282 px square at top 31 and the caption starts at
        // 320.
        parText.topMargin = (int) (sizex * 0.93);
        text.setLayoutParams(parText);

        FrameLayout.LayoutParams parImage = new FrameLayout.LayoutParams(
                (int) (sizex * 0.82), (int) (sizex * 0.82));
        parImage.topMargin = (int) (sizex * 0.09);
        parImage.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(parImage);


        // Loads the link at this position into the reused icon view through the shared loader,
        // passing the cell width.
        LOADERCACHE.getInstance(activity).DisplayImage(link[position], image, sizex);

        return vi;
    }

}
