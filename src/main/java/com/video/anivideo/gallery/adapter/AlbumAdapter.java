/*
 * Feeds a list or grid with one row per album. getView either builds a vertical LinearLayout
 * holding a square cover ImageView and a name TextView, or reuses a recycled row by reading those
 * two children back by index. It then sizes the cover to itemWidth, sets the name, and has Glide
 * load the album's cover path with a placeholder. setItemWidth and release both call
 * notifyDataSetChanged, so the rows on screen are rebuilt from the new state; after release the
 * list is empty and getCount is 0.
 */
package com.video.anivideo.gallery.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.video.anivideo.R;
import com.video.anivideo.gallery.model.AlbumItem;

import java.util.ArrayList;

/**
 * Album rows: the cover image at the item width and the album name under it. The list is the
 * caller's own, refilled in place, so notifyDataSetChanged is enough after a reload.
 */
public class AlbumAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AlbumItem> items;
    private int itemWidth;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> items, int itemWidth) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
    }

    public void setItemWidth(int width) {
        itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * Drops the context and the list; the adapter shows nothing afterwards.
     */
    public void release() {
        context = null;
        items = new ArrayList<AlbumItem>();
        notifyDataSetChanged();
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
        LinearLayout row;
        ImageView cover;
        TextView name;
        // Recycled rows are found by child index, so the cover must stay child 0 and the name
        // child 1, or the casts in the reuse branch fail.
        if (convertView == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.setPadding(0, 4, 0, 4);
            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover);
            name = new TextView(context);
            name.setTextColor(Color.parseColor("#282828"));
            name.setGravity(Gravity.CENTER);
            row.addView(name);
        } else {
            row = (LinearLayout) convertView;
            cover = (ImageView) row.getChildAt(0);
            name = (TextView) row.getChildAt(1);
        }
        // Layout params are set on every call, not only on new rows, so a recycled row picks up a
        // width changed by setItemWidth; with itemWidth 200 the cover is 200x200 and the name sits
        // below it.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        cover.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        AlbumItem item = items.get(position);
        name.setText(item.name);
        // Glide is tied to the stored context, which release sets to null, so rows must not be
        // drawn through this adapter after release.
        DrawableTypeRequest<String> request = Glide.with(context).load(item.path);
        request.placeholder(R.drawable.image_placeholder);
        request.centerCrop();
        request.into(cover);
        return row;
    }
}
