package com.video.anivideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Single-choice list of DurationItems: each row shows the label with a radio mark that is on for
 * the selected item.
 */
public class DurationAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DurationItem> items;

	public DurationAdapter(Context context, ArrayList<DurationItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count follows the list live. After changing the list, call notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids don't follow items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a row inflated here, a CheckedTextView.
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
			// The colour is set only when a row is inflated. Recycled rows keep it.
			row.setTextColor(Color.BLACK);
		}
		DurationItem item = items.get(position);
		row.setText(item.label);
		row.setChecked(item.selected);
		// A list in single-choice mode marks its rows from its own checked position, so the
		// item selected beforehand is handed to it.
		if (item.selected && parent instanceof ListView
				&& ((ListView) parent).getChoiceMode() != ListView.CHOICE_MODE_NONE)
			((ListView) parent).setItemChecked(position, true);
		return row;
	}
}
