/*
 * Lets the user pick photos from the device's image albums, queue them in a bottom strip, copy
 * scaled copies into a temp folder and move on to a grid screen, or build a video with ffmpeg from
 * an editing round trip. The album list and the image grid are each filled by a background thread
 * that queries MediaStore and posts to a main-thread Handler using shared codes: 1001 reload, 2001
 * first load started, 2002 results ready, 2005 query failed. onStart creates both handlers and
 * registers content observers, and onStop stops the threads, unregisters the observers and drops
 * the handlers. The loaders and handlers share albumItems and imageItems, which the handlers
 * refill in place. The static selectedPaths keeps the picked files in tap order, and that order
 * later becomes the temp file numbering.
 */
package com.video.anivideo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import com.video.anivideo.gallery.adapter.AlbumAdapter;
import com.video.anivideo.gallery.adapter.ImageGridAdapter;
import com.video.anivideo.gallery.base.BaseActivity;
import com.video.anivideo.gallery.model.AlbumItem;
import com.video.anivideo.gallery.model.ImageItem;
import com.video.anivideo.widget.FileUtils;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

public class GalleryActivity extends BaseActivity {
    private FrameLayout rootLayout;
    /**
     * Chooses the target of sendReloadMessage: true sends 1001 to the image handler, false to the
     * album handler. Album taps and selectAlbum set it, and onStart and initAlbumHandler clear it.
     */
    public boolean albumSelected = false;
    private ProgressBar progressBar;

