/*
 * Holds a tag's id, name and type id plus a selection flag. The three-argument constructor sets
 * only the first three, so isSelected stays false until setSelected is called.
 */
package com.ei.android.domain;

public class TagWordCloud{
	
	private int tagID;
	private String tagName;
	private int tagTypeID;
	private boolean isSelected;
	
	public TagWordCloud(){}
	
	public TagWordCloud(int tagID, String tagName, int tagTypeID){
		this.tagID = tagID;
		this.tagName = tagName;
		this.tagTypeID = tagTypeID;
	}
	
	public int getTagID() {
		return tagID;
	}
	public void setTagID(int tagID) {
		this.tagID = tagID;
	}
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public int getTagTypeID() {
		return tagTypeID;
	}
	public void setTagTypeID(int tagTypeID) {
		this.tagTypeID = tagTypeID;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
}
