/*
 * Shows video files as square grid cells half the screen width wide, each with a centered image
 * that Glide loads from the file's URI. A new cell is inflated on every call, and
 * MyVideoActivity.screenWidth must be set before the grid renders. No click handling is attached
 * to the cells.
 */
package com.video.anivideo.adapter;

import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.video.anivideo.MyVideoActivity;
import com.video.anivideo.R;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoFileAdapter extends BaseAdapter {
    private MyVideoActivity activity;
    private final ArrayList<File> files;
    private LayoutInflater inflater;

    public VideoFileAdapter(MyVideoActivity activity, ArrayList<File> files, boolean isPhone) {
        this.activity = activity;
        this.files = files;
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the File itself, while getItemId returns 0 for every position.
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.item_list_frame, null);
        final FrameLayout layoutRoot = vi.findViewById(R.id.layoutRoot);
        // screenWidth/2 uses integer division, e.g. 1081 gives 540.
        layoutRoot.getLayoutParams().width = MyVideoActivity.screenWidth / 2;
        layoutRoot.getLayoutParams().height = MyVideoActivity.screenWidth / 2;
        FrameLayout layout = FileUtils.createFrameLayout(activity, 0, 0, MyVideoActivity.screenWidth / 2, MyVideoActivity.screenWidth / 2);
        layoutRoot.addView(layout);
        layout.setPadding(1, 1, 1, 1);
        layoutRoot.setBackgroundResource(R.drawable.item_background_photo);
        final ImageView imageView = new ImageView(activity);
        // The division happens before the multiply: 1080 gives 540, then (int)(540*0.86) = 464.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (MyVideoActivity.screenWidth / 2 * 0.86), (int) (MyVideoActivity.screenWidth / 2 * 0.86));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        layout.addView(imageView);

        Glide.with(activity).load(Uri.fromFile(new File(files.get(position).getPath()))).into(imageView);

        return vi;
    }
}
