package com.video.anivideo.ladyload;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, Bitmap> cache;
    private long maxSize;
    private long currentSize;

    public MemoryCache() {
        // Access-ordered map, so iteration starts at the least recently used entry
        this.cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
        this.currentSize = 0L;
        this.maxSize = 1000000L;
        // The limit ends up as a quarter of the maximum heap; a 256 MB heap allows 64 MB of
        // bitmaps.
        this.setMaxSize(Runtime.getRuntime().maxMemory() / 4L);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Evicts from the least recently used end until the total is at or below maxSize. A single
     * bitmap larger than the limit is evicted too. Runs only inside put, so under the same lock
     * as every other use of the map and currentSize.
     */
    private void trimToSize() {
        if(this.currentSize > this.maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = this.cache.entrySet().iterator();

            while(iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                this.currentSize -= this.sizeOf(entry.getValue());
                iter.remove();
                if(this.currentSize <= this.maxSize) {
                    break;
                }
            }
        }

    }

    long sizeOf(Bitmap value) {
        // Byte count is rowBytes times height; a 100x100 ARGB_8888 bitmap has 400 row bytes, so
        // 40000.
        return value == null?0L:value.getRowBytes() * value.getHeight();
    }

    public synchronized Bitmap get(String id) {
        try {
            if(!this.cache.containsKey(id)) {
                return null;
            } else {
                // get counts as an access and moves the entry to the most recent end; containsKey
                // does not.
                return this.cache.get(id);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void put(String id, Bitmap bitmap) {
        try {
            if(this.cache.containsKey(id)) {
                // Subtract the replaced bitmap first so currentSize counts only bitmaps still
                // stored.
                this.currentSize -= this.sizeOf(this.cache.get(id));
            }

            this.cache.put(id, bitmap);
            this.currentSize += this.sizeOf(bitmap);
            // Trimming runs after the insert, so the new bitmap is newest and is evicted last.
            this.trimToSize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public synchronized void clear() {
        try {
            this.cache.clear();
            this.currentSize = 0L;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
}
