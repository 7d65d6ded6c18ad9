/*
 * Shows the picture from the "link" extra, scaled to the screen width, and builds the whole screen
 * in code inside one FrameLayout: a top bar, the picture canvas, a sticker strip and a category
 * strip below it. A category tile calls loadStickers, which refills the sticker strip. A sticker
 * tile calls placeSticker, which adds a draggable view to canvasLayout. A server tile whose file
 * is not yet stored starts a ThemeDownloadTask instead. Save captures canvasLayout into a bitmap
 * and gives it to SaveTask, which writes the JPEG off the UI thread and then opens
 * collagephoto.SaveActivity with the saved path.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.video.anivideo.collagephoto.CollageViewUtils;
import com.video.anivideo.collagephoto.SaveActivity;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Sticker photo editor. Shows the picture from "link" with a strip of sticker categories (the
 * folders under sticker/ holding icon_style.png, then the server's) and the stickers of the chosen
 * category (its files, then the server's). A tapped sticker is put on the picture, where the finger
 * moves it. Save writes the picture with its stickers as a JPEG into photocollage/.
 */
public class EditNewPhotoActivity extends Activity {

    /**
     * Static and set again in each onCreate; every size on this screen is a fraction of these
     * pixel values.
     */
    public static int screenWidth;
    public static int screenHeight;
    FrameLayout rootLayout;
    FrameLayout canvasLayout;
    LinearLayout styleLayout;
    LinearLayout stickerLayout;
    String imagePath;
    Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#efefef"));
        setContentView(rootLayout);
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        imagePath = getIntent().getStringExtra("link");

