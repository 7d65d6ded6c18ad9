package com.video.anivideo.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.video.anivideo.camera.CameraUtils;
import com.video.anivideo.collagephoto.CollageViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for files, bitmaps and views with preset layout params, shared by the screens.
 * Every view factory takes (context, x margin, y margin, width, height); the gravity that the
 * margins are measured from is named on each one.
 */
public class FileUtils {

	/**
	 * Shared by all threads. It keeps names made within the same millisecond apart.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	// ---------------------------------------------------------------- files

	/** mkdirs; an existing folder is fine. */
	public static void createDirectory(String path) {
		// The result of mkdirs is ignored. A failure shows only when something is later written
		// there.
		new File(path).mkdirs();
	}

	/** Deletes a file, or a folder with everything inside it. */
	public static void deleteFile(File file) {
		// A null or missing file is a no-op.
		if (file == null || !file.exists())
			return;
		// Children go first, because File.delete fails on a non-empty folder.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children)
					deleteFile(child);
			}
		}
		// The result is ignored, so a file that can't be deleted stays without notice.
		file.delete();
	}

	/**
	 * Same as deleteFile, so a plain file is deleted too.
	 */
	public static void deleteDirectory(File dir) {
		deleteFile(dir);
	}

	/** Deletes everything inside dir and keeps dir itself. */
	public static void clearDirectory(File dir) {
		// listFiles gives null for a missing path or a plain file. Then nothing happens.
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children)
			deleteFile(child);
	}

	public static boolean fileExists(String path) {
		// A null path counts as missing.
		return path != null && new File(path).exists();
	}

	public static boolean exists(String path) {
		return fileExists(path);
	}

	/**
	 * Only a file asset can be opened, so a folder name gives false.
	 */
	public static boolean assetExists(Context context, String assetPath) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies the asset folder assetDir with all its subfolders into destDir. */
	public static void copyAssetFolder(Context context, AssetManager assets, String assetDir, String destDir) throws IOException {
		new File(destDir).mkdirs();
		String[] names = assets.list(assetDir);
		for (String name : names) {
			String assetPath = assetDir + "/" + name;
			// An entry that lists children is a folder and is copied recursively. Anything else is
			// opened as a file.
			String[] inner = assets.list(assetPath);
			if (inner != null && inner.length > 0) {
				copyAssetFolder(context, assets, assetPath, destDir + "/" + name);
			} else {
				File target = new File(destDir, name);
				target.getParentFile().mkdirs();
				InputStream in = assets.open(assetPath);
				// An existing target is overwritten. An IOException from any step goes to the
				// caller.
				OutputStream out = new FileOutputStream(target);
				copyStream(in, out);
				in.close();
				out.close();
			}
		}
	}

	/** Copies src to destDir/destName; a failure is only logged. */
	public static void copyFile(String src, String destDir, String destName) {
		try {
			// An existing destDir/destName is overwritten.
			new File(destDir).mkdirs();
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(new File(destDir, destName));
			copyStream(in, out);
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Unpacks the downloaded archive (a zip) into destDir; the archive itself is left. */
	public static void unzip(String archive, String destDir) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				// Entries keep their folder structure under dest. Existing files are overwritten.
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// A zip may hold a file without an earlier entry for its folder, so the parent
					// is made here.
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					// The zip stream reads only up to the end of the current entry. Just os is
					// closed, and zip stays open for the next entry.
					copyStream(zip, os);
					os.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until end of stream. Neither stream is closed here.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}

	/**
	 * Writes text as UTF-8, replacing any existing file. A failure is only logged.
	 */
	public static void writeTextFile(Context context, String path, String text) {
		try {
			OutputStream out = new FileOutputStream(path);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A file-name prefix that differs on every call, e.g. "1712345678901_7_". */
	public static String generateUniqueName() {
		return generateFileName() + "_";
	}

	/** A file name without extension that differs on every call. */
	public static String generateFileName() {
		// For example "1712345678901_7". The counter separates calls in the same millisecond.
		return System.currentTimeMillis() + "_" + counter.incrementAndGet();
	}

	/**
	 * Same as generateUniqueName, ending in "_".
	 */
	public static String getFilePrefix() {
		return generateUniqueName();
	}

	/** Length of an audio or video file in milliseconds; 0 when it can't be read. */
	public static long getMediaDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// extractMetadata gives null when there is no duration. parseLong then throws, and the
			// result is 0.
			return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				// Guarded so that a failing release can't replace the result.
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	public static long getDuration(String path) {
		return getMediaDuration(path);
	}

	/** The file path behind a file:// or media content Uri; null when there is none. */
	public static String getPathFromUri(Context context, Uri uri) {
		// A file Uri carries the path itself, so no resolver query is made.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// Only the first row is read. getColumnIndexOrThrow throws when the provider has no DATA
		// column.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			cursor.close();
		}
		return path;
	}

	/** True when the file decodes as an image with a size. */
	public static boolean isValidImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the header, so no pixels are allocated. After a failed decode outWidth is -1,
		// so the result is false.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options.outWidth > 0 && options.outHeight > 0;
	}

	// ---------------------------------------------------------------- bitmaps

	/** Decoded with the largest power-of-two sampling that keeps both sides at least max; null on failure. */
	public static Bitmap decodeScaledBitmap(String path, int max) {
		return CollageViewUtils.decodeSampled(new File(path), max);
	}

	public static Bitmap decodeBitmap(String path, int max) {
		return decodeScaledBitmap(path, max);
	}

	/** A secure (.pn) frame. */
	public static Bitmap loadBitmap(String path) {
		return CollageViewUtils.loadSecureBitmap(path);
	}

	public static Bitmap loadAssetBitmap(Context context, String assetPath) {
		return CollageViewUtils.loadAssetBitmap(context, assetPath);
	}

	/** Without a source path there is no orientation to read, so the bitmap stays as it is. */
	public static Bitmap rotateBitmap(Bitmap bitmap) {
		return bitmap;
	}

	/** The centred square of the bitmap, its side the shorter side. */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// An odd difference puts the extra pixel on the right or bottom. 101x100 gives the square
		// from x 0, y 0, side 100.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	/** Stretched to width x height. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// CollageViewUtils.scaleBitmap takes the height first, so the arguments are swapped here.
		return CollageViewUtils.scaleBitmap(bitmap, height, width);
	}

	/** Height comes first, as in CollageViewUtils.scaleBitmap. */
	public static Bitmap resizeBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		return CollageViewUtils.scaleBitmap(bitmap, newHeight, newWidth);
	}

	public static Bitmap captureView(View view) {
		return CollageViewUtils.captureView(view);
	}

	/** A copy of what the ImageView shows (so the caller may recycle it); null when it shows nothing. */
	public static Bitmap getBitmapFromImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// Drawables without an intrinsic size, such as a plain ColorDrawable, report -1.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return null;
		// Drawn at the drawable's own size, not at the view's size or scale.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap toBitmap(ImageView imageView) {
		return getBitmapFromImageView(imageView);
	}

	/**
	 * Writes dir/name (name may start with "/"): PNG for a ".png" name, so frames keep their
	 * transparency, else JPEG at quality 100. A null bitmap or a failed write is only logged.
	 */
	public static void saveBitmap(Bitmap bitmap, String dir, String name) {
		try {
			new File(dir).mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			// PNG is lossless, so the quality value only matters for JPEG.
			bitmap.compress(format, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveBitmapToFile(Bitmap bitmap, String dir, String name) {
		saveBitmap(bitmap, dir, name);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Null or already recycled bitmaps are skipped, so a second call is harmless.
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public static void releaseBitmap(Bitmap bitmap) {
		recycleBitmap(bitmap);
	}

	// ---------------------------------------------------------------- views

	/** Centred; the margins shift it. */
	public static FrameLayout createFrameLayout(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createCenterTopLeftFrame(context, x, y, w, h);
	}

	/** Top left. */
	public static FrameLayout createRootFrame(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopLeftFrame(context, x, y, w, h);
	}

	/** Top left. */
	public static FrameLayout createHeaderLayout(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopLeftFrame(context, x, y, w, h);
	}

	/** Top left. */
	public static FrameLayout createLayout(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopLeftFrame(context, x, y, w, h);
	}

	/** Top left; the panels under the canvas. */
	public static FrameLayout createScrollFrame(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopLeftFrame(context, x, y, w, h);
	}

	/** Top right; x is the right margin. */
	public static FrameLayout createButtonLayout(Context context, int x, int y, int w, int h) {
		FrameLayout frame = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		// With RIGHT gravity a left margin has no effect, so x becomes the right margin.
		params.rightMargin = x;
		params.topMargin = y;
		// RIGHT rather than END, so the position doesn't flip in right-to-left layouts.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		frame.setLayoutParams(params);
		return frame;
	}

	/** Bottom left; y is the bottom margin. */
	public static FrameLayout createFooterLayout(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createBottomLeftFrame(context, x, y, w, h);
	}

	/** Bottom left; y is the bottom margin. */
	public static FrameLayout createOverlayFrame(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createBottomLeftFrame(context, x, y, w, h);
	}

	/** Bottom left; y is the bottom margin. */
	public static FrameLayout createControlBar(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createBottomLeftFrame(context, x, y, w, h);
	}

	/** Right edge, centred vertically. */
	public static FrameLayout createContainer(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createRightCenterFrame(context, x, y, w, h);
	}

	/** A horizontal row, for a HorizontalScrollView. */
	public static LinearLayout createHorizontalContainer(Context context, int x, int y, int w, int h) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView is a FrameLayout, so FrameLayout params suit it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		row.setLayoutParams(params);
		return row;
	}

	public static LinearLayout createLinearLayout(Context context, int x, int y, int w, int h) {
		return createHorizontalContainer(context, x, y, w, h);
	}

	/** Centred; the margins shift it. */
	public static ImageView createImageView(Context context, int x, int y, int w, int h) {
		return CameraUtils.createImageView(context, x, y, w, h);
	}

	/** Top left. */
	public static ImageView createIconView(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopLeftImageView(context, x, y, w, h);
	}

	/** Top right; x is the right margin. */
	public static ImageView createIconButton(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createTopRightImageView(context, x, y, w, h);
	}

	/** Centred; the margins shift it. */
	public static Button createButton(Context context, int x, int y, int w, int h) {
		return CollageViewUtils.createCenterButton(context, x, y, w, h);
	}

	/** Centred; the margins shift it. */
	public static VideoView createVideoView(Context context, int x, int y, int w, int h) {
		VideoView video = new VideoView(context);
		video.setLayoutParams(params(x, y, w, h, Gravity.CENTER));
		return video;
	}

	/** Top left. */
	public static TextView createTextView(Context context, int x, int y, int w, int h) {
		return textView(context, x, y, w, h, Gravity.TOP | Gravity.LEFT);
	}

	/** At the top, centred across. */
	public static TextView createTitleTextView(Context context, int x, int y, int w, int h) {
		return textView(context, x, y, w, h, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	/** Centred; the margins shift it. */
	public static TextView createLabelTextView(Context context, int x, int y, int w, int h) {
		return textView(context, x, y, w, h, Gravity.CENTER);
	}

	public static TextView createLabelView(Context context, int x, int y, int w, int h) {
		return createLabelTextView(context, x, y, w, h);
	}

	private static TextView textView(Context context, int x, int y, int w, int h, int gravity) {
		TextView text = new TextView(context);
		text.setLayoutParams(params(x, y, w, h, gravity));
		return text;
	}

	/**
	 * These are FrameLayout params, so the views built with them are meant for FrameLayout
	 * parents.
	 */
	private static FrameLayout.LayoutParams params(int x, int y, int w, int h, int gravity) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		params.gravity = gravity;
		return params;
	}
}
