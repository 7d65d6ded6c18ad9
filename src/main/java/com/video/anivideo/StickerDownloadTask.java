/*
 * Downloads an archive to the sticker folder, unpacks it into a folder named after the chosen
 * item's style, writes the item's data there as data.txt, and drops the item from the adapter's
 * list. onPreExecute shows the caller's progress dialog, doInBackground streams the file and
 * publishes percent strings that onProgressUpdate shows, and onPostExecute unpacks, closes the
 * dialog and reports the result on the UI thread. The ok and downloaded flags carry the outcome
 * between these steps.
 */
package com.video.anivideo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.video.anivideo.adapter.MenuItemAdapter;
import com.video.anivideo.widget.FileUtils;
import com.video.anivideo.widget.LibraryItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Background task for downloading a sticker library file.
 * Downloads the file into the sticker directory, copies it into the item's folder,
 * writes the item's data.txt, and removes the downloaded file.
 */
public class StickerDownloadTask extends AsyncTask<Void, String, Void> {
    /**
     * ok drops to false on any failure in download or unpack; the catch in doInBackground still
     * sets downloaded, so failure is read from ok rather than from downloaded.
     */
    boolean downloaded, cancelled, ok = true;
    ThemeLibrarySticker activity;
    ProgressDialog progressDialog;
    String url, fileName, fileKey;
    int index;
    ArrayList<LibraryItem> items;
    MenuItemAdapter adapter;

    public StickerDownloadTask(ThemeLibrarySticker activity, MenuItemAdapter adapter,
                               ArrayList<LibraryItem> items, int index, ProgressDialog dialog,
                               String url, String fileName, String fileKey) {
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.index = index;
        this.fileKey = fileKey;
        this.progressDialog = dialog;
        this.adapter = adapter;
        this.items = items;
        StoragePaths.createAppFolders();
        cancelled = false;
        downloaded = false;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Spaces are encoded before the URL is built, e.g. "a b.zip" becomes "a%20b.zip";
            // other characters pass through unchanged.
            url = url.replace(" ", "%20");
            String path = StoragePaths.getStickerDir() + "/" + fileName;
            // The path check runs before any connection opens, so a fileName that resolves outside
            // the sticker folder ends in the catch with nothing fetched.
            requireInStickerDir(path);
            URL imageURL = new URL(url);
            URLConnection connection = imageURL.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();
            input = new BufferedInputStream(imageURL.openStream(), 8192);

            output = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // A set cancelled flag stops the loop before the chunk just read is written, and
                // the partial file is deleted below.
                if (cancelled) {
                    break;
                }
                total += count;
                // total is a long, so total * 100 cannot overflow an int; e.g. 512000 of 1024000
                // bytes publishes "50".
                publishProgress("" + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }
            if (!cancelled) {
                downloaded = true;
            }
            output.flush();
            output.close();
            input.close();
            if (cancelled) {
                FileUtils.deleteFile(new File(path));
            }
            return null;
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            ok = false;
            // The streams are closed here too, so a failed read or write leaves no file open.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (!cancelled) {
                downloaded = true;
            }
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (ok && downloaded) {
                String inputPath = StoragePaths.getStickerDir() + "/" + fileName;
                // outputPath equals getStickerPath(style), so the data.txt path built below lands
                // inside the unpacked folder.
                String outputPath = StoragePaths.getStickerDir() + "/" + items.get(index).style;
                requireInStickerDir(inputPath);
                requireInStickerDir(outputPath);
                FileUtils.createDirectory(outputPath);
                FileUtils.unzip(inputPath, outputPath);
                String json = items.get(index).data;
                String path = StoragePaths.getStickerPath(items.get(index).style) + "/data.txt";
                requireInStickerDir(path);
                FileUtils.writeTextFile(activity, path, json);
                // The archive is deleted only after the unpack and the write both succeed; an
                // exception leaves it for the failure branch below.
                FileUtils.deleteFile(new File(inputPath));
            }
        } catch (Exception e) {
            Log.e("xx", String.valueOf(e.getMessage()));
            // A failed unpack is reported below, and the group stays in the list.
            ok = false;
        }

        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }

        if (ok && downloaded) {
            // The removal runs on the UI thread, and the size check skips it when the list has
            // shrunk to index or fewer entries.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (index < items.size()) {
                        items.remove(index);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            activity.showInterstitial();
        }

        if (!ok) {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            // The partial download under the sticker folder is removed, if it stays inside it.
            String path = StoragePaths.getStickerDir() + "/" + fileName;
            try {
                requireInStickerDir(path);
                FileUtils.deleteFile(new File(path));
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * Canonical paths resolve ".." and symlinks; comparing against base plus separator also
     * rejects the folder itself and siblings such as sticker2, e.g. fileName "../music/x" resolves
     * to basePath/music/x and throws.
     */
    private static void requireInStickerDir(String path) throws IOException {
        String base = new File(StoragePaths.getStickerDir()).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base + File.separator)) {
            throw new IOException("Path outside sticker folder: " + path);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown on the UI thread before doInBackground starts, so onProgressUpdate
        // has a showing dialog to update.
        progressDialog.show();
        ok = true;
    }
}
