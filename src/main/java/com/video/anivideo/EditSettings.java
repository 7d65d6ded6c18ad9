package com.video.anivideo;

import com.video.anivideo.widget.EffectItem;

/**
 * Current edit choices; clear() resets every field except option.
 */
public class EditSettings {
    public EffectItem option;
    
    public String name;
    public String icon;
    public String link;
    public String type;
    public TextValue tag;
    
    /**
     * option is left untouched, so an applied effect survives a clear.
     */
    public void clear() {
        name = null;
        icon = null;
        link = null;
        type = null;
        tag = null;
    }
}
