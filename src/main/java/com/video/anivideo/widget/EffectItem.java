package com.video.anivideo.widget;

/**
 * An overlay effect: its clip's file name under the effect folder and its length in whole
 * seconds. Local effects carry an icon resource, downloadable ones the icon's file name. Both
 * forms fill duration/length and fileName/link alike, since applyEffect reads duration and
 * fileName whichever way the item was built.
 */
public class EffectItem {

	public int duration;
	public int iconResId;
	public String fileName;

	public int length;
	public String icon;
	public String link;

	/**
	 * A local effect: icon stays null.
	 */
	public EffectItem(int duration, int iconResId, String fileName) {
		this.duration = duration;
		this.length = duration;
		this.iconResId = iconResId;
		this.fileName = fileName;
		this.link = fileName;
	}

	/**
	 * A downloadable effect: iconResId stays 0.
	 */
	public EffectItem(int length, String icon, String link) {
		this.length = length;
		this.duration = length;
		this.icon = icon;
		this.link = link;
		this.fileName = link;
	}
}
