package com.video.anivideo.widget;

/**
 * One sticker group of the library list. The group's style names its folder under sticker/
 * (GroupStickerLoadTask looks for <style>/icon_style.png there), the name is the row title, and
 * the link is written into the group's data.txt.
 */
public class LibraryItem {

	public String iconName;
	public String style;
	public String title;
	public String data;

	public LibraryItem(String icon, String style, String name, String link) {
		this.iconName = icon;
		this.style = style;
		this.title = name;
		this.data = link;
	}
}
