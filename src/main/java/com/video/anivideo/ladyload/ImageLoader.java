/*
 * Loads bitmaps into image views off the main thread, using a memory cache and a disk cache.
 * display records which URL each view now wants and shows a cached bitmap, or else shows a stub
 * and queues a LoadTask on a five-thread pool. The task tries, in order, the disk cache, assets, a
 * plain file path, CollageViewUtils.loadSecureBitmap and finally an HTTP download into the disk
 * cache. The result goes into the memory cache and is posted to mainHandler as a DisplayTask.
 * viewUrls is checked before loading, after loading and before display, so work for a view that
 * now wants another URL is dropped.
 */
package com.video.anivideo.ladyload;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.video.anivideo.R;
import com.video.anivideo.collagephoto.CollageViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	DiskCache diskCache;
	ExecutorService executor;
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Holds the latest URL asked for each view. Weak keys let views that are gone drop out, and
	 * the synchronized wrapper lets pool threads read it while display writes to it.
	 */
	private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	Context context;
	/**
	 * Decode size limit shared by every loader because it is static; each display call overwrites
	 * it with its size argument.
	 */
	static int maxSize = 400;

	public ImageLoader(Context context) {
		context.getAssets();
		this.context = context;
		diskCache = new DiskCache(context);
		executor = Executors.newFixedThreadPool(5);
		
	}

	/**
	 * Reads the asset twice: first only its bounds, then its pixels with the sample size found
	 * from those bounds. Any IOException, including a missing asset, gives null.
	 */
	public static Bitmap decodeAsset(Context context, String assetName) {
		AssetManager assets = context.getAssets();
		InputStream in = null;
		try {
			 in = assets.open(assetName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			
			int scale = 1;
			int max = maxSize;
			int width = opts.outWidth;
			int height = opts.outHeight;

			while (width / 2 >= max && height / 2 >= max) {
			    width /= 2;
			    height /= 2;
			    scale *= 2;
			}
			
			in = assets.open(assetName);
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			
			return null;

		}
	}
	private Bitmap decodeFile(File f) {
		try {

			// decode image size
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, opts);
			stream1.close();

			// find the correct scale value. It should be the power of 2.
			int scale = 1;
			int max = maxSize;
			int width = opts.outWidth;
			int height = opts.outHeight;

			// Halves the size while both halves stay at least maxSize. For example, a 1600 by 1200
			// image with maxSize 400 reaches scale 2, then stops because 600 / 2 = 300 is below
			// 400, so it decodes at about 800 by 600.
			while (width / 2 >= max && height / 2 >= max) {
			    width /= 2;
			    height /= 2;
			    scale *= 2;
			}
			
			
			// decode with inSampleSize
			BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
			sampleOpts.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, sampleOpts);
			stream2.close();
			return bitmap;
		} catch (FileNotFoundException e) {

			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null covers a missing file, such as nothing cached yet for the url, which loadBitmap
		// treats as a cue to try the next source; other read errors are printed first.
		return null;
	}

	private Bitmap loadBitmap(String url) {
		// Sources are tried in order and the first non-null bitmap wins; the disk cache file is
		// also where a download is written.
		File file = diskCache.getFile(url);
		
		// from disk cache
		Bitmap b = decodeFile(file);
		if (b != null)
			return b;
		
		// load assets
		b = decodeAsset(context, url);
		if (b != null)
			return b;
		
		//load by path file
		b = decodeFile(new File(url));
		if (b != null)
			return b;

		//load secure file
		b = CollageViewUtils.loadSecureBitmap(url);
		if (b != null)
			return b;
		
		// from web
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);

			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			StreamUtils.copyStream(is, os);
			os.close();
			conn.disconnect();
			return decodeFile(file);

		} catch (Throwable ex) {

			ex.printStackTrace();
			// A download cut off midway is not left in the disk cache.
			file.delete();
			// Dropping the memory cache frees room after running out of memory.
			if (ex instanceof OutOfMemoryError)
				memoryCache.clear();
			return null;
		}

	}

	private void queueLoad(String url, ImageView imageView) {
		ImageRequest imageRequest = new ImageRequest(url,
				imageView);
		executor.submit(new LoadTask(imageRequest));
	}

	private class ImageRequest {
		public String url;
		public ImageView imageView;

		public ImageRequest(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}

	class LoadTask implements Runnable {
		ImageRequest request;

		LoadTask(ImageRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				// Skips the work when the view already wants another URL, and checks again after
				// the slow load.
				if (isViewReused(request))
					return;
				Bitmap bmp = loadBitmap(request.url);
				memoryCache.put(request.url, bmp);
				if (isViewReused(request))
					return;
				DisplayTask displayTask = new DisplayTask(bmp, request);
				mainHandler.post(displayTask);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	// true when the view no longer waits for this request's url
	boolean isViewReused(ImageRequest request) {
		String tag = viewUrls.get(request.imageView);
		if (tag == null || !tag.equals(request.url))
			return true;
		return false;
	}

	/**
	 * Created with the looper of the thread that builds the loader, so DisplayTask runs on the
	 * main thread only if the loader is made there.
	 */
	Handler mainHandler = new Handler();

	class DisplayTask implements Runnable {
		Bitmap bitmap;
		ImageRequest request;

		public DisplayTask(Bitmap b, ImageRequest imageRequest) {
			bitmap = b;
			request = imageRequest;
		}

		@Override
		public void run() {
			// Last check, on the handler's thread; a failed load (null bitmap) shows the stub
			// image instead.
			if (isViewReused(request))
				return;
			if (bitmap != null) {
				request.imageView.setImageResource(0);
				request.imageView.setImageBitmap(bitmap);
			} else
				request.imageView.setImageResource(R.drawable.stub_empty);
		}
	}
	public void clearCache() {
		memoryCache.clear();
		diskCache.clear();
	}


	public void display(String url, ImageView imageView,int size) {
		viewUrls.put(imageView, url);
		// Changes the size limit for every load still pending, not just this one.
		maxSize = size;
		
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			queueLoad(url, imageView);
			imageView.setImageResource(R.drawable.stub_empty);
		}
	}
}
