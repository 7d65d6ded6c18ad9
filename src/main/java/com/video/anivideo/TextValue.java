package com.video.anivideo;

/**
 * Holds only the text; the color passed in is discarded.
 */
public class TextValue {
    public String text;
    
    public TextValue(String text, int color) {
        this.text = text;
    }
}
