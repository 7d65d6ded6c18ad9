/*
 * Supplies grid cells for a list of product images and titles. Each cell inflates item_frame,
 * sizes its frame, title and icon from AllProductsActivity.screenWidth, sets the title text and
 * hands the image URL to ImageLoader to fill the icon. The adapter holds the two arrays as given
 * and reports one item per image URL, with the position itself as both item and id.
 */
package com.video.anivideo.ladyload;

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

import com.video.anivideo.R;

public class ProductGridAdapter extends BaseAdapter {
    private String[] imageUrls;
    private String[] titles;
    private Context context;
    /**
     * Static, so each new adapter overwrites the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    int containerSize;

    public ProductGridAdapter(Context context, String[] imageUrls, String[] titles, int containerWidth, int containerHeight) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.containerSize = containerWidth;
        this.titles = titles;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        // Titles are read at the same positions, so titles must be at least as long as imageUrls.
        return this.imageUrls.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            // A recycled convertView is reused as is; every size and text below is set again so
            // nothing from its earlier position remains.
            view = inflater.inflate(R.layout.item_frame, null);
        }

		// Item frames are half the screen wide with a 380:496 aspect ratio
		FrameLayout frameLayout = view.findViewById(R.id.layout_item);
		ViewGroup.LayoutParams frameParams = frameLayout.getLayoutParams();
		frameParams.width = (int)(0.5*AllProductsActivity.screenWidth);
		// For a 1080-pixel screen the frame is 540 wide and 540 * 496 / 380 = 704.8, truncated to
		// 704, high.
		frameParams.height = (int)(0.5*AllProductsActivity.screenWidth*496/380);
		
        ImageView image = view.findViewById(R.id.icon);

		TextView tv = view.findViewById(R.id.text_name);
		tv.setText(this.titles[position]);
		tv.setTextColor(Color.BLACK);
		FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// The title sits 70% of the way down the frame height, e.g. 0.7 * 704.8 = 493 pixels from
		// the top.
		tvParams.topMargin = (int)(0.7*(AllProductsActivity.screenWidth*0.5*496/380));
		tv.setLayoutParams(tvParams);
		
		// The icon is 80% of the frame in both directions, e.g. 432 by 563 on a 1080-pixel screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(0.8*0.5*AllProductsActivity.screenWidth), (int)(0.8*0.5*AllProductsActivity.screenWidth*496/380));
		// containerSize holds the width passed to the constructor; with ProductListTask's 0.32 *
		// 1080 = 345 this gives a 3-pixel margin.
		params.topMargin = (int)(0.01*containerSize);
    	params.gravity = Gravity.CENTER_HORIZONTAL;
		image.setLayoutParams(params);

        // The last argument is half the screen width, the width of one cell.
        com.video.anivideo.ImageLoader.getInstance(this.context).display(this.imageUrls[position], image, (int)(0.5*AllProductsActivity.screenWidth));
        return view;
    }
}
