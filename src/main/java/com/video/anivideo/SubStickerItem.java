package com.video.anivideo;

/**
 * A sticker offered by the server: its icon file and its type (the folder under sticker/).
 */
public class SubStickerItem {

	String icon;
	String type;
	
	public SubStickerItem(String icon, String type){
		this.icon=icon;
		this.type=type;
	}

}
