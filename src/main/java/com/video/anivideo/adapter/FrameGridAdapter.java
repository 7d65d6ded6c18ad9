/*
 * Builds each cell of a frame picker grid from ThemeItem entries. The source is a bundled asset
 * under "bother/", a downloaded file in the border theme folder, or a remote icon. Tapping the
 * image of an available frame parses a numeric index out of its path and opens
 * MainMagazineActivity with that index. Tapping an unavailable frame deletes its local files
 * instead. Unavailable cells also get a download button that saves the frame's bounds and icon,
 * then runs FrameDownloadTask behind a ProgressDialog; dismissing the dialog cancels an unfinished
 * download.
 */
package com.video.anivideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.video.anivideo.ImageLoader;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;
import com.video.anivideo.collagephoto.MainMagazineActivity;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FrameGridAdapter extends BaseAdapter {
    ArrayList<ThemeItem> items;
    /**
     * Static, so every instance shares one inflater, and each constructor replaces it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    int itemWidth, itemHeight;

    public FrameGridAdapter(Context context, ArrayList<ThemeItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the ThemeItem; code that needs the data reads items
        // directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so no listener or child
        // view from another position carries over.
        View vi = inflater.inflate(R.layout.item_list_frame, null);
        final FrameLayout layoutRoot = vi.findViewById(R.id.layoutRoot);
        layoutRoot.getLayoutParams().width = itemWidth;
        // The cell is 10% taller than itemHeight (200 becomes 220), while the image is a centered
        // square 90% of itemWidth wide.
        layoutRoot.getLayoutParams().height = (int) (itemHeight * 1.1);
        final ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (itemWidth * 0.9), (int) (itemWidth * 0.9));
        layoutParams.gravity = Gravity.CENTER;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        layoutRoot.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                int index;
                // On click the downloaded file is checked before the asset, the reverse of the
                // display order below; both branches open the same activity with the same extra.
                if (FileUtils.fileExists(StoragePaths.getBorderThemePath(items.get(position).path))) {
                    // the frame index sits between the 6-character prefix and the extension
                    String fileName = items.get(position).path;
                    // For a path like "frame_12.png" (length 12) this is substring(6, 8), giving
                    // "12"; if that middle part is not all digits, parseInt throws.
                    fileName = fileName.substring(6, fileName.length() - 4);
                    index = Integer.parseInt(fileName);
                    intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", index);
                    context.startActivity(intent);
                } else if (FileUtils.assetExists(context, "bother/" + items.get(position).path)) {
                    String fileName = items.get(position).path;
                    fileName = fileName.substring(6, fileName.length() - 4);
                    index = Integer.parseInt(fileName);
                    intent = new Intent(context, MainMagazineActivity.class);
                    intent.putExtra("current_index_frame", index);
                    context.startActivity(intent);
                } else {
                    // Neither source exists, so the item's path and the derived icon_ and
                    // icon_..._tst files in the border theme folder are deleted.
                    Toast.makeText(context, "Click download frame", Toast.LENGTH_SHORT).show();
                    File file = new File(items.get(position).path);

                    // Strips the extension; e.g. "frame_12.png" gives "frame_12", so the third
                    // delete targets "icon_frame_12_tst".
                    String name = file.getName().replace(".png", "").replace(".jpg", "");


                    FileUtils.deleteFile(new File(items.get(position).path));
                    FileUtils.deleteFile(new File(StoragePaths.getBorderThemePath("icon_" + file.getName())));
                    FileUtils.deleteFile(new File(StoragePaths.getBorderThemePath("icon_" + name + "_tst")));
                }
            }
        });

        if (FileUtils.assetExists(context, "bother/" + items.get(position).path)) {
            // The icon comes from the asset first, then the downloaded file, then the remote URL;
            // half the cell width is passed to the loader as its third argument.
            ImageLoader.getInstance(context).display("bother/" + items.get(position).iconName, imageView, itemWidth / 2);
        } else if (FileUtils.fileExists(StoragePaths.getBorderThemePath(items.get(position).path))) {
            ImageLoader.getInstance(context).display(StoragePaths.getBorderThemePath(items.get(position).iconName), imageView, itemWidth / 2);
        } else {
            ImageLoader.getInstance(context).display(StoragePaths.getCreativeSongIpUrl(items.get(position).iconName), imageView, itemWidth / 2);

            // Only cells with neither a bundled asset nor a downloaded file get the download
            // button, placed top-left with a margin of itemWidth/15.
            final ImageView downButton = new ImageView(context);
            // E.g. itemWidth 300 gives a 50-pixel button with 20-pixel margins.
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(itemWidth / 6, itemWidth / 6);
            buttonParams.topMargin = itemWidth / 15;
            buttonParams.leftMargin = itemWidth / 15;
            downButton.setLayoutParams(buttonParams);
            // Gravity is set after setLayoutParams, but on the same params object and before the
            // button is added, so it still takes effect.
            buttonParams.gravity = Gravity.LEFT | Gravity.TOP;
            downButton.setBackgroundResource(R.drawable.icon_download_2);
            layoutRoot.addView(downButton);

            downButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final ProgressDialog pDialog;
                    pDialog = new ProgressDialog(context);
                    pDialog.setMessage("Downloading file. Please wait...");
                    pDialog.setIndeterminate(false);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(true);


                    String icon = items.get(position).iconName;
                    // The bounds file takes the icon's name with ".png" turned into "_tst" and
                    // holds "left:top:right:bottom", e.g. "10:20:300:400"; it is deleted first so
                    // no old content is kept.
                    String name = icon.replace(".png", "_tst");
                    String bounds = items.get(position).left + ":" + items.get(position).top + ":" + items.get(position).right + ":" + items.get(position).bottom;
                    FileUtils.deleteFile(new File(StoragePaths.getBorderThemePath(name)));
                    FileUtils.writeTextFile(context, StoragePaths.getBorderThemePath(name), bounds);
                    // Saves the icon as currently drawn into the border theme folder under
                    // iconName; once the frame itself is downloaded, the display step loads this
                    // icon from there.
                    Bitmap bitmap = FileUtils.toBitmap(imageView);
                    FileUtils.saveBitmap(bitmap, StoragePaths.getBorderThemeDir(), items.get(position).iconName);
                    final String url = StoragePaths.getCreativeSongIpUrl(items.get(position).path);
                    // The task receives downButton; url is the remote location of the frame file,
                    // and the item's path names where it is saved.
                    final FrameDownloadTask task = new FrameDownloadTask(context, downButton, pDialog, url, items.get(position).path);
                    task.execute();
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // The dialog is cancelable, so the back key can dismiss it; if
                            // task.isCompleted() is still false then, requestCancel is called and
                            // the user is told.
                            if (!task.isCompleted()) {
                                task.requestCancel();
                                Toast.makeText(context, "Download is canceled", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
        }
        return vi;
    }
}
