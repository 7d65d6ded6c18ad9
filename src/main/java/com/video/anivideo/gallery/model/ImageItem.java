package com.video.anivideo.gallery.model;

/**
 * One MediaStore image: its row id, display name, file path and whether it is selected.
 */
public class ImageItem {
    public long id;
    public String name;
    public String path;
    public boolean selected;

    /**
     * All values are stored as given, unchecked. selected is public and can be changed in place.
     */
    public ImageItem(long id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }
}
