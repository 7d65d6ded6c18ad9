/*
 * Tests the editor's background music from end to end: a silent 3 s slideshow is made with real
 * ffmpeg, opened in the editor, and the music button starts the music list with request 1.
 * Choosing a server sound or a device file leads the list to start the trim screen with request 5;
 * the trimmed span is returned, the list merges it into the video and returns link_video to the
 * editor. Robolectric starts no real activities, so each test builds them itself and passes
 * results back by hand with receiveResult. The output is measured stream by stream with ffprobe.
 * Further cases cover an unreadable sound, merges that fail, the trim screen's player, and a
 * download cut off mid-body.
 */
package com.video.anivideo;

import static com.video.anivideo.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.appyvet.rangebar.RangeBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;
import com.video.anivideo.adapter.AdapterDownloadTask;
import com.video.anivideo.adapter.MusicOnlineAdapter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Background music from the editor's music button: list, download or pick, trim, merge, remove. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    /**
     * Made fresh by setUp for every test.
     */
    String video;
    EditVideoActivity editor;

    @Before
    public void setUp() {
        // Must run first: it sets up the storage folders that makeSlideshow writes into and the
        // player's length source.
        EditorTestSupport.setUp();
        video = makeSlideshow(); // 3 s, no audio
        editor = openEditor(video);
    }

    /**
     * Returns the request so its intent can later be given back to the editor with the list's
     * result.
     */
    ShadowActivity.IntentForResult openMusicList() {
        editor.musicPickButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        return request;
    }

    /** Moves the nearer pin of the range bar to the tick (second). */
    static void pin(RangeBar bar, int tick) {
        // The x of a tick inside a 16 dp margin on each side: margin + (width - 2 * margin) * tick
        // / (ticks - 1); for example, 1000 px wide at density 1 with 7 ticks, tick 2 is 16 + 968 *
        // 2 / 6 ≈ 338.7.
        float margin = 16 * bar.getResources().getDisplayMetrics().density;
        touch(bar, margin + (bar.getWidth() - 2 * margin) * tick / (bar.getTickCount() - 1), 5);
    }

    /** CutMusicActivity opened by the list's request 5: picks the span and returns it with TRIM. */
    static void trim(ListMusicActivity list, int from, int to) {
        ShadowActivity.IntentForResult cut = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(5, cut.requestCode);
        CutMusicActivity cutter = Robolectric.buildActivity(CutMusicActivity.class, cut.intent).setup().get();
        RangeBar bar = cutter.findViewById(R.id.rangebar);
        pin(bar, to);
        pin(bar, from);
        ((View) findText(cutter.rootLayout, "TRIM").getParent()).performClick();
        // The span comes back as whole seconds in start_sec and end_sec.
        assertEquals(from, shadowOf(cutter).getResultIntent().getIntExtra("start_sec", -1));
        assertEquals(to, shadowOf(cutter).getResultIntent().getIntExtra("end_sec", -1));
        // Registers the trimmed file's real length, since the list checks it through the metadata
        // reader; without a length the merge stops, as the last failure test shows.
        registerDuration(cut.intent.getStringExtra("audio"));
        // Hands the cutter's result to the list by hand.
        shadowOf(list).receiveResult(cut.intent, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
    }

    /** Waits for the list's result and gives it to the editor; returns the new video. */
    String merged(ShadowActivity.IntentForResult request, ListMusicActivity list) throws InterruptedException {
        // The list finishes itself once the merge is done; waitUntil idles the looper for up to 60
        // s.
        waitUntil(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // Delivered with the editor's own request intent, as a device would deliver it.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, result);
        String out = result.getStringExtra("link_video");
        // The editor is now playing the merged file.
        assertEquals(out, shadowOf(editor.videoView).getVideoPath());
        return out;
    }

    @Test
    public void serverSoundIsDownloadedTrimmedAndMerged() throws Exception {
        ShadowActivity.IntentForResult request = openMusicList();
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class, request.intent).setup().get();
        // The list is filled from the content server that setUp started.
        waitUntil(() -> ListMusicActivity.musicAdapter.getCount() == 2); // tone_a.mp3, tone_b.wav
        ListView listView = (ListView) ((ViewGroup) list.findViewById(R.id.layoutFr1)).getChildAt(0);
        // The row is picked by name, not by an assumed order of the server's listing.
        int position = ListMusicActivity.musicFiles.indexOf("tone_a.mp3");
        // Waits until the ListView has laid out both rows.
        waitUntil(() -> listView.getChildCount() == 2);
        View row = listView.getChildAt(position);
        tap(row.findViewById(R.id.download_online_btn));
        File sound = new File(StoragePaths.getMusicPath("tone_a.mp3"));
        // The download is complete once the local file reaches the size of the file on disk under
        // the server's data folder.
        long size = new File("stubs/contentserver/data/sound/tone_a.mp3").length();
        waitUntil(() -> sound.length() == size);

        // Clicking the row opens the trim screen with request 5.
        listView.performItemClick(row, position, 0);
        trim(list, 0, 1);
        String out = merged(request, list);
        // One second of audio, with a tolerance for codec frame sizes; the video keeps its 3 s.
        assertEquals(1.0, probe(out, "a:0"), 0.15);
        assertEquals(3.0, probe(out, "v:0"), 0.2);
    }

    @Test
    public void soundPickedFromTheDeviceIsTrimmedAndMergedThenRemoved() throws Exception {
        // A 6 s sine tone in the device's public music folder.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3");
        picked.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", picked.getPath());
        ShadowActivity.IntentForResult request = openMusicList();
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class, request.intent).setup().get();
        tap(list.findViewById(R.id.layoutGallery));
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        Intent chooser = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("audio/*", chooser.getType());
        // Answered as a picker would, with the file's URI.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        trim(list, 1, 3);
        String out = merged(request, list);
        // -t gets the span (3 - 1) and the video keeps its length under the shorter audio
        assertEquals(2.0, probe(out, "a:0"), 0.15);
        assertEquals(3.0, probe(out, "v:0"), 0.2);
        // The session remembers the picked file's path, not the path of the trimmed copy.
        assertEquals(picked.getPath(), EditVideoActivity.session.musicPath);

        // a span longer than the video: the audio stops where the video ends
        request = openMusicList();
        list = Robolectric.buildActivity(ListMusicActivity.class, request.intent).setup().get();
        tap(list.findViewById(R.id.layoutGallery));
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // A 5 s span against a 3 s video.
        trim(list, 0, 5);
        out = merged(request, list);
        assertEquals(3.0, probe(out, "a:0"), 0.2);
        assertEquals(3.0, probe(out, "v:0"), 0.2);

        // the current music row: Remove, then Apply returns the video without music
        request = openMusicList();
        list = Robolectric.buildActivity(ListMusicActivity.class, request.intent).setup().get();
        // The current music row offers Remove.
        View remove = findText(list.findViewById(R.id.layoutShow), "Remove");
        // The first tap turns the label into Apply; the second confirms.
        tap(remove);
        assertEquals("Apply", ((android.widget.TextView) remove).getText().toString());
        tap(remove);
        String plain = merged(request, list);
        // With the music removed, the original video comes back and has no audio stream, so probe
        // gives -1.
        assertEquals(video, plain);
        assertEquals(-1, probe(plain, "a:0"), 0);
    }

    @Test
    public void resumeSeeksToTheStartSecondInMilliseconds() {
        File sound = new File(StoragePaths.getMusicDir(), "six.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", sound.getPath());
        Intent intent = new Intent().putExtra("audio", sound.getPath());
        ActivityController<CutMusicActivity> controller = Robolectric.buildActivity(CutMusicActivity.class, intent).setup();
        CutMusicActivity cutter = controller.get();
        // The start pin on tick 2 sets startSec to 2.
        pin(cutter.findViewById(R.id.rangebar), 2);
        assertEquals(2, cutter.startSec);
        // The player is moved past the start to 5 s.
        cutter.mediaPlayer.seekTo(5000);
        idle();
        assertEquals(5000, cutter.mediaPlayer.getCurrentPosition());
        controller.pause().resume();
        idle();
        // Resuming seeks back to startSec in milliseconds: 2 * 1000 = 2000.
        assertEquals(2000, cutter.mediaPlayer.getCurrentPosition());
        // The back arrow closes the screen as the back key does.
        SlideshowTest.find(cutter, v -> SlideshowTest.hasBackground(v, R.drawable.back_change)).performClick();
        assertTrue(cutter.isFinishing());
    }

    @Test
    public void trimScreenMovesTheSeekBarWithThePlayer() {
        File sound = new File(StoragePaths.getMusicDir(), "six.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", sound.getPath());
        CutMusicActivity cutter = Robolectric.buildActivity(CutMusicActivity.class,
                new Intent().putExtra("audio", sound.getPath())).setup().get();
        // Advances the looper clock 300 ms so the posted seek-bar update has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The bar's maximum is the sound's length in ms, 6000 within 50.
        assertEquals(6000, cutter.seekBar.getMax(), 50);
        assertTrue(cutter.seekBar.getProgress() > 0);
    }

    @Test
    public void soundThePlayerCannotOpenIsNeitherTrimmedNorPreviewed() throws Exception {
        File sound = new File(StoragePaths.getMusicDir(), "broken.mp3");
        // Three bytes, which no player can open.
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        // The shadow player throws this exception when given this path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new IOException("unsupported"));
        // finish() in onCreate: a device goes straight to onDestroy
        ActivityController<CutMusicActivity> cutter = Robolectric.buildActivity(CutMusicActivity.class,
                new Intent().putExtra("audio", sound.getPath())).create();
        assertTrue(cutter.get().isFinishing());
        assertEquals("Music do not support fomart", ShadowToast.getTextOfLatestToast());
        // Completes the lifecycle that finish() started.
        cutter.destroy();

        // Makes the broken file the current music, so tapping its row tries to preview it.
        EditVideoActivity.session.musicPath = sound.getPath();
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class, openMusicList().intent).setup().get();
        // Clears earlier dialogs so any new one would show here.
        ShadowDialog.reset();
        tap(list.findViewById(R.id.layoutShow));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicThatCannotBeMergedClosesTheDialogWithoutAResult() throws Exception {
        ListMusicActivity list = Robolectric.buildActivity(ListMusicActivity.class, openMusicList().intent).setup().get();
        File sound = new File(StoragePaths.getMusicDir(), "broken.mp3");
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        // no length in the metadata
        list.trimAndAttachMusic(sound.getPath(), "0", "1");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a length, but ffmpeg cannot read the file
        ShadowMediaMetadataRetriever.addMetadata(sound.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        list.trimAndAttachMusic(sound.getPath(), "0", "1");
        // Here the dialog closes only after ffmpeg fails, so it is polled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // ffmpeg cannot be started
        ServiceManager.getInstance(list);
        com.github.hiteshsondhi88.libffmpeg.FFmpeg service = ServiceManager.service;
        ServiceManager.service = null;
        try {
            list.trimAndAttachMusic(sound.getPath(), "0", "1");
        } finally {
            // Restored in finally because the field is static and later tests use it.
            ServiceManager.service = service;
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Can't pick music", ShadowToast.getTextOfLatestToast());
        // Each failure leaves the list open with a toast instead of finishing with a result.
        assertFalse(list.isFinishing());
    }

    @Test
    public void downloadThatBreaksOffLeavesNoFile() throws Exception {
        // Port 0 lets the system pick any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> { // chunked, dropped after the first chunk
            // Length 0 makes the response chunked; throwing from the handler ends it after the
            // first chunk.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[4096]);
            ex.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // An empty adapter: only the download itself is under test.
            AdapterDownloadTask task = new AdapterDownloadTask(activity, new MusicOnlineAdapter(activity, new ArrayList<>(), true),
                    new ProgressDialog(activity), "http://127.0.0.1:" + server.getAddress().getPort() + "/x.mp3", "x.mp3");
            task.execute();
            waitUntil(task::isCompleted);
            // The part already written must be removed when the download fails.
            assertFalse(new File(StoragePaths.getMusicPath("x.mp3")).exists());
        } finally {
            // Stops at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
