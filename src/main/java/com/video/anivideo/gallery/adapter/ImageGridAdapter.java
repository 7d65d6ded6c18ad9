/*
 * Feeds a grid with one square ImageView per image. getView reuses the recycled view when there is
 * one, resets its size to itemWidth on every call so a width change takes effect, and has Glide
 * load the image's path with a placeholder and a centre crop. Unlike the album rows, item ids here
 * come from the items themselves.
 */
package com.video.anivideo.gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.video.anivideo.R;
import com.video.anivideo.gallery.model.ImageItem;

import java.util.ArrayList;

/**
 * Square image cells of the item width. The list is the caller's own, refilled in place.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImageItem> items;
    private int itemWidth;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items, int itemWidth) {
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
        items = new ArrayList<ImageItem>();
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
        // The id is the ImageItem's row id, so it follows the image rather than its place in the
        // list.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // Padding of 2 on each side leaves the picture itemWidth - 4 across, so 96 pixels for a
        // 100-pixel cell.
        image.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(2, 2, 2, 2);
        ImageItem item = items.get(position);
        DrawableTypeRequest<String> request = Glide.with(context).load(item.path);
        request.placeholder(R.drawable.image_placeholder);
        request.centerCrop();
        request.into(image);
        return image;
    }
}