        // A null result means the file could not be decoded; the screen then closes with a toast
        // before any view that needs photoBitmap is built.
        photoBitmap = FileUtils.decodeScaledBitmap(imagePath, screenWidth);
        if (photoBitmap == null) {
            Toast.makeText(this, "Format don't support!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The order sets the drawing order. With a 1080x1920 screen the top bar spans 0 to 153,
        // the canvas 172 to at most 1362, the sticker strip 1382 to 1631 and the category strip
        // 1651 to 1900.
        setupTopBar();
        setupCanvas();
        // The sticker strip stays empty until a category is picked; only the category strip is
        // filled, by onResume.
        stickerLayout = createStrip(0.72d);
        styleLayout = createStrip(0.86d);
    }

    /**
     * The category strip is rebuilt each time the screen comes back, so groups downloaded in the
     * sticker library show at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // styleLayout is null only when onCreate stopped early on an undecodable picture, and this
        // check keeps loadStyles from running then.
        if (styleLayout != null) {
            loadStyles();
        }
    }

    public void setupTopBar() {
        FrameLayout topBar = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.08d), Gravity.TOP);
        topBar.setLayoutParams(params);
        topBar.setBackgroundColor(Color.parseColor("#069bad"));
        rootLayout.addView(topBar);
        // The three buttons share this height, 6% of the screen.
        int size = (int) (screenHeight * 0.06d);

        ImageView backButton = new ImageView(this);
        backButton.setBackgroundResource(R.drawable.back_change);
        backButton.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        topBar.addView(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        ImageView libraryButton = new ImageView(this);
        libraryButton.setBackgroundResource(R.drawable.icon_download_new);
        // The library button keeps a 400:150 shape, so a height of 115 px gives a width of 306 px.
        libraryButton.setLayoutParams(new FrameLayout.LayoutParams(size * 400 / 150, size, Gravity.CENTER));
        topBar.addView(libraryButton);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(EditNewPhotoActivity.this, ThemeLibrarySticker.class));
            }
        });

        ImageView saveButton = new ImageView(this);
        saveButton.setBackgroundResource(R.drawable.save_change);
        saveButton.setLayoutParams(new FrameLayout.LayoutParams(size * 2, size, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        topBar.addView(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The canvas is captured here on the UI thread, with the photo and every placed
                // sticker, and only the resulting bitmap goes to the background task.
                new SaveTask(CollageViewUtils.captureView(canvasLayout)).execute();
            }
        });
    }

    /**
     * The picture fills the canvas, which keeps its aspect ratio inside the screen width and 62% of
     * the screen height.
     */
    public void setupCanvas() {
        // Fits the picture's aspect ratio into the width first, then caps the height. On a
        // 1080x1920 screen, a 4000x3000 photo gives 1080x810, which fits. A 3000x4000 photo gives
        // a height of 1440, which is over the cap of 1190, so the canvas becomes 892x1190.
        float ratio = (float) photoBitmap.getWidth() / photoBitmap.getHeight();
        int width = screenWidth;
        int height = (int) (width / ratio);
        if (height > screenHeight * 0.62d) {
            height = (int) (screenHeight * 0.62d);
            width = (int) (height * ratio);
        }
        canvasLayout = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 9% of the height puts the canvas just below the 8% top bar.
        params.topMargin = (int) (screenHeight * 0.09d);
        canvasLayout.setLayoutParams(params);
        ImageView photo = new ImageView(this);
        // FIT_XY does not visibly stretch the picture, because the canvas already has its aspect
        // ratio apart from rounding.
        photo.setScaleType(ImageView.ScaleType.FIT_XY);
        photo.setImageBitmap(photoBitmap);
        // The photo is the canvas's first child, so each sticker added later draws above it.
        canvasLayout.addView(photo, new FrameLayout.LayoutParams(width, height));
        rootLayout.addView(canvasLayout);
    }

    /**
     * top is a fraction of the screen height. The inner LinearLayout is returned rather than the
     * scroll view, so tiles are added straight to the scrolling row.
     */
    public LinearLayout createStrip(double top) {
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.13d), Gravity.TOP);
        params.topMargin = (int) (screenHeight * top);
        scrollView.setLayoutParams(params);
        scrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(this);
        scrollView.addView(layout);
        rootLayout.addView(scrollView);
        return layout;
    }

    /**
     * Adds a square tile to a strip; its first child is the image view, and a label, when given,
     * shows at its bottom.
     */
    public FrameLayout createTile(LinearLayout layout, String label) {
        // Tiles are 12% of the screen height, inside strips that are 13% tall.
        int size = (int) (screenHeight * 0.12d);
        FrameLayout tile = new FrameLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = size / 10;
        tile.setLayoutParams(params);
        // The image view is added first so that callers can reach it with getChildAt(0).
        tile.addView(new ImageView(this), new FrameLayout.LayoutParams(size, size));
        if (label != null) {
            TextView textView = new TextView(this);
            textView.setText(label);
            textView.setTextColor(Color.BLACK);
            tile.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        layout.addView(tile);
        return tile;
    }

    /**
     * The download badge of a server tile; ThemeDownloadTask hides it once the file is down.
     */
    public ImageView addBadge(FrameLayout tile) {
        ImageView badge = new ImageView(this);
        // The badge is 4% of the screen height and sits in the tile's top-right corner.
        int size = (int) (screenHeight * 0.04d);
        badge.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP));
        badge.setBackgroundResource(R.drawable.icon_download_2);
        tile.addView(badge);
        return badge;
    }

    /**
     * A new horizontal 0 to 100 dialog is made for each download; it can be dismissed with back.
     */
    public ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading file. Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Downloaded categories first, then MainStickerLoadTask adds the server's through addStyleItem.
     */
    public void loadStyles() {
        // The old tiles are cleared because onResume calls this again, and the categories would
        // otherwise appear twice.
        styleLayout.removeAllViews();
        File[] dirs = new File(StoragePaths.getStickerDir()).listFiles();
        if (dirs != null) {
            // Sorting File objects compares their paths, so the categories show in name order.
            Arrays.sort(dirs);
            for (final File dir : dirs) {
                File icon = new File(dir, "icon_style.png");
                // Entries without icon_style.png are skipped. This covers plain files too, because
                // a child path under a file never exists.
                if (icon.exists()) {
                    FrameLayout tile = createTile(styleLayout, dir.getName());
                    Glide.with(this).load(Uri.fromFile(icon)).into((ImageView) tile.getChildAt(0));
                    tile.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            loadStickers(dir.getName());
                        }
                    });
                }
            }
        }
        // The server's categories are added after the local ones.
        new MainStickerLoadTask(this, styleLayout, true).execute();
    }

    /**
     * A server category: tapping it downloads its icon as sticker/<type>/icon_style.png, which
     * makes it a downloaded category, and shows its stickers.
     */
    public void addStyleItem(LinearLayout layout, final MainStickerItem item) {
        final String url = StoragePaths.getStickerLibraryUrl(item.type + "/" + item.icon);
        FrameLayout tile = createTile(layout, item.name);
        Glide.with(this).load(url).into((ImageView) tile.getChildAt(0));
        final ImageView badge = addBadge(tile);
        tile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The icon is downloaded only when it is not stored yet. loadStickers runs at once
                // without waiting for the download, so the strip shows whatever local files exist
                // plus the server's list.
                if (!FileUtils.fileExists(StoragePaths.getStickerPath(item.type) + "/icon_style.png")) {
                    new ThemeDownloadTask(EditNewPhotoActivity.this, badge, createProgressDialog(), url, item.type, "icon_style.png").execute();
                }
                loadStickers(item.type);
            }
        });
    }

    /**
     * The category's downloaded stickers first, then SubStickerLoadTask adds the server's through
     * addStickerItem.
     */
    public void loadStickers(String type) {
        // Removes the previous category's stickers before the new ones are added.
        stickerLayout.removeAllViews();
        File[] files = new File(StoragePaths.getStickerPath(type)).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (final File file : files) {
                // The name is lowercased so that extensions match in any case. For example,
                // "Cat.PNG" becomes a tile, "icon_style.png" never does, and "a.gif" is skipped.
                String name = file.getName().toLowerCase();
                if (!name.equals("icon_style.png") && (name.endsWith(".png") || name.endsWith(".jpg"))) {
                    FrameLayout tile = createTile(stickerLayout, null);
                    Glide.with(this).load(Uri.fromFile(file)).into((ImageView) tile.getChildAt(0));
                    tile.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            placeSticker(file.getPath());
                        }
                    });
                }
            }
        }
        // The server's stickers for this type are added after the local ones.
        new SubStickerLoadTask(this, stickerLayout, type).execute();
    }

    /**
     * A server sticker: the first tap downloads it into
     * sticker/<type>/, a tap after that puts it on the picture.
     */
    public void addStickerItem(LinearLayout layout, final SubStickerItem item) {
        final String url = StoragePaths.getStickerLibraryUrl(item.type + "/" + item.icon);
        FrameLayout tile = createTile(layout, null);
        Glide.with(this).load(url).into((ImageView) tile.getChildAt(0));
        final ImageView badge = addBadge(tile);
        tile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This is where the download stores the file, so its existence decides between
                // placing the sticker and downloading it.
                String path = StoragePaths.getStickerPath(item.type) + "/" + item.icon;
                if (FileUtils.fileExists(path)) {
                    placeSticker(path);
                } else {
                    // The tap that starts a download does not place the sticker; a later tap does.
                    new ThemeDownloadTask(EditNewPhotoActivity.this, badge, createProgressDialog(), url, item.type, item.icon).execute();
                }
            }
        });
    }

    /**
     * Puts the sticker in the middle of the picture, a third of its width; one finger moves it.
     */
    public void placeSticker(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The sticker is square and a third of the canvas width, so a 1080 px canvas gives a 360
        // px sticker. The bitmap is fitted inside that square.
        int size = canvasLayout.getLayoutParams().width / 3;
        ImageView sticker = new ImageView(this);
        sticker.setImageBitmap(bitmap);
        sticker.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        sticker.setOnTouchListener(new View.OnTouchListener() {
            // lastX and lastY belong to each sticker's own listener. They hold the previous raw
            // screen position of the touch.
            float lastX, lastY;

            public boolean onTouch(View view, MotionEvent event) {
                // Only a move shifts the view; a down event just records where the touch started.
                // Raw screen coordinates are used because the view's own coordinates change as it
                // moves. A touch down at x=500 followed by a move to x=530 shifts the sticker 30
                // px to the right.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setX(view.getX() + event.getRawX() - lastX);
                    view.setY(view.getY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Returning true takes the gesture, so the move events keep arriving here.
                return true;
            }
        });
        // Added last, it draws above the photo and above every earlier sticker.
        canvasLayout.addView(sticker);
    }

    /**
     * Takes the bitmap already captured from the canvas and writes it in the background. It
     * returns the saved path, or "" on any exception.
     */
    public class SaveTask extends AsyncTask<Void, Void, String> {
        Bitmap bitmap;

        public SaveTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Makes sure the app folders exist before the file is opened.
            StoragePaths.createAppFolders();
            // The millisecond timestamp gives each save a new file name.
            File file = new File(StoragePaths.getPhotoCollageDir(), "sticker_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                return file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String savedPath) {
            // onPostExecute runs on the UI thread, so it can show the toast or start the next
            // screen.
            if (savedPath.isEmpty()) {
                Toast.makeText(EditNewPhotoActivity.this, "Can't save", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(EditNewPhotoActivity.this, SaveActivity.class);
                // "linksave" is the extra key the next screen is given for the saved file.
                intent.putExtra("linksave", savedPath);
                startActivity(intent);
            }
        }
    }
}
