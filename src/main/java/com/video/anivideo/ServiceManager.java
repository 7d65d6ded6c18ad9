package com.video.anivideo;

import android.content.Context;

import service.data.core.DataService;

/*
* For lazy initialization data object
* */

public class ServiceManager {

    private static ServiceManager instance;
    public static DataService service;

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
     * service and the initialized instance come from the same getInstance call only if DataService
     * returns a singleton.
     */
    public static void initService(Context context) {
        service = DataService.getInstance(context);
        DataService
                .getInstance(context)
                .initialize();
    }
}
