/*
 * One row of a sectioned list, with its label, checked state and positions.
 */
package com.mivatec.skin.vo;

/**
 * A row of the sectioned body-part list: type 1 is a section header, 0 an item.
 */
public class SectionRow {
	public int type;
	public String text;
	public boolean isChecked;
	public int sectionPosition;
	public int listPosition;

	public SectionRow(int type, String text) {
		this.type = type;
		this.text = text;
	}
}
