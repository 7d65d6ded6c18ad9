/*
 * Drives the photo-frame flow end to end under Robolectric with native graphics, so real pixels
 * can be read back from the saved JPEG. Each screen is built from the intent the previous one
 * recorded, and every picker request is answered with a single-colour photo served by the shadow
 * content resolver. The helpers run in a fixed order: openFrames, openFrame (which draws until
 * timed effects settle), pick and touch to edit, and save, which waits for the SaveActivity start
 * and returns the file named by its extra. setUp empties the collage folder first, so My Photos
 * finds exactly the file this test wrote. The last two tests check PointerTracker, ClipPathView
 * and SingleBitmapHolder on their own.
 */
package com.video.anivideo.collagephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.video.anivideo.ListFrameActivity;
import com.video.anivideo.MenuActivity;
import com.video.anivideo.MyPhotoActivity;
import com.video.anivideo.R;
import com.video.anivideo.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Photo frames from their launcher entry: a frame takes a photo from the device, the photo is
 * changed and moved, Save writes the collage into photocollage/, the save screen shows and shares
 * it, and My Photos lists it and opens it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * The test colours sit far apart, so assertColor's tolerance of 40 never confuses them: green
     * against blue is 10 + 140 + 160 = 310.
     */
    private static final int GREEN = Color.rgb(40, 200, 60);
    private static final int BLUE = Color.rgb(30, 60, 220);
    private static final int FRAME_RED = Color.rgb(229, 57, 53);     // assets bother/bother1.png
    private static final int FRAME_PURPLE = Color.rgb(94, 53, 177);  // the server's bother11.png

    @Before
    public void setUp() {
        // Storage permissions go onto the shadow application first, so every screen built later
        // finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // listFiles returns null when the folder does not exist yet, and the loop's null check
        // covers that case.
        File[] old = new File(StoragePaths.getPhotoCollageDir()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    /**
     * Polls up to 300 times, draining the main looper and sleeping 20 ms each round, about six
     * seconds in all. This gives background work that posts back to the main thread time to finish
     * before the final check fails with the given message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** The next screen of that class started by the app (the recorded starts are shared by all). */
    private static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // A one-slot array lets the lambda keep its match, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            // Takes recorded starts until one targets the wanted class, so starts of other screens
            // are used up and later calls will not see them. Each poll resumes where the last one
            // stopped, so a start recorded between polls is still found.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A photo of one colour in the device's media store. */
    private static Uri photoInMediaStore(int color) {
        // A 300x200 solid fill, encoded as lossless PNG, so the decoded colour matches exactly.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The insert only supplies a content URI. The bytes come from the registered supplier,
        // which opens a new stream on each read, so the photo can be read more than once.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes.toByteArray()));
        return uri;
    }

    /** The frames screen as its launcher entry starts it. */
    private static ListFrameActivity openFrames() {
        // The start intent copies the launcher intent's action and category, so the screen
        // receives what a home screen would send.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent start = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(ListFrameActivity.class.getName())) {
                start = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return Robolectric.buildActivity(ListFrameActivity.class, start).setup().get();
    }

    private static ViewGroup frameCell(ListFrameActivity frames, int position) {
        // Builds a new cell from the static adapter instead of the laid-out grid, so the position
        // need not be on screen. Child 0 of layoutRoot is the clickable frame image, and in the
        // download test child 1 is the badge.
        View cell = ListFrameActivity.adapter.getView(position, null, new GridView(frames));
        return (ViewGroup) cell.findViewById(R.id.layoutRoot);
    }

    /** Taps a frame of the list and opens the collage screen it starts. */
    private static MainMagazineActivity openFrame(ListFrameActivity frames, int position, int index) throws InterruptedException {
        frameCell(frames, position).getChildAt(0).performClick();
        Intent intent = started(frames, MainMagazineActivity.class);
        // The extra is one more than the list position: position 0 gives 1 and position 10 gives
        // 11. The default of 0 would fail the check if the extra were missing.
        assertEquals(index, intent.getIntExtra("current_index_frame", 0));
        MainMagazineActivity collage = Robolectric.buildActivity(MainMagazineActivity.class, intent).setup().get();
        draw(collage);
        return collage;
    }

    /** Shows the window for two seconds, so the selected slot's wiggle is over. */
    private static void draw(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // Two rounds of two seconds of looper time, each followed by a full draw into an offscreen
        // bitmap, so layout completes and timed effects run out.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Answers the picture picker the screen started with the expected request code. */
    private static void pick(MainMagazineActivity collage, int requestCode, Uri photo) throws InterruptedException {
        // This must be a pick request: code 1 after Change Image, and 290 after a tap on the
        // photo.
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        // A new load replaces photo1, so a different non-null reference shows the load has
        // finished.
        TouchTransformView before = collage.photo1;
        shadowOf(collage).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor("photo loaded", () -> collage.photo1 != before && collage.photo1 != null);
        draw(collage);
    }

    private static void touch(View view, int action, float xy) {
        long now = SystemClock.uptimeMillis();
        // x and y get the same value, so every touch lies on the view's diagonal.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy, xy, 0));
    }

    /** Saves the collage and returns the written JPEG, checked against the save screen's link. */
    private static File save(MainMagazineActivity collage) throws InterruptedException {
        collage.findViewById(R.id.textSave).performClick();
        Intent saved = started(collage, SaveActivity.class);
        // linksave holds the absolute JPEG path, and the file must sit directly in the collage
        // folder.
        File jpeg = new File(saved.getStringExtra("linksave"));
        assertEquals(new File(StoragePaths.getPhotoCollageDir()), jpeg.getParentFile());
        assertTrue(jpeg.getName().endsWith(".jpg"));
        return jpeg;
    }

    private static void assertColor(int expected, Bitmap image, int x, int y) {
        int actual = image.getPixel(x, y);
        // Sums the RGB channel differences and ignores alpha. Under 40 absorbs JPEG error but
        // rejects any of the other test colours.
        int distance = Math.abs(Color.red(actual) - Color.red(expected)) + Math.abs(Color.green(actual) - Color.green(expected))
                + Math.abs(Color.blue(actual) - Color.blue(expected));
        assertTrue(String.format("pixel %d,%d is %08x", x, y, actual), distance < 40);
    }

    @Test
    public void bundledFrameCollageIsSavedSharedAndListedInMyPhotos() throws Exception {
        ListFrameActivity frames = openFrames();
        // Position 0 is the frame bundled in assets.
        MainMagazineActivity collage = openFrame(frames, 0, 1);

        // Selecting slot 1 and then Change Image starts the pick with request code 1.
        collage.findViewById(R.id.textPic1).performClick();
        collage.findViewById(R.id.textChangeImage).performClick();
        pick(collage, 1, photoInMediaStore(GREEN));
        // A tap on the photo asks for another one, which replaces it.
        touch(collage.photo1, MotionEvent.ACTION_DOWN, 150);
        touch(collage.photo1, MotionEvent.ACTION_UP, 150);
        pick(collage, 290, photoInMediaStore(BLUE));
        // The photo starts 48 px right of and below the canvas's corner; drag it back there.
        touch(collage.photo1, MotionEvent.ACTION_DOWN, 150);
        // Moves to 134, 118 and 102 on both axes, 48 px in all, in 16 px steps. Each step is far
        // below the 100 px jump that PointerTracker ignores, as the pointer test shows.
        for (int xy = 150; xy >= 102; xy -= 16) {
            touch(collage.photo1, MotionEvent.ACTION_MOVE, xy);
        }
        touch(collage.photo1, MotionEvent.ACTION_UP, 102);

        File jpeg = save(collage);
        Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
        // Equal widths mean the canvas is written at its own size.
        assertEquals(MainMagazineActivity.canvasWidth, image.getWidth());
        // 4 px from the left edge the frame border shows. The centre shows the blue photo, and so
        // does 40,40, but only because the drag put the photo's corner back at the canvas corner.
        assertColor(FRAME_RED, image, 4, image.getHeight() / 2);
        assertColor(BLUE, image, image.getWidth() / 2, image.getHeight() / 2);
        assertColor(BLUE, image, 40, 40);

        // The save screen shows the collage and shares it as an image.
        SaveActivity saveScreen = Robolectric.buildActivity(SaveActivity.class,
                new Intent(collage, SaveActivity.class).putExtra("linksave", jpeg.getPath())).setup().get();
        waitFor("collage shown", () -> saveScreen.photoView.getDrawable() != null);
        // Drains the starts recorded before the share tap, so the next one read is the chooser.
        while (shadowOf(saveScreen).getNextStartedActivity() != null) {
            // earlier starts
        }
        saveScreen.shareButton.performClick();
        Intent chooser = shadowOf(saveScreen).getNextStartedActivity();
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(jpeg), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // My Photos, from the menu, lists it and opens it on the same save screen.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ViewGroup root = menu.findViewById(R.id.layout_root);
        // The button row sits three ViewGroups deep in layout_root, and child 6 is the My Photos
        // button. Any change to the menu layout breaks this path.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
        buttons.getChildAt(6).performClick();
        Intent myPhotosIntent = started(menu, MyPhotoActivity.class);
        MyPhotoActivity myPhotos = Robolectric.buildActivity(MyPhotoActivity.class, myPhotosIntent).setup().get();
        // Exactly one entry, because setUp emptied the folder.
        assertEquals(1, MyPhotoActivity.photoAdapter.getCount());
        View cell = MyPhotoActivity.photoAdapter.getView(0, null, new GridView(myPhotos));
        ViewGroup square = (ViewGroup) ((ViewGroup) cell.findViewById(R.id.layoutRoot)).getChildAt(0);
        square.getChildAt(0).performClick();
        Intent reopened = started(myPhotos, SaveActivity.class);
        assertEquals(jpeg.getPath(), reopened.getStringExtra("linksave"));
    }

    @Test
    public void downloadedFrameTakesAPhotoAndIsSaved() throws Exception {
        // The frame list asks this server for its extra frames.
        contentserver.ContentServer.ensureStarted();
        ListFrameActivity frames = openFrames();
        // The count reaches 12 only once the server's frames have been added.
        waitFor("server frames listed", () -> ListFrameActivity.adapter.getCount() == 12);
        ViewGroup cell = frameCell(frames, 10);
        // The icon must be loaded before the badge beside it is tapped.
        waitFor("icon shown", () -> ((android.widget.ImageView) cell.getChildAt(0)).getDrawable() != null);
        View badge = cell.getChildAt(1);
        // The tap starts the download, and the badge turns INVISIBLE once it is done.
        badge.performClick();
        File frame = new File(StoragePaths.getBorderThemePath("bother11.png"));
        waitFor("frame downloaded", () -> badge.getVisibility() == View.INVISIBLE);
        assertTrue(frame.length() > 0);

        MainMagazineActivity collage = openFrame(frames, 10, 11);
        collage.findViewById(R.id.textPic1).performClick();
        collage.findViewById(R.id.textChangeImage).performClick();
        pick(collage, 1, photoInMediaStore(GREEN));
        Bitmap image = BitmapFactory.decodeFile(save(collage).getPath());
        // The purple border proves the downloaded file was drawn, not a bundled frame.
        assertColor(FRAME_PURPLE, image, 4, image.getHeight() / 2);
        assertColor(GREEN, image, image.getWidth() / 2, image.getHeight() / 2);
    }

    /** A touch event whose pointers have the given ids, each at (x + 100 * id, 0). */
    private static MotionEvent fingers(int action, float x, int... ids) {
        // Each pointer sits at x + 100 * id on the x axis, so id 1 lies 100 px right of id 0 in
        // the same event.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 100 * ids[i];
        }
        return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesFollowPointerIdsAndFastDrags() {
        PointerTracker pointers = new PointerTracker(2);
        pointers.updatePointers(fingers(MotionEvent.ACTION_DOWN, 0, 0));
        // The second finger's down carries its index, 1, shifted into the action.
        pointers.updatePointers(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 1));
        // POINTER_UP with no index bits lifts index 0, which is id 0. Id 1 is left as the only
        // finger, now at index 0.
        pointers.updatePointers(fingers(MotionEvent.ACTION_POINTER_UP, 0, 0, 1));
        // The finger left down (id 1, index 0) is tracked while it moves, and its lift clears it.
        pointers.updatePointers(fingers(MotionEvent.ACTION_MOVE, 10, 1));
        assertTrue(pointers.isPointerDown(1));
        pointers.updatePointers(fingers(MotionEvent.ACTION_UP, 10, 1));
        assertEquals(0, pointers.countActivePointers());

        // A jump of 100 px moves nothing, and the drag goes on from where the finger is.
        pointers.updatePointers(fingers(MotionEvent.ACTION_DOWN, 0, 0));
        pointers.updatePointers(fingers(MotionEvent.ACTION_MOVE, 10, 0));
        // From 10 to 110 is a 100 px jump, and it produces zero movement.
        pointers.updatePointers(fingers(MotionEvent.ACTION_MOVE, 110, 0));
        assertEquals(0f, pointers.getMovement(0).getX(), 0f);
        // This move is measured from 110, the point the jump left behind, so it counts 10 px.
        pointers.updatePointers(fingers(MotionEvent.ACTION_MOVE, 120, 0));
        assertEquals(120f, pointers.getCurrentPoint(0).getX(), 0f);
        assertEquals(10f, pointers.getMovement(0).getX(), 0f);
    }

    @Test
    public void frameDrawsOnItsOwnCanvasAndPhotoStreamIsClosed() {
        ClipPathView frame = new ClipPathView(RuntimeEnvironment.getApplication(),
                Arrays.asList(new Point(0, 0), new Point(50, 0), new Point(50, 50), new Point(0, 50)), Color.DKGRAY);
        frame.layout(0, 0, 50, 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        frame.draw(canvas);
        // A save count of 1 after drawing shows every save in ClipPathView was restored, so its
        // clip does not carry over into later drawing on the same canvas.
        assertEquals(1, canvas.getSaveCount());

        int[] closed = new int[1];
        Uri photo = Uri.parse("content://media/external/images/media/990");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(new byte[0]) {
                    @Override
                    public void close() {
                        closed[0]++;
                    }
                });
        SingleBitmapHolder.loadScaledBitmap(RuntimeEnvironment.getApplication(), 1, 1, photo);
        // Exactly one close, even though the data yielded no bitmap.
        assertEquals(1, closed[0]);
    }
}
