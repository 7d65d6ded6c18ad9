package com.video.anivideo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on this machine (the README's start command): Robolectric hosts the app, the
 * content server stand-in runs, the launcher entry named by -Dactivity (MenuActivity when none is
 * given, e.g. ScanFolderActivity, ListFrameActivity, ladyload.AllBanerActivity) is launched and
 * its window is saved as target/&lt;that name&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before launching, so the screen's first requests have a server to reach.
        contentserver.ContentServer.ensureStarted();
        // Granted up front, so no permission dialog covers the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FLASHLIGHT);
        String name = System.getProperty("activity", "MenuActivity");
        // The name is relative to com.video.anivideo, as in "ladyload.AllBanerActivity". A class
        // that isn't an Activity fails the cast here.
        Activity activity = Robolectric.buildActivity(Class.forName("com.video.anivideo." + name).asSubclass(Activity.class)).setup().get();
        // Thirty rounds of idling plus 100 ms of wall time let background work post its results
        // before the shot.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        // createBitmap throws when the window has no size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // target/ is relative to the working directory of the test run.
        File out = new File("target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
