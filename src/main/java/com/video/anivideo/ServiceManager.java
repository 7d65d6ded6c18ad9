package com.video.anivideo;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

/*
* For lazy initialization data object
* */

public class ServiceManager {

    private static ServiceManager instance;
    public static FFmpeg service;

    /**
     * Lazy and unsynchronized: concurrent first calls can build two instances and initialize
     * twice.
     */
    public static ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager();
            initService(context);
        }
        return instance;
    }

    /**
     * service and the initialized instance come from the same getInstance call only if FFmpeg
     * returns a singleton.
     */
    public static void initService(Context context) {
        service = FFmpeg.getInstance(context);
        FFmpeg
                .getInstance(context)
                .loadBinary(new LoadBinaryResponseHandler());
    }
}
