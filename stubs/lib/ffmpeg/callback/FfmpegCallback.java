// Stands in for the callback interface of an FFmpeg Android wrapper library (lib.ffmpeg.callback);
// unlike FFmpegExecuteResponseHandler, its start gets the command line and its success no output.
// com.github.hiteshsondhi88.libffmpeg.FFmpeg.execute calls it on the main thread in the order
// onStart, onProgress*, onSuccess or onFailure, onFinish.
package lib.ffmpeg.callback;

public interface FfmpegCallback {

    /** Start: the command line about to run. */
    void onStart(String command);

    /** One line that ffmpeg printed. */
    void onProgress(String line);

    /** Failure (non-zero exit code or ffmpeg could not run): the whole output. */
    void onFailure(String output);

    /** Success (exit code 0). */
    void onSuccess();

    /** After success or failure. */
    void onFinish();
}
