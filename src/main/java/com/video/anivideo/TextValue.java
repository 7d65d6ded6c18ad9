package com.video.anivideo;

/**
 * Holds only the text; the file count passed in is discarded.
 */
public class TextValue {
    public String text;
    
    public TextValue(String text, int fileCount) {
        this.text = text;
    }
}
