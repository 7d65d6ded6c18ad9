/*
 * Lists the .jpg and .png files directly inside one directory on a background thread, without
 * descending, and adds each as a non-folder MediaFolder to the shared list on the UI thread. Each
 * update calls notifyDataSetChanged on the static ScanFolderActivity.gridAdapter, so that field
 * must be set before any image is found. A ProgressDialog shows from onPreExecute until the first
 * image, the end of the scan, or stop.
 */
package com.video.anivideo.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.video.anivideo.ScanFolderActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ImageScanTask extends AsyncTask<Void, String, Void> {
	String dirPath;
	List<MediaFolder> images;
	boolean cancelled = false;
	ProgressDialog progressDialog;
	Context context;

	public ImageScanTask(Context context, String dir, List<MediaFolder> images) {
		dirPath = dir;
		cancelled = false;
		this.context = context;
		this.images = images;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Directories pass the filter but fail the isImageFile check below, so only files in this
		// one directory are published.
		File[] files = new File(dirPath).listFiles(new ImageFileFilter());
		if (files == null) {
			return null;
		}
		for (File f : files) {
			if (isImageFile(f.getPath())) {
				// Sends the path and the file name as two values, and onProgressUpdate rebuilds
				// the entry from them.
				publishProgress(f.getPath(),f.getName());
			}
		}
		return null;
	}
	

	/**
	 * cancel(false) leaves doInBackground running. The cancelled flag makes any update still
	 * arriving clear the list instead of adding.
	 */
	public void stop() {
		cancelled = true;
		cancel(false);
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception ex ) {
			
		} finally {
			progressDialog = null;
		}
	
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (!cancelled && values[0] != null && values[1] != null) {
			images.add(new MediaFolder(values[0],values[1], false));
		} else {
			images.clear();
		}
		ScanFolderActivity.gridAdapter.notifyDataSetChanged();
		try {
			// Dismissed on the first image found; a directory without images closes it in
			// onPostExecute.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception ex ) {
			
		} finally {
			progressDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The list is cleared here without notifying the adapter, so the grid shows the emptied
		// list only after the first update refreshes it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.show();
		images.clear();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private boolean isImageFile(String name) {
		return name.endsWith(".jpg") || name.endsWith(".png");
	}

	private class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			// Only .thumbnails paths are excluded here, not .nomedia.
			if (file.getPath().contains(".thumbnails")) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			} else if (isImageFile(file.getAbsolutePath())) {
				return true;
			} else {
				return false;
			}
		}
	}
}
