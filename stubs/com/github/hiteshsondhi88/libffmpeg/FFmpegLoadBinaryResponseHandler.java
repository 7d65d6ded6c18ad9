// Stands in for the FFmpeg Android wrapper library's load-binary handler
// (com.github.hiteshsondhi88.libffmpeg): FFmpeg.loadBinary calls onStart(), onSuccess(), then
// onFinish().
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {

    /** An ffmpeg program was found. */
    void onSuccess();
}
