/*
 * Robolectric tests of EditVideoActivity, mostly opened on a three-photo slideshow that setUp
 * builds. Real ffmpeg and ffprobe runs, through EditorTestSupport's static helpers, create clips
 * and check the durations, sizes and pixels of every output. The tests cover duration changes,
 * local and downloaded effects, bundled and downloaded themes, export, camera clips that are
 * rotated, empty or short, lifecycle during export and after destroy, the overlay command builder,
 * server failures and back navigation. The tests share state through the static
 * EditVideoActivity.session, ThemeActivity.themeAdapter and AppConstants.BASE_URL. A test that
 * replaces BASE_URL puts it back in finally.
 */
package com.video.anivideo;

import static com.video.anivideo.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.video.anivideo.widget.EffectItem;
import com.video.anivideo.widget.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/** The video editor opened from the slideshow: duration, effects, themes, save and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG frames for ffmpeg
public class VideoEditorTest {

    /**
     * The slideshow path, rebuilt before each test by makeSlideshow.
     */
    String video;

    @Before
    public void setUp() {
        EditorTestSupport.setUp();
        video = makeSlideshow();
    }

    /**
     * Each row child is a container whose child 0 is the clickable tile, so index counts row
     * entries, including "none".
     */
    static View tile(ViewGroup row, int index) {
        return ((ViewGroup) row.getChildAt(index)).getChildAt(0);
    }

    /**
     * A null progressDialog means the theme work has finished.
     */
    static void pickTheme(EditVideoActivity editor, int index) throws InterruptedException {
        tile(editor.themeRow, index).performClick();
        waitUntil(() -> editor.progressDialog == null);
    }

    /** "Save with quality?" from the top bar's save button, then Apply. */
    static void save(EditVideoActivity editor) {
        // Child 1 of the top bar is save. The latest dialog must be the quality prompt, and Apply
        // is clicked through its parent, which takes the click.
        tap(editor.topBar.getChildAt(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialogRoot(dialog), "Save with quality?"));
        ((View) findText(dialogRoot(dialog), "Apply").getParent()).performClick();
    }

    @Test
    public void durationChangeReRendersThePhotos() throws Exception {
        EditVideoActivity editor = openEditor(video);
        // The clickable view is the icon's parent container.
        tap((View) editor.durationIcon.getParent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = null;
        ViewGroup root = (ViewGroup) dialogRoot(dialog);
        // Looks among the dialog root's direct children for the ListView. If none is found, list
        // stays null and the click below throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ListView) list = (ListView) root.getChildAt(i);
        }
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4); // "0.5 Seconds"
        ((View) findText(root, "Apply").getParent()).performClick();
        // The duration change asks for confirmation, and the positive button accepts it.
        AlertDialog reset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset all setting?", shadowOf(reset).getMessage().toString());
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil(() -> editor.progressDialog == null);

        String out = EditVideoActivity.session.currentVideo;
        assertTrue(out.endsWith("temp_durtion.mp4"));
        // 3 photos times 0.5 s gives 1.5 s, checked to within 0.2 s.
        assertEquals(1.5, probe(out, null), 0.2); // 3 photos at 0.5 s
        // The video view is switched to the re-rendered file.
        assertEquals(out, shadowOf(editor.videoView).getVideoPath());
    }

    @Test
    public void effectsLocalAndDownloadedAreBlendedOverTheVideo() throws Exception {
        String fx = StoragePaths.getEffectVideoDir();
        // A local effect is a clip in the effect folder plus an icon_<name>.png beside it, here a
        // 2 s white 480x480 H.264 clip.
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=480x480:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", fx + "/local.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=64x64", "-frames:v", "1", fx + "/icon_local.png");
        EditVideoActivity editor = openEditor(video);
        tap((View) editor.effectIcon.getParent());
        assertEquals(View.VISIBLE, editor.effectContainer.getVisibility());
        // "none", the local effect, then the server's fx1 and fx2
        waitUntil(() -> editor.effectRow.getChildCount() == 4);

        tile(editor.effectRow, 1).performClick();
        // Waits for both the dialog to close and the current video to be the effect output.
        waitUntil(() -> editor.progressDialog == null && EditVideoActivity.session.currentVideo.endsWith("effect.mp4"));
        String local = EditVideoActivity.session.currentVideo;
        // The result lasts 3 s, the slideshow's length rather than the 2 s effect, measured on
        // video stream v:0.
        assertEquals(3, probe(local, "v:0"), 0.3);

        ViewGroup remote = (ViewGroup) editor.effectRow.getChildAt(2);
        remote.getChildAt(0).performClick(); // first tap downloads the clip
        waitUntil(() -> remote.getChildAt(1).getVisibility() == View.INVISIBLE);
        // The downloaded clip has the same byte length as the stub's file.
        assertEquals(new File("stubs/contentserver/data/Effect_Video/fx1.mp4").length(), new File(fx + "/fx1.mp4").length());
        remote.getChildAt(0).performClick(); // the next one applies it
        // Waits for a new output, different from the local effect's result.
        waitUntil(() -> editor.progressDialog == null && !EditVideoActivity.session.currentVideo.equals(local));
        assertTrue(EditVideoActivity.session.currentVideo.endsWith("effect.mp4"));
        assertEquals(3, probe(EditVideoActivity.session.currentVideo, "v:0"), 0.3);
        assertEquals(EditVideoActivity.session.currentVideo, shadowOf(editor.videoView).getVideoPath());
    }

    @Test
    public void effectThatFailsKeepsTheVideo() throws Exception {
        String fx = StoragePaths.getEffectVideoDir(); // a 2 s clip with a sound track, under a 3 s video
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=480x480:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", fx + "/sound.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=white:s=64x64", "-frames:v", "1", fx + "/icon_sound.png");
        EditVideoActivity editor = openEditor(video);
        tile(editor.effectRow, 1).performClick();
        waitUntil(() -> editor.progressDialog == null);
        // A failed effect is reported, and the session keeps the original slideshow as its current
        // video.
        assertTrue(ShadowToast.showedToast("Can't process video"));
        assertEquals(video, EditVideoActivity.session.currentVideo);
    }

    @Test
    public void themesBundledAndDownloadedThroughThemeActivity() throws Exception {
        // Copies the bundled "theme" assets into the theme folder, which gives the row its theme1
        // entry.
        FileUtils.copyAssetFolder(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets(),
                "theme", StoragePaths.getAniThemeDir());
        EditVideoActivity editor = openEditor(video);
        tap((View) editor.themeIcon.getParent());
        assertEquals(View.VISIBLE, editor.themeContainer.getVisibility());
        assertEquals(3, editor.themeRow.getChildCount()); // none, theme1, download
        assertNotEquals(Color.parseColor("#269bd8"), centre(editor.themeRow.getChildAt(2))); // its icon shows

        tile(editor.themeRow, 2).performClick();
        // The download tile starts ThemeActivity for a result with request code 3.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, request.intent).setup().get();
        // The adapter is static on ThemeActivity, so its count can be polled from here.
        waitUntil(() -> ThemeActivity.themeAdapter.getCount() == 2); // theme7, theme8
        waitUntil(() -> themes.gridView.getChildCount() == 2);
        // The top left pixel of the item background. If the centre differs from it, the thumbnail
        // is visible through the frame.
        int frame = BitmapFactory.decodeResource(themes.getResources(), R.drawable.item_background1).getPixel(0, 0);
        assertNotEquals(frame, centre(themes.gridView.getChildAt(0))); // the frame lets the thumbnail show
        // A fresh item view for position 0, whose layout_item child 1 starts the theme7 download.
        View item = ThemeActivity.themeAdapter.getView(0, null, themes.gridView);
        ((FrameLayout) item.findViewById(R.id.layout_item)).getChildAt(1).performClick();
        // A downloaded theme drops out of the adapter, leaving one item.
        waitUntil(() -> ThemeActivity.themeAdapter.getCount() == 1);
        assertTrue(new File(StoragePaths.getThemePath("theme7/d1.png")).exists());
        themes.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());

        // Handing back RESULT_OK rebuilds the row with the new theme: four entries, with theme1
        // and theme7 at positions 1 and 2.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(4, editor.themeRow.getChildCount());
        Set<String> picked = new HashSet<>();
        for (int i = 1; i <= 2; i++) {
            pickTheme(editor, i);
            picked.add(new File(EditVideoActivity.session.theme.text).getName());
            // Each picked theme loads at least three frames.
            assertTrue(editor.frameFiles.size() >= 3);
        }
        assertEquals(Set.of("theme1", "theme7"), picked);
        tile(editor.themeRow, 0).performClick(); // "none"
        assertNull(EditVideoActivity.session.theme);
    }

    @Test
    public void saveExportsTheVideoAndOpensTheSaveScreen() throws Exception {
        FileUtils.copyAssetFolder(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets(),
                "theme", StoragePaths.getAniThemeDir());
        EditVideoActivity editor = openEditor(video);
        // ffmpeg lays the theme's frames over the video; the ad is never loaded and is skipped
        pickTheme(editor, 1);
        save(editor);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it consumes from the shadow.
        waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveActivity.class.getName(), started[0].getComponent().getClassName());
        String out = started[0].getStringExtra("KEY_LINK_VIDEO");
        // The export lands in the output folder as outfinal.mp4, keeping the slideshow's 3 s and
        // 480x480 size.
        assertTrue(out.startsWith(StoragePaths.getOutputDir() + "/") && out.endsWith("outfinal.mp4"));
        assertEquals(3, probe(out, null), 0.3);
        assertEquals("480,480", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", out));
        // The export's temporary data folder is removed afterwards.
        assertFalse(new File(StoragePaths.getTempDataDir()).exists());

        SaveActivity saved = Robolectric.buildActivity(SaveActivity.class, started[0]).setup().get();
        assertEquals(out, shadowOf(saved.videoView).getVideoPath());
        saved.shareButton.performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(new File(out)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Child 1 of the bottom bar returns to the menu.
        saved.bottomBar.getChildAt(1).performClick();
        assertEquals(MenuActivity.class.getName(), shadowOf(saved).getNextStartedActivity().getComponent().getClassName());
    }

    /** The colour at the centre of the view as it is drawn. */
    static int centre(View v) {
        // Draws the view into a bitmap of its own size. createBitmap throws on a zero width or
        // height, so the view must already be laid out.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The RGB of the pixel at (x, y) of the file's first frame, as ffmpeg shows it. */
    static byte[] pixel(String path, int x, int y) throws Exception {
        File out = File.createTempFile("pixel", ".rgb");
        // Crops a 1x1 region at (x, y) from the first frame and writes it as raw rgb24, so the
        // file holds 3 bytes: R, G and B.
        ffmpeg("-i", path, "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", out.getPath());
        return Files.readAllBytes(out.toPath());
    }

    /** Opens the 4:3 editor on clip as the camera does, picks theme1 and saves. */
    EditVideoActivity exportCameraClipWithTheme(String clip) throws Exception {
        FileUtils.copyAssetFolder(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets(),
                "theme", StoragePaths.getAniThemeDir());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class);
        intent.putExtra("KEY_LINK_VIDEO", clip);
        // key_type 1 is what selects the camera layout.
        intent.putExtra("key_type", 1);
        EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, intent).setup().get();
        pickTheme(editor, 1);
        save(editor);
        return editor;
    }

    @Test
    public void cameraClipWithRotationTagExportsUpright() throws Exception {
        // A phone's portrait clip: stored 640x480 (red left, blue right) with a 90 rotation tag.
        String stored = StoragePaths.getOutputTempFilePath("stored.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=320x480:d=2[l];color=c=blue:s=320x480:d=2[r];[l][r]hstack",
                "-c:v", "mpeg4", stored);
        String clip = StoragePaths.getOutputTempFilePath("basicvideo.mp4");
        ffmpeg("-i", stored, "-c", "copy", "-metadata:s:v:0", "rotate=270", clip); // ffmpeg 5.1 writes a phone's 90 matrix for this
        // ffprobe must report the rotation as -90 for the clip to stand in for a phone recording.
        assertEquals("-90", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream_side_data=rotation", "-of", "csv=p=0", clip));
        registerDuration(clip);
        // The shadow retriever reads no real files, so the rotation the app queries is registered
        // by hand.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        String upright = File.createTempFile("upright", ".png").getPath();
        // ffmpeg applies the rotation when decoding, so this PNG is the upright 480x640 view used
        // as the reference.
        ffmpeg("-i", clip, "-frames:v", "1", upright); // the clip as the phone shows it, 480x640

        EditVideoActivity editor = exportCameraClipWithTheme(clip);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        String out = started[0].getStringExtra("KEY_LINK_VIDEO");
        assertEquals("480,480", run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height", "-of", "csv=p=0", out));
        for (int y : new int[] {100, 400}) { // the top of the upright frame fills the canvas
            // Each channel must be within 40. & 0xff turns a signed byte into 0 to 255, so -1
            // becomes 255.
            byte[] expected = pixel(upright, 240, y), got = pixel(out, 240, y);
            for (int c = 0; c < 3; c++) {
                assertEquals("y=" + y, expected[c] & 0xff, got[c] & 0xff, 40);
            }
        }
    }

    @Test
    public void saveWithoutThemeCopiesTheVideo() {
        EditVideoActivity editor = openEditor(video);
        // Without a theme, the saved file must be a copy with the same byte length in the output
        // folder.
        long length = new File(video).length();
        save(editor);
        Intent plain = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), plain.getComponent().getClassName());
        File copy = new File(plain.getStringExtra("KEY_LINK_VIDEO"));
        assertEquals(StoragePaths.getOutputDir(), copy.getParent());
        assertEquals(length, copy.length());
    }

    @Test
    public void screenOffAndOnDuringExportStillSaves() throws Exception {
        FileUtils.copyAssetFolder(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getAssets(),
                "theme", StoragePaths.getAniThemeDir());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class);
        intent.putExtra("KEY_LINK_VIDEO", video);
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity editor = controller.get();
        pickTheme(editor, 1);
        save(editor);
        controller.pause().resume(); // the theme's frames load again, after the export's copy
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this latch opens only after every
        // AsyncTask queued before it has finished.
        CountDownLatch copiedAndLoaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(copiedAndLoaded::countDown);
        copiedAndLoaded.await();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(SaveActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void failedExportStaysInTheEditor() throws Exception {
        String clip = StoragePaths.getOutputTempFilePath("basicvideo.mp4");
        assertTrue(new File(clip).createNewFile()); // a recording stopped at once: an empty file
        EditVideoActivity editor = exportCameraClipWithTheme(clip);
        // A failed export leaves the dialog closed, starts no save screen, shows a toast and
        // leaves the clip in place.
        waitUntil(() -> editor.progressDialog == null);
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(ShadowToast.showedToast("Can't export video"));
        assertTrue(new File(clip).exists());
    }

    @Test
    public void clipUnderASecondExports() throws Exception {
        String clip = StoragePaths.getOutputTempFilePath("basicvideo.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=480x480:d=0.6", "-c:v", "mpeg4", clip); // a quick recording
        registerDuration(clip);
        EditVideoActivity editor = exportCameraClipWithTheme(clip);
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        // The 0.6 s recording keeps its length, checked to within 0.1 s.
        assertEquals(0.6, probe(started[0].getStringExtra("KEY_LINK_VIDEO"), null), 0.1);
    }

    @Test
    public void closedEditorStopsTheSeekBarUpdates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class);
        intent.putExtra("KEY_LINK_VIDEO", video);
        ActivityController<EditVideoActivity> controller = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity editor = controller.get();
        // Triggers the prepared callback by hand, as the start of playback would.
        shadowOf(editor.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        // After destroy, 100 ms of looper time passes, and the progress set by hand must still be
        // 50, so no posted update overwrote it.
        controller.pause().stop().destroy();
        editor.seekBar.setProgress(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(50, editor.seekBar.getProgress());
    }

    @Test
    public void effectLoopsOverTheWholeOfALongVideo() {
        String longVideo = StoragePaths.getOutputTempFilePath("long.mp4");
        // The registered duration of 19500 ms lets the builder see 19.5 s without a real file.
        ShadowMediaMetadataRetriever.addMetadata(longVideo, MediaMetadataRetriever.METADATA_KEY_DURATION, "19500");
        ArrayList<String> commands = VideoCommandBuilder.buildOverlayCommands(longVideo,
                StoragePaths.getOutputTempFilePath("effect.mp4"), new EffectItem(1, 0, "fx.mp4"));
        // The second token of the second command holds the concat list, and its '|' separated
        // parts are counted. Nineteen 1 s copies would cover only 19 s, so 20 are needed.
        String concat = commands.get(1).split(" ")[1];
        assertEquals(20, concat.split("\\|").length); // the 1 s effect, 20 times over 19.5 s
    }

    @Test
    public void effectAndThemeListsAnsweringFailureAreToasted() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request, list or download alike, gets 200 with success 0.
        server.createContext("/", exchange -> {
            byte[] body = "{\"success\":0}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String baseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            openEditor(video); // EffectVideoLoadTask
            waitUntil(() -> ShadowToast.showedToast("Load Error"));
            Robolectric.buildActivity(ThemeActivity.class).setup(); // ThemeCreativeSongLoadTask
            waitUntil(() -> ShadowToast.showedToast("No New Item!"));
            assertEquals(3, ShadowToast.shownToastCount()); // "Load Error" twice
        } finally {
            AppConstants.BASE_URL = baseUrl;
            server.stop(0);
        }
    }

    @Test
    public void backAsksAndReturnsToTheMenu() throws Exception {
        EditVideoActivity editor = openEditor(video);
        editor.onBackPressed();
        ViewGroup root = (ViewGroup) dialogRoot(ShadowDialog.getLatestDialog());
        assertNotNull(findText(root, "Exit without save?"));
        tap(root.getChildAt(3)); // OK
        Intent menu = shadowOf(editor).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // CLEAR_TASK makes the menu the only activity left in the task.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Leaving clears the session's base video and removes the input_image folder.
        assertNull(EditVideoActivity.session.baseVideo);
        assertFalse(new File(StoragePaths.basePath + "/input_image").exists());
    }
}
