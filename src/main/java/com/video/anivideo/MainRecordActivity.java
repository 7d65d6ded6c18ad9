/*
 * Records one video clip from the device camera and passes the MP4 path to EditVideoActivity.
 * onCreate measures the screen, builds the message handler and the overlay views, then opens the
 * camera matching cameraFacing on a background task. On the UI thread it wraps that camera in the
 * inner CameraPreview surface, whose surface callbacks prepare the MediaRecorder, apply camera
 * parameters and start the preview. A first touch on the capture button starts the recorder; a
 * second touch, or a message with what 4, stops it and opens the editor. The outer activity and
 * the inner preview class share the camera, recorder, parameters and readiness flags, so the
 * surface callbacks rely on startCamera having set cameraDevice first.
 */
package com.video.anivideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.anivideo.camera.CameraUtils;
import com.video.anivideo.camera.RecordProgressView;
import com.video.anivideo.widget.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class MainRecordActivity extends Activity {
    // Surface view for getting the preview
    private CameraPreview cameraPreview;
    /**
     * Path of the MP4 in the temporary output folder, set by prepareRecorder and sent to the
     * editor as "KEY_LINK_VIDEO".
     */
    private String outputPath;
    // Button to capture the video
    Button captureButton;
    /**
     * Created lazily in prepareRecorder and set back to null on a camera switch or surface
     * teardown, so it exists only between those points.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Camera opened by openCameras on the background thread; the CameraPreview constructor copies
     * it into recordCamera, so after startup both fields refer to the same object.
     */
    private Camera cameraDevice;
    /**
     * Starts with "Maximum 25s", is cleared when recording starts, and shows elapsed seconds when
     * a message with what 2 arrives.
     */
    private TextView timerText;
    // If we are recording video or not
    boolean hasRecorded = false;
    // False for turned off and True for light mode
    boolean flashOn = false;
    // Button for light mode
    Button flashButton = null;
    // Default Values for preview width and height
    private int previewWidth = 640;
    // Screen size
    private int screenWidth = 0;
    /**
     * With previewWidth, overwritten by configureCamera with the chosen preview size, then reused
     * as the recorder's video size and as the aspect ratio in CameraPreview.onMeasure.
     */
    private int previewHeight = 480;
    /**
     * Pixel height read in onCreate; most vertical layout sizes in initViews are fractions of it.
     */
    private int screenHeight = 0;
    // Camera Specifications
    Camera.Parameters cameraParams = null;
    // ID for front or rear camera
    int cameraId = -1;

    // frameLayout container that holds camera preview
    FrameLayout previewContainer = null;
    // The range for every frame
    long frameOffset = 0;
    /**
     * Created in setupHandler on the UI thread, so every message it dispatches runs on the main
     * looper.
     */
    private Handler messageHandler;
    Button cancelButton;
    /**
     * Built with messageHandler, which is why setupHandler must run before initViews.
     */
    private RecordProgressView recordProgress;
    // Total duration
    long totalOffset = 0;
    /**
     * Milliseconds since currentTime, recomputed for each message with what 2.
     */
    long elapsedMillis = 0;
    // Preview mode frame rate
    private int frameRate = 30;
    // Max video length
    private int maxDuration = 25000;
    // Bar below the preview
    private FrameLayout controlBar;
    // Layout containing the record progress bar
    FrameLayout rootLayout;
    /**
     * Never set to true in this class, so onPause always finishes the activity.
     */
    private boolean allowBackground = false;
    /**
     * currentTime marks when recording started; message 2 measures elapsed time from it.
     */
    private long currentTime, baseTime;
    /**
     * Preview frame buffer sized in configureCamera for the chosen preview size.
     */
    private byte[] previewBuffer;
    /**
     * True between a successful recorder start and the stop in the capture touch handler or in
     * message 4.
     */
    private boolean isRecording = false;
    /**
     * Cleared while a camera is being opened and set only after the preview views are built, so
     * the buttons ignore input during that window.
     */
    boolean cameraReady = false;
    /**
     * True only after MediaRecorder.prepare succeeded; a camera switch clears it so the next
     * surfaceChanged prepares a new recorder.
     */
    boolean recorderReady = false;
    /**
     * Display rotation in degrees from configureCamera, reused as the recorder's orientation hint.
     */
    int displayRotation = 0;
    /**
     * -1 selects a preview size automatically; any other value is an index into the sorted size
     * list.
     */
    int previewSizeIndex = -1;
    // Switch between reverse and front camera
    Button switchCameraButton = null;
    // 1 for front camera, 0 for back
    int cameraFacing = 0;
    // State of preview running
    private boolean previewRunning = false;
    /**
     * Camera used for preview, parameters and recording; assigned by the CameraPreview constructor
     * or opened in prepareRecorder if still null.
     */
    private Camera recordCamera;
    // Bottom layout function: turn lights on or off, start recording button and camera switch button
    FrameLayout bottomLayout;
    /**
     * Initialize recorder
     */
    private void prepareRecorder(Surface previewSurface) {
        // The temporary folder is emptied before each preparation, so only the newest temporary
        // file remains.
        FileUtils.clearDirectory(new File(StoragePaths.getOutputTempDir()));
        // Recreates the app folders after the clear so the output path below has a parent
        // directory.
        StoragePaths.createAppFolders();
        outputPath = StoragePaths.getOutputTempFilePath("basicvideo.mp4");

        try {
            // Falls back to the default camera only if no preview camera was handed over yet.
            if (recordCamera == null) {
                recordCamera = Camera.open();
            }
            // Unlocking hands the camera to the media process; without it setCamera and start
            // fail.
            recordCamera.unlock();

            if (mediaRecorder == null) {
                mediaRecorder = new MediaRecorder();
            }
            mediaRecorder.setCamera(recordCamera);
            // MediaRecorder requires sources before the output format and the format before the
            // encoders, so these calls keep that order.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 3,000,000 bits per second, i.e. 3 Mbit/s of video.
            mediaRecorder.setVideoEncodingBitRate(3000000);
            // 25,000 ms matches maxDuration and the "Maximum 25s" label.
            mediaRecorder.setMaxDuration(25000);
            // The front camera gets 3 × rotation modulo 360: 90 becomes 270, 270 becomes 810 % 360
            // = 90, while 0 and 180 stay the same.
            if (cameraFacing != 1)
                mediaRecorder.setOrientationHint(displayRotation);
            else mediaRecorder.setOrientationHint(3 * displayRotation % 360);
            mediaRecorder.setOutputFile(outputPath);
            // Uses the preview size picked in configureCamera, e.g. 640 × 480 by default.
            mediaRecorder.setVideoSize(previewWidth, previewHeight);
            // prepare throws if the configuration is rejected; the catch then leaves recorderReady
            // false, so capture touches are ignored.
            mediaRecorder.prepare();
            recorderReady = true;


        } catch (Exception ex) {
            // String.valueOf turns a null message into "null", so logging does not throw.
            Log.d("DD", String.valueOf(ex.getMessage()));
            recorderReady = false;
        }
    }

    /**
     * Configure camera
     */
    private void configureCamera() {
        // Without a camera there is nothing to configure, so the activity closes.
        if (recordCamera == null) {
            this.finish();
            return;
        }

        // The list is sorted with CameraUtils' comparator, so index positions below follow its
        // order.
        List<Camera.Size> sizes = CameraUtils.getPreviewSizes(recordCamera);
        if (sizes != null && sizes.size() > 0) {
            Collections.sort(sizes, new CameraUtils.PreviewSizeComparator());

            Camera.Size bestPreviewSize = null;
            // Automatic selection looks for an exact 640 × 480 entry first.
            if (previewSizeIndex == -1) {
                boolean exactMatch = false;
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);

                    if (size != null && size.width == 640 && size.height == 480) {
                        exactMatch = true;
                        bestPreviewSize = size;
                        break;
                    }
                }
                int maxW = sizes.get(sizes.size() - 1).width;
                int maxH = sizes.get(sizes.size() - 1).height;
                // For any positive count, sizes.size()/2 is below sizes.size(), so the middle
                // entry is taken: 7 sizes give index 3, one size gives index 0.
                if (!exactMatch)
                    bestPreviewSize = sizes.get(sizes.size() / 2 >= sizes.size() ? sizes.size() - 1 : sizes.size() / 2);
            } else {
                // Clamp the index to the number of available sizes
                if (previewSizeIndex >= sizes.size()) {
                    // A stored index past the end is clamped to the last entry, e.g. index 9 with
                    // 5 sizes becomes 4.
                    previewSizeIndex = sizes.size() - 1;
                }

                bestPreviewSize = sizes.get(previewSizeIndex);
            }

            // If no size was chosen, the previous width and height stay in effect, 640 × 480 on
            // first use.
            if (bestPreviewSize != null) {
                previewWidth = bestPreviewSize.width;
                previewHeight = bestPreviewSize.height;
                cameraParams.setPreviewSize(previewWidth, previewHeight);
            }
        }
        // 12 bits per pixel, so 640 × 480 needs 640 × 480 × 3 / 2 = 460,800 bytes.
        previewBuffer = new byte[previewWidth * previewHeight * 3 / 2];
        recordCamera.addCallbackBuffer(previewBuffer);
        // Requests 30 frames per second from frameRate.
        cameraParams.setPreviewFrameRate(frameRate);

        // Per-camera orientation and focus-mode lookups are used only above API level 8; older
        // devices take the fixed 90-degree branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // The computed rotation is kept in displayRotation because prepareRecorder later uses
            // it for the orientation hint.
            displayRotation = CameraUtils.getCameraDisplayOrientation(this, cameraId);
            recordCamera.setDisplayOrientation(displayRotation);

            List<String> focusModes = cameraParams.getSupportedFocusModes();
            if (focusModes != null) {
                Log.i("video", Build.MODEL);
                // The listed device models get continuous-picture focus when supported; every
                // other device prefers continuous-video focus and otherwise falls back to fixed
                // focus.
                if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3"))
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }
            }
        } else {
            // Older platforms assume a portrait display with a 90-degree rotation.
            recordCamera.setDisplayOrientation(90);
            displayRotation = 90;
        }

        // All parameter changes above take effect only here, in one call.
        recordCamera.setParameters(cameraParams);
    }

    /**
     * Start the camera by dispatching the camera and creating preview view
     */
    private void startCamera() {
        try {
            // The camera is opened off the UI thread; all view work happens in onPostExecute on
            // the UI thread.
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    boolean result = openCameras();
                    // Clears readiness while the new camera is set up; it is set again only after
                    // the views are rebuilt.
                    cameraReady = false;
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    try {
                        // A failed open or a null camera closes the activity instead of showing an
                        // empty preview.
                        if (!result || cameraDevice == null) {
                            MainRecordActivity.this.finish();
                            return;
                        }

                        // Container of preview layouts
                        if (previewContainer != null) {
                            // On a camera switch, the old container and its preview surface are
                            // removed, which triggers surfaceDestroyed for the old surface.
                            if (previewContainer.getChildCount() > 0) {
                                previewContainer.removeAllViews();
                                rootLayout.removeView(previewContainer);
                            }
                        }

                        previewContainer = new FrameLayout(MainRecordActivity.this);
                        // A 3:4 portrait area the full screen width: 1080 px wide gives 1080 × 4 /
                        // 3 = 1440 px high.
                        FrameLayout.LayoutParams cameraLayoutParam = new FrameLayout.LayoutParams(screenWidth, screenWidth * 4 / 3);
                        cameraLayoutParam.gravity = Gravity.TOP;
                        // Placed below the top bar, which is also 5 % of the screen height.
                        cameraLayoutParam.topMargin = (int) (screenHeight * 0.05);
                        previewContainer.setBackgroundColor(Color.WHITE);
                        previewContainer.setLayoutParams(cameraLayoutParam);
                        // Index 0 puts the preview under the views added by initViews, so the bars
                        // and buttons draw on top of it.
                        rootLayout.addView(previewContainer, 0);
                        previewContainer.setBackgroundColor(Color.BLUE);
                        // The constructor sets recordCamera and cameraParams, which
                        // configureCamera needs on the next line.
                        cameraPreview = new CameraPreview(MainRecordActivity.this, cameraDevice);
                        // Configuring before the view is attached fixes previewWidth and
                        // previewHeight before surfaceChanged uses them for the recorder.
                        configureCamera();

                        FrameLayout.LayoutParams previewLayoutParam = new FrameLayout.LayoutParams(screenWidth, screenWidth * 4 / 3);
                        previewContainer.addView(cameraPreview, previewLayoutParam);
                        // Control bar one third of the screen width high, e.g. 360 px on a 1080 px
                        // screen.
                        controlBar = FileUtils.createControlBar(MainRecordActivity.this, 0, 0, screenWidth, screenWidth / 3);
                        controlBar.setBackgroundColor(Color.parseColor("#1c1c1c"));// previewContainer->controlBar(1/3 screenWidth)
                        previewContainer.addView(controlBar);
                        // The flash button is hidden for the front camera and shown again for the
                        // back camera.
                        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            flashButton.setVisibility(View.GONE);
                        } else {
                            flashButton.setVisibility(View.VISIBLE);
                            // The torch is set on the camera just opened, once its parameters are
                            // read.
                            if (flashOn) {
                                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                recordCamera.setParameters(cameraParams);
                            }
                        }
                        // Only now do the capture, flash and switch handlers accept input.
                        cameraReady = true;

                    } catch (Exception ex) {
                        // Any failure while building the preview shows a toast and leaves
                        // cameraReady false.
                        Toast.makeText(MainRecordActivity.this, "Can't launch camera", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute("start");

        } catch (Exception ex) {
            Toast.makeText(MainRecordActivity.this, "Can't launch camera", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Implement message handler
     */

    private void setupHandler() {
        // Overriding dispatchMessage handles every message directly; it relies on what 2, 3 and 4
        // and ignores other codes.
        messageHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 2:// If recorded max video length
                        // Elapsed time since recording started; once past maxDuration the label is
                        // left unchanged.
                        elapsedMillis = System.currentTimeMillis() - currentTime;
                        if (elapsedMillis > maxDuration) {
                            return;
                        }
                        // Shows seconds with one decimal, e.g. 12,345 ms prints "12.3" followed by
                        // a line separator.
                        timerText.setText(String.format("%.1f%n", (float) elapsedMillis / 1000));
                        break;
                    case 3:// Record is started or not
                        // The capture button posts this message with zero delay, so it runs after
                        // that touch handler has returned.
                        if (!isRecording) {
                            resetTimers();
                        } else {
                            currentTime = System.currentTimeMillis();
                            frameOffset = (currentTime - baseTime) - ((long) (1f / frameRate) * 1000);
                            totalOffset = totalOffset + frameOffset;

                        }
                        // hasRecorded stays true from now on, which blocks further flash toggling.
                        hasRecorded = true;
                        isRecording = true;
                        recordProgress.setCurrentState(RecordProgressView.RecordState.START);
                        timerText.setText("");
                        break;
                    case 4:// Record ends
                        // stop can throw, e.g. when almost nothing was recorded; the exception is
                        // ignored and the editor still opens.
                        try {
                            mediaRecorder.stop();
                            mediaRecorder.reset();
                        } catch (Exception x) {
                        }

                        isRecording = false;
                        recordProgress.setCurrentState(RecordProgressView.RecordState.PAUSE);
                        // The preview is stopped before the editor opens.
                        recordCamera.stopPreview();
                        cancelButton.setVisibility(View.VISIBLE);
                        captureButton.setBackgroundResource(R.drawable.icon_capture);

                        // change intent to EditVideoActivity
                        Intent editIntent = new Intent(MainRecordActivity.this, EditVideoActivity.class);
                        // The editor receives the clip path, the camera index and a type of 1.
                        editIntent.putExtra("KEY_LINK_VIDEO", outputPath);
                        editIntent.putExtra("CAMERA_INDEX", cameraId);
                        editIntent.putExtra("key_type", 1);
                        startActivity(editIntent);
                        break;
                }
            }
        };
    }

    /**
     * Builds the overlay from screen fractions: a top bar of 5 % of the height with timer and
     * cancel button, a 20 px progress strip under it, and a bottom bar of 15 % with flash, capture
     * and switch buttons; a 1920 px high screen gives bars of 96 and 288 px.
     */
    private void initViews() {
        // Whole canvas

        rootLayout = findViewById(R.id.layoutRoot);
        rootLayout.setBackgroundColor(Color.parseColor("#171b1d"));
        // Top 0.05
        FrameLayout topLayout = new FrameLayout(this);
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.05));
        rootLayoutParams.gravity = Gravity.TOP;
        topLayout.setBackgroundColor(Color.parseColor("#f9265e"));
        topLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(topLayout);
        // Record progress view
        recordProgress = new RecordProgressView(this, messageHandler);
        FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(screenWidth, 20);
        progressLayoutParams.gravity = Gravity.TOP;
        progressLayoutParams.topMargin = (int) (screenHeight * 0.05);
        recordProgress.setLayoutParams(progressLayoutParams);
        rootLayout.addView(recordProgress);
        // Timer text view
        timerText = new TextView(this);
        FrameLayout.LayoutParams timerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        timerText.setTextColor(Color.parseColor("#ffffff"));
        timerText.setClickable(false);
        timerText.setFocusable(false);
        timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        timerLayoutParams.gravity = Gravity.CENTER;
        timerText.setLayoutParams(timerLayoutParams);
        timerText.setText("Maximum 25s");
        topLayout.addView(timerText);
        // Bottom layout
        bottomLayout = new FrameLayout(this);
        FrameLayout.LayoutParams bottomLayoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenHeight * 0.15));
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        bottomLayout.setLayoutParams(bottomLayoutParams);
        rootLayout.addView(bottomLayout);
        // Capture button
        captureButton = new Button(this);
        // A square capture button 12 % of the screen height, e.g. 230 px on a 1920 px screen.
        FrameLayout.LayoutParams captureButtonLayoutParams = new FrameLayout.LayoutParams((int) (screenHeight * 0.12), (int) (screenHeight * 0.12));
        captureButtonLayoutParams.gravity = Gravity.CENTER;
        captureButton.setLayoutParams(captureButtonLayoutParams);
        captureButton.setBackgroundResource(R.drawable.icon_capture);
        bottomLayout.addView(captureButton);
        // The listener acts only on ACTION_DOWN, so each press toggles once; when not ready it
        // returns false and does not consume the touch.
        captureButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (cameraReady && recorderReady) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!isRecording) {
                            try {
                                cancelButton.setVisibility(View.INVISIBLE);
                                // Unlocks again so the recorder, not the app, owns the camera
                                // while recording.
                                recordCamera.unlock();
                                mediaRecorder.start();    // Start record
                                captureButton.setBackgroundResource(R.drawable.icon_capture_press);
                                // Message 3 updates the timers, sets the progress view to START
                                // and clears the label.
                                messageHandler.sendEmptyMessageDelayed(3, 0L);
                                isRecording = true;
                            } catch (Exception ex) {
                                Log.d("xx", "ssss");
                            }
                        } else {
                            // A second press stops the recorder and opens the editor with the same
                            // steps as message 4.
                            if (isRecording && (mediaRecorder != null)) {
                                try {
                                    mediaRecorder.stop();
                                    mediaRecorder.reset();
                                } catch (Exception x) {
                                }

                                isRecording = false;
                                recordProgress.setCurrentState(RecordProgressView.RecordState.PAUSE);
                                recordCamera.stopPreview();
                                cancelButton.setVisibility(View.VISIBLE);
                                captureButton.setBackgroundResource(R.drawable.icon_capture);

                                // change intent to EditVideoActivity
                                Intent editIntent = new Intent(MainRecordActivity.this, EditVideoActivity.class);
                                editIntent.putExtra("KEY_LINK_VIDEO", outputPath);
                                editIntent.putExtra("CAMERA_INDEX", cameraId);
                                editIntent.putExtra("key_type", 1);
                                startActivity(editIntent);
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });
        cancelButton = new Button(this);
        // Square cancel button 4 % of the screen width, placed in the top bar 5 % in from the left
        // edge.
        FrameLayout.LayoutParams cancelButtonLayoutParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.04), (int) (screenWidth * 0.04));
        cancelButton.setBackgroundResource(R.drawable.icon_cancel);
        cancelButtonLayoutParams.leftMargin = (int) (screenWidth * 0.05);
        cancelButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        cancelButton.setLayoutParams(cancelButtonLayoutParams);
        topLayout.addView(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelCapture();
            }
        });
        // Flashlight button
        flashButton = new Button(this);    // flashLight Button(Left bottom button)
        // Width is 1/18 of the screen and height keeps a 19:31 ratio: 1080 px gives 60 × 97 px;
        // the negative margin moves it a third of the screen left of center.
        FrameLayout.LayoutParams flashButtonLayoutParams = new FrameLayout.LayoutParams(screenWidth / 18, screenWidth / 18 * 31 / 19);
        flashButtonLayoutParams.gravity = Gravity.CENTER;
        flashButtonLayoutParams.leftMargin = -(screenWidth / 3);
        flashButton.setLayoutParams(flashButtonLayoutParams);
        bottomLayout.addView(flashButton);
        flashButton.setBackgroundResource(R.drawable.btn_recorder_flashlight);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Devices without a flash ignore the button.
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
                    return;
                // The torch can be toggled only before the first recording and while the camera
                // and recorder are ready.
                if (!hasRecorded && cameraReady && recorderReady) {
                    if (flashOn) {
                        flashOn = false;
                        // flash light
                        flashButton.setSelected(false);
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        recordCamera.setParameters(cameraParams);
                    } else {
                        flashOn = true;
                        flashButton.setSelected(true);
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        recordCamera.setParameters(cameraParams);
                    }
                }
            }
        });
        // Switch camera button
        switchCameraButton = new Button(this);
        switchCameraButton.setBackgroundResource(R.drawable.btn_recorder_frontcamera);
        // Width is a tenth of the screen and height keeps a 46:33 ratio: 1080 px gives 108 × 77
        // px.
        FrameLayout.LayoutParams reverseButtonLayoutParams = new FrameLayout.LayoutParams(screenWidth / 10, screenWidth / 10 * 33 / 46);
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching is refused while recording or while the camera or recorder is not
                // ready.
                if (isRecording || !cameraReady || !recorderReady) {
                    return;
                }

                // Toggles between CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1); openCameras
                // uses the new value.
                cameraFacing = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                // Release the media recorder before reopening the camera
                mediaRecorder.release();
                // Clearing the recorder and its flag makes the next surfaceChanged prepare a new
                // recorder for the new camera.
                mediaRecorder = null;
                recorderReady = false;
                startCamera();
                // startCamera runs in the background, so the flash button is set here at once and
                // set again in onPostExecute.
                if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    flashButton.setVisibility(View.GONE);
                } else {
                    flashButton.setVisibility(View.VISIBLE);
                }

            }
        });
        reverseButtonLayoutParams.gravity = Gravity.CENTER;
        // A positive margin of a third of the screen places this button right of center, mirroring
        // the flash button.
        reverseButtonLayoutParams.leftMargin = screenWidth / 3;
        switchCameraButton.setLayoutParams(reverseButtonLayoutParams);
        bottomLayout.addView(switchCameraButton);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
    }

    private void resetTimers() {
        // Marks the recording start for message 2 and zeroes both offsets.
        currentTime = System.currentTimeMillis();
        isRecording = true;
        frameOffset = 0;
        totalOffset = 0;
    }

    private void pausePreview() {
        // Only changes the progress view's state; the camera is not touched.
        recordProgress.setCurrentState(RecordProgressView.RecordState.PAUSE);
    }


    /**
     * Check for camera availability
     */
    private boolean openCameras() {
        try {
            // Camera enumeration exists above API level 8; on older devices cameraId stays as it
            // was.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                int cameraCount = Camera.getNumberOfCameras();
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < cameraCount; i++) {
                    Camera.getCameraInfo(i, info);
                    // Keeps the last index whose facing matches; with camera 0 back and camera 1
                    // front, cameraFacing 1 gives cameraId 1, and no match keeps the previous id.
                    if (info.facing == cameraFacing) {
                        cameraId = i;
                    }
                }
            }
            // The previous camera is stopped and released before the next open, since a camera can
            // be held by only one client.
            stopPreviewIfRunning();
            if (recordCamera != null) {
                recordCamera.release();
            }
            // A negative id falls back to the default camera.
            cameraDevice = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (Exception ex) {
            // Any failure reports false, which makes onPostExecute finish the activity.
            return false;
        }
        return true;
    }

    private void cancelCapture() {
    }

    /**
     * Alert user for exiting without saving
     */

    public void showExitDialog() {
        // Dialog 90 % of the screen width and a third of that high: 1080 px gives 972 × 324 px.
        final Dialog alert_dialog = new Dialog(MainRecordActivity.this);
        alert_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert_dialog.setContentView(R.layout.custom_show_music);
        Window window = alert_dialog.getWindow();
        window.setLayout((int) ((screenWidth * 0.9)), (int) ((screenWidth * 0.9 / 3.0f)));// set dialog size as 0.9/3
        FrameLayout dialog_layout = alert_dialog.findViewById(R.id.layout_root_dialog);
        //set dialog display parameters
        FrameLayout.LayoutParams dialogParams;
        int dialogWidth, dialogHeight;
        dialogWidth = (int) (0.9 * screenWidth);
        dialogHeight = (int) (0.9 * screenWidth / 3);
        dialogParams = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
        dialog_layout.setBackgroundColor(Color.parseColor("#ffffff"));// dialog All background
        FrameLayout head_layout = new FrameLayout(MainRecordActivity.this);
        // Header strip is 20 % of the dialog height, e.g. 64 px for a 324 px dialog.
        FrameLayout.LayoutParams head_params = new FrameLayout.LayoutParams(dialogWidth, (int) (dialogHeight * 0.2));
        head_params.gravity = Gravity.TOP;
        head_layout.setLayoutParams(head_params);
        head_layout.setBackgroundColor(Color.parseColor("#ece8ed"));
        dialog_layout.addView(head_layout);
        TextView head_text = new TextView(MainRecordActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = (int) (0.05 * dialogWidth);
        head_text.setLayoutParams(params);
        head_text.setText("Exit without save?");
        head_text.setTextColor(Color.parseColor("#484747"));
        head_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        dialog_layout.addView(head_text);

        FrameLayout btn_negative = new FrameLayout(MainRecordActivity.this);

        // The two buttons split the bottom strip into left and right halves of the same 20 %
        // height.
        FrameLayout.LayoutParams negative_params = new FrameLayout.LayoutParams(dialogWidth / 2, (int) (dialogHeight * 0.2));
        negative_params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        btn_negative.setLayoutParams(negative_params);
        btn_negative.setBackgroundColor(Color.parseColor("#ece8ed"));
        dialog_layout.addView(btn_negative);
        //negative imageView
        ImageView negativeImage = CameraUtils.createImageView(MainRecordActivity.this, 0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
        negativeImage.setBackgroundResource(R.drawable.icon_cancel_x);
        btn_negative.addView(negativeImage);
        // ACTION_DOWN only tints the button; the dialog closes on ACTION_UP.
        btn_negative.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btn_negative.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_negative.setBackgroundColor(Color.parseColor("#ffffff"));
                        alert_dialog.dismiss();
                        break;
                }
                return true;
            }
        });
        //ok button:
        FrameLayout btn_ok = new FrameLayout(MainRecordActivity.this);
        FrameLayout.LayoutParams ok_params = new FrameLayout.LayoutParams(dialogWidth / 2, (int) (dialogHeight * 0.2));
        ok_params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        btn_ok.setLayoutParams(ok_params);
        dialog_layout.addView(btn_ok);
        //ok imageView
        ImageView okImage = CameraUtils.createImageView(MainRecordActivity.this, 0, 0, (int) (dialogHeight * 0.18), (int) (dialogHeight * 0.18));
        okImage.setBackgroundResource(R.drawable.icon_ok);
        btn_ok.addView(okImage);
        btn_ok.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        btn_ok.setBackgroundColor(Color.parseColor("#faedfc"));
                        break;
                    // Confirming releases the camera, finishes this activity and opens
                    // MenuActivity in a new, cleared task.
                    case MotionEvent.ACTION_UP:
                        btn_ok.setBackgroundColor(Color.parseColor("#ffffff"));
                        alert_dialog.dismiss();
                        recordCamera.release();
                        cameraDevice.release();
                        recordCamera = null;
                        cameraDevice = null;
                        finish();
                        Intent intent = new Intent(MainRecordActivity.this, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        });

        alert_dialog.show();
    }

    /**
     * Stop the preview if it is running
     */
    public void stopPreviewIfRunning() {
        // The previewRunning flag keeps stopPreview from being called on a preview that is not
        // running.
        if (previewRunning && recordCamera != null) {
            previewRunning = false;
            recordCamera.stopPreview();
        }
    }

    @Override
    public void onBackPressed() {
        // While recording, leaving needs confirmation; otherwise the camera is released and the
        // menu opens in a new, cleared task.
        if (isRecording) {
            showExitDialog();
        } else {
            // Exceptions here, such as a NullPointerException when no camera was opened, are
            // ignored, and the activity then stays open.
            try {
                recordCamera.release();
                cameraDevice.release();
                recordCamera = null;
                cameraDevice = null;
                this.finish();
                Intent intent = new Intent(MainRecordActivity.this, MenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } catch (Exception ex) {

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.layout_record);

        // Screen size must be known before initViews and startCamera, since their layout sizes
        // derive from it.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The order matters: the handler is needed by the progress view, and the views must exist
        // before onPostExecute inserts the preview.
        this.setupHandler();
        this.initViews();
        this.startCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The camera is released here only if a preview was built; exceptions still clear
        // cameraDevice.
        try {
            hasRecorded = false;

            this.pausePreview();

            if (cameraPreview != null) {
                cameraPreview.stopPreview();
                if (cameraDevice != null) {
                    cameraDevice.stopPreview();
                    cameraDevice.setPreviewCallback(null);
                    cameraDevice.release();
                }
                cameraDevice = null;
            }

        } catch (Exception x) {
            cameraDevice = null;
        }

        recordCamera = null;
        cameraPreview = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground finishes the activity, so the camera is not held in the
        // background.
        if (!allowBackground) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Implement surface view for camera
     */

    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        /**
         * Holder of this surface, used for callbacks and as the camera's preview display.
         */
        private SurfaceHolder holder;


        /**
         * Besides building the view, the constructor sets the outer recordCamera and reads its
         * parameters into cameraParams.
         */
        public CameraPreview(Context context, Camera camera) {
            super(context);
            recordCamera = camera;
            cameraParams = recordCamera.getParameters();
            holder = getHolder();
            holder.addCallback(this);
            // Push buffers are what camera preview surfaces need on older platforms; newer ones
            // set this automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * The recorder is reset and released before the camera it used, then both fields are
         * cleared.
         */
        private void releaseCamera() {
            mediaRecorder.reset();
            mediaRecorder.release();
            holder.addCallback(null);
            recordCamera.setPreviewCallback(null);
            recordCamera.release();
            mediaRecorder = null;
            recordCamera = null;
        }

        public void startPreview() {

            // The flag stops startPreview from running twice.
            if (!previewRunning && recordCamera != null) {
                previewRunning = true;
                recordCamera.startPreview();
            }
        }

        public void stopPreview() {
            if (previewRunning && recordCamera != null) {
                previewRunning = false;
                recordCamera.stopPreview();
            }
        }

        @Override
        protected void onMeasure(int widthMeasSpec, int heightMeasSpec) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasSpec);
            // Height follows the preview aspect ratio instead of the height spec: a 1080 px width
            // with 640 × 480 gives 1080 × 640 / 480 = 1440 px.
            setMeasuredDimension(width, (int) (width * ((float) previewWidth / previewHeight)));
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            try {
                if (previewRunning) {
                    stopPreview();
                }

                if (!recorderReady) {
                    // prepareRecorder unlocks the camera for the recorder, so the lock below is
                    // needed before parameters can be set.
                    prepareRecorder(holder.getSurface());
                }

                recordCamera.lock();

                configureCamera();

                startPreview();

                recordCamera.autoFocus(null);
                recordCamera.reconnect();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }

        /**
         * Check for states for Camera preview startup
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The preview is stopped before the display surface is attached; if attaching fails,
            // the camera is released and cleared.
            try {
                stopPreview();
                recordCamera.setPreviewDisplay(holder);
            } catch (IOException exception) {
                recordCamera.release();
                recordCamera = null;
            }
        }


        /**
         * Check for states while destroying Camera preview
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // RuntimeExceptions, including a null recorder after a camera switch, are ignored so
            // that surface teardown does not crash the activity.
            try {
                releaseCamera();
            } catch (RuntimeException x) {
            }
        }

    }

}
