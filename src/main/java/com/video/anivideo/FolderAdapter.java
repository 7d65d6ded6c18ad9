/*
 * Feeds a list of File objects to an AdapterView, one row per file, each inflated from
 * layout_item_scan and showing the file's name plus, for directories only, a folder icon. getView
 * reuses a recycled row through the ViewHolder kept in its tag, and sizes every icon to a tenth of
 * MenuActivity.screenWidth.
 */
package com.video.anivideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
    /**
     * The caller's list object itself is kept, so getCount and getView see later changes to it.
     */
    private final ArrayList<File> files;
    private Context context;

    public FolderAdapter(Context context, ArrayList<File> files, boolean dark_theme) {
        this.context = context;
        this.files = files;

        this.context.getAssets();
        LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids never tell rows apart.
        return 0;
    }

    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        LayoutInflater inflater = null;
        View rowView;

        if (convertView == null) {
            convertView = new View(context);
            inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.layout_item_scan,
                    parent, false);
            holder = new ViewHolder();
            holder.nameView = rowView
                    .findViewById(R.id.name_folder);
            holder.iconView = rowView
                    .findViewById(R.id.icon_folder);
            holder.nameView
                    .setText(files.get(position).getName());
            // The holder is stored in the row's tag so that a recycled row, handled in the else
            // branch, skips the findViewById lookups.
            rowView.setTag(holder);

        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
            holder.nameView
                    .setText(files.get(position).getName());
        }
        // New and recycled rows alike get the screenWidth/10 icon size.
        holder.iconView.getLayoutParams().width  = MenuActivity.screenWidth/10;
        holder.iconView.getLayoutParams().height  = MenuActivity.screenWidth/10;
        // Non-directory rows set background 0, which clears a folder icon left behind on a
        // recycled row.
        if (files.get(position).isDirectory())
        {
            holder.iconView.setBackgroundResource(R.drawable.icon_folder);
        }
        else holder.iconView.setBackgroundResource(0);
        return rowView;
    }

    protected class ViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
