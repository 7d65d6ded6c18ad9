// Stands in for the FFmpeg Android wrapper library's runner (obfuscated FFmpeg singleton:
// getInstance, loadBinary as initialize, execute as a). It runs the machine's ffmpeg program
// (/usr/bin/ffmpeg) with the given arguments on a background thread, reads its output line by
// line and calls back on the main thread: start, progress (each line), success or failure (by
// exit code), finish.
package service.data.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import d.a.a.d_2;
import lib.ffmpeg.callback.FfmpegCallback;

public class DataService {

    private static DataService instance;

    private String binary = "/usr/bin/ffmpeg";

    private DataService() {
    }

    public static synchronized DataService getInstance(Context context) {
        if (instance == null) {
            instance = new DataService();
        }
        return instance;
    }

    /** Finds the ffmpeg program: /usr/bin/ffmpeg, else "ffmpeg" from the PATH. */
    public void initialize() {
        if (!new File(binary).canExecute()) {
            binary = "ffmpeg";
        }
    }

    /** Runs ffmpeg with args (without the program name); handler gets c, a(line)*, b|c(output), a. */
    public void a(final String[] args, final d_2 handler) {
        run(args, new Listener() {
            public void start(String command) { handler.c(); }
            public void progress(String line) { handler.a(line); }
            public void success(String output) { handler.b(output); }
            public void failure(String output) { handler.c(output); }
            public void finish() { handler.a(); }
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
