/*
 * Shows a full-screen white screen with a black header and a two-column grid of photo frame
 * thumbnails. The frames list and the static adapter are shared state: onCreate creates the
 * adapter over the list, adds ten built-in frames, then adds frames found in the border theme
 * directory. Frames whose icon cannot be decoded are deleted from disk instead of listed. Finally
 * a FrameLoadTask is started with the same list.
 */
package com.video.anivideo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.video.anivideo.adapter.FrameGridAdapter;
import com.video.anivideo.adapter.ThemeItem;
import com.video.anivideo.collagephoto.CollageViewUtils;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class ListFrameActivity extends Activity {
    GridView gridView;
    /**
     * Created in onCreate before the list is filled; loadFrameFiles calls notifyDataSetChanged on
     * it, so running that method before onCreate would throw a NullPointerException.
     */
    public static FrameGridAdapter adapter;
    /**
     * The adapter and FrameLoadTask receive this same list object, so entries added here show in
     * the grid once the adapter is notified.
     */
    ArrayList<ThemeItem> frames = new ArrayList<ThemeItem>();
    FrameLayout rootLayout;
    int width, height;

    /**
     * For example, i = 3 adds "bother3.png" with icon "icon_bother3.png".
     */
    public void addDefaultFrames() {
        for (int i = 1; i <= 10; i++)
            frames.add(new ThemeItem("bother" + i + ".png",
                    "icon_bother" + i + ".png", 0, 0, 0, 0));
    }

    public void loadFrameFiles() {
        File file = new File(StoragePaths.getBorderThemeDir());
        // Creates the directory if missing; listFiles returns null when the path is not a readable
        // directory, hence the check below.
        file.mkdir();
        File[] files = file.listFiles();
        Bitmap bitmap = null;
        // Thumbnail size is capped: a 1440-pixel width gives 1080, so the decode target is 216; a
        // 720-pixel width gives 144.
        int sizeImage = width > 1080 ? 1080 : width;
        if (files != null) {
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {

                    String fileName = files[i].getName();
                    // Icon files sit in the same directory, so they are skipped and only main
                    // frame images become entries.
                    if (!fileName.contains("icon")) {
                        if (fileName.contains(".png") || fileName.contains(".jpg")) {
                            File bitmapFile = new File(
                                    StoragePaths.getBorderThemePath("icon_"
                                            + fileName));
                            // Decodes the icon, not the frame itself; the bitmap only tests that
                            // the icon is readable.
                            bitmap = CollageViewUtils.decodeSampled(bitmapFile,
                                    (int) (0.2 * sizeImage));
                            if (bitmap != null) {
                                frames.add(new ThemeItem(files[i].getName(),
                                        "icon_" + files[i].getName(), 0, 0, 0,
                                        0));
                                // Notified after each addition, so the grid refreshes once per
                                // loaded file.
                                adapter.notifyDataSetChanged();
                            } else {
                                // The thumbnail could not be decoded: remove the frame and its icons
                                String baseName = files[i].getName()
                                        .replace(".png", "").replace(".jpg", "");
                                // For "gold.png" this deletes "gold.png", "icon_gold.png" and
                                // "icon_gold_tst", which has no extension.
                                FileUtils.deleteFile(new File(files[i]
                                        .getPath()));
                                FileUtils.deleteFile(new File(StoragePaths
                                        .getBorderThemePath("icon_" + fileName)));
                                FileUtils
                                        .deleteFile(new File(
                                                StoragePaths
                                                        .getBorderThemePath("icon_"
                                                                + baseName
                                                                + "_tst")));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.list_frame_layout);
        rootLayout = findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        Display display = getWindowManager().getDefaultDisplay();

        // Pixel dimensions that size every view below.
        width = display.getWidth();
        height = display.getHeight();

        // Header is 7% of the screen height. With height 2000 it is 140 pixels, and the grid
        // starts 140 down with height 1760.
        FrameLayout frameHeader = FileUtils.createRootFrame(this, 0, 0,
                width, (int) (height * 0.07));
        frameHeader.setBackgroundColor(Color.parseColor("#000000"));

        TextView headerText = FileUtils.createTextView(this, 0, 0,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerText.setTextColor(Color.WHITE);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        headerText.setText("Photo Frames");
        frameHeader.addView(headerText);
        rootLayout.addView(frameHeader);
        gridView = new GridView(this);
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (height - height * 0.12));

        gridParams.gravity = Gravity.TOP;
        gridParams.topMargin = (int) (height * 0.07);

        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(2);
        rootLayout.addView(gridView);
        // Each cell is half the screen width square, matching the two columns.
        adapter = new FrameGridAdapter(this, frames, width / 2, width / 2);
        gridView.setAdapter(adapter);

        addDefaultFrames();
        // Built-in frames always come before those found on disk.
        loadFrameFiles();

        FrameLoadTask workerLoad = new FrameLoadTask(this, frames);
        workerLoad.execute(new String[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
