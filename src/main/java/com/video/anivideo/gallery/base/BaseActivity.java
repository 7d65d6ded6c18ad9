package com.video.anivideo.gallery.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Base of the photo picker screens: it gets read access to the device's images and then asks the
 * subclass to (re)load its content through sendReloadMessage().
 */
public class BaseActivity extends Activity {
    private static final int REQUEST_READ_IMAGES = 1000;
    private FrameLayout rootLayout;

    /**
     * The layout that shows a notice when access to the images is refused.
     */
    protected void initRootLayout(FrameLayout layout) {
        rootLayout = layout;
    }

    /**
     * Reloads at once when images may be read; otherwise asks for access first.
     */
    protected void loadContent() {
        String permission = readPermission();
        // Below Android 6 (M), permissions are granted at install time, so no runtime check or
        // request is made there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            sendReloadMessage();
        } else {
            requestPermissions(new String[]{permission}, REQUEST_READ_IMAGES);
        }
    }

    /**
     * Does nothing here. Subclasses override it to load their content once images may be read.
     */
    protected void sendReloadMessage() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_READ_IMAGES) {
            return;
        }
        // An interrupted request delivers an empty result array, which is treated as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendReloadMessage();
        } else if (rootLayout != null) {
            TextView notice = new TextView(this);
            notice.setText("Permission denied: photos can't be read");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            rootLayout.addView(notice, params);
        }
    }

    /**
     * From Android 13 (TIRAMISU), storage read access is split by media type, so images need
     * READ_MEDIA_IMAGES there.
     */
    private static String readPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
