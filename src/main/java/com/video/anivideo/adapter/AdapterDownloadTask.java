/*
 * Downloads one file from a URL on an AsyncTask worker thread into the music path for the given
 * folder name. It reports percent progress to a caller-supplied ProgressDialog and refreshes a
 * BaseAdapter when done. The caller builds the task and calls execute: onPreExecute shows the
 * dialog, doInBackground streams the bytes, onProgressUpdate moves the bar and onPostExecute
 * dismisses it. requestCancel sets a flag that the read loop polls, and isCompleted lets the
 * caller tell a finished run from a cancelled one.
 */
package com.video.anivideo.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.BaseAdapter;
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

public class AdapterDownloadTask extends AsyncTask<Void, String, Void> {

	Context context;
	ProgressDialog progressDialog;
	String url;
	String folderName;
	boolean succeeded;
	BaseAdapter adapter;
	boolean cancelled;
	boolean completed;

	public AdapterDownloadTask(Context context, BaseAdapter adapter,
			ProgressDialog progressDialog, String url, String folderName) {

		this.succeeded = true;
		this.progressDialog = progressDialog;
		this.url = url;
		this.context = context;
		this.folderName = folderName;
		this.adapter = adapter;
		StoragePaths.createAppFolders();

	}

	@Override
	protected Void doInBackground(Void... params) {

		// start downloading the file using connection

		try {

			URL downloadUrl = new URL(url);

			URLConnection connection = downloadUrl.openConnection();

			connection.connect();

			// The reported length is the divisor for the percentage: 5120 bytes read of 10240
			// publishes "50".
			int lengthOfFile = connection.getContentLength();
			InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
			String path = StoragePaths.getMusicPath(folderName);

			OutputStream output = new FileOutputStream(path);

			byte data[] = new byte[1024];
			long total = 0;
			int count;

			// The flag is tested after each read, so a chunk read when cancel is seen is dropped
			// rather than written.
			while ((count = input.read(data)) != -1 && !cancelled) {

				total += count;

				// publish the progress
				publishProgress("" + (int) ((total * 100) / lengthOfFile));

				// write data to file
				output.write(data, 0, count);

			}
			
			output.flush();
			// closing streams
			output.close();
			input.close();
			
			// completed stays false for a cancelled run, and its partial file is removed just
			// below.
			if (!cancelled) {
				completed = true;
			}

			if (cancelled) {
				FileUtils.deleteFile(new File(path));
			}

		} catch (Exception e) {

			Log.e("Error: ", String.valueOf(e.getMessage()));
			succeeded = false;
			// A download that broke off leaves no partial file behind.
			FileUtils.deleteFile(new File(StoragePaths.getMusicPath(folderName)));
			// A failed run still counts as completed unless it was cancelled; succeeded is what
			// marks the failure.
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

		if (!succeeded) {

			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT)
					.show();
		}

		// Errors from dismissing are swallowed, and the dialog reference is dropped in every case.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		} finally {
			progressDialog = null;
		}
		
		// The adapter is refreshed after both success and failure.
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onProgressUpdate(String... progress) {

		// Progress travels as a string and is parsed back to the integer percent.
		progressDialog.setProgress(Integer.parseInt(progress[0]));

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
		// succeeded is reset before the background run, which sets it false only on an exception.
		succeeded = true;

	}

	/**
	 * True once the download has finished or failed without a cancel request.
	 */
	public boolean isCompleted() {
		return this.completed;
	}

}
