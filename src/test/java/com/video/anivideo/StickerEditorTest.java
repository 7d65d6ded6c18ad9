/*
 * Robolectric tests that drive the sticker editor from start to finish. They pick a picture, crop
 * it, load sticker categories and stickers from a content server, drag a sticker, download a group
 * through the library screen and save the result as a JPEG. Other tests cover server failures, two
 * sticker loads finishing out of order, a truncated group archive and a cancelled download.
 * Sticker and collage folders are wiped before each test, and the static AppConstants.BASE_URL is
 * pointed at a local HttpServer when failures are needed, then restored in finally. waitFor
 * advances the main looper while background work runs in real time, and every asynchronous step is
 * checked through it.
 */
package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.video.anivideo.widget.LibraryItem;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

    /**
     * Fills the picked picture, so any pixel of the saved image not covered by a sticker should
     * match it within assertColor's tolerance.
     */
    private static final int PICTURE = Color.rgb(32, 96, 192);
    private static final int HEART1 = Color.rgb(240, 98, 146); // centre of STICKER_LIBRARY/hearts/heart1.png

    @Before
    public void setUp() {
        // Grants storage, camera, audio and flashlight permissions on the shadowed application
        // before any activity is built, so no flow stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.FLASHLIGHT);
        // Counts asserted later depend on an empty start, such as two server categories or three
        // categories after one download, so files from earlier tests are removed first and the app
        // folders are then recreated.
        deleteAll(new File(StoragePaths.getStickerDir()));
        deleteAll(new File(StoragePaths.getPhotoCollageDir()));
        StoragePaths.createAppFolders();
    }

    /**
     * Deletes children before the parent because File.delete fails on a non-empty directory.
     * listFiles returns null for a plain file or a missing path, which ends the recursion, and
     * delete results are ignored.
     */
    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    /**
     * Checks once, then polls up to 600 times. Each poll sleeps 50 ms of real time for background
     * threads and advances the main looper by 50 ms so posted results run, giving about 30 s in
     * total. The test fails through assertTrue if the condition is never met.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 600 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = condition.call();
        }
        assertTrue(met);
    }

    /**
     * Writes a solid 400x300 PNG and creates missing parent folders. PNG is lossless, so the
     * quality argument of 100 has no effect on the pixels.
     */
    private static File writePicture(String path, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Allows a difference of up to 15 per channel so JPEG rounding passes: an expected red of 32
     * accepts 40 but not 48. On failure the message is the actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /**
     * Down and event times and meta state are all 0. The coordinates are in the view's own space
     * because the event is dispatched straight to it.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void pickedPictureGetsStickersFromServerAndLibraryAndIsSaved() throws Exception {
        // Starts the stub server that supplies the hearts and stars categories at the default
        // BASE_URL.
        ContentServer.ensureStarted();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowActivity menuShadow = shadowOf(menu);
        // The click's GET_CONTENT intent is recorded by the shadow rather than launched, so the
        // test answers it itself.
        menu.menuContainer.getChildAt(4).performClick(); // the sticker button
        Intent pick = menuShadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = writePicture(StoragePaths.basePath + "/test_pick/picture.png", PICTURE);
        // Returns the PNG as if a gallery had picked it, and the menu then starts the crop screen.
        menuShadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropIntent = menuShadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        // The crop activity is built from the recorded intent, and tapping the view tagged "crop"
        // sets its result. That result is handed back to the menu, which starts the editor.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.getWindow().getDecorView().findViewWithTag("crop").performClick();
        menuShadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent editIntent = menuShadow.getNextStartedActivity();
        assertEquals(EditNewPhotoActivity.class.getName(), editIntent.getComponent().getClassName());

        // The controller is kept so the editor can later be paused and resumed around the library
        // screen.
        ActivityController<EditNewPhotoActivity> controller = Robolectric.buildActivity(EditNewPhotoActivity.class, editIntent).setup();
        final EditNewPhotoActivity editor = controller.get();
        // The server's categories (hearts, stars) come in through MainStickerLoadTask.
        waitFor(() -> editor.styleLayout.getChildCount() == 2);
        editor.styleLayout.getChildAt(0).performClick();
        final File heartsIcon = new File(StoragePaths.getStickerPath("hearts") + "/icon_style.png");
        // Waits for both the category icon to be on disk and the two heart stickers to be listed.
        waitFor(() -> heartsIcon.exists() && editor.stickerLayout.getChildCount() == 2);
        // The first tap on a server sticker downloads it, the badge goes, the next tap places it.
        final ViewGroup heartTile = (ViewGroup) editor.stickerLayout.getChildAt(0);
        heartTile.performClick();
        // Child 1 of the tile is the download badge, and INVISIBLE marks the sticker as
        // downloaded.
        waitFor(() -> heartTile.getChildAt(1).getVisibility() == View.INVISIBLE);
        assertTrue(new File(StoragePaths.getStickerPath("hearts") + "/heart1.png").exists());
        heartTile.performClick();
        // The canvas holds the picture plus one placed sticker.
        assertEquals(2, editor.canvasLayout.getChildCount());
        final View sticker = editor.canvasLayout.getChildAt(1);
        // The sticker's width is only known after layout, which the looper idling in waitFor lets
        // happen.
        waitFor(() -> sticker.getWidth() > 0);
        // Canvas size and sticker side are recorded now for the pixel checks on the saved image.
        int canvasWidth = editor.canvasLayout.getWidth(), canvasHeight = editor.canvasLayout.getHeight();
        int side = sticker.getWidth();
        // One finger drags it from the middle to the top left corner of the picture.
        touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
        // Down at (100, 100), then up and move at (100 - left, 100 - top), a finger shift of
        // exactly (-left, -top). With left 150 and top 110 the move goes to (-50, -10), and the
        // test expects the sticker to end at (0, 0).
        touch(sticker, MotionEvent.ACTION_MOVE, 100 - sticker.getLeft(), 100 - sticker.getTop());
        touch(sticker, MotionEvent.ACTION_UP, 100 - sticker.getLeft(), 100 - sticker.getTop());
        // getX and getY include translation, so the drag result is checked to within half a pixel.
        assertEquals(0f, sticker.getX(), 0.5f);
        assertEquals(0f, sticker.getY(), 0.5f);

        // The library downloads a group; back in the editor it is a category.
        FrameLayout topBar = (FrameLayout) editor.rootLayout.getChildAt(0);
        // Child 1 of the top bar opens the sticker library, recorded as a started intent.
        topBar.getChildAt(1).performClick();
        Intent libraryIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ThemeLibrarySticker.class.getName(), libraryIntent.getComponent().getClassName());
        // Pausing the editor as another screen covers it lets the resume below reload its
        // categories.
        controller.pause();
        final ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class, libraryIntent).setup().get();
        // The list is only shown once the server's two groups have loaded.
        waitFor(() -> library.items.size() == 2 && library.listView.getVisibility() == View.VISIBLE);
        assertEquals("animals", library.items.get(0).style);
        // Clicks position 0 with a null view and id 0, which is the "animals" group.
        library.listView.performItemClick(null, 0, 0);
        final File animalsIcon = new File(StoragePaths.getStickerPath("animals") + "/icon_style.png");
        // A finished download unpacks the group and removes it from the library list, leaving one
        // item.
        waitFor(() -> animalsIcon.exists() && library.items.size() == 1);
        assertTrue(new File(StoragePaths.getStickerPath("animals") + "/animals1.png").exists());
        // The downloaded archive is deleted after unpacking.
        assertFalse(new File(StoragePaths.getStickerDir() + "/animals.zip").exists());
        library.onBackPressed();
        assertTrue(library.isFinishing());
        controller.resume();
        // Downloaded categories (animals, hearts) first, then the server's one left (stars).
        waitFor(() -> editor.styleLayout.getChildCount() == 3);
        ViewGroup animalsTile = (ViewGroup) editor.styleLayout.getChildAt(0);
        assertEquals("animals", ((TextView) animalsTile.getChildAt(1)).getText().toString());
        assertEquals("hearts", ((TextView) ((ViewGroup) editor.styleLayout.getChildAt(1)).getChildAt(1)).getText().toString());
        animalsTile.performClick();
        // Asserted without waiting, so a category already on disk fills the sticker row
        // synchronously.
        assertEquals(2, editor.stickerLayout.getChildCount());

        // Save writes the picture with the sticker into photocollage/ and opens the save screen.
        topBar.getChildAt(2).performClick();
        final ShadowActivity editorShadow = shadowOf(editor);
        final Intent[] saved = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in a one-element
        // array, which stays effectively final, on the poll that finds it.
        waitFor(() -> (saved[0] = editorShadow.getNextStartedActivity()) != null);
        assertEquals(com.video.anivideo.collagephoto.SaveActivity.class.getName(), saved[0].getComponent().getClassName());
        File output = new File(saved[0].getStringExtra("linksave"));
        assertEquals(new File(StoragePaths.getPhotoCollageDir()), output.getParentFile());
        assertTrue(output.getName().endsWith(".jpg"));
        // inJustDecodeBounds reads only the header, which gives the real format rather than
        // trusting the .jpg extension.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        Bitmap result = BitmapFactory.decodeFile(output.getPath());
        // The saved image has the canvas's size, so view coordinates map one to one onto its
        // pixels.
        assertEquals(canvasWidth, result.getWidth());
        assertEquals(canvasHeight, result.getHeight());
        // The sticker was dragged to (0, 0), so its centre is at (side/2, side/2).
        assertColor(HEART1, result.getPixel(side / 2, side / 2));
        assertColor(PICTURE, result.getPixel(canvasWidth / 2, canvasHeight / 2));
        // A point 3 px in from the bottom right corner lies outside the sticker and away from the
        // JPEG edge.
        assertColor(PICTURE, result.getPixel(canvasWidth - 3, canvasHeight - 3));
    }

    @Test
    public void loadErrorsAreToastedAndAFailedGroupDownloadLeavesNoFile() throws Exception {
        // A server answering every list with success 0, and a group archive whose first request
        // (read for its length) says 0 bytes, so the download fails after its file was opened.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final AtomicInteger archiveRequests = new AtomicInteger();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The .zip request counter alternates: request 1 (odd) gets an empty body, request 2
            // (even) gets 64 zero bytes. Every .php list gets success 0.
            byte[] body = path.endsWith(".php") ? "{\"success\":0}".getBytes()
                    : path.endsWith(".zip") && archiveRequests.incrementAndGet() % 2 == 0 ? new byte[64] : new byte[0];
            // Paths with neither body nor .zip get 404. A length of -1 sends no body, so an empty
            // archive reply is 200 with nothing to read.
            exchange.sendResponseHeaders(body.length > 0 || path.endsWith(".zip") ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String baseUrl = AppConstants.BASE_URL;
        // The static BASE_URL sends every app request to this server until the finally block
        // restores it.
        AppConstants.BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            // An on-disk category with only an icon makes the style row show exactly one entry
            // once the server list fails.
            writePicture(StoragePaths.getStickerPath("local") + "/icon_style.png", Color.GREEN);
            File picture = writePicture(StoragePaths.basePath + "/test_pick/picture.png", PICTURE);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNewPhotoActivity.class)
                    .putExtra("link", picture.getPath()).putExtra("final", true);
            final EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, intent).setup().get();
            waitFor(() -> ShadowToast.showedToast("Load Error"));
            assertEquals(1, editor.styleLayout.getChildCount());
            editor.styleLayout.getChildAt(0).performClick();
            // The local category's sticker list also fails at the server, giving the second toast
            // and no stickers.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(0, editor.stickerLayout.getChildCount());

            // The library's own list load fails too, giving the third toast and leaving the list
            // invisible.
            final ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
            waitFor(() -> ShadowToast.shownToastCount() == 3);
            assertEquals(View.INVISIBLE, library.listView.getVisibility());
            // The server lists nothing, so an item is added by hand for the download attempt.
            library.items.add(new LibraryItem("broken.png", "broken", "Broken", "{}"));
            library.listView.performItemClick(null, 0, 0);
            waitFor(() -> ShadowToast.showedToast("Can't download"));
            // Neither the opened archive nor an unpacked folder may remain, and the item stays in
            // the list.
            assertFalse(new File(StoragePaths.getStickerDir() + "/broken.zip").exists());
            assertFalse(new File(StoragePaths.getStickerPath("broken")).exists());
            assertEquals(1, library.items.size());
        } finally {
            AppConstants.BASE_URL = baseUrl;
            server.stop(0);
        }
    }

    @Test
    public void stickerListsOfTwoCategoriesLoadedInTurnStayApart() throws Exception {
        ContentServer.ensureStarted();
        File picture = writePicture(StoragePaths.basePath + "/test_pick/picture.png", PICTURE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditNewPhotoActivity.class)
                .putExtra("link", picture.getPath()).putExtra("final", true);
        EditNewPhotoActivity editor = Robolectric.buildActivity(EditNewPhotoActivity.class, intent).setup().get();
        // Both loads run before either result step, as when a second category is tapped quickly.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        LinearLayout hearts = new LinearLayout(editor), stars = new LinearLayout(editor);
        new SubStickerLoadTask(editor, hearts, "hearts").execute();
        new SubStickerLoadTask(editor, stars, "stars").execute();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Hearts has two stickers and stars one, so each result went to its own layout.
        assertEquals(2, hearts.getChildCount());
        assertEquals(1, stars.getChildCount());
    }

    @Test
    public void failedUnpackAndCancelledDownloadAreNotShownAsDone() throws Exception {
        // A group archive cut off inside its first entry: it downloads, but does not unpack.
        byte[] zip = Files.readAllBytes(new File("stubs/contentserver/data/GROUP_STICKER/fruits.zip").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean archive = exchange.getRequestURI().getPath().endsWith(".zip");
            // Every .zip request gets a declared length of 1000 and its first 1000 bytes. Other
            // paths get 404.
            exchange.sendResponseHeaders(archive ? 200 : 404, archive ? 1000 : -1);
            if (archive) exchange.getResponseBody().write(zip, 0, 1000);
            exchange.close();
        });
        server.start();
        String baseUrl = AppConstants.BASE_URL;
        AppConstants.BASE_URL = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
        try {
            final ThemeLibrarySticker library = Robolectric.buildActivity(ThemeLibrarySticker.class).setup().get();
            library.items.add(new LibraryItem("icon_fruits.png", "fruits", "fruits", "{}"));
            library.listView.performItemClick(null, 0, 0);
            waitFor(() -> ShadowToast.showedToast("Can't download"));
            // An archive that fails to unpack leaves the item in the list, like a failed download.
            assertEquals(1, library.items.size());
        } finally {
            AppConstants.BASE_URL = baseUrl;
            server.stop(0);
        }

        // A sticker download cancelled before its first read keeps its badge and says nothing.
        ContentServer.ensureStarted();
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View badge = new View(activity);
        ThemeDownloadTask task = new ThemeDownloadTask(activity, badge, new ProgressDialog(activity),
                StoragePaths.getStickerLibraryUrl("stars/star1.png"), "stars", "star1.png");
        task.execute();
        // requestCancel comes before runAll, so the cancel is already set before any background
        // work runs.
        task.requestCancel();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The badge stays visible, no completion toast is shown and no sticker file is written.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertFalse(ShadowToast.showedToast("Download complete"));
        assertFalse(new File(StoragePaths.getStickerPath("stars") + "/star1.png").exists());
    }
}
