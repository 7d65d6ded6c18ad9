package com.video.anivideo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.video.anivideo.MenuActivity;
import com.video.anivideo.R;

import java.util.ArrayList;

import e.b.a.BaseDynamicGridAdapter;

/**
 * Square thumbnails of image paths for the reorderable grid. It works on the caller's own list, so
 * a drag in the grid changes the order of that list.
 */
public class PhotoGridAdapter extends BaseDynamicGridAdapter<String> {
    private boolean cleared;

    public PhotoGridAdapter(Context context, ArrayList<String> paths, int columns) {
        super(context, paths, columns);
    }

    /**
     * Empties the grid. The caller's list is kept as it is, for a new adapter to show.
     */
    public void clearItems() {
        // Nothing resets the flag, so a cleared adapter stays empty for good.
        cleared = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cleared ? 0 : super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused. Glide's into() drops the earlier load on that view before
        // starting this one.
        ImageView image = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
        // Each cell is a square one column wide, taken from the screen width. For example, 1080 px
        // over 3 columns gives 360 px cells.
        int size = MenuActivity.screenWidth / getColumnCount();
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // Two pixels on each side leave a 4 px gap between neighbouring thumbnails.
        image.setPadding(2, 2, 2, 2);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(getItem(position)).placeholder(R.drawable.image_placeholder).centerCrop().into(image);
        return image;
    }
}
