/*
 * Robolectric tests that open the My Videos screen from the menu and check it against a prepared
 * output folder. Each test first empties output under StoragePaths.basePath. It then grants
 * permissions, builds the menu, clicks its button and replays the started intent into
 * MyVideoActivity. Finally it polls the main looper until the screen's asynchronous load shows up.
 * One test checks that a non-video file is left out of the grid and that each tap opens
 * SaveActivity on that file; the other checks the empty-folder toast.
 */
package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** My Videos, opened from the menu's button: the finished videos under output/ and their save screen. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    /**
     * Polls until the condition holds, idling the main looper between checks so results posted
     * from background threads get delivered, and fails with "timed out" after about 20 seconds.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static File emptyOutputDir() {
        File dir = new File(StoragePaths.basePath + "/output");
        dir.mkdirs();
        // mkdirs runs first so that listFiles has a directory to list; only the folder's direct
        // entries are removed.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    private static MyVideoActivity openFromMenu() {
        // The permissions are granted before the menu is built, so its setup already finds them
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FLASHLIGHT);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Child 5 of the menu container is taken to be the My Videos button; reordering the menu's
        // children changes what this click opens.
        menu.menuContainer.getChildAt(5).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The menu's own intent is replayed, so the screen gets whatever extras the menu put on
        // it.
        return Robolectric.buildActivity(MyVideoActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheVideosAndOpensTheTappedOnesSaveScreen() throws Exception {
        File dir = emptyOutputDir();
        File clip = new File("stubs/contentserver/data/Effect_Video/fx1.mp4");
        File a = new File(dir, "1video.mp4");
        File b = new File(dir, "2video.mp4");
        Files.copy(clip.toPath(), a.toPath());
        Files.copy(clip.toPath(), b.toPath());
        // A one-byte cover.png sits beside the two videos; the wait for exactly two cells shows it
        // is not listed.
        Files.write(new File(dir, "cover.png").toPath(), new byte[]{1});

        MyVideoActivity screen = openFromMenu();
        GridView grid = screen.videoGrid;
        waitUntil(() -> grid.getChildCount() == 2);
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // No grid order is assumed: each tap is checked against the adapter's item at the same
            // position, and the set comparison below covers both files in either order.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent save = shadowOf(screen).getNextStartedActivity();
            assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
            String path = save.getStringExtra("KEY_LINK_VIDEO");
            assertEquals(((File) grid.getAdapter().getItem(i)).getPath(), path);
            opened.add(path);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(a.getPath(), b.getPath())), opened);
    }

    @Test
    public void saysNoVideoCreateWhenThereIsNone() throws Exception {
        emptyOutputDir();
        MyVideoActivity screen = openFromMenu();
        waitUntil(() -> "No Video Create".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.videoGrid.getAdapter().getCount());
    }
}
