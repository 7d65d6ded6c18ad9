package com.video.anivideo.adapter;

/**
 * One frame or theme in a grid: the file (or folder) name, its icon, and the frame's size and
 * padding as the server lists them (size_w, size_h, pad_x, pad_y); bundled items pass zeros.
 */
public class ThemeItem {

	public String path;
	public String iconName;
	public float left;
	public float top;
	public float right;
	public float bottom;

	/**
	 * Stores each argument as given, with no check or copy; bundled items pass zeros for all four
	 * values.
	 */
	public ThemeItem(String path, String iconName, float left, float top, float right, float bottom) {
		this.path = path;
		this.iconName = iconName;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
