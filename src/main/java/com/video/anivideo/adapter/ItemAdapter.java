/*
 * Feeds a list of ThemeItem entries to an AdapterView as fixed-size cells, each showing a
 * Glide-loaded icon beneath a clickable background image. Tapping a cell builds a horizontal
 * ProgressDialog and starts a ListItemDownloadTask for that item's package. The dialog's dismiss
 * listener then either cancels an unfinished task or refreshes the list. On success the task
 * removes the item from the same ArrayList this adapter reads, so both share that list.
 */
package com.video.anivideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ItemAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This field is static and reassigned by each constructor, so all instances use the inflater
	 * of the latest context.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<ThemeItem> items;
	int itemWidth;
	int itemHeight;

	public ItemAdapter(Context context, ArrayList<ThemeItem> items,
			int itemWidth, int itemHeight) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ThemeItem at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh cell and sizes its root layout to itemWidth by itemHeight.
		View vi = inflater.inflate(R.layout.item_frame1, null);

		FrameLayout layout = vi.findViewById(R.id.layout_item);

		layout.setBackgroundColor(Color.WHITE);

		layout.getLayoutParams().width = itemWidth;
		layout.getLayoutParams().height = itemHeight;

		final ImageView imageView = new ImageView(context);
		// The icon is a square 85% of the cell width, raised by 10% of the width: with itemWidth
		// 200 it is 170 by 170 with a top margin of -20.
		LayoutParams params = new FrameLayout.LayoutParams(
				(int) (itemWidth * 0.85), (int) (itemWidth * 0.85));
		params.topMargin = -(int) (itemWidth * 0.1);
		params.gravity = Gravity.CENTER;

		imageView.setLayoutParams(params);
		layout.addView(imageView);

		// This view is added after the icon, so the background image draws on top of it and
		// receives the taps.
		final ImageView backgroundView = new ImageView(context);
		LayoutParams backgroundParams = new FrameLayout.LayoutParams(itemWidth,
				itemHeight);

		backgroundView.setLayoutParams(backgroundParams);
		backgroundParams.gravity = Gravity.LEFT | Gravity.TOP;
		backgroundView.setBackgroundResource(R.drawable.item_background1);
		layout.addView(backgroundView);

		String url = StoragePaths.getCreativeSongUrl(
				items.get(position).path, items.get(position).iconName);

		// Glide shows the placeholder until the icon loads, crops the icon to fill the view and
		// skips the fade-in.
		final DrawableTypeRequest<String> loader = Glide.with(context).load(url);
		loader.centerCrop();
		loader.placeholder(R.drawable.image_placeholder2);

		loader.dontAnimate();

		loader.into(imageView);

		backgroundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ProgressDialog progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Downloading file. Please wait...");
				progressDialog.setIndeterminate(false);
				// A max of 100 matches the percent values that the task publishes.
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Being cancelable lets the back key dismiss the dialog, which goes through the
				// dismiss listener below.
				progressDialog.setCancelable(true);

				String ipUrl = StoragePaths
						.getCreativeSongIpUrl(items.get(position).path);

				// The task gets the list and position so it can remove this entry once the package
				// is installed.
				final ListItemDownloadTask task = new ListItemDownloadTask(
						context, items, position, backgroundView,
						progressDialog, ipUrl,
						items.get(position).path);
				task.execute();

				// Dismiss fires both when the user backs out and when the task itself dismisses
				// the dialog after finishing; isCompleted tells the two cases apart.
				progressDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {

						if (!task.isCompleted()) {
							task.requestCancel();
							Toast.makeText(context, "Download is canceled",
									Toast.LENGTH_SHORT).show();
							FileUtils.deleteFile(new File(ipUrl));

						} else {

							// For a completed task, this redraws the cells so they reflect the
							// task's changes to items.
							ItemAdapter.this.notifyDataSetChanged();

						}

					}
				});

			}

		});

		return vi;

	}

}
