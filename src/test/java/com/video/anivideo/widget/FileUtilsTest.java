package com.video.anivideo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.video.anivideo.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native graphics make Robolectric paint real pixels, so the getPixel checks below see the drawn
 * colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {

    /**
     * Creates the file empty, making any missing parent folders first. A file that already exists
     * is cut to zero bytes.
     */
    private static File touch(File f) throws IOException {
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    /**
     * Each name becomes an entry. A name ending in "/" is a folder entry with no data; any other
     * entry holds its own name as UTF-8 bytes, so a test can check the content by name.
     */
    private static void zip(File archive, String... names) throws IOException {
        archive.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            if (!name.endsWith("/")) out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    /** Two-colour bitmap: left half (x < w/2) black, right half white. */
    private static Bitmap halves(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // For w = 200 the black covers columns 0 to 99 and white starts at column 100.
        c.drawRect(0, 0, w / 2, h, p);
        return b;
    }

    @Test
    public void deletesFoldersWithTheirContentAndClearsKeepingTheFolder() throws Exception {
        File root = new File(StoragePaths.basePath, "fu_delete");
        File deep = touch(new File(root, "a/b/c.jpg"));
        touch(new File(root, "top.jpg"));
        FileUtils.createDirectory(root.getPath());   // an existing folder is fine
        assertTrue(deep.exists());

        FileUtils.clearDirectory(root);
        assertTrue(root.isDirectory());
        assertEquals(0, root.listFiles().length);

        touch(deep);
        FileUtils.deleteFile(root);
        assertFalse(root.exists());
        FileUtils.deleteFile(root);                  // a missing file is no error
        touch(deep);
        FileUtils.deleteDirectory(root);
        assertFalse(root.exists());
    }

    @Test
    public void downloadedArchivesAreUnpackedIntoTheFolder() throws Exception {
        // A theme .ip holds its own folder; unzip unpacks it into ani_theme.
        String themes = StoragePaths.getAniThemeDir();
        File ip = new File(themes, "theme9/theme9.ip");
        zip(ip, "theme9/", "theme9/icon_theme9.png", "theme9/d1.pn");
        FileUtils.unzip(ip.getPath(), themes);
        assertTrue(new File(themes, "theme9/icon_theme9.png").isFile());
        assertTrue(new File(themes, "theme9/d1.pn").isFile());

        // A sticker group archive is flat; unzip unpacks it into the group's folder.
        File group = new File(StoragePaths.getStickerDir(), "fruits");
        File archive = new File(StoragePaths.getStickerDir(), "fruits.zip");
        zip(archive, "icon_style.png", "fruits1.png");
        FileUtils.createDirectory(group.getPath());
        FileUtils.unzip(archive.getPath(), group.getPath());
        assertTrue(new File(group, "icon_style.png").isFile());
        // The entry holds its own name as its bytes (see zip), so this checks that the content
        // survived unpacking, not just the file.
        assertEquals("fruits1.png", new String(java.nio.file.Files.readAllBytes(new File(group, "fruits1.png").toPath()), "UTF-8"));

        // copyFile copies to dir/name.
        File copy = new File(StoragePaths.getOutputDir(), "copy.png");
        FileUtils.copyFile(new File(group, "fruits1.png").getPath(), StoragePaths.getOutputDir(), "copy.png");
        assertEquals(new File(group, "fruits1.png").length(), copy.length());
    }

    @Test
    public void everyOutputPathIsNew() {
        // The same name given twice must still give two different paths.
        String a = StoragePaths.getOutputTempFilePath("video.mp4");
        String b = StoragePaths.getOutputTempFilePath("video.mp4");
        assertNotEquals(a, b);
        assertTrue(a.endsWith("video.mp4") && b.endsWith("video.mp4"));
        assertNotEquals(FileUtils.generateFileName(), FileUtils.generateFileName());
        assertNotEquals(FileUtils.generateUniqueName() + "final.mp4", FileUtils.generateUniqueName() + "final.mp4");
    }

    @Test
    public void fitScaleAndCropGiveTheSizesTheScreensUse() {
        Bitmap wide = halves(200, 100);

        // A 200 x 100 bitmap fitted inside 100 x 100 scales by min(0.5, 1) = 0.5, which gives 100
        // x 50.
        Bitmap fit = BitmapScaler.fitBitmap(wide, 100f, 100f);        // inside, aspect kept
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());

        // Covering 100 x 100 keeps source columns 50 to 149, so x 10 falls on black (source 60)
        // and x 90 on white (source 140).
        Bitmap fill = BitmapScaler.scaleBitmap(wide, 100, 100);        // covers, middle kept
        assertEquals(100, fill.getWidth());
        assertEquals(100, fill.getHeight());
        assertEquals(Color.BLACK, fill.getPixel(10, 50));
        assertEquals(Color.WHITE, fill.getPixel(90, 50));
        Bitmap slot = BitmapScaler.scaleBitmap(wide, 1080, 960);       // collage slot, width first
        assertEquals(1080, slot.getWidth());
        assertEquals(960, slot.getHeight());

        // The side is the shorter one, 100, and the crop takes the middle columns 50 to 149.
        Bitmap square = FileUtils.cropToSquare(wide);                  // centred square
        assertEquals(100, square.getWidth());
        assertEquals(100, square.getHeight());
        assertEquals(Color.BLACK, square.getPixel(10, 50));
        assertEquals(Color.WHITE, square.getPixel(90, 50));

        // The arguments are height, then width: 50 high and 400 wide.
        Bitmap resized = FileUtils.resizeBitmap(wide, 50, 400);         // height first
        assertEquals(400, resized.getWidth());
        assertEquals(50, resized.getHeight());
        Bitmap frame = FileUtils.scaleBitmap(square, 480, 480);
        assertEquals(480, frame.getWidth());
        assertEquals(480, frame.getHeight());
    }

    @Test
    public void blurSoftensTheEdgeAndFailsWithNull() {
        Bitmap sharp = halves(40, 20);
        Bitmap blurred = BitmapScaler.blurBitmap(sharp, 5);
        assertEquals(40, blurred.getWidth());
        assertEquals(20, blurred.getHeight());
        // Column 19 is the last black one and column 20 the first white one. The blur must mix
        // them, so red lies between the two extremes, while columns 0 and 39 stay pure.
        int edge = Color.red(blurred.getPixel(19, 10));               // last black column
        assertTrue("edge " + edge, edge > 20 && edge < 235);
        assertTrue(Color.red(blurred.getPixel(21, 10)) < 235);
        assertEquals(Color.BLACK, blurred.getPixel(0, 10));            // far from the edge
        assertEquals(Color.WHITE, blurred.getPixel(39, 10));
        assertEquals(Color.BLACK, sharp.getPixel(19, 10));             // source untouched

        sharp.recycle();
        // A recycled source gives null rather than an exception.
        assertNull(BitmapScaler.blurBitmap(sharp, 5));
        FileUtils.recycleBitmap(sharp);                                // recycled or null: no error
        FileUtils.recycleBitmap(null);
    }
}
