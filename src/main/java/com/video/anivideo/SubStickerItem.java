package com.video.anivideo;

/**
 * first holds the id and second the image file, as passed in.
 */
public class SubStickerItem {

	String first;
	String second;
	
	public SubStickerItem(String id, String imageFile){
		this.first=id;
		this.second=imageFile;
	}

}
