package com.video.anivideo;

/**
 * A sticker category offered by the server: its icon file, its type (the folder under sticker/)
 * and its shown name.
 */
public class MainStickerItem {

	/**
	 * icon is a file name, joined after type in the sticker URL.
	 */
	String icon;
	String type;
	String name;

	public MainStickerItem(String icon, String type, String name) {
		this.icon = icon;
		this.type = type;
		this.name = name;
	}

}
