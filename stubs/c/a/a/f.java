// Stands in for the image-loading library Glide 3's request (obfuscated c.a.a.f): f() centre
// crop, a_6(int) placeholder, g() no animation, i() as a bitmap, a(ImageView) and
// a(c.a.a.u.h.g) into. The source (a file path, file://, file:///android_asset/..., content:// or
// http(s)://; a video file gives one frame) is read on a background thread and the result is
// delivered on the main thread.
package c.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class f {

    private static final String ASSET_PREFIX = "/android_asset/";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".avi", ".mov", ".m4v"};
    private static final int MAX_BITMAP_SIDE = 4096;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "image-loader");
            t.setDaemon(true);
            return t;
        }
    });

    /** The latest request for each view (main thread only): an older result is dropped. */
    private static final Map<ImageView, f> CURRENT = new WeakHashMap<ImageView, f>();

    private final Context context;
    private final String source;
    private int placeholderId;
    private boolean centerCrop;

    f(Context context, String source) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source;
    }

    /** Centre crop: the image is cut to the view's shape around its centre. */
    public f f() {
        centerCrop = true;
        return this;
    }

    /** The drawable shown while loading (and kept if loading fails). */
    public f a_6(int resId) {
        placeholderId = resId;
        return this;
    }

    /** No animation; this stand-in never animates. */
    public f g() {
        return this;
    }

    /** Load as a Bitmap for a c.a.a.u.h.g target. */
    public f i() {
        return this;
    }

    /** Loads into the view. */
    public void a(final ImageView view) {
        CURRENT.put(view, this);
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        } else {
            view.setImageDrawable(null);
        }
        final int maxSide = targetSide(view);
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(maxSide);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (CURRENT.get(view) != f.this) {
                            return;
                        }
                        CURRENT.remove(view);
                        if (bitmap == null) {
                            return;
                        }
                        if (centerCrop && (view.getWidth() <= 0 || view.getHeight() <= 0)) {
                            // No size yet to cut to: let the view crop around the centre.
                            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        view.setImageBitmap(centerCrop ? cropToShape(bitmap, view.getWidth(), view.getHeight()) : bitmap);
                    }
                });
            }
        });
    }

    /** Loads the whole image and hands it to the target; nothing is called if it can't be read. */
    public void a(final c.a.a.u.h.g<Bitmap> target) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(MAX_BITMAP_SIDE);
                if (bitmap == null) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        target.a(bitmap, null);
                    }
                });
            }
        });
    }

    private int targetSide(ImageView view) {
        int side = Math.max(view.getWidth(), view.getHeight());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (side <= 0 && lp != null) {
            side = Math.max(lp.width, lp.height);
        }
        if (side <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            side = Math.max(dm.widthPixels, dm.heightPixels);
        }
        return Math.min(Math.max(side, 1), MAX_BITMAP_SIDE);
    }

    private Bitmap load(int maxSide) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        try {
            String path = null;
            if (source.startsWith("file:")) {
                path = Uri.parse(source).getPath();
            } else if (source.startsWith("/")) {
                path = source;
            }
            byte[] data;
            if (path != null && path.startsWith(ASSET_PREFIX)) {
                data = readAll(context.getAssets().open(path.substring(ASSET_PREFIX.length())));
            } else if (path != null) {
                if (isVideo(path)) {
                    return videoFrame(path, maxSide);
                }
                data = readAll(new FileInputStream(new File(path)));
            } else if (source.startsWith("content:")) {
                data = readAll(context.getContentResolver().openInputStream(Uri.parse(source)));
            } else if (source.startsWith("http://") || source.startsWith("https://")) {
                data = download(source);
            } else {
                data = readAll(new FileInputStream(new File(source)));
            }
            return data == null ? null : decode(data, maxSide);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static boolean isVideo(String path) {
        String lower = path.toLowerCase();
        for (String ext : VIDEO_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap videoFrame(String path, int maxSide) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime();
            return frame == null ? null : scaleDown(frame, maxSide);
        } finally {
            retriever.release();
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap decode(byte[] data, int maxSide) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Cuts the bitmap around its centre to the width:height shape of the view (if it has a size). */
    private static Bitmap cropToShape(Bitmap bitmap, int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * viewHeight / viewWidth);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * viewWidth / viewHeight);
        }
        if (cropW <= 0 || cropH <= 0 || (cropW == w && cropH == h)) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    private static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
