/*
 * Robolectric tests in native graphics mode that drive the slideshow screens from photo picking to
 * a finished video. A SQLite-backed ContentProvider, registered under MediaStore.AUTHORITY, serves
 * the image rows the gallery reads. setUp points StoragePaths.basePath under this run's external
 * storage and clears GalleryActivity's static selection; tearDown restores the path and closes the
 * database. Tests write solid-colour JPEGs and click through the gallery or folder scan, the image
 * editor and the reorder grid. They then read the resulting video with the host's ffprobe and
 * ffmpeg as a colour pair per distinct frame, matched against red, green, blue or black. The
 * helpers at the end find views by background drawable, send touches and drags, and poll the main
 * looper.
 */
package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.video.anivideo.browse.FolderScanTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The slideshow jobs: photos picked, edited, reordered and made into a real video by ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    /**
     * Opaque ARGB colours for the test photos; nearest() compares only their RGB parts.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    /**
     * The StoragePaths.basePath value from before the test, put back in tearDown.
     */
    String savedBase;
    MediaProvider media;

    /** The device's media store: MediaStore.Images rows in SQLite. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database, so no rows carry over from one test to the next.
         */
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Images constants, so the ContentValues built
            // in the tests map straight onto columns.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
            // The URI is ignored: every query reads the single images table, with no grouping.
            return db.query("images", p, sel, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            // The change notice lets observers on the URI reload; the gallery test below inserts
            // through db directly to skip this notice and send it later itself.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Deletes and updates change nothing and report 0 rows.
         */
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering under MediaStore.AUTHORITY routes the app's resolver calls for MediaStore
        // URIs to this provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The app keeps its folder under the external storage of this run (as on a device).
        savedBase = StoragePaths.basePath;
        // Every app folder path built from basePath now lands under the run's external storage,
        // which the photo helper also writes to.
        StoragePaths.basePath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.APP_FOLDER;
        // The selection is static and would otherwise carry picks over from an earlier test.
        GalleryActivity.selectedPaths.clear();
        // The sizes MenuActivity keeps for the other screens, for the tests that start past it.
        MenuActivity.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        MenuActivity.screenHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    @After
    public void tearDown() {
        StoragePaths.basePath = savedBase;
        media.db.close();
    }

    @Test
    public void menuPhotosEditedReorderedBecomeVideo() throws Exception {
        // DATE_ADDED below is 1, 2, 3 for red, green, blue, so blue is the newest row.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String[] names = {"red", "green", "blue"};
        int[] colors = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            File f = photo(dir, names[i], colors[i]);
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            v.put(MediaStore.Images.Media.BUCKET_ID, 7);
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            v.put(MediaStore.Images.Media.DATE_ADDED, i + 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.menuContainer.getChildAt(2).performClick();     // the slideshow button
        GalleryActivity gallery = start(GalleryActivity.class, waitStarted(menu, GalleryActivity.class));
        pick(gallery, 2, 1, 0);                              // newest first: blue, green, red -> red, green, blue
        assertEquals(3, GalleryActivity.selectedPaths.size());
        // touch rather than performClick, because this button reacts on the release.
        touch(find(gallery, v -> hasBackground(v, R.drawable.icon_next_select)));
        GridChangeActivity grid = start(GridChangeActivity.class, waitStarted(gallery, GridChangeActivity.class));
        List<String> paths = itemsOf(grid);
        // The grid lists its copies as basic1.jpg to basic3.jpg in pick order, so cell 1 holds
        // green.
        assertTrue(paths.get(0).endsWith("basic1.jpg") && paths.get(2).endsWith("basic3.jpg"));

        // Edit green: a black background around the photo, saved and fed back.
        grid.gridView.performItemClick(grid.gridView.getChildAt(1), 1, 1);
        // The tap on cell 1 starts the editor for a result; that request is replayed into a real
        // editor by editAndSave.
        ShadowActivity.IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        Intent result = editAndSave(edit.intent, true);
        assertTrue(new File(result.getStringExtra("linknew")).isFile());
        // Handing the editor's result back makes the grid replace cell 1 with the "linknew" file.
        shadowOf(grid).receiveResult(edit.intent, Activity.RESULT_OK, result);
        idle();
        assertEquals(result.getStringExtra("linknew"), itemsOf(grid).get(1));

        // Reorder: drag blue (cell 2) onto cell 0.
        find(grid, v -> v instanceof TextView && "Reorder".contentEquals(((TextView) v).getText())).performClick();
        // After the drag the order is blue, red, green, which the frame checks below rely on.
        View from = grid.gridView.getChildAt(2), to = grid.gridView.getChildAt(0);
        drag(grid.gridView, from, to);
        assertTrue(itemsOf(grid).get(0).endsWith("basic3.jpg"));

        find(grid, v -> hasBackground(v, R.drawable.next_change)).performClick();
        Intent video = waitStarted(grid, EditVideoActivity.class);
        // Each photo is expected to last 1 second.
        assertEquals(1.0f, video.getFloatExtra("KEY_DURATION", 0), 0);
        int[][] frames = frames(video.getStringExtra("KEY_LINK_VIDEO"));
        assertEquals(3, frames.length);                      // one frame per photo, in the new order
        assertColors(frames, BLUE, RED, GREEN);
        // Frame 2 is the edited green photo, so its top band is black; the unedited blue in frame
        // 0 must not have a black band.
        assertEquals(Color.BLACK, nearest(frames[2][1], Color.BLACK, GREEN));  // the edit is in the video
        assertNotEquals(Color.BLACK, nearest(frames[0][1], Color.BLACK, BLUE));
    }

    @Test
    public void scanFolderFromLauncherEditsInTurnThenMakesVideo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pics");
        String[] names = {"red", "green", "blue"};
        int[] colors = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) photo(dir, names[i], colors[i]);

        // Only launcher entries of this package are resolved, and the one for ScanFolderActivity
        // is kept, so the test fails if its manifest entry loses the launcher category.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.video.anivideo");
        Intent entry = null;
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (r.activityInfo.name.equals(ScanFolderActivity.class.getName())) {
                entry = new Intent(launcher).setClassName(r.activityInfo.packageName, r.activityInfo.name);
            }
        }
        assertNotNull("ScanFolderActivity has a launcher entry", entry);
        ScanFolderActivity scan = start(ScanFolderActivity.class, entry);
        // The folder scan runs in the background, so the test waits for a folder whose name starts
        // with "Pics".
        waitFor(() -> indexOf(scan.folders, "Pics") >= 0);
        scan.folderList.performItemClick(null, indexOf(scan.folders, "Pics"), 0);
        waitFor(() -> scan.images.size() == 3);
        for (String name : names) {
            // The three photos are picked in the order red, green, blue whatever order the scan
            // listed them in.
            int at = indexOf(scan.images, name + ".jpg");
            scan.imageGrid.performItemClick(null, at, at);
        }
        touch(find(scan, v -> hasBackground(v, R.drawable.icon_done)));

        // Each picture opens in the editor in turn; the second one is changed.
        for (int i = 0; i < 3; i++) {
            // Each editor is started only after the previous result arrives, so the test waits for
            // every start in turn.
            waitFor(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult edit = shadowOf(scan).getNextStartedActivityForResult();
            // index_name carries the picture's place in the pick order, 0 to 2.
            assertEquals(i, edit.intent.getIntExtra("index_name", -1));
            assertTrue(edit.intent.getStringExtra("link").endsWith(names[i] + ".jpg"));
            // Only the second picture (green, i == 1) gets the black background.
            shadowOf(scan).receiveResult(edit.intent, Activity.RESULT_OK, editAndSave(edit.intent, i == 1));
        }
        Intent video = waitStarted(scan, EditVideoActivity.class);
        int[][] frames = frames(video.getStringExtra("KEY_LINK_VIDEO"));
        // Unlike the gallery path, this video starts with an extra frame before the photos, so the
        // photos are frames 1 to 3.
        assertEquals(4, frames.length);                      // the intro frame, then one per photo
        int[][] photos = {frames[1], frames[2], frames[3]};
        assertColors(photos, RED, GREEN, BLUE);
        assertEquals(Color.BLACK, nearest(photos[1][1], Color.BLACK, GREEN));
        assertNotEquals(Color.BLACK, nearest(photos[0][1], Color.BLACK, RED));
    }

    @Test
    public void pickLimitRemoveClearAndAtLeastTwo() throws Exception {
        File f = photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "one", RED);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        GalleryActivity gallery = start(GalleryActivity.class, new Intent());
        // new int[51] is 51 zeros: the same photo at position 0 is tapped 51 times, and the 51st
        // tap hits the 50 limit.
        pick(gallery, new int[51]);                          // 51 taps on the one photo
        assertEquals(50, GalleryActivity.selectedPaths.size());
        assertEquals("Limit Images", ShadowToast.getTextOfLatestToast());
        // The first remove icon found depth-first in the selection strip drops one pick, taking
        // both the list and the strip from 50 to 49.
        find(gallery.selectedContainer, v2 -> hasBackground(v2, R.drawable.icon_remove)).performClick();
        assertEquals(49, GalleryActivity.selectedPaths.size());
        assertEquals(49, gallery.selectedContainer.getChildCount());
        find(gallery, v2 -> hasBackground(v2, R.drawable.icon_recyle_bin)).performClick();
        assertEquals(0, GalleryActivity.selectedPaths.size());
        assertEquals(0, gallery.selectedContainer.getChildCount());
        // Next is checked here with nothing picked and in the grid below with one picture; both
        // expect the same toast text.
        touch(find(gallery, v2 -> hasBackground(v2, R.drawable.icon_next_select)));
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The grid: one picture is not enough, and no progress dialog is left to block Next.
        StoragePaths.createAppFolders();
        // The grid screen reads its pictures from the image temp folder, so a single basic1.jpg
        // there gives it one picture.
        photo(new File(StoragePaths.getImageTempDir()), "basic1", RED);
        GridChangeActivity grid = start(GridChangeActivity.class, new Intent());
        find(grid, v2 -> hasBackground(v2, R.drawable.next_change)).performClick();
        assertEquals("Select more 1 pictures", ShadowToast.getTextOfLatestToast());
        assertNull(grid.progressDialog);
    }

    @Test
    public void gridListsPicksInPickOrder() throws Exception {
        StoragePaths.createAppFolders();
        // The files are written from basic11 down to basic1, so neither write order nor name
        // sorting gives the expected order: sorted as text, basic10 and basic11 would come right
        // after basic1.
        for (int i = 11; i >= 1; i--) photo(new File(StoragePaths.getImageTempDir()), "basic" + i, RED);
        GridChangeActivity grid = start(GridChangeActivity.class, new Intent());
        List<String> paths = itemsOf(grid);
        for (int i = 0; i < 11; i++) assertTrue(paths.get(i), paths.get(i).endsWith("/basic" + (i + 1) + ".jpg"));
        View next = find(grid, v -> hasBackground(v, R.drawable.next_change));
        ((ViewGroup) next.getParent().getParent()).getChildAt(1).performClick(); // the header's back icon
        assertTrue(grid.isFinishing());
    }

    @Test
    public void failedSaveIsNotReportedAsSaved() throws Exception {
        File picture = photo(new File(Environment.getExternalStorageDirectory(), "DCIM"), "x", RED);
        new File(StoragePaths.basePath).mkdirs();
        // The file takes the temp folder's path, so the editor cannot create that folder when it
        // saves.
        assertTrue(new File(StoragePaths.getImageTempDir()).createNewFile());   // a file where the folder goes
        EditImageActivity editor = start(EditImageActivity.class, new Intent().putExtra("link", picture.getPath()));
        touch(find(editor, v -> hasBackground(v, R.drawable.save_change)));
        // The save dialog has to be shown and then dismissed before the result can be checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals("Save completed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void tapOnTheEditorsPhotoPicksAnotherOne() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File opened = photo(dir, "opened", RED);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, photo(dir, "other", BLUE).getPath());
        // The returned URI carries the new row's id, which is handed to the editor as the picked
        // photo.
        Uri other = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        EditImageActivity editor = start(EditImageActivity.class, new Intent().putExtra("link", opened.getPath()));
        touch(editor.collageView);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // 290 is the request code the editor uses for picking another photo.
        assertEquals(290, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(other));
        idle();
        touch(find(editor, v2 -> hasBackground(v2, R.drawable.save_change)));
        waitFor(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        // linkold still names the photo the editor was opened on, while linknew holds the picked
        // blue one.
        assertEquals(opened.getPath(), result.getStringExtra("linkold"));   // still the picture it was opened on
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("linknew"));
        assertEquals(BLUE, nearest(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), RED, BLUE));
    }

    @Test
    public void galleryListsChangeOnlyTogetherWithTheirViews() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, photo(dir, "one", RED).getPath());
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "DCIM");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        GalleryActivity gallery = start(GalleryActivity.class, new Intent());
        // With no positions, pick only opens the album so that its grid is showing.
        pick(gallery);                                       // the album's grid is shown
        ListView albums = (ListView) find(gallery, x -> x instanceof ListView);
        GridView grid = (GridView) find(gallery, x -> x instanceof GridView);

        // One more photo in the open album and one in a new album, then the change notice.
        Object oldAlbums = field(gallery, "albumThread"), oldImages = field(gallery, "imageThread");
        v.put(MediaStore.Images.Media.DATA, photo(dir, "two", BLUE).getPath());
        // Writing straight to the database sends no change notice, so neither reload starts before
        // the notice below.
        media.db.insert("images", null, v);
        v.put(MediaStore.Images.Media.DATA, photo(new File(dir.getParentFile(), "Other"), "three", GREEN).getPath());
        // A second bucket makes a new album; the DCIM album now holds one and two, so both lists
        // should reach 2.
        v.put(MediaStore.Images.Media.BUCKET_ID, 9);
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Other");
        media.db.insert("images", null, v);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Only the observers' notices run: the reloads start and finish, their results stay queued.
        while (field(gallery, "albumThread") == oldAlbums || field(gallery, "imageThread") == oldImages) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ((Thread) field(gallery, "albumThread")).join();
        ((Thread) field(gallery, "imageThread")).join();
        // Loaded but not yet handed to the main thread: the lists still match what the views know.
        assertEquals(albums.getCount(), albums.getAdapter().getCount());
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        // A full idle now delivers the queued results: two albums, and two photos in DCIM.
        waitFor(() -> albums.getCount() == 2 && grid.getCount() == 2);
    }

    @Test
    public void gridNextAgainAfterTheEditorAndAFailedVideoIsReported() throws Exception {
        StoragePaths.createAppFolders();
        File dir = new File(StoragePaths.getImageTempDir());
        photo(dir, "basic1", RED);
        photo(dir, "basic2", BLUE);
        GridChangeActivity grid = start(GridChangeActivity.class, new Intent());
        View next = find(grid, v -> hasBackground(v, R.drawable.next_change));
        next.performClick();
        waitStarted(grid, EditVideoActivity.class);
        // The same Next button is used again after the first editor start, and must produce a
        // second video.
        next.performClick();                                 // back from the editor, Next again
        assertColors(frames(waitStarted(grid, EditVideoActivity.class).getStringExtra("KEY_LINK_VIDEO")), RED, BLUE);

        // Edited copies that cannot be read leave ffmpeg no pictures: an error, and no editor.
        for (File f : dir.listFiles()) f.delete();
        // Zero-length files cannot be decoded as pictures, so ffmpeg gets no usable input.
        new FileOutputStream(new File(dir, "1.jpg")).close();
        new FileOutputStream(new File(dir, "2.jpg")).close();
        GridChangeActivity failing = start(GridChangeActivity.class, new Intent());
        find(failing, v -> hasBackground(v, R.drawable.next_change)).performClick();
        // The progress dialog field going back to null marks the end of the failed attempt.
        waitFor(() -> failing.progressDialog == null);
        assertNull(shadowOf(failing).getNextStartedActivity());
        assertEquals("Video can't create", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanFolderDialogClosesListChangesWithItsViewAndBadPictureStops() throws Exception {
        ScanFolderActivity scan = start(ScanFolderActivity.class, new Intent());
        // With no pictures on storage the activity's own scan finishes, and its dialog must then
        // be closed.
        waitFor(() -> scan.folderTask.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no pictures anywhere

        File dir = new File(Environment.getExternalStorageDirectory(), "Pics");
        photo(dir, "red", RED);
        // An empty file with a .jpg name stands beside the one good photo.
        new FileOutputStream(new File(dir, "broken.jpg")).close();  // a picture that cannot be read
        File root = Environment.getExternalStorageDirectory();
        // The scan is rerun on the activity's own folder list and adapter, so its results show up
        // in the visible list.
        FolderScanTask first = new FolderScanTask(scan, root, scan.folders, scan.folderAdapter);
        first.execute();
        waitFor(() -> first.getStatus() == AsyncTask.Status.FINISHED);
        // Only Pics holds pictures, so the list has one entry.
        assertEquals(1, scan.folderList.getCount());
        // A new scan while the list holds entries: the list empties only together with its view.
        FolderScanTask again = new FolderScanTask(scan, root, scan.folders, scan.folderAdapter);
        // get() blocks until the background part has finished, while onPostExecute still waits on
        // the main looper; whatever the list shows at that point must match its adapter.
        again.execute().get();
        assertEquals(scan.folderList.getCount(), scan.folderAdapter.getCount());
        waitFor(() -> again.getStatus() == AsyncTask.Status.FINISHED && scan.folderList.getCount() == 1);

        scan.folderList.performItemClick(null, 0, 0);
        // Both red.jpg and broken.jpg are listed, giving two images.
        waitFor(() -> scan.images.size() == 2);
        scan.imageGrid.performItemClick(null, 0, 0);
        scan.imageGrid.performItemClick(null, 1, 1);
        touch(find(scan, v -> hasBackground(v, R.drawable.icon_done)));
        waitFor(() -> scan.progressDialog == null);
        // Because the broken picture cannot be read, no editor is started and the error toast is
        // shown.
        assertNull(shadowOf(scan).getNextStartedActivityForResult());   // no editor on missing frames
        assertEquals("Can't select this picture", ShadowToast.getTextOfLatestToast());
    }

    // ---- steps ----

    /** Opens the editor on the intent, optionally picks the black background swatch, saves; the result. */
    Intent editAndSave(Intent intent, boolean change) {
        // start runs the editor's full setup and drains the main looper before anything is
        // clicked.
        EditImageActivity editor = start(EditImageActivity.class, intent);
        // Child 0 of the colour row is the black background swatch.
        if (change) editor.colorLayout.getChildAt(0).performClick();
        touch(find(editor, v -> hasBackground(v, R.drawable.save_change)));
        waitFor(editor::isFinishing);
        // The three checks together require the editor to finish with "Save completed" and
        // RESULT_OK; the result intent holds the "linkold" and "linknew" paths.
        assertEquals("Save completed", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent();
    }

    void pick(GalleryActivity gallery, int... positions) {
        ListView albums = (ListView) find(gallery, v -> v instanceof ListView);
        // Waits for the album list to load exactly one album, which the callers' single-bucket
        // data gives.
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        albums.performItemClick(null, 0, 0);
        GridView grid = (GridView) find(gallery, v -> v instanceof GridView);
        // The album grid loads in the background, so taps start only once it has items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int p : positions) grid.performItemClick(null, p, p);
    }

    static File photo(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        // A 64 by 48 solid bitmap saved at JPEG quality 100, so decoded pixels stay close to the
        // colour; an existing file with the same name is overwritten.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and idle() then runs what
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Waits for the activity to start the target (earlier starts, e.g. of the editor or the
     * permission requests, are passed over).
     */
    static Intent waitStarted(Activity activity, Class<?> target) {
        Intent[] found = {null};
        waitFor(() -> {
            // Started intents are taken off the queue in order and unmatched ones are discarded;
            // the found[0] check stops at the first match, so later starts stay queued for the
            // next call.
            for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A private field of the activity (its loader threads). */
    static Object field(Object activity, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        java.lang.reflect.Field f = activity.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 60 seconds; the condition is checked right after each idle, so one that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    static View find(Activity activity, Predicate<View> test) {
        return find(activity.getWindow().getDecorView(), test);
    }

    static View find(View root, Predicate<View> test) {
        // Depth-first and in child order, starting with the root itself; the first match wins, and
        // null comes back when none matches.
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean hasBackground(View v, int drawable) {
        Drawable bg = v.getBackground();
        // Drawables inflated from the same resource share one ConstantState, so comparing those by
        // identity tells which resource a background came from; a view with no background never
        // matches.
        return bg != null && bg.getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    static int indexOf(List<com.video.anivideo.browse.MediaFolder> items, String name) {
        // Matches on the start of the file name, so "Pics" finds the Pics folder and "red.jpg"
        // finds the red photo.
        for (int i = 0; i < items.size(); i++) if (new File(items.get(i).getPath()).getName().startsWith(name)) return i;
        return -1;
    }

    /** A press and release on the view (the buttons that act on ACTION_UP). */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events land at (1, 1) in the view's own coordinates, and the release comes 50 ms
        // after the press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void drag(View grid, View from, View to) {
        long t = SystemClock.uptimeMillis();
        // Child centres are computed from their left and top in the grid, so the events are sent
        // to the grid and not to the cells.
        float fx = from.getLeft() + from.getWidth() / 2f, fy = from.getTop() + from.getHeight() / 2f;
        float tx = to.getLeft() + to.getWidth() / 2f, ty = to.getTop() + to.getHeight() / 2f;
        // A press on the source cell, one move to the target's centre, then a release there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fx, fy, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, tx, ty, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, tx, ty, 0));
        idle();
    }

    /**
     * The distinct frames of the video (repeats dropped by ffmpeg's mpdecimate), each as its centre
     * colour and its top-middle colour (the background band around a photo).
     */
    static int[][] frames(String video) throws Exception {
        // A missing or empty file fails here with its path as the message.
        assertTrue(video, new File(video).length() > 0);
        // ffprobe decodes the whole stream to count its frames; zero frames means the video is
        // unusable.
        String probe = new String(run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", video)).trim();
        assertTrue("frames: " + probe, Integer.parseInt(probe) > 0);
        // mpdecimate drops frames that repeat the previous one, and with vfr those frames are not
        // emitted. The crop and scale then reduce an 8 by 8 block to one averaged pixel, and rgb24
        // outputs 3 bytes per frame.
        byte[] centre = run("ffmpeg", "-v", "error", "-i", video, "-vf", "mpdecimate,crop=8:8:236:236,scale=1:1",
                "-fps_mode", "vfr", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        byte[] top = run("ffmpeg", "-v", "error", "-i", video, "-vf", "mpdecimate,crop=8:8:236:8,scale=1:1",
                "-fps_mode", "vfr", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // The frame count comes from the centre output, for example 9 bytes gives 3 frames, and
        // the top output, made by the same filters, is read with the same index.
        int[][] frames = new int[centre.length / 3][];
        for (int i = 0; i < frames.length; i++) frames[i] = new int[]{rgb(centre, i), rgb(top, i)};
        return frames;
    }

    static int rgb(byte[] b, int i) {
        // & 255 turns Java's signed bytes into 0 to 255, so a byte of -1 reads as 255.
        return Color.rgb(b[3 * i] & 255, b[3 * i + 1] & 255, b[3 * i + 2] & 255);
    }

    static byte[] run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            // The whole of stdout is read before waitFor, and a nonzero exit fails the test with
            // the command line as the message.
            in.transferTo(out);
        }
        assertEquals(String.join(" ", cmd), 0, p.waitFor());
        return out.toByteArray();
    }

    static void assertColors(int[][] frames, int... expected) {
        List<Integer> got = new ArrayList<>();
        // Each frame's centre colour is mapped to red, green or blue, and only the first
        // expected.length frames are compared.
        for (int[] f : frames) got.add(nearest(f[0], RED, GREEN, BLUE));
        for (int i = 0; i < expected.length; i++) assertEquals("frame " + i + " of " + got, expected[i], (int) got.get(i));
    }

    /** Which of the candidates the colour is closest to. */
    static int nearest(int color, int... candidates) {
        int best = candidates[0];
        long bestD = Long.MAX_VALUE;
        for (int c : candidates) {
            // Squared RGB distance with alpha ignored; a strict < keeps the earlier candidate on
            // ties. For 0xFF202020 against black and green, black scores 3072 and green 51777, so
            // black is chosen.
            long dr = Color.red(c) - Color.red(color), dg = Color.green(c) - Color.green(color), db = Color.blue(c) - Color.blue(color);
            long d = dr * dr + dg * dg + db * db;
            if (d < bestD) { bestD = d; best = c; }
        }
        return best;
    }

    private static List<String> itemsOf(GridChangeActivity grid) {
        List<String> items = new ArrayList<>();
        // The grid adapter's items in display order, the paths the tests compare.
        for (int i = 0; i < grid.adapter.getCount(); i++) items.add(grid.adapter.getItem(i));
        return items;
    }
}
