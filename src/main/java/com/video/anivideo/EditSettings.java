/*
 * Holds one edit's choices: chosen effect, video paths, music path and theme; clear() nulls
 * everything except the chosen effect.
 */
package com.video.anivideo;

import com.video.anivideo.widget.EffectItem;

public class EditSettings {
    public EffectItem option;
    
    public String baseVideo;
    public String currentVideo;
    public String sourceVideo;
    public String musicPath;
    public TextValue theme;
    
    public void clear() {
        baseVideo = null;
        currentVideo = null;
        sourceVideo = null;
        musicPath = null;
        theme = null;
    }
}
