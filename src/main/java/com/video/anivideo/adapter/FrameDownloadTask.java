/*
 * Downloads a frame image from a URL on an AsyncTask worker thread into the border theme path for
 * the folder name, showing percent progress in a ProgressDialog. Once the file is saved it hides a
 * given View. onPreExecute shows the dialog, and doInBackground streams the bytes while polling
 * the cancel flag set by requestCancel. onPostExecute dismisses the dialog, then either hides the
 * view or shows an error toast and deletes the partial file. isCompleted reports whether the run
 * ended without a cancel.
 */
package com.video.anivideo.adapter;

import android.app.Activity;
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

public class FrameDownloadTask extends AsyncTask<Void, String, Void> {

	Context context;
	ProgressDialog progressDialog;
	String url;
	String folderName;
	boolean succeeded;
	View view;
	boolean cancelled;
	boolean completed;

	public FrameDownloadTask(Context context, View view,
			ProgressDialog progressDialog, String url,String folderName) {

		this.succeeded = true;
		this.progressDialog = progressDialog;
		this.url = url;
		this.context = context;
		this.folderName=folderName;
		this.view = view;
		StoragePaths.createAppFolders();
		cancelled = false;
		completed = false;

	}

	@Override
	protected Void doInBackground(Void... params) {

		// start downloading the file using connection

		try {
			// Only spaces are escaped, so "blue frame.png" becomes "blue%20frame.png"; other
			// characters pass through unchanged.
			url = url.replace(" ", "%20");

			URL downloadUrl = new URL(url);

			URLConnection connection = downloadUrl.openConnection();

			connection.connect();

			int lengthOfFile = connection.getContentLength();
			InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
			String path=StoragePaths.getBorderThemePath(folderName);		

			OutputStream output = new FileOutputStream(path);

			byte data[] = new byte[1024];
			long total = 0;
			int count;

			while ((count = input.read(data)) != -1 ) {
				
				// On cancel, the chunk just read is discarded, and the loop ends before that chunk
				// is counted or written.
				if (cancelled) {
					break;
				}
				
				total += count;

				// publish the progress
				publishProgress("" + (int) ((total * 100) / lengthOfFile));

				// write data to file
				output.write(data, 0, count);

			}

			// completed is set before the streams close, so an error on close lands in the catch
			// with completed already true.
			if (!cancelled) {
				completed = true;
			}

			output.flush();
			// closing streams
			output.close();
			input.close();

			// A cancelled download leaves no file behind.
			if (cancelled) {
				FileUtils.deleteFile(new File(path));
			}

		} catch (Exception e) {

			Log.e("Error: ", String.valueOf(e.getMessage()));
			succeeded = false;
			// A failure without a cancel still sets completed; the partial file is deleted later
			// in onPostExecute.
			if (!cancelled) {
				completed = true;
			}
		}

		return null;
	}

	public void requestCancel() {
		this.cancelled = true;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		} finally {
			progressDialog = null;
		}

		// context must be an Activity here or the cast throws; the view is hidden only after a
		// full download with no exception.
		if (succeeded && completed) {

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					view.setVisibility(View.INVISIBLE);
					
				}
			});

		}

		// On failure, this shows a toast and then removes the file that doInBackground may have
		// partly written.
		if (!succeeded) {
			String path;

			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT)
					.show();

			path = StoragePaths.getBorderThemePath(folderName);
			FileUtils.deleteFile(new File(path));

		}

	}

	@Override
	protected void onProgressUpdate(String... progress) {

		// Sets the dialog's progress from the percent string.
		progressDialog.setProgress(Integer.parseInt(progress[0]));

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
		succeeded = true;

	}

	public boolean isCompleted() {
		return this.completed;
	}

}
