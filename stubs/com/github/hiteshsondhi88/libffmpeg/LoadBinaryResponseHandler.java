// Stands in for the FFmpeg Android wrapper library's LoadBinaryResponseHandler
// (com.github.hiteshsondhi88.libffmpeg). The app hands loadBinary one that does nothing, so this
// stand-in has no callbacks to call.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
}