    private AlbumAdapter albumAdapter;
    private ArrayList<AlbumItem> albumItems;
    private ListView albumListView;
    private Handler albumHandler;
    private Thread albumThread;
    private ContentObserver albumObserver;
    /**
     * AlbumLoader reads columns by index (0 bucket id, 1 bucket name, 2 file path), so this order
     * must stay in step with it.
     */
    private final String[] albumProjection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};

    private ImageGridAdapter imageAdapter;
    private ArrayList<ImageItem> imageItems;
    private GridView imageGridView;
    private Handler imageHandler;
    private Thread imageThread;
    private ContentObserver imageObserver;
    /**
     * ImageItemLoader reads by index: 0 is the row id kept for selection matching, 1 the display
     * name, 2 the file path.
     */
    private final String[] imageProjection = new String[]
            {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
            };

    /**
     * Display name of the last tapped album. ImageItemLoader passes it as the only selection
     * argument, and it stays null until an album is tapped.
     */
    private String bucketName;
    private android.view.ActionMode actionMode;
    /**
     * Taken from arg1 of a 2002 image message, so it is the count of selections carried over by
     * the last reload.
     */
    private int selectedCount;

    /**
     * Album items get a quarter of the real display width, so a 1080 px wide display gives 270.
     * Image items split the image area, which is screenWidth minus screenWidth/3.2, into three
     * columns. For 1920: 1920 - 600 = 1320, and 1320 / 3 = 440. The grid is always set to three
     * columns, whatever orientation is passed.
     */
    private void updateLayout(final int orientation) {
        final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dms = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dms);

        if (albumAdapter != null) {
            int w = dms.widthPixels / 4;
            albumAdapter.setItemWidth(w);
        }

        if (imageAdapter != null) {
            int w = (int) (MenuActivity.screenWidth - MenuActivity.screenWidth / 3.2) / 3;
            imageAdapter.setItemWidth(w);
        }

        if (imageGridView != null) {
            imageGridView.setNumColumns(3);
        }
    }

    /**
     * Does nothing once onStop has cleared imageHandler, so a loader that finishes late posts
     * nothing. For 2002, arg1 carries the count of selections kept.
     */
    private void sendImageMessage(int action, int value, Object items) {
        if (imageHandler == null) return;
        Message msg = imageHandler.obtainMessage();
        msg.what = action;
        msg.arg1 = value;
        msg.obj = items;
        msg.sendToTarget();
    }

    /**
     * Runs commands.get(index). Its onFinish then starts index + 1, so the commands run strictly
     * one after another, never in parallel. ServiceManager.getInstance(this) is called first,
     * before the static service field is used. Worked case from startVideoCreation: one command,
     * index 0, next 1 equals size 1, so its onFinish opens EditVideoActivity with outputPath and
     * duration. An exception thrown while submitting closes the dialog and shows the same toast as
     * a failed run.
     */
    private void runFfmpegChain(final int index, final ArrayList<String[]> commands, final String outputPath) {
        final int next = index + 1;
        try {
            ServiceManager.getInstance(this);
            ServiceManager.service.execute(commands.get(next-1), new FFmpegExecuteResponseHandler() {
                @Override
                public void onFinish ()
                {
                    // next equals the list size only for the last command, so the editor opens
                    // once, after the whole chain. After a failure it does not open.
                    if (failed) {
                        return;
                    }
                    if (next ==  commands.size()) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                        catch (Exception e) {

                        }
                        finally {
                            progressDialog = null;
                        }

                        Intent intent = new Intent(GalleryActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outputPath);
                        intent.putExtra("KEY_DURATION", duration);
                        startActivity(intent);
                    }
                    else  {
                        runFfmpegChain(next, commands, outputPath);
                    }
                }

                @Override
                public void onSuccess (String message)
                {

                }

                @Override
                public void onStart ()
                {

                }

                @Override
                public void onProgress (String message)
                {
                    Log.d("TAG", "Started command : ffmpeg " + message);
                    progressDialog.setMessage("Processing\n" + message);
                }

                // Each step of the chain creates its own handler, so this flag only tells this
                // step's onFinish whether its own command failed.
                boolean failed;

                // Failure: the chain stops, the dialog closes and the error is shown.
                @Override
                public void onFailure (String message)
                {
                    failed = true;
                    progressDialog.dismiss();
                    progressDialog = null;
                    Toast.makeText(GalleryActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception exp) {
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(GalleryActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops and joins any running loader first, so only one album load runs at a time.
     */
    private void startAlbumThread(Runnable runnable) {
        stopAlbumThread();
        albumThread = new Thread(runnable);
        albumThread.start();
    }

    /**
     * Album messages carry no arg1. Like image messages, they are dropped when the handler has
     * already been cleared.
     */
    private void sendAlbumMessage(int action, Object items) {
        if (albumHandler == null) return;
        Message msg = albumHandler.obtainMessage();
        msg.what = action;
        msg.obj = items;
        msg.sendToTarget();
    }

    /**
     * stopImageThread joins on the calling thread. Both the handler and the observer run on the
     * main thread, so the main thread waits until the old loader notices the interrupt and
     * returns.
     */
    private void startImageThread(Runnable runnable) {
        stopImageThread();
        // A result of the stopped loader not yet applied is dropped, so imageItems does not change
        // while the new loader reads it.
        if (imageHandler != null) imageHandler.removeMessages(2002);
        imageThread = new Thread(runnable);
        imageThread.start();
    }

    /**
     * Sends a status code with no payload, such as 2001.
     */
    private void sendImageStatus(int action) {
        sendImageMessage(action, 0, null);
    }

    /**
     * Builds one AlbumItem per image bucket, newest bucket first, and posts the list to
     * albumHandler.
     */
    private class AlbumLoader implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            // 2001 is sent only before the first load, while no adapter exists. Later refreshes
            // keep the current list visible until the new data arrives.
            if (albumAdapter == null) {
                sendAlbumMessage(2001, null);
            }

            // Rows come sorted oldest first by DATE_ADDED and are walked from the last row back,
            // so the first path seen for each bucket is its newest image.
            Cursor query = getApplicationContext().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, albumProjection, null, null, MediaStore.Images.Media.DATE_ADDED);

            int action;
            ArrayList<AlbumItem> items = null;

            if (query == null) {
                action = 2005;
            } else {
                items = new ArrayList<AlbumItem>(query.getCount());
                HashSet<Long> bucketSet = new HashSet<Long>();
                // An empty cursor makes moveToLast false. items then stays empty and is still
                // posted as 2002, which empties the shown list.
                if (query.moveToLast()) {
                    do {
                        // Thread.interrupted also clears the flag. Returning without a message
                        // lets stopAlbumThread's join end and keeps stale results away from the
                        // handler.
                        if (Thread.interrupted()) {
                            query.close();
                            return;
                        }

                        long id = query.getLong(query.getColumnIndex(albumProjection[0]));
                        String name = query.getString(query.getColumnIndex(albumProjection[1]));
                        String path = query.getString(query.getColumnIndex(albumProjection[2]));

                        // A bucket id is recorded only once a row with an existing file is found.
                        // Example: if a bucket's newest row points to a deleted file A and the
                        // next row to an existing file B, the album is listed with B's path.
                        if (!bucketSet.contains(id)) {
                            File imgFile = new File(path);

                            if (imgFile.exists()) {
                                items.add(new AlbumItem(name, path));
                                bucketSet.add(id);
                            }
                        }
                    } while (query.moveToPrevious());
                }

                query.close();

                if (albumItems == null) {
                    albumItems = new ArrayList<AlbumItem>();
                }

                // The handler refills this same list object, which the adapter holds, with items.
                action = 2002;
            }

            // items is null only together with 2005, and that case never reads it.
            sendAlbumMessage(action, items);
        }
    }

    private void startAlbumLoad() {
        startAlbumThread(new AlbumLoader());
    }

    /**
     * Reloads the images of bucketName, newest first, and keeps the selected flag of items that
     * were selected in the previous list.
     */
    private class ImageItemLoader implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // As with albums, only the first load, before the grid adapter exists, hides the
                // grid with 2001.
                if (imageAdapter == null) {
                    sendImageStatus(2001);
                }
                int checkedCount = 0;

                // Collects the ids of items currently flagged selected whose files still exist.
                // The new rows are matched against this set by id.
                HashSet<Long> checkSet = new HashSet<Long>();
                if (imageItems != null) {
                    for (int i = 0, limit = imageItems.size(); i < limit; i++) {
                        ImageItem item = imageItems.get(i);
                        final File scrFile = new File(item.path);
                        if (scrFile.exists() && item.selected) {
                            checkSet.add(item.id);
                        }
                    }
                }

                // Rows are matched on the bucket display name, not the bucket id, so every bucket
                // that shares the name adds its images.
                Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{bucketName}, MediaStore.Images.Media.DATE_ADDED);

                int action;
                ArrayList<ImageItem> result = null;

                if (query == null) {
                    action = 2005;
                } else {
                    result = new ArrayList<ImageItem>(query.getCount());
                    // Walking from the last row of a DATE_ADDED ascending cursor puts the newest
                    // images first in result.
                    if (query.moveToLast()) {
                        do {
                            if (Thread.interrupted()) {
                                query.close();
                                return;
                            }

                            long id = query.getLong(query.getColumnIndex(imageProjection[0]));
                            String name = query.getString(query.getColumnIndex(imageProjection[1]));
                            String path = query.getString(query.getColumnIndex(imageProjection[2]));
                            // checkedCount is raised before the file check below, so it counts
                            // every matching row, including one whose file has since gone.
                            boolean isChecked = checkSet.contains(id);
                            if (isChecked) {
                                checkedCount++;
                            }

                            File file = new File(path);

                            // Rows whose file no longer exists are left out of the grid.
                            if (file.exists()) {
                                result.add(new ImageItem(id, name, path, isChecked));
                            }
                        } while (query.moveToPrevious());
                    }

                    query.close();
                    action = 2002;

                    if (imageItems == null) {
                        imageItems = new ArrayList<ImageItem>();
                    }

                    // The handler refills this same list object, which the grid adapter was created
                    // with, from result. Do not replace it with a new list.
                }

                // arg1 carries checkedCount for the action mode title. result is null when the
                // query failed (2005).
                sendImageMessage(action, checkedCount, result);
            } catch (Exception e) {

            }

        }
    }

    private void startImageLoad() {
        startImageThread(new ImageItemLoader());
    }

    /**
     * Interrupts the loader and waits for it to end. The loader checks the flag once per row, so
     * the wait also covers a query still running when the interrupt arrives.
     */
    private void stopAlbumThread() {
        if (albumThread != null && albumThread.isAlive()) {
            albumThread.interrupt();
            try {
                albumThread.join();
            } catch (InterruptedException e) {
                // Only reached if the calling thread itself is interrupted while waiting. The
                // method then returns without waiting further.
                e.printStackTrace();
            }
        }
    }

    private void stopImageThread() {
        if (imageThread != null && imageThread.isAlive()) {
            imageThread.interrupt();
            try {
                imageThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Position in selectedPaths of the image sent to EditImageActivity, taken from the index_name
     * extra of the last result.
     */
    int selectedIndex = 0;

    /**
     * Builds one tile for the selected strip: a square frame 13% of screen height, holding a
     * bottom-aligned image 12% high with 4 px padding, plus a remove icon in the top-left corner.
     * For a 1080 px high screen the frame is 140 px and the image 129 px. On a 1920 px wide screen
     * the icon is 96 px square, 38 px from the top and 19 px from the left.
     */
    public FrameLayout createThumbnailView(final String path) {
        /*
        Khởi tạo 1 framelayout và LayoutParams
         */
        final FrameLayout thumbLayout = new FrameLayout(getApplicationContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (MenuActivity.screenHeight * 0.13),
                (int) (MenuActivity.screenHeight * 0.13));

        layoutParams.gravity = Gravity.BOTTOM;
        thumbLayout.setLayoutParams(layoutParams);

        /*
        Khởi tạo Child Thumnail từ layout vừa khởi tạo
         */
        final ImageView thumbnail = new ImageView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int) (MenuActivity.screenHeight * 0.12), (int) (MenuActivity.screenHeight * 0.12));
        param.gravity = Gravity.BOTTOM;
        thumbnail.setPadding(4, 4, 4, 4);
        thumbnail.setLayoutParams(param);
        thumbLayout.addView(thumbnail);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads the file path asynchronously, showing image_placeholder until the
        // center-cropped image is ready.
        DrawableTypeRequest<String> request = Glide.with(getApplicationContext()).load(path);
        request.placeholder(R.drawable.image_placeholder);
        request.centerCrop();
        request.into(thumbnail);

        /*
        Khởi tạo nút remove
         */
        final ImageView removeBtn = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth / 20, MenuActivity.screenWidth / 20);
        removeParams.gravity = Gravity.TOP | Gravity.LEFT;
        removeParams.topMargin = MenuActivity.screenWidth / 50;
        removeParams.leftMargin = MenuActivity.screenWidth / 100;

        removeBtn.setLayoutParams(removeParams);
        removeBtn.setBackgroundResource(R.drawable.icon_remove);

        thumbLayout.addView(removeBtn);

        /*
        Đăng ký Sự Kiện Remove, khi Click vào nút Remove.
         */
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the tile's images, removes the tile from the strip, then removes one
                // matching path. If the same file was added twice, each tile removes a single
                // entry.
                thumbnail.setBackground(null);
                thumbnail.setImageBitmap(null);
                removeBtn.setBackgroundResource(0);
                selectedContainer.removeView(thumbLayout);
                removeSelectedPath(selectedPaths, path);
                selectedCountText.setText(selectedPaths.size() + " Images");
            }
        });
        return thumbLayout;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named "basic" + i plus AppConstants.IMAGE_EXTENSION
     * in the temp image folder. ImageCopyTask passes i from 1, so the files are basic1, basic2 and
     * so on in selection order. On success it asks the media scanner to index the file, recycles
     * the bitmap and returns the file path. Any exception returns an empty string instead.
     */
    public String saveBitmap(Bitmap imageBitmap, int i) {
        StoragePaths.createAppFolders();
        File file = new File(StoragePaths.getImageTempDir());
        File image = new File(file, "basic" + i + AppConstants.IMAGE_EXTENSION);
        try {
            FileOutputStream out = new FileOutputStream(image);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            scanMediaFile(image.toString());

            FileUtils.recycleBitmap(imageBitmap);

            return image.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Removes only the first entry equal to pathNeedRemove. The break right after remove is
     * needed: continuing a for-each over an ArrayList after changing it throws
     * ConcurrentModificationException.
     */
    public void removeSelectedPath(ArrayList<String> selectedPaths, String pathNeedRemove) {
        for (String it : selectedPaths) {
            if (it.equals(pathNeedRemove)) {
                selectedPaths.remove(it);
                break;
            }
        }
    }

    /**
     * From KitKat on, a single-file scan broadcast is sent for path. Older versions get a
     * MEDIA_MOUNTED broadcast for the whole external storage root.
     */
    public void scanMediaFile(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            sendBroadcast(intent);
            return;
        }
        sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    @Override
    protected void sendReloadMessage() {
        // Uses the handler chosen by albumSelected. Both handlers exist only between onStart and
        // onStop, so this must be called in that window.
        final Handler handler = albumSelected ? this.imageHandler : this.albumHandler;
        final Message msg = handler.obtainMessage();
        msg.what = 1001;
        msg.sendToTarget();
    }

    public void selectAlbum()
    {
        // Sets the flag before loadContent, so a reload request made during that call reaches the
        // image handler rather than the album handler.
        albumSelected = true;
        loadContent();
    }

    /**
     * Creates the album handler on the calling thread's looper. onStart calls this on the main
     * thread, so every message is handled there, together with the views it touches. The observer
     * is registered with notifyForDescendants false, so only notifications for this exact URI
     * trigger a reload.
     */
    public void initAlbumHandler() {
        albumSelected = false;
        albumHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001: {
                        // 1001 from sendReloadMessage restarts the album loader, stopping any load
                        // still running.
                        startAlbumLoad();
                        break;
                    }
                    case 2002: {
                        // The list changes here, on the main thread, together with the adapter's
                        // notice.
                        albumItems.clear();
                        // msg.obj is the list built by AlbumLoader for this 2002 message.
                        albumItems.addAll((ArrayList<AlbumItem>) msg.obj);
                        // The first result creates the adapter over albumItems itself, shows the
                        // list, hides the spinner and sizes the items. Later results only notify
                        // the adapter.
                        if (albumAdapter == null) {
                            // The 25% width given here is replaced at once by updateLayout, which
                            // uses a quarter of the real display width.
                            albumAdapter = new AlbumAdapter(getApplicationContext(), albumItems, (int) (MenuActivity.screenWidth * 0.25));

                            albumListView.setAdapter(albumAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            albumListView.setVisibility(View.VISIBLE);
                            Configuration config = getResources().getConfiguration();
                            updateLayout(config.orientation);

                        } else {
                            albumAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 2005: {
                        // On a failed query the spinner hides and the list keeps whatever it
                        // showed before.
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2001: {
                        progressBar.setVisibility(View.VISIBLE);
                        albumListView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // Created with albumHandler, so onChange runs on the main thread, where startAlbumLoad can
        // safely join the previous loader.
        albumObserver = new ContentObserver(albumHandler) {
            @Override
            public void onChange(boolean isSelfChange, Uri uri) {
                startAlbumLoad();
            }
        };

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, albumObserver);
    }

    public void initImageHandler() {
        // Uses the same message codes as the album handler. Unlike initAlbumHandler, it leaves
        // albumSelected as it is.
        imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001: {
                        startImageLoad();
                        break;
                    }
                    case 2005: {
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2002: {
                        // The grid adapter holds imageItems itself, so the list is emptied and
                        // refilled here rather than replaced.
                        imageItems.clear();
                        imageItems.addAll((ArrayList<ImageItem>) msg.obj);
                        // The first result builds the adapter, shows the grid, hides the spinner
                        // and applies the three-column sizes from updateLayout.
                        if (imageAdapter == null) {
                            imageAdapter = new ImageGridAdapter(getApplicationContext(), imageItems, (int) (MenuActivity.screenWidth * 0.25));

                            imageGridView.setAdapter(imageAdapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            imageGridView.setVisibility(View.VISIBLE);
                            Configuration config = getResources().getConfiguration();
                            updateLayout(config.orientation);
                        } else {
                            imageAdapter.notifyDataSetChanged();
                            // When an action mode is showing, its title shows the number of
                            // selections carried over by this reload.
                            if (actionMode != null) {
                                selectedCount = msg.arg1;
                                actionMode.setTitle(selectedCount + " " + getString(R.string.selected));
                            }
                        }
                        break;
                    }
                    case 2001: {
                        // The first image load only hides the grid. The spinner is left as it is.
                        imageGridView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    default: {
                        super.handleMessage(msg);
                    }
                }
            }
        };

        // Both observers watch the same images URI, so one media change reloads both the album
        // list and the image grid.
        imageObserver = new ContentObserver(imageHandler) {
            @Override
            public void onChange(boolean isSelfChange) {
                startImageLoad();
            }
        };

        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver);
    }

    /**
     * Static, so the list is shared by every instance and outlives any one of them. onCreate
     * clears it. Entries are in tap order and may repeat, and ImageCopyTask numbers the temp files
     * in this order.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    LinearLayout selectedContainer;
    TextView selectedCountText;

    /**
     * Builds the whole screen in code, sizing every view as a fraction of MenuActivity.screenWidth
     * and screenHeight. From top to bottom: an 8% high header, the album column and image area
     * (67% high) below it, and a 25% high bottom bar. Beneath these sits the strip of selected
     * tiles. rootLayout must already be set, and this must run before the handlers deliver data,
     * because they use albumListView and imageGridView.
     */
    protected void buildLayout() {
        // BEGIN THEO THU VIEN
        final FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        frameLayout.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams frameParams = new FrameLayout
                .LayoutParams((int) (MenuActivity.screenWidth * 0.005),
                (int) (MenuActivity.screenHeight * 0.75));
        frameParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The divider sits just right of the album list, which is screenWidth/3.5 wide, and left
        // of the image area, which starts at screenWidth/3.3. For 1920: list 548 px, divider at
        // 548 px and 9 px wide, images from 581 px.
        frameParams.leftMargin = (int) (MenuActivity.screenWidth / 3.5);
        frameLayout.setLayoutParams(frameParams);

        rootLayout.addView(frameLayout);
        // END THEO THU VIEN

        // BEGIN HEADER
        final FrameLayout headerLayout = new FrameLayout(getApplicationContext());
        headerLayout.setBackgroundColor(Color.parseColor("#f9265e"));
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(MenuActivity.screenWidth,
                (int) (MenuActivity.screenHeight * 0.08));
        headerParams.gravity = Gravity.TOP;
        headerLayout.setLayoutParams(headerParams);
        rootLayout.addView(headerLayout);

        ImageView  backBtn = FileUtils.createImageView(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), 0,
                (int) (MenuActivity.screenHeight * 0.03), (int) (MenuActivity.screenHeight * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back.png")).into(backBtn);
        headerLayout.addView(backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header button only finishes this activity. The system back key instead
                // restarts MenuActivity in a cleared task, as onBackPressed shows.
                finish();
            }
        });

        final FrameLayout albumLayout = new FrameLayout(this);
        FrameLayout.LayoutParams albumLayoutParam = new FrameLayout.LayoutParams(MenuActivity.screenWidth / 3,
                (int) (MenuActivity.screenHeight * 0.67));
        albumLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
        albumLayoutParam.topMargin = (int) (MenuActivity.screenHeight * 0.08);
        albumLayout.setPadding(0, 5, 0, 5);
        albumLayout.setLayoutParams(albumLayoutParam);
        rootLayout.addView(albumLayout);

        albumListView = new ListView(getApplicationContext());
        albumListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The adapter shows albumItems itself, so the clicked position indexes the same
                // list.
                bucketName = albumItems.get(position).name;
                albumSelected = true;
                if (bucketName != null) {
                    selectAlbum();
                }
            }

        });
        albumListView.setVerticalScrollBarEnabled(false);
        albumListView.setDividerHeight(0);
        FrameLayout.LayoutParams albumListParam =
                new FrameLayout.LayoutParams((int) (MenuActivity.screenWidth / 3.5), LinearLayout.LayoutParams.WRAP_CONTENT);
        albumListParam.gravity = Gravity.TOP;
        albumListView.setLayoutParams(albumListParam);
        albumLayout.addView(albumListView);

        // BEGIN LAYOUT CHƯA ẢNH
        final FrameLayout layoutShowImage = new FrameLayout(getApplicationContext());
        // Same width that updateLayout divides into three columns.
        FrameLayout.LayoutParams layoutShowImageParam = new FrameLayout.LayoutParams((int) (MenuActivity.screenWidth - MenuActivity.screenWidth / 3.2),
                (int) (MenuActivity.screenHeight * 0.67));
        layoutShowImageParam.gravity = Gravity.TOP | Gravity.LEFT;
        layoutShowImageParam.topMargin = (int) (MenuActivity.screenHeight * 0.08);
        layoutShowImageParam.leftMargin = (int) (MenuActivity.screenWidth / 3.3);

        layoutShowImage.setLayoutParams(layoutShowImageParam);
        rootLayout.addView(layoutShowImage);

        // BEGIN GRIDVIEW
        imageGridView = new GridView(this);
        FrameLayout.LayoutParams gridParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        gridParams.gravity = Gravity.TOP | Gravity.LEFT;
        imageGridView.setLayoutParams(gridParams);
        layoutShowImage.addView(imageGridView);
        // END GRIDVIEW

        // END LAYOUT CHƯA ĂNH

        // HÌNH ĐANG ĐƯỢC CHON
        // BEGIN BOT VIEW
        final FrameLayout bottomLayout = new FrameLayout(getApplicationContext());
        bottomLayout.setBackgroundColor(Color.parseColor("#b4b4b4"));
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(
                MenuActivity.screenWidth, (int) (MenuActivity.screenHeight * 0.25));
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(bottomLayoutParams);
        rootLayout.addView(bottomLayout);

        // Thêm layout hình ảnh đang được chọn.
        FrameLayout selectingPictureLayout = FileUtils.createOverlayFrame(getApplicationContext(),
                0,
                (int) (MenuActivity.screenHeight * 0.0),
                MenuActivity.screenWidth,
                (int) (MenuActivity.screenHeight * 0.13));
        rootLayout.addView(selectingPictureLayout);

        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        selectingPictureLayout.addView(scrollView);

        // The strip container is the scroll view's only child. The grid click handler casts its
        // parent back to HorizontalScrollView to scroll it.
        selectedContainer = FileUtils.createHorizontalContainer(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
        scrollView.addView(selectedContainer);


        // The width is 0.06 × 6 / 3 = 0.12 of screen height against a height of 0.06, so the
        // button is twice as wide as it is tall.
        final ImageView nextBtn = FileUtils.createIconButton(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenWidth * 0.01), (int) (MenuActivity.screenHeight * 0.06 * 6 / 3), (int) (MenuActivity.screenHeight * 0.06));
        nextBtn.setBackgroundResource(R.drawable.icon_next_select);
        bottomLayout.addView(nextBtn);

        final ImageView deleteBtn = FileUtils.createIconView(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.03), (int) (MenuActivity.screenHeight * 0.0), (int) (MenuActivity.screenHeight * 0.08), (int) (MenuActivity.screenHeight * 0.08));
        deleteBtn.setBackgroundResource(R.drawable.icon_recyle_bin);
        bottomLayout.addView(deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection and tile at once, without running the tiles' own remove
                // handlers.
                selectedPaths.clear();
                selectedCountText.setText(selectedPaths.size() + " Selected");
                selectedContainer.removeAllViews();
            }
        });

        selectedCountText = FileUtils.createTextView(getApplicationContext(), (int) (MenuActivity.screenWidth * 0.19), (int) (MenuActivity.screenHeight * 0.02), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        selectedCountText.setText("0 Selected");
        selectedCountText.setTextColor(Color.parseColor("#cf7318"));
        bottomLayout.addView(selectedCountText);

        // Khởi tạo sự kiện click cho tấm ảnh, khi người dùng bấm vào, sẽ thêm bức ảnh
        // click vào cột các ảnh đang được chọn.
        imageGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (selectedPaths != null) {
                    // At most 50 entries are allowed; the 51st tap only shows a toast. The
                    // position check skips taps on positions the current list no longer has.
                    if (selectedPaths.size() < 50) {
                        if (position < imageItems.size()) {
                            // Tapping the same image again adds another entry and another tile.
                            selectedPaths.add(imageItems.get(position).path);
                            selectedCountText.setText(selectedPaths.size() + " Selected");
                            selectedContainer.addView(createThumbnailView(imageItems.get(position).path));
                            HorizontalScrollView sv = ((HorizontalScrollView) selectedContainer.getParent());
                            // Scrolls to the right end so the newest tile is in view.
                            sv.fullScroll(View.FOCUS_RIGHT);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Limit Images", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // A touch listener rather than a click listener, so the button can shrink on press and act
        // on release. At least two images are needed. It returns true for every event, which
        // consumes them all.
        nextBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedPaths.size() > 1) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        nextBtn.setScaleX((float) 0.8);
                        nextBtn.setScaleY((float) 0.8);
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        nextBtn.setScaleX((float) 1.0);
                        nextBtn.setScaleY((float) 1.0);

                        // The temp image folder is emptied and recreated, so only this run's
                        // basic1..N files are in it.
                        FileUtils.deleteFile(new File(StoragePaths.getImageTempDir()));

                        StoragePaths.createAppFolders();

                        // onTouch already runs on the main thread, so this runs at once, before
                        // the copy task starts. Any earlier dialog is dismissed first, so
                        // progressDialog refers to the new one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                progressDialog = ProgressDialog.show(GalleryActivity.this, "Copying ..", "", true);
                                progressDialog.show();
                            }
                        });
                        new ImageCopyTask().execute();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Select more 1 pictures", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);
        Intent returnIntent;
        if (data != null) {
            switch (requestCode) {
                case 2000: {
                    if (resultCode == RESULT_OK && data != null) {
                        returnIntent = data;
                        // set the return value and close the current activity
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                    break;
                }

                case 1: {
                    if (resultCode == RESULT_OK) {
                        int index = data.getIntExtra("index_name", 0);
                        selectedIndex = index;
                        if (index == -2) {
                            startVideoCreation();
                        } else {
                            // An index past the end of selectedPaths ends the loop without opening
                            // anything.
                            if (index < selectedPaths.size()) {
                                String path = selectedPaths.get(selectedIndex);
                                Intent editIntent = new Intent(GalleryActivity.this, EditImageActivity.class);
                                editIntent.putExtra("link", path);
                                editIntent.putExtra("index_name", selectedIndex);
                                startActivityForResult(editIntent, 1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by the copy task, video creation and the ffmpeg chain. Each of them dismisses it and
     * sets it to null when done, and null means no dialog is being tracked.
     */
    ProgressDialog progressDialog;
    /**
     * Seconds each image is shown: it becomes -framerate 1/duration, so 1.0 gives "1/1.0", one
     * image per second. The editor also receives it as KEY_DURATION.
     */
    float duration = 1.0F;

    public void startVideoCreation() {
        // A dialog still showing means a copy or video job is running, so a second request is
        // ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        if (selectedPaths.size() > 1) {
            // Empties the output temp folder, recreates the app folders, then copies the asset
            // folder "image" into the input image folder. Copy errors are ignored.
            FileUtils.deleteFile(new File(StoragePaths.getOutputTempDir()));

            StoragePaths.createAppFolders();

            try {
                FileUtils.copyAssetFolder(GalleryActivity.this, GalleryActivity.this.getAssets(), "image", StoragePaths.getInputImageDir());
            }
            catch (Exception ignore) {

            }

            progressDialog = ProgressDialog.show(GalleryActivity.this, "Copying files..", "", true);
            progressDialog.show();
            String inputPattern = StoragePaths.getInputImagePattern();
            String outputPath = StoragePaths.getOutputTempFilePath("temp_basic1.mp4");
            // -start_number 0 makes ffmpeg read the input pattern from index 0. The output is
            // mpeg4 at 13 fps, scaled to 480x480, in yuv420p.
            String command = "-framerate 1/" + duration + " -start_number 0 -i " + inputPattern + " -vcodec mpeg4 -q:v 1 -r 13 -preset ultrafast -pix_fmt yuv420p -vf scale=480x480 " + outputPath;
            // Splitting on spaces turns the command into one argument per token, in the form the
            // ffmpeg service's execute call takes.
            String[] args = command.split(" ");

            ArrayList<String[]> arrayListArgs = new ArrayList<String[]>();
            arrayListArgs.add(args);
            // Index 0 starts at the first command. With this single command, its onFinish opens
            // the editor.
            runFfmpegChain(0, arrayListArgs, outputPath);
        } else {
            Toast.makeText(GalleryActivity.this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onBackPressed() {
        // Does not call super. It starts MenuActivity with NEW_TASK and CLEAR_TASK, which removes
        // this activity's task, this screen included.
        Intent intent = new Intent(GalleryActivity.this, MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes item widths from the new display metrics.
        updateLayout(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(com.video.anivideo.R.layout.activity_album_select);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        rootLayout = findViewById(com.video.anivideo.R.id.layout_album_select);

        intent.getIntExtra("limit", 10);

        progressBar = findViewById(com.video.anivideo.R.id.progress_bar_album_select);

        // rootLayout must be found before buildLayout, which adds every view to it.
        initRootLayout((FrameLayout)findViewById(com.video.anivideo.R.id.layout_album_select));
        buildLayout();
        initRootLayout(rootLayout);
        // Cleared last, so each new instance starts with no selections even though the list is
        // static.
        selectedPaths.clear();
    }

    @Override
    protected void onDestroy() {
        // Runs after onStop, so the loaders are already stopped and the handlers gone. Only the
        // adapters and click listeners are released here.
        super.onDestroy();

        albumItems = null;
        if (albumAdapter != null) {
            albumAdapter.release();
        }

        albumListView.setOnItemClickListener(null);

        imageItems = null;
        if (imageAdapter != null) {
            imageAdapter.release();
        }

        imageGridView.setOnItemClickListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop clears the handlers and observers, so both are created again at every start,
        // before loadContent may ask for data.
        initAlbumHandler();
        initImageHandler();
        albumSelected = false;
        loadContent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The threads are joined before the handlers are cleared, so no loader is left running to
        // post to them. Their sends check for null in any case.
        stopAlbumThread();
        stopImageThread();

        getContentResolver().unregisterContentObserver(albumObserver);
        albumObserver = null;

        getContentResolver().unregisterContentObserver(imageObserver);
        imageObserver = null;

        if (albumHandler != null) {
            // Drops any queued results or reload requests so none reaches views after the stop.
            albumHandler.removeCallbacksAndMessages(null);
            albumHandler = null;
        }

        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
            imageHandler = null;
        }
    }

    /**
     * Decodes each selected path in the background within a size limit and saves it as basic1..N.
     * It publishes the index before each file and -1 when a decode returns null, which ends the
     * loop and keeps the files already written. onPostExecute closes the dialog and opens
     * GridChangeActivity in both cases.
     */
    public class ImageCopyTask extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            // Width capped at 1080: a 1440 px screen gives 1080, and a 720 px screen gives 720.
            int limitSize = (MenuActivity.screenWidth > 1080)?1080:MenuActivity.screenWidth;
            for (int i = 0; i < selectedPaths.size(); i++) {
                publishProgress(i);
                Bitmap scaledBitmap = FileUtils.decodeScaledBitmap(selectedPaths.get(i), limitSize);
                if (scaledBitmap == null) {
                    publishProgress(-1);
                    return null;
                }
                // i + 1 numbers the files from 1 in selection order.
                saveBitmap(scaledBitmap, i+1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception exp) {

            } finally {
                progressDialog = null;
            }

            Intent gridIntent = new Intent(GalleryActivity.this, GridChangeActivity.class);

            GalleryActivity.this.startActivity(gridIntent);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (progressDialog != null) {
                // -1 marks a path that could not be decoded, so only a toast is shown.
                if (progress[0] == -1) {
                    Toast.makeText(GalleryActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Addition runs left to right, so progress[0] + 1 is an int before it is
                    // joined to the text. Index 0 of 5 shows "1/5".
                    progressDialog.setMessage(progress[0]+1 + "/" + selectedPaths.size());
                }
            }
        }
    }
}
