/*
 * Downloads a theme package from a URL on an AsyncTask worker thread to <theme
 * dir>/<folder>/<folder>.ip, then unpacks it into the theme directory, deletes the archive and
 * removes the item from the shared list. Progress goes to a ProgressDialog as percent strings.
 * requestCancel both sets the flag that the read loop polls and cancels the AsyncTask.
 * onPostExecute unzips on success, dismisses the dialog and updates the list and ThemeActivity's
 * adapter; on failure it shows a toast and deletes the partial archive.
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
import com.video.anivideo.ThemeActivity;
import com.video.anivideo.widget.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ListItemDownloadTask extends AsyncTask<Void, String, Void> {

	Context context;
	ProgressDialog progressDialog;
	String url;
	String folderName;
	boolean succeeded;
	boolean cancelled;
	boolean completed;
	int position;
	private ArrayList<ThemeItem> items;

	public ListItemDownloadTask(Context context, ArrayList<ThemeItem> items,
			int position, View view, ProgressDialog progressDialog, String url,
			String folderName) {

		this.succeeded = true;
		this.progressDialog = progressDialog;
		this.url = url;
		this.context = context;
		this.folderName = folderName;
		StoragePaths.createAppFolders();
		cancelled = false;
		completed = false;
		this.position = position;
		this.items = items;

	}

	@Override
	protected Void doInBackground(Void... params) {

		// start downloading the file using connection
		InputStream input = null;
		OutputStream output = null;

		try {
			url = url.replace(" ", "%20");

			URL downloadUrl = new URL(url);

			URLConnection connection = downloadUrl.openConnection();

			connection.connect();

			int lengthOfFile = connection.getContentLength();
			input = new BufferedInputStream(downloadUrl.openStream(), 8192);
			// For the folder name "rain", the archive is written to <theme dir>/rain/rain.ip.
			String path = StoragePaths.getAniThemeDir() + "/" + folderName
					+ "/" + folderName + ".ip";

			// The folder must exist before the FileOutputStream opens, since that stream does not
			// create parent directories.
			FileUtils.createDirectory(StoragePaths.getAniThemeDir() + "/"
					+ folderName);
			output = new FileOutputStream(path);

			byte data[] = new byte[1024];
			long total = 0;
			int count;

			while ((count = input.read(data)) != -1) {

				// The cancel check follows the read, so the chunk just read is dropped.
				if (cancelled) {
					break;
				}

				total += count;

				// publish the progress
				publishProgress("" + (int) ((total * 100) / lengthOfFile));

				// write data to file
				output.write(data, 0, count);

			}

			// completed is set before the streams close, so a failure on close is caught with
			// completed already true.
			if (!cancelled) {
				completed = true;
			}

			output.flush();
			// closing streams
			output.close();
			input.close();

			if (cancelled) {
				FileUtils.deleteFile(new File(path));
			}

		} catch (Exception e) {

			Log.e("Error: ", String.valueOf(e.getMessage()));
			// The streams opened above are closed here too, so a failure leaks no handle.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (Exception ignored) {
			}
			succeeded = false;
			// A failure without a cancel still counts as completed; succeeded being false is what
			// routes onPostExecute to cleanup.
			if (!cancelled) {
				completed = true;
			}
		}

		return null;
	}

	public void requestCancel() {
		this.cancelled = true;
		// cancel(true) interrupts the worker, and AsyncTask then calls onCancelled instead of
		// onPostExecute, so the unzip, list update and failure cleanup there are skipped for a
		// cancelled task.
		cancel(true);

	}

	@Override
	protected void onPostExecute(Void result) {

		// Unzipping runs only for a full download that raised no exception.
		if (succeeded && completed) {
			String path = StoragePaths.getAniThemeDir() + "/" + folderName
					+ "/" + folderName + ".ip";

			try {

				// Unpacks the downloaded archive into the theme directory, then deletes the
				// archive; any error is only logged.
				FileUtils.unzip(path, StoragePaths.getAniThemeDir());
				FileUtils.deleteFile(new File(path));
			} catch (Exception e) {
				Log.e("xx", String.valueOf(e.getMessage()));
			}
		}

		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		} finally {
			progressDialog = null;
		}

		// The entry at position is removed so the installed theme leaves the list.
		if (succeeded && completed) {

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// The size check keeps a position past the current end from throwing.
					if (position < items.size()) {
						items.remove(position);
					}

					// Refreshes the static adapter held by ThemeActivity, which must be set by
					// this point.
					ThemeActivity.themeAdapter.notifyDataSetChanged();

				}
			});

		}

		if (!succeeded) {
			String path;

			Toast.makeText(context, "Can't download", Toast.LENGTH_SHORT)
					.show();

			// Removes the partial .ip file written in doInBackground.
			path = StoragePaths.getAniThemeDir() + "/" + folderName
					+ "/" + folderName + ".ip";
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

	/**
	 * True once the download has finished or failed without a cancel request.
	 */
	public boolean isCompleted() {
		return this.completed;
	}

}
