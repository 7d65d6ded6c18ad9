package com.video.anivideo.ladyload;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images kept in a folder of the app's cache, one file per url, named from the url's
 * hash code.
 */
public class DiskCache {

    private File cacheDir;

    public DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public File getFile(String url) {
        // Urls with equal hash codes share one file. The name may start with "-".
        String fileName = String.valueOf(url.hashCode());
        return new File(cacheDir, fileName);
    }

    public void clear() {
        // listFiles gives null when the folder is missing or unreadable. Subfolders are not
        // emptied, since delete fails on a non-empty folder.
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
