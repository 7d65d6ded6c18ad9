package com.video.anivideo.gallery.model;

/**
 * One album (MediaStore bucket): its display name and the path of the image shown as its cover.
 */
public class AlbumItem {
    public String name;
    public String path;

    /**
     * Both values are stored as given. Nulls are not checked.
     */
    public AlbumItem(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
