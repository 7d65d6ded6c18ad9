/*
 * Adapter that shows one remote image per cell, each cell a fixed itemWidth by itemHeight box.
 * getView reuses a recycled view when it is given one, and otherwise inflates item_frame. It then
 * resizes the cell and its image and asks the shared com.video.anivideo.ImageLoader to fill the
 * image from imageUrls[position].
 */
package com.video.anivideo.ladyload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.video.anivideo.R;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private static LayoutInflater inflater = null;
	int itemWidth, itemHeight;
	private String imageUrls[];

	public ImageGridAdapter(Context context, String[] imageUrls,
			String[] names, int itemWidth, int itemHeight) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object getItem(int position) {
		// Item and id are both just the position; the activities' click handlers index their
		// shared lists with it directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			v = inflater.inflate(R.layout.item_frame, null);
		}

		FrameLayout frameItem = v.findViewById(R.id.layout_item);
		// Sizes are set on every call, recycled view or new, so a reused view always gets this
		// adapter's cell size.
		frameItem.getLayoutParams().width = itemWidth;
		frameItem.getLayoutParams().height = itemHeight;

		ImageView picture = v.findViewById(R.id.icon);
		FrameLayout.LayoutParams paramsPicture = new FrameLayout.LayoutParams(
				itemWidth, itemHeight);
		paramsPicture.gravity = Gravity.CENTER_HORIZONTAL;
		picture.setLayoutParams(paramsPicture);

		com.video.anivideo.ImageLoader.getInstance(context).display(imageUrls[position], picture, itemWidth);

		return v;
	}
}
