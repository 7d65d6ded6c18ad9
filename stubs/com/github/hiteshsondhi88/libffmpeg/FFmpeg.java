// Stands in for the FFmpeg Android wrapper library's runner (com.github.hiteshsondhi88.libffmpeg.FFmpeg:
// getInstance, loadBinary, execute). Its own ffmpeg build is an Android binary, so this runs the
// machine's ffmpeg program (/usr/bin/ffmpeg) with the given arguments on a background thread, reads
// its output line by line and calls back on the main thread: start, progress (each line), success
// or failure (by exit code), finish. Unlike the library's, execute here never throws.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lib.ffmpeg.callback.FfmpegCallback;

public class FFmpeg {

    private static FFmpeg instance;

    private String binary = "/usr/bin/ffmpeg";

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** Finds the ffmpeg program: /usr/bin/ffmpeg, else "ffmpeg" from the PATH. */
    public void loadBinary(LoadBinaryResponseHandler handler) {
        if (!new File(binary).canExecute()) {
            binary = "ffmpeg";
        }
    }

    /** Runs ffmpeg with args (without the program name); handler gets onStart, onProgress(line)*, onSuccess|onFailure(output), onFinish. */
    public void execute(final String[] args, final FFmpegExecuteResponseHandler handler) {
        run(args, new Listener() {
            public void start(String command) { handler.onStart(); }
            public void progress(String line) { handler.onProgress(line); }
            public void success(String output) { handler.onSuccess(output); }
            public void failure(String output) { handler.onFailure(output); }
            public void finish() { handler.onFinish(); }
        });
    }

    /** Runs ffmpeg the same way with the FfmpegCallback form of the callbacks. */
    public void execute(final String[] args, final FfmpegCallback callback) {
        run(args, new Listener() {
            public void start(String command) { callback.onStart(command); }
            public void progress(String line) { callback.onProgress(line); }
            public void success(String output) { callback.onSuccess(); }
            public void failure(String output) { callback.onFailure(output); }
            public void finish() { callback.onFinish(); }
        });
    }

    private interface Listener {
        void start(String command);
        void progress(String line);
        void success(String output);
        void failure(String output);
        void finish();
    }

    private void run(final String[] args, final Listener listener) {
        final List<String> command = new ArrayList<String>();
        command.add(binary);
        for (String arg : args) {
            command.add(arg);
        }
        final String commandLine = String.join(" ", args);
        // Each call starts its own thread, so runs can overlap. The library refuses a second
        // command while one is running.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    public void run() { listener.start(commandLine); }
                });
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.redirectErrorStream(true);
                    builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                    Process process = builder.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progressLine = line;
                        post(new Runnable() {
                            public void run() { listener.progress(progressLine); }
                        });
                    }
                    reader.close();
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e.toString());
                    exitCode = -1;
                }
                final String result = output.toString();
                final boolean ok = exitCode == 0;
                post(new Runnable() {
                    public void run() {
                        if (ok) {
                            listener.success(result);
                        } else {
                            listener.failure(result);
                        }
                        listener.finish();
                    }
                });
            }
        }, "ffmpeg");
        worker.start();
    }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
