/*
 * Binds a list of MediaFolder entries to list rows, each showing a square thumbnail and, for
 * folder entries, a name followed by its image count. The adapter reads the list it is given in
 * place, so whoever fills that list must call notifyDataSetChanged on this adapter afterwards, as
 * FolderScanTask does. Thumbnails are loaded through the shared ImageLoader.
 */
package com.video.anivideo.browse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.video.anivideo.R;
import com.video.anivideo.ladyload.ImageLoader;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
	List<MediaFolder> items;
	int thumbSize;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public FolderAdapter(Context context, ImageLoader imageLoader,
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
		// Ids are just positions, so an id no longer points to the same entry once the list is
		// cleared or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A non-null convertView is a recycled row from the same layout, so every view property
		// below is set again on each call.
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item, null);
		} else {
			view = convertView;
		}
		ImageView image = view.findViewById(R.id.imageTitle);
		TextView nameTitle = view.findViewById(R.id.nameTitle);

		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Folder and image rows alike are a quarter of thumbSize, so no size carries over.
		image.getLayoutParams().width = thumbSize  / 4;
		image.getLayoutParams().height = thumbSize  / 4;

		// Folder rows pass their cover path to the loader with thumbSize / 6 and show text like
		// "Camera (12)". Other rows pass their own path with 250 and use INVISIBLE, so the title
		// keeps its space.
		if (items.get(position).isFolder()) {
			nameTitle.setVisibility(View.VISIBLE);
			MediaFolder item = items.get(position);
			imageLoader.display(items.get(position).getCoverPath(), image, thumbSize / 6);
			nameTitle.setText(items.get(position).getName() + " ("
					+ item.getCount() + ")");
		} else {
			imageLoader.display(items.get(position).getPath(), image, 250);
			nameTitle.setVisibility(View.INVISIBLE);
		}


		return view;
	}
}
