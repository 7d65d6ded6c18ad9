/*
 * Binds MediaFolder image entries to grid cells that show only a thumbnail, loaded by path through
 * the shared ImageLoader. The list is read in place, so whoever fills it must call
 * notifyDataSetChanged on this adapter after each change.
 */
package com.video.anivideo.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.video.anivideo.R;
import com.video.anivideo.ladyload.ImageLoader;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	List<MediaFolder> items;
	int thumbSize;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public GridAdapter(Context context, ImageLoader imageLoader,
			List<MediaFolder> items, int thumbSize) {
		this.items = items;
		this.thumbSize = thumbSize;
		this.imageLoader = imageLoader;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A non-null convertView is a recycled grid_item cell, so the image settings below are
		// applied again each time.
		if (convertView == null) {
			view = inflater.inflate(R.layout.grid_item, null);
		} else {
			view = convertView;
		}

		ImageView image = view.findViewById(R.id.imageView);
		// Every cell is drawn at 80% opacity.
		image.setAlpha(0.8f);
		// Each cell is a square of thumbSize / 4 per side, while the loader gets thumbSize / 8.
		// For example, 1080 gives a 270 px cell and passes 135 to the loader.
		image.getLayoutParams().width = thumbSize  / 4;
		image.getLayoutParams().height = thumbSize  / 4;
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.display(items.get(position).getPath(), image,thumbSize / 8);

		return view;
	}
}
