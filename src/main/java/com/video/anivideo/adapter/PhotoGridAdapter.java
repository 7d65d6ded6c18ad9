/*
 * Shows saved photos as grid cells and opens SaveActivity with a photo's path when it is tapped.
 * Each cell is built fresh: a root sized itemSize by itemHeight with a photo background, an inner
 * square frame of itemSize, and a centered image at 86% of that size. The image is loaded through
 * Glide only when the file at the item's path exists.
 */
package com.video.anivideo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.video.anivideo.R;
import com.video.anivideo.collagephoto.SaveActivity;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
    ArrayList<ThemeItem> items;
    /**
     * Static and shared by every instance; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    int itemSize, itemHeight;

    public PhotoGridAdapter(Context context, ArrayList<ThemeItem> items, int itemSize, int itemHeight) {
        this.context = context;
        this.itemSize = itemSize;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the ThemeItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_list_frame, null);
        final FrameLayout layoutRoot = vi.findViewById(R.id.layoutRoot);
        layoutRoot.getLayoutParams().width = itemSize;
        layoutRoot.getLayoutParams().height = itemHeight;
        FrameLayout layout = FileUtils.createFrameLayout(context, 0, 0, itemSize, itemSize);
        layoutRoot.addView(layout);
        layout.setPadding(1, 1, 1, 1);
        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);
        final ImageView imageView = new ImageView(context);
        // E.g. itemSize 300 gives a 258-pixel square image inside the 300-pixel inner frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (itemSize * 0.86), (int) (itemSize * 0.86));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // The intent carries the path under "linksave"; the image stays clickable even
                // when the file is missing and nothing was loaded.
                intent = new Intent(context.getApplicationContext(), SaveActivity.class);
                intent.putExtra("linksave", items.get(position).path);
                context.startActivity(intent);
            }
        });
        // A missing file leaves the image empty rather than failing.
        if (FileUtils.fileExists(items.get(position).path)) {
            Glide.with(context).load(Uri.fromFile(new File(items.get(position).path))).into(imageView);
        }

        return vi;
    }
}
