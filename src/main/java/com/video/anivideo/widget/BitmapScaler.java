package com.video.anivideo.widget;

import android.graphics.Bitmap;

/**
 * Scales and blurs bitmaps for the photo editor and the collages.
 */
public class BitmapScaler {

	/**
	 * Fills width x height exactly: the bitmap is scaled, keeping its aspect, until it covers the
	 * target, and the overflow is cut off evenly on both sides. 200x100 into 100x100 scales to
	 * 200x100 and keeps the middle 100x100.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float width, float height) {
		int w = Math.round(width);
		int h = Math.round(height);
		// The larger ratio covers both sides. For 200x100 into 100x100, max(0.5, 1.0) = 1.0.
		float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
		// Keeps each side at least the target, so rounding can't leave it one pixel short and make
		// the crop below run past the edge.
		int scaledW = Math.max(w, Math.round(bitmap.getWidth() * scale));
		int scaledH = Math.max(h, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);
		// With no overflow, the scaled bitmap is returned uncropped.
		if (scaledW == w && scaledH == h)
			return scaled;
		// An odd overflow leaves the extra pixel on the right or bottom. An overflow of 5 gives an
		// offset of 2.
		return Bitmap.createBitmap(scaled, (scaledW - w) / 2, (scaledH - h) / 2, w, h);
	}

	/**
	 * Fits inside width x height keeping the aspect: 200x100 into 100x100 gives 100x50.
	 */
	public static Bitmap fitBitmap(Bitmap bitmap, float width, float height) {
		float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
		// At least 1 pixel, since createScaledBitmap rejects a zero width or height. A 1000x1
		// bitmap fitted into 10x10 stays 10x1.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * A new bitmap of the same size, box-blurred over (2 * radius + 1) pixels across and down,
	 * twice, which comes close to a gaussian blur. Pixels past the edges repeat the edge pixel.
	 * Returns null when the bitmap can't be read or memory runs out.
	 */
	public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			int[] temp = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			for (int pass = 0; pass < 2; pass++) {
				// Each call blurs the rows and writes them transposed, so two calls blur both ways.
				blurRows(pixels, temp, w, h, radius);
				// temp is h wide after the first call. Transposing again brings pixels back to w
				// wide, in the original orientation.
				blurRows(temp, pixels, h, w, radius);
			}
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, w, 0, 0, w, h);
			return result;
		} catch (Throwable e) {
			// The Throwable also covers an OutOfMemoryError from the two w * h int arrays.
			return null;
		}
	}

	/** Blurs each row of src (w wide, h high) with a running sum; writes dst transposed (h wide). */
	private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
		// Each channel sum covers div pixels of at most 255, so sum / div stays within 0..255.
		// Radius 0 gives div 1, a plain transposed copy.
		int div = 2 * radius + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			// Fills the window for x = 0. Left of the edge, pixel 0 repeats: radius 2 adds src[0]
			// three times, then src[1] and src[2].
			for (int i = -radius; i <= radius; i++) {
				int p = src[row + clamp(i, w)];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Slides the window one pixel right, dropping x - radius and adding x + radius +
				// 1, both clamped to the row.
				int out = src[row + clamp(x - radius, w)];
				int in = src[row + clamp(x + radius + 1, w)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int size) {
		return i < 0 ? 0 : (i >= size ? size - 1 : i);
	}
}
