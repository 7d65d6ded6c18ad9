/*
 * Holds one entry for the browse lists: either a directory with a cover image and image count, or
 * a single image file, told apart by the folder flag. The three-argument constructor leaves cover
 * null and count at zero.
 */
package com.video.anivideo.browse;

public class MediaFolder {
	private String path;
	private String cover;
	private String name;
	private boolean folder;
	private int count;
	
	public MediaFolder(String path, String cover, String name, boolean folder, int count) {
		this.path = path;
		this.folder = folder;
		this.name = name;
		this.cover = cover;
		this.count = count;
	}
	
	public MediaFolder(String path, String name, boolean folder) {
		this.path = path;
		this.folder = folder;
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public String getCoverPath() {
		return this.cover;
	}
	
	public boolean isFolder() {
		return this.folder;
	}
}
