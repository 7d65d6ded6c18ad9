// Stands in for the execute-response handler of the FFmpeg Android wrapper library
// (com.github.hiteshsondhi88.libffmpeg). FFmpeg.execute calls it on the main thread in the order
// onStart(), onProgress(String)*, onSuccess(String) or onFailure(String), onFinish().
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {

    /** Success (exit code 0): the whole output. */
    void onSuccess(String message);

    /** Progress: one line that ffmpeg printed. */
    void onProgress(String message);

    /** Failure (non-zero exit code or ffmpeg could not run): the whole output. */
    void onFailure(String message);
}
