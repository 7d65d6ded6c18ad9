// Stands in for the FFmpeg Android wrapper library's base of its response handlers
// (com.github.hiteshsondhi88.libffmpeg): onStart() before the work, onFinish() after it.
package com.github.hiteshsondhi88.libffmpeg;

interface ResponseHandler {

    /** Start: the work is about to run. */
    void onStart();

    /** Finish: after success or failure. */
    void onFinish();
}
