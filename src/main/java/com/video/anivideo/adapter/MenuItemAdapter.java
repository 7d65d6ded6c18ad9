/*
 * Builds rows of a menu list from LibraryItem entries; each row has an icon on the left, a
 * download badge on the right and the item title. All sizes are fractions of
 * MenuActivity.screenHeight, so that static field must be set before the list renders. A fresh row
 * is inflated for every position, and the icon is loaded through Glide from the sticker group URL
 * for the item's iconName.
 */
package com.video.anivideo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.video.anivideo.MenuActivity;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.widget.FileUtils;
import com.video.anivideo.widget.LibraryItem;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
    ArrayList<LibraryItem> items;
    /**
     * Shared by all instances; each constructor overwrites it.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public MenuItemAdapter(Context context, ArrayList<LibraryItem> items) {
        this.context = context;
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
        // Returns the position, not the LibraryItem.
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
        // The row height is 20% of screen height and the icon is a 16% square; e.g. 1000 gives a
        // 200-pixel row and a 160-pixel icon.
        layoutRoot.getLayoutParams().height = (int) (MenuActivity.screenHeight * 0.2f);
        final ImageView imageView = new ImageView(context);

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.16f), (int) (MenuActivity.screenHeight * 0.16f));
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);
        layoutRoot.addView(imageView);
        final ImageView downloadIcon = new ImageView(context);
        // The badge keeps a 400:150 shape: at screen height 1000 it is 60 high and 60*400/150 =
        // 160 wide, with a 10-pixel right margin.
        FrameLayout.LayoutParams downloadParams = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.06f * 400 / 150), (int) (MenuActivity.screenHeight * 0.06f));
        downloadParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        downloadParams.rightMargin = (int) (MenuActivity.screenHeight * 0.01);
        downloadIcon.setLayoutParams(downloadParams);
        layoutRoot.addView(downloadIcon);
        downloadIcon.setBackgroundResource(R.drawable.icon_download_new);
        final TextView textView = FileUtils.createTextView(context, (int) (MenuActivity.screenHeight * 0.17f), (int)(MenuActivity.screenHeight*0.0), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setText(items.get(position).title);
        textView.setTextColor(Color.parseColor("#000000"));
        layoutRoot.addView(textView);
        // Glide fetches the icon asynchronously, so the row is returned before the icon arrives.
        Glide.with(context).load(StoragePaths.getStickerGroupUrl(items.get(position).iconName)).into(imageView);
        return vi;
    }


}
