/*
 * Downloads one remote file on a background thread into the app's effect video path and reports
 * percent progress to a ProgressDialog passed in by the caller. onPreExecute shows the dialog and
 * resets success. doInBackground streams the body to disk and clears success on any exception.
 * onPostExecute reads that flag and either deletes the partial file or hides the given view. The
 * cancelled flag is checked between reads, so setting it stops the copy at the next chunk and
 * removes the file.
 */
package com.video.anivideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.video.anivideo.StoragePaths;
import com.video.anivideo.widget.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Takes no input and returns nothing; progress travels as a percentage string that
 * onProgressUpdate parses back to an int.
 */
public class FileDownloadTask extends AsyncTask<Void, String, Void> {
    String url;
    String savePath;
    /**
     * Written on the worker thread and read on the UI thread in onPostExecute, after
     * doInBackground has returned.
     */
    boolean success = true;
    /**
     * Checked once per read chunk; when true the loop exits early and the partly written file is
     * deleted.
     */
    boolean cancelled;
    View view;

    ProgressDialog progressDialog;
    Context context;

    public FileDownloadTask(Context context, View view, ProgressDialog progressDialog, String url, String savePath) {
        super();

        this.progressDialog = progressDialog;
        this.url = url;
        this.context = context;
        this.savePath = savePath;
        this.view = view;
        // Called before any download starts, so whatever folder setup it does comes before the
        // output file is opened.
        StoragePaths.createAppFolders();
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL downloadUrl = new URL(url);

            URLConnection urlConnect = downloadUrl.openConnection();
            urlConnect.connect();
            int lengthOfFile = urlConnect.getContentLength();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            input = new BufferedInputStream(downloadUrl.openStream(),
                    8192);

            // Output stream
            String effectPath = StoragePaths.getEffectVideoPath(savePath);
            // Opening the output truncates any file already at this path, so a repeat download
            // starts from empty.
            output = new FileOutputStream(effectPath);

            byte data[] = new byte[1024];

            long total = 0;
            int count=0;
            // read returns -1 at end of stream; count may be less than 1024, so only
            // data[0..count) is written.
            while ((count = input.read(data)) != -1) {
                if (cancelled) break;
                // total is a long, so total*100 does not overflow; e.g. 512000 of 1024000 bytes
                // gives 51200000/1024000 = 50, published as "50".
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called

                publishProgress("" + (int) ((total * 100) / lengthOfFile));

                output.write(data, 0, count);
            }

            // closing streams
            output.flush();
            output.close();
            input.close();
            // A cancelled copy leaves a truncated file, so it is removed here rather than left
            // looking complete.
            if (cancelled) {
                FileUtils.deleteFile(new File(effectPath));
            }
        } catch (Exception e) {
            // e.getMessage() may be null, which Log.e does not accept.
            Log.e("Error: ", String.valueOf(e.getMessage()));
            // The streams opened above are closed here too, so a failure leaks no handle.
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception ignored) {
            }
            // A failure at any step (URL, connection, read or write) lands here and makes
            // onPostExecute treat the download as failed.
            success = false;
        }

        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        // dismiss the dialog after the file was downloaded
        try {
            if (null != progressDialog) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        } finally {
            progressDialog = null;
        }

        // On failure the output path is rebuilt from savePath and deleted, dropping whatever bytes
        // were written before the error.
        if(!success){
            Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT).show();
            FileUtils.deleteFile(new File(StoragePaths.getEffectVideoPath(savePath)));
        }else {
            // The view is hidden only on success, so after a failure it stays visible and can be
            // tapped again.
            view.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Download complete", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread for each publishProgress call and expects progress[0] to be a plain
     * integer string.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // progress[0] is the percentage completed
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // display progress dialog
        progressDialog.show();
        // Reset here so the flag reflects only this run's outcome.
        success = true;
    }

}
