/*
 * Walks a directory tree on a background thread and publishes one MediaFolder for each directory
 * that directly holds .jpg or .png files, with the image count and the last image seen as the
 * cover. Results reach onProgressUpdate on the UI thread, which appends them to the shared list
 * and refreshes the FolderAdapter that reads it. onPreExecute shows a ProgressDialog and empties
 * the list. stop sets a flag that halts the recursion, and any update that arrives afterwards
 * clears the list instead of adding to it.
 */
package com.video.anivideo.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FolderScanTask extends AsyncTask<Void, MediaFolder, Void> {
	File rootDir;
	FolderAdapter adapter;
	List<MediaFolder> folders;
	/**
	 * Set by stop and checked at the start of each scanSubfolders call and in onProgressUpdate.
	 */
	boolean cancelled = false;
	ProgressDialog progressDialog;
	Context context;

	public FolderScanTask(Context context, File dir,
			List<MediaFolder> folders, FolderAdapter adapter) {
		rootDir = dir;
		this.context = context;
		cancelled = false;
		this.adapter = adapter;
		this.folders = folders;
	}

	@Override
	protected Void doInBackground(Void... params) {
		scanFolder(rootDir);
		return null;
	}

	/**
	 * cancel(false) does not interrupt doInBackground, so the cancelled flag is what ends the
	 * recursion early. Any exception while dismissing is swallowed, and the dialog reference is
	 * always dropped.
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

	private boolean isImageFile(String name) {
		// The suffix match is case-sensitive, so "a.JPG" is not counted.
		return name.endsWith(".jpg") || name.endsWith(".png");
	}

	/**
	 * This is a depth-first step that publishes a folder only after all its children, so deeper
	 * folders enter the list before their parents.
	 */
	public void scanSubfolders(File folder) {
		if (cancelled) {
			return;
		}
		int count = 0;
		String coverPath = "";
		File[] files = folder.listFiles(new ImageFileFilter());
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (isImageFile(f.getPath())) {
				count++;
				coverPath = f.getPath();
			}
			if (f.isDirectory()) {
				// Directories whose name starts with a dot are not descended into at this level.
				if (f.getName().charAt(0) != '.') {
					scanSubfolders(f);
				}
			}
		}
		// A folder with no images directly inside publishes nothing, though its subfolders still
		// may.
		if (count > 0) {
			publishProgress(new MediaFolder(folder.getPath(),coverPath, folder.getName(),true, count));	
		}
		
	}

	@Override
	protected void onProgressUpdate(MediaFolder... values) {
		super.onProgressUpdate(values);
		if (!cancelled && values[0] != null) {
			folders.add(values[0]);
		} else {
			folders.clear();
		}
		adapter.notifyDataSetChanged();
		// The dialog closes on the first published folder, or at the latest when the scan ends.
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}catch (Exception ex ) {
			
		} finally {
			progressDialog = null;
		}
	}

	/**
	 * Handles the root with the same counting as scanSubfolders. It does not test the cancelled
	 * flag itself and has no dot-name check on its direct children.
	 */
	public void scanFolder(File folder) {
		int count = 0;
		String coverPath = "";
		File[] files = new File(folder.getPath())
				.listFiles(new ImageFileFilter());
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (isImageFile(f.getPath())) {
				count++;
				coverPath = f.getPath();
			} else if (f.isDirectory()) {
				scanSubfolders(f);
			}
		}
		// The root is published last, after every subfolder beneath it.
		if (count > 0) {
			publishProgress(new MediaFolder(folder.getPath(), coverPath, folder.getName(),true,
					count));
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}catch (Exception ex ) {
			
		} finally {
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context);		
		progressDialog.show();
		// Cleared here on the UI thread, which the adapter reads, before results arrive.
		folders.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// A tree without images publishes nothing, so the dialog is closed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * Keeps directories and .jpg/.png files. It drops any path containing .thumbnails or .nomedia
	 * anywhere, which also excludes everything below such a directory.
	 */
	private class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			if (file.getPath().contains(".thumbnails")
					|| file.getPath().contains(".nomedia")) {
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
