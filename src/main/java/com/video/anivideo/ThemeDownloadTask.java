package com.video.anivideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.video.anivideo.widget.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Background task for downloading a theme file from a URL.
 * Downloads the file into the theme's sticker folder and shows a
 * progress dialog until complete.
 */
public class ThemeDownloadTask extends AsyncTask<Void, String, Void> {
    ProgressDialog progressDialog;
    String url, fileName, themeName;
    boolean cancelled;
    boolean downloaded;
    /**
     * success is false only after an exception; downloaded becomes true unless cancelled, even on
     * failure.
     */
    boolean success = true;
    View view;
    Activity activity;

    /**
     * Creates a new download task for a theme file.
     *
     * @param activity The activity context for UI operations
     * @param view The view to hide after download completes
     * @param dialog The progress dialog to show download progress
     * @param url The URL of the file to download
     * @param themeName The theme name used to create the storage folder
     * @param fileName The destination file name in storage
     */
    public ThemeDownloadTask(Activity activity, View view, ProgressDialog dialog, String url, String themeName, String fileName) {
        this.progressDialog = dialog;
        this.url = url;
        this.activity = activity;
        this.fileName = fileName;
        this.themeName = themeName;
        this.view = view;
        StoragePaths.createAppFolders();
        // The theme folder is created only when themeName stays inside the sticker folder.
        String themeDir = StoragePaths.getStickerPath(themeName);
        if (isInStickerDir(themeDir)) {
            FileUtils.createDirectory(themeDir);
        }
    }

    /**
     * Returns false, instead of throwing, when canonical resolution fails.
     */
    private static boolean isInStickerDir(String path) {
        try {
            String base = new File(StoragePaths.getStickerDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream input = null;
        OutputStream myOutput = null;
        try {
            String path = StoragePaths.getStickerPath(themeName) + "/" + fileName;
            if (!isInStickerDir(path)) {
                throw new IOException("Path outside sticker folder: " + path);
            }
            URL imageURL = new URL(url);
            URLConnection connection = imageURL.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();
            input = new BufferedInputStream(imageURL.openStream(), 8192);
            myOutput = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            while ((count = input.read(data)) != -1) {
                if (cancelled) {
                    break;
                }
                total += count;

                // A content length of -1 gives negative percentages; 0 throws, counted as a
                // failure.
                publishProgress("" + (int) ((total * 100) / fileLength));
                myOutput.write(data, 0, count);
            }
            myOutput.flush();
            myOutput.close();
            input.close();
            // A cancelled download leaves downloaded false, so onPostExecute reports nothing and
            // keeps the view.
            if (!cancelled) {
                downloaded = true;
            }
            if (cancelled) {
                FileUtils.deleteFile(new File(path));
            }
            return null;
        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            success = false;
            // The streams are closed here too, so a failed read or write leaves no file open.
            try {
                if (myOutput != null) myOutput.close();
                if (input != null) input.close();
            } catch (IOException ignored) {
            }
            if (!cancelled) {
                downloaded = true;
            }
            return null;
        }
    }

    /**
     * Only checked between reads, so one blocking read can finish first.
     */
    public void requestCancel() {
        this.cancelled = true;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        } finally {
            progressDialog = null;
        }

        // The partial file is removed only if its path stays in the sticker folder.
        if (!success) {
            Toast.makeText(activity, "Can't download", Toast.LENGTH_SHORT).show();
            String path = StoragePaths.getStickerPath(themeName) + "/" + fileName;
            if (isInStickerDir(path)) {
                FileUtils.deleteFile(new File(path));
            }
        } else if (downloaded) {
            view.setVisibility(View.INVISIBLE);
            view.invalidate();
            Toast.makeText(activity, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
        success = true;
    }
}
