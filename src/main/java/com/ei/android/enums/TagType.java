/*
 * Four tag types, each carrying a one-letter label returned by getLabel.
 */
package com.ei.android.enums;

public enum TagType {
	
	PUBLICATION("p"), STREAM("s"), REGIONAL("r"), COMPANY("c");
	
	private String label;
	private TagType(String label){
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
