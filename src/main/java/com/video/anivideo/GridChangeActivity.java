/*
 * Lists the JPEG files from the image temp folder in a three-column grid, ordered by the number in
 * each file name. Tapping a photo opens EditImageActivity, and the edited path it returns replaces
 * the old entry in selectedPaths. Next runs ProcessImagesTask, which re-encodes every photo into
 * the input image folder in list order. On the UI thread the task then builds an ffmpeg command
 * that turns those images into a 480x480 MP4. runFfmpegChain executes it and opens
 * EditVideoActivity with the output path and durationSec. The progress dialog is shared by these
 * steps, and a dialog that is still showing blocks a second start.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.video.anivideo.ui.adapter.PhotoGridAdapter;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GridChangeActivity extends Activity {

    /**
     * Grid class from another package; the activity calls its a and b methods for long press,
     * Reorder and back press.
     */
    e.b.a.e_2 gridView;
    PhotoGridAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * Seconds each image is shown; it sets the ffmpeg input frame rate to 1/durationSec and is
     * passed on as "KEY_DURATION".
     */
    float durationSec = 1;

    /**
     * Photo paths in frame order: the adapter shows them, and ProcessImagesTask numbers its output
     * files by position in this list.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_change_layout);

        FrameLayout rootLayout = findViewById(R.id.layoutRoot);
        // Header height is 1/12 of the screen height, e.g. 160 px on a 1920 px screen.
        FrameLayout layoutTitle = FileUtils.createHeaderLayout(this, 0, 0, MenuActivity.screenWidth, MenuActivity.screenHeight / 12);
        rootLayout.addView(layoutTitle);
        layoutTitle.setBackgroundColor(Color.parseColor("#f9265e"));
        FrameLayout layoutNext = FileUtils.createButtonLayout(this, 0, 0, MenuActivity.screenHeight / 6, MenuActivity.screenHeight / 12);
        layoutTitle.addView(layoutNext);
        ImageView imageNext = FileUtils.createImageView(this, 0, 0, (int) (MenuActivity.screenHeight / 6.5), (MenuActivity.screenHeight / 13));
        imageNext.setBackgroundResource(R.drawable.next_change);
        layoutNext.addView(imageNext);

        ImageView imageBack = FileUtils.createIconView(this, (int) (MenuActivity.screenWidth * 0.02), 0, (int) (MenuActivity.screenHeight * 0.03), (int) (MenuActivity.screenHeight * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back.png")).into(imageBack);
        imageBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GridChangeActivity.this.onBackPressed();
            }
        });
        layoutTitle.addView(imageBack);


        // The grid area starts one pixel below the header and leaves room for the footer: 1920 -
        // 160 - 192 = 1568 px high on a 1920 px screen.
        FrameLayout layoutListPhoto = FileUtils.createRootFrame(this, 0, MenuActivity.screenHeight / 12 + 1, MenuActivity.screenWidth, MenuActivity.screenHeight - MenuActivity.screenHeight / 12 - MenuActivity.screenHeight / 10);
        rootLayout.addView(layoutListPhoto);
        gridView = new e.b.a.e_2(this);
        // Three columns, matching the column count given to PhotoGridAdapter.
        gridView.setNumColumns(3);
        layoutListPhoto.addView(gridView);

        // The list is rebuilt on each creation. It holds every path containing ".jpg", sorted by
        // the number in the file name (basic2 before basic10), which is the pick order.
        selectedPaths.clear();
        File imageTempFolder = new File(StoragePaths.getImageTempDir());
        File[] imageFiles = imageTempFolder.listFiles();
        if (imageFiles != null) {
            for (int i = 0; i < imageFiles.length; i++) {
                if (imageFiles[i].getPath().contains(".jpg")) {
                    selectedPaths.add(imageFiles[i].getPath());
                }
            }
        }
        // Only the digits of the file name are compared, so "img_2_v3.jpg" sorts as 23; every name
        // must contain a digit, since Integer.parseInt throws on a name without one.
        Collections.sort(selectedPaths, Comparator.comparingInt(p -> Integer.parseInt(new File(p).getName().replaceAll("\\D", ""))));

        adapter = new PhotoGridAdapter(this, selectedPaths, 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                gridView.a(position);
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position indexes selectedPaths directly; request code 1 is the one
                // onActivityResult handles.
                String linkImage = selectedPaths.get(position);
                Intent intent = new Intent(GridChangeActivity.this, EditImageActivity.class);
                intent.putExtra("link", linkImage);
                startActivityForResult(intent, 1);
            }
        });

        Toast.makeText(this, "Hold and drag photo to Rearrange its", Toast.LENGTH_SHORT).show();


        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProcessing();
            }
        });


        // The footer is 1/10 of the screen height at the bottom.
        FrameLayout layoutChange = FileUtils.createFooterLayout(this, 0, 0, MenuActivity.screenWidth, MenuActivity.screenHeight / 10);
        layoutChange.setBackgroundColor(Color.parseColor("#4c9fdb"));
        rootLayout.addView(layoutChange);
        TextView tvRearrange = FileUtils.createTextView(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tvRearrange.setText("Reorder");
        layoutChange.addView(tvRearrange);
        tvRearrange.setTextAppearance(this, android.R.style.TextAppearance_Large);
        tvRearrange.setTextColor(Color.parseColor("#ffffff"));
        tvRearrange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.a(0);
            }
        });
    }

    // Runs the commands one after another and opens the editor once the last one has finished.
    private void runFfmpegChain(final int index, final ArrayList<String[]> cmdList, final String outputPath) {
        // next is this command's 1-based count: with one command, index 0 runs cmdList.get(0), and
        // next == 1 equals the list size, so onFinish opens the editor.
        final int next = index + 1;
        try {
            // getInstance is called first, and only then is the static ServiceManager.service
            // read.
            ServiceManager.getInstance(this);
            ServiceManager.service.execute(cmdList.get(next - 1), new FFmpegExecuteResponseHandler() {

                public void onProgress(String message) {
                    Log.d("TAG", "Started command : ffmpeg " + message);
                    // Each progress line from ffmpeg replaces the dialog text.
                    progressDialog.setMessage("Processing\n" + message);
                }

                @Override
                public void onSuccess(String s) {
                }

                // Completion callback: after the last command it closes the dialog and opens the
                // editor, otherwise it runs the following command. After a failure it does neither.
                public void onFinish() {
                    if (failed) {
                        return;
                    }
                    if (next == cmdList.size()) {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                        } finally {
                            // Clearing the field lets the startProcessing guard allow Next again,
                            // even if dismiss threw.
                            progressDialog = null;
                        }
                        Intent intent = new Intent(GridChangeActivity.this, EditVideoActivity.class);
                        intent.putExtra("KEY_LINK_VIDEO", outputPath);
                        // durationSec is a float, so the editor must read this extra as a float.
                        intent.putExtra("KEY_DURATION", durationSec);
                        startActivity(intent);
                    } else {
                        // The next command starts only from this callback, so the commands never
                        // overlap.
                        runFfmpegChain(next, cmdList, outputPath);
                    }
                }

                // One flag per handler and so per command; Java starts it as false, and onFailure
                // sets it before onFinish reads it.
                boolean failed;

                // Failure callback: the chain stops here, the dialog closes and the error is shown.
                @Override
                public void onFailure(String s) {
                    failed = true;
                    progressDialog.dismiss();
                    progressDialog = null;
                    Toast.makeText(GridChangeActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
                }

                public void onStart() {
                }

            });
        } catch (Exception e) {
            // An exception thrown by execute itself is handled like a failed command: the dialog
            // closes and the error toast shows.
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(GridChangeActivity.this, "Video can't create", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to folder/index plus AppConstants.IMAGE_EXTENSION,
     * asks the media scanner to index it and recycles the bitmap. It returns the file path, or ""
     * when writing fails. The bitmap must not be used after this call.
     */
    public String saveBitmap(Bitmap bitmap, int index, String folder) {
        // The folders are recreated before the file is opened, because ProcessImagesTask deletes
        // the input image folder first.
        StoragePaths.createAppFolders();
        File path = new File(folder);
        File imageFile = new File(path, index + AppConstants.IMAGE_EXTENSION);
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            scanMediaFile(imageFile.toString());
            FileUtils.recycleBitmap(bitmap);
            return imageFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public class ProcessImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute; it is false when any "basic"
         * photo cannot be decoded, cropped or scaled.
         */
        boolean success = true;

        @Override
        protected Void doInBackground(Void... voids) {
            // Decoding is capped at 1080: a 1440 px wide screen gives 1080, and a 720 px screen
            // stays 720.
            int imageSize = MenuActivity.screenWidth;
            if (imageSize > 1080) {
                imageSize = 1080;
            }

            File tempFolder = new File(StoragePaths.getOutputTempDir());
            // Both output folders are emptied so no file from an earlier run is picked up as a
            // frame.
            FileUtils.deleteDirectory(tempFolder);
            File inputImageFolder = new File(StoragePaths.getInputImageDir());
            FileUtils.deleteDirectory(inputImageFolder);

            for (int i = 0; i < selectedPaths.size(); i++) {
                String path = selectedPaths.get(i);
                Bitmap processedBitmap = FileUtils.decodeBitmap(path, imageSize);
                // Paths containing "basic" are cropped to a square and scaled to 480 x 480, and
                // any null step aborts the whole task. Other paths are saved as decoded, and are
                // skipped when decoding returns null.
                if (path.contains("basic")) {
                    if (processedBitmap == null) {
                        success = false;
                        return null;
                    }
                    Bitmap squareBitmap = FileUtils.cropToSquare(processedBitmap);
                    if (squareBitmap == null) {
                        success = false;
                        return null;
                    }
                    Bitmap scaledBitmap = FileUtils.scaleBitmap(squareBitmap, 480, 480);
                    if (scaledBitmap == null) {
                        success = false;
                        return null;
                    }
                    // Files are numbered from 1 in list order, so the first photo is saved under
                    // index 1.
                    saveBitmap(scaledBitmap, i + 1, StoragePaths.getInputImageDir());
                } else {
                    if (processedBitmap != null) {
                        saveBitmap(processedBitmap, i + 1, StoragePaths.getInputImageDir());
                    }
                }
            }
            // The folders are recreated so the output temp folder exists before ffmpeg writes into
            // it.
            StoragePaths.createAppFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!success) {
                // The dialog is dismissed but the field is kept; the startProcessing guard checks
                // isShowing, so Next still works.
                progressDialog.dismiss();
                Toast.makeText(GridChangeActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                return;
            }
            String imageSource = StoragePaths.getInputImagePattern();
            String videoOutPath = StoragePaths.getOutputTempFilePath("temp_basic1.mp4");

            // durationSec 1 is printed as "1.0", giving "-framerate 1/1.0": one image per second,
            // written out at 15 fps and scaled to 480x480.
            String command = "-framerate 1/" + durationSec + " -start_number 0" + " -i " + imageSource + " -vcodec mpeg4 -q:v 1 -r 15 -preset ultrafast -pix_fmt yuv420p" + " -vf scale=480x480 " + videoOutPath;
            // The command is split on single spaces, so neither the image pattern nor the output
            // path may contain a space.
            String[] args = command.split(" ");
            ArrayList<String[]> cmdList = new ArrayList<>();
            cmdList.add(args);
            runFfmpegChain(0, cmdList, videoOutPath);
        }
    }

    public void startProcessing() {
        // A dialog that is still showing means a run is in progress, so a second tap on Next is
        // ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        // At least two photos are needed; with one or none only the toast is shown.
        if (selectedPaths.size() > 1) {
            progressDialog = ProgressDialog.show(this, "Copying files..", "", true);
            progressDialog.show();
            new ProcessImagesTask().execute();
        } else {
            Toast.makeText(this, "Select more 1 pictures", Toast.LENGTH_SHORT).show();
        }
    }

    public void scanMediaFile(String mediaFilePath) {
        // From KitKat on, only the one new file is scanned; older versions broadcast that the
        // whole external storage was mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File mediaFile = new File(mediaFilePath);
            Uri contentUri = Uri.fromFile(mediaFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the editor returns no intent, and then the list is left as it is.
        if (data != null) {
            if (requestCode == 1) {
                final String newLink = data.getStringExtra("linknew");
                String oldLink = data.getStringExtra("linkold");
                // Every entry equal to the old path is replaced, so duplicates all get the new
                // one.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    if (oldLink.equals(selectedPaths.get(i))) {
                        selectedPaths.set(i, newLink);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is cleared and rebuilt over the same list, so the grid shows
                        // the new image at the edited position.
                        gridView.setAdapter(null);
                        adapter.clearItems();
                        gridView.invalidateViews();
                        adapter = new PhotoGridAdapter(GridChangeActivity.this, selectedPaths, 3);
                        gridView.setAdapter(adapter);

                    }
                });

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid's files stay while it is open, so Next works again after the editor. The
        // source temp folder is deleted once the grid is closed.
        if (isFinishing()) {
            File imageTempFolder = new File(StoragePaths.getImageTempDir());
            FileUtils.deleteDirectory(imageTempFolder);
        }
    }

    @Override
    public void onBackPressed() {
        // While gridView.a() returns true, back calls gridView.b() and the activity stays open.
        if (gridView.a()) {
            gridView.b();
        } else {
            super.onBackPressed();
        }
    }
}
