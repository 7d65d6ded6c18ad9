/*
 * Drives MenuActivity under Robolectric: the chain of runtime permission requests, the one-time
 * copy of theme files into app storage, and the screen or intent that each menu entry starts.
 * Requests go out one at a time with codes counting up from 289, and each next request appears
 * only after the previous one is answered through onRequestPermissionsResult. The theme copy is
 * awaited by idling the main looper between real sleeps, so it can finish after the call that
 * starts it. A marker file from the copy decides whether a later grant copies again.
 */
package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.video.anivideo.ladyload.AllProductsActivity;
import com.video.anivideo.widget.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * Idles the main looper, then sleeps 50 ms, repeated millis / 50 times; 500 gives 10 rounds,
     * and anything under 50 does nothing.
     */
    private static void idleFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void asksPermissionsInTurnAndCopiesThemesOnce() throws Exception {
        // setup() runs the activity through onResume, by which point it has already sent the first
        // request in the chain.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        // Expected order of the chain; row i is also the permission granted at step i.
        String[][] chain = {{Manifest.permission.WRITE_EXTERNAL_STORAGE}, {Manifest.permission.CAMERA},
                {Manifest.permission.RECORD_AUDIO}, {Manifest.permission.FLASHLIGHT}};
        // The copy's marker: once icon_theme1.png exists, later grants leave the theme folder
        // alone.
        File marker = new File(StoragePaths.getThemePath("theme1/icon_theme1.png"));
        // Another copied file, deleted after each step, so finding it again would show a second
        // copy.
        File frame = new File(StoragePaths.getThemePath("theme1/d5.png"));
        FileUtils.deleteFile(new File(StoragePaths.getAniThemeDir()));      // as on a first run
        for (int i = 0; i < chain.length; i++) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Codes step by one: 289 storage, 290 camera, 291 audio, 292 flashlight.
            assertEquals(289 + i, request.requestCode);
            assertEquals(chain[i][0], request.requestedPermissions[0]);
            // Granted in the shadow application too, so the app's own permission checks agree with
            // the result passed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(chain[i]);
            menu.onRequestPermissionsResult(request.requestCode, chain[i], new int[]{PackageManager.PERMISSION_GRANTED});
            // Only the first step waits for the copy, up to 200 rounds of 100 ms.
            for (int t = 0; t < 200 && i == 0 && !(marker.exists() && frame.exists()); t++) idleFor(100);
            // A further half second gives a second copy time to appear if one were started.
            idleFor(500);
            assertTrue(marker.exists());
            // The first grant copies the themes; later grants find the marker and copy nothing.
            assertEquals(i == 0, frame.exists());
            // Removed so the next step's check starts without it.
            frame.delete();
        }
        // Answering the flashlight request asks nothing new, so the last request is still 292.
        assertEquals(292, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void storageAlreadyGrantedCopiesThemesAndAsksTheNextPermission() throws Exception {
        // Storage is granted before the activity is created, so the copy starts without asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File marker = new File(StoragePaths.getThemePath("theme1/icon_theme1.png"));
        FileUtils.deleteFile(new File(StoragePaths.getAniThemeDir()));
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        for (int t = 0; t < 100 && !marker.exists(); t++) idleFor(100);
        assertTrue(marker.exists());
        // The chain then starts at camera, skipping the storage request.
        assertEquals(290, shadowOf(menu).getLastRequestedPermission().requestCode);
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        // All four granted up front, so no permission request sits in the started queue.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FLASHLIGHT);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        // The container holds the banner, then settings and the six buttons in order.
        assertEquals(8, menu.menuContainer.getChildCount());
        // Child 1, settings, opens the policy page as a VIEW intent.
        menu.menuContainer.getChildAt(1).performClick();
        Intent policy = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().endsWith("/policy/policy.html"));
        // Children 2 to 6 in order; null marks the entry that opens the system picker instead of
        // an app screen.
        Class<?>[] screens = {GalleryActivity.class, MainRecordActivity.class, null, MyVideoActivity.class, MyPhotoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            menu.menuContainer.getChildAt(2 + i).performClick();
            Intent started = shadow.getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
                // The picker start is read from both queues: its intent from the started list and
                // its request code, 200, from the for-result list.
                assertEquals(200, shadow.getNextStartedActivityForResult().requestCode);
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
        // The last child opens the app's store page.
        menu.menuContainer.getChildAt(7).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.video.anivideo",
                shadow.getNextStartedActivity().getDataString());
        menu.onBackPressed();
        // Back starts the product list screen.
        assertEquals(AllProductsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The queue is now empty, so nothing else was started along the way.
        assertNull(shadow.getNextStartedActivity());
    }
}
