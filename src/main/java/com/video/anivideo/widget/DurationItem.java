package com.video.anivideo.widget;

/**
 * One row of a choice list: the label shown and whether it is the chosen one.
 */
public class DurationItem {

	public String label;
	public boolean selected;

	/**
	 * Each flag is shown as stored. Nothing here keeps just one item selected.
	 */
	public DurationItem(String label, boolean selected) {
		this.label = label;
		this.selected = selected;
	}
}
