// Stands in for the FFmpeg Android wrapper library's LoadBinaryResponseHandler
// (com.github.hiteshsondhi88.libffmpeg): a load-binary handler that does nothing on any call.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    public void onSuccess() {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
