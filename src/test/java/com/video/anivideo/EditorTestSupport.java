package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.anivideo.widget.FileUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the editor and music tests: real media made and measured with ffmpeg/ffprobe. */
final class EditorTestSupport {

    /** Grants storage, starts the content server and lets the host's media player read real files. */
    static void setUp() {
        // Granted before the editor or menu starts, so the app's permission checks pass without
        // the request dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        contentserver.ContentServer.ensureStarted();
        // A fresh app folder in this test's own storage (basePath was fixed by the first test).
        StoragePaths.basePath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.APP_FOLDER;
        new File(StoragePaths.basePath).mkdirs();
        StoragePaths.createAppFolders();
        // The host has no decoder: the player reports each file's real length, measured by ffprobe.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(
                (int) (1000 * probe(ReflectionHelpers.getField(ds, "dataSource"), null)), 0));
    }

    /**
     * Runs a command with stderr merged into stdout, failing the test with the whole output unless
     * it exits 0. Returns the output trimmed.
     */
    static String run(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            // The output is read to its end before waitFor, so a full pipe cannot block the
            // process.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
            }
            assertEquals(out.toString(), 0, p.waitFor());
            return out.toString().trim();
        } catch (Exception e) {
            // Checked exceptions are wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void ffmpeg(String... args) {
        // -y overwrites an earlier output, and -v error limits the output to errors, so a failing
        // command's message is what run reports.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        run(cmd.toArray(new String[0]));
    }

    /** Duration in seconds of the stream ("v:0", "a:0") or of the file (null); -1 when there is no such stream. */
    static double probe(String path, String stream) {
        String out = stream == null
                ? run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
                : run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", "stream=duration", "-of", "csv=p=0", path);
        // Only the first line is used. Empty output means the selected stream is absent.
        return out.isEmpty() ? -1 : Double.parseDouble(out.split("\n")[0]);
    }

    /** What the device's metadata reader would report for the file: its length in ms. */
    static void registerDuration(String path) {
        // Truncated to whole milliseconds, e.g. 3.0417 s is stored as "3041".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                "" + (long) (1000 * probe(path, null)));
    }

    /** The slideshow's video, made as the gallery makes it: 3 photos in input_image, 1 s each. */
    static String makeSlideshow() {
        String[] colors = {"red", "green", "blue"};
        for (int i = 0; i < 3; i++) {
            ffmpeg("-f", "lavfi", "-i", "color=c=" + colors[i] + ":s=480x480", "-frames:v", "1",
                    StoragePaths.getInputImageDir() + "/" + i + ".jpg");
        }
        String video = StoragePaths.getOutputTempFilePath("temp_basic1.mp4");
        // -framerate 1/1 shows each photo for one second. -start_number 0 matches photos numbered
        // from 0. -r 13 only resamples the output, so three photos still give about 3 s.
        ffmpeg("-framerate", "1/1", "-start_number", "0", "-i", StoragePaths.getInputImagePattern(), "-vcodec", "mpeg4",
                "-q:v", "1", "-r", "13", "-pix_fmt", "yuv420p", "-vf", "scale=480x480", video);
        // Registered so the metadata reader reports this video's length.
        registerDuration(video);
        return video;
    }

    /** EditVideoActivity opened as the slideshow opens it. */
    static EditVideoActivity openEditor(String video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class);
        intent.putExtra("KEY_LINK_VIDEO", video);
        intent.putExtra("KEY_DURATION", 1f);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        // Code that reads MenuActivity's screen size sees the editor's values without the menu
        // having run.
        MenuActivity.screenWidth = EditVideoActivity.screenWidth;
        MenuActivity.screenHeight = EditVideoActivity.screenHeight;
        return editor;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 60 s. Main-looper tasks run between checks, so work posted back from
     * background threads can finish.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** A finger down and up at (x, y) of the view. */
    static void touch(View v, float x, float y) {
        // Down and up share one time and point: a tap with no hold or movement.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Click handlers posted after the up event have run when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View v) {
        // (1, 1) lies inside any view wider and taller than 1 px.
        touch(v, 1, 1);
    }

    /** The TextView showing text, searched through the group. */
    static TextView findText(View v, String text) {
        // contentEquals also matches styled text. The search is depth-first in child order, and
        // the first match wins. Returns null when nothing matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View dialogRoot(Dialog dialog) {
        // Null when the dialog's layout has no such view.
        return dialog.findViewById(R.id.layout_root_dialog);
    }
}
