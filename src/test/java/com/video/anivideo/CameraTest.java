/*
 * Drives the recording screen under Robolectric. setUp grants permissions, registers one back
 * camera, and puts one file in the output folder and one in the temp folder. openFromMenu clicks
 * the menu's camera entry, starts the activity from the captured intent, waits for cameraReady,
 * then replays the surface callbacks so that recorderReady turns true. Each test then works
 * through press, which sends one ACTION_DOWN to the capture button. It checks the intent to the
 * editor, the timer text in the top bar, or the camera's preview and flash state. The front-camera
 * test clears all camera info when it ends.
 */
package com.video.anivideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.video.anivideo.camera.RecordProgressView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The camera screen from the menu's camera button: record a clip and hand it to the editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private File savedVideo;
    private File staleTemp;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.FLASHLIGHT);
        // The device has one back camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        StoragePaths.createAppFolders();
        savedVideo = new File(StoragePaths.getOutputDir(), "my_video.mp4");
        // createNewFile returns false when the file is left from an earlier run, so exists() is
        // checked as well.
        assertTrue(savedVideo.createNewFile() || savedVideo.exists());
        // A leftover temporary clip; the first test expects recording to have removed it.
        staleTemp = new File(StoragePaths.getOutputTempDir(), "old_temp.mp4");
        assertTrue(staleTemp.createNewFile() || staleTemp.exists());
    }

    /** Opens the screen from the menu and lets the device's surface appear, as it does on a phone. */
    private MainRecordActivity openFromMenu() throws Exception {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The fourth child of the menu container is the camera button. Under Robolectric the click
        // only records the intent, which the next line takes.
        menu.menuContainer.getChildAt(3).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MainRecordActivity.class.getName(), intent.getComponent().getClassName());
        MainRecordActivity record = Robolectric.buildActivity(MainRecordActivity.class, intent).setup().get();
        // Polls up to 100 times, 20 ms apart (about 2 s), running the main looper each round, in
        // case cameraReady is only set after setup() returns.
        for (int i = 0; i < 100 && !record.cameraReady; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(record.cameraReady);
        SurfaceView preview = (SurfaceView) record.previewContainer.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The surface is not created on its own here, so each registered callback is told of it by
        // hand. A 480x640 size change follows, and only then is recorderReady expected.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
        assertTrue(record.recorderReady);
        return record;
    }

    private static void press(MainRecordActivity record) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the button has to act on the down event;
        // a true return shows the event was consumed.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(record.captureButton.dispatchTouchEvent(down));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertEditorOpened(MainRecordActivity record) {
        Intent edit = shadowOf(record).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        String clip = edit.getStringExtra("KEY_LINK_VIDEO");
        // The clip must lie under the temp folder and end with basicvideo.mp4; key_type must be 1,
        // where 0 is the default when the extra is missing.
        assertTrue(clip, clip.startsWith(StoragePaths.getOutputTempDir() + "/") && clip.endsWith("basicvideo.mp4"));
        assertEquals(1, edit.getIntExtra("key_type", 0));
    }

    @Test
    public void pressStartsAndSecondPressStopsAndOpensEditor() throws Exception {
        MainRecordActivity record = openFromMenu();
        FrameLayout root = record.rootLayout;
        // preview (inserted first), top bar with the timer, progress bar, bottom bar with the buttons
        assertTrue(root.getChildAt(0) == record.previewContainer);
        assertTrue(root.getChildAt(2) instanceof RecordProgressView);
        assertTrue(root.getChildAt(3) == record.bottomLayout);
        // Before recording starts, the timer shows the cap text rather than a number.
        assertEquals("Maximum 25s", timer(record));
        assertEquals(3, record.bottomLayout.getChildCount());

        press(record);
        // The timer reads the wall clock, which the looper's clock does not move.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The text is trimmed before parsing. After sleeping 1.1 s the reading must be at least
        // 1.1 and under the 25 s cap.
        float seconds = Float.parseFloat(timer(record).trim());
        assertTrue(timer(record), seconds >= 1.1f && seconds < 25f);
        // Still recording, so no editor intent yet.
        assertNull(shadowOf(record).getNextStartedActivity());

        press(record);
        assertEditorOpened(record);
        // The user's saved videos stay; only the temporary folder was emptied.
        assertTrue(savedVideo.exists());
        assertFalse(staleTemp.exists());
    }

    @Test
    public void fullBarStopsTheRecording() throws Exception {
        MainRecordActivity record = openFromMenu();
        press(record);
        // RecordProgressView measures with uptimeMillis and posts its ticks on the main looper, so
        // idleFor moves its clock. At 24 s the bar is not full; 1.2 s more passes 25000 ms, which
        // sends message 4 and ends in the editor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(24000));
        assertNull(shadowOf(record).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEditorOpened(record);
    }

    @Test
    public void aSecondSurfaceChangeKeepsThePreviewRunning() throws Exception {
        MainRecordActivity record = openFromMenu();
        SurfaceView preview = (SurfaceView) record.previewContainer.getChildAt(0);
        // A second size change on the same holder must leave the preview running.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        // The camera is read by field name, so renaming recordCamera breaks this test.
        Camera camera = ReflectionHelpers.getField(record, "recordCamera");
        assertTrue(shadowOf(camera).isPreviewing());
    }

    /** Waits for the camera the switch button opens and lets its surface appear. */
    private static void switchCamera(MainRecordActivity record) throws Exception {
        FrameLayout old = record.previewContainer;
        record.switchCameraButton.performClick();
        // Waits, up to 100 rounds of 20 ms, until the switch has put a new preview container in
        // place and the camera is ready.
        for (int i = 0; i < 100 && (record.previewContainer == old || !record.cameraReady); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        SurfaceView preview = (SurfaceView) record.previewContainer.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 480, 640);
    }

    @Test
    public void frontCameraRecordsAndTheTorchFollowsBackToTheRearCamera() throws Exception {
        // A front camera whose sensor is turned 90 degrees, so its preview is turned 270.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(1, front);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        MainRecordActivity record = openFromMenu();
        // The flash button on the rear camera is expected to put torch mode into its parameters.
        record.flashButton.performClick();
        Camera.Parameters rear = record.cameraParams;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getFlashMode());

        switchCamera(record);
        assertTrue(record.recorderReady);
        // A camera opened again starts with its torch off.
        rear.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        switchCamera(record);
        assertTrue(record.recorderReady);
        // Switching back must reuse the same rear Parameters object and restore torch on it, even
        // though it was set to off in between.
        assertTrue(record.cameraParams == rear);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getFlashMode());
        ShadowCamera.clearCameraInfo();
    }

    private static String timer(MainRecordActivity record) {
        // Child 1 of the root is the top bar, and its first child is read as the timer, following
        // the layout order asserted in the first test.
        FrameLayout top = (FrameLayout) record.rootLayout.getChildAt(1);
        return ((android.widget.TextView) top.getChildAt(0)).getText().toString();
    }
}
