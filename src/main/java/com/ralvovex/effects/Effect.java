/*
 * Describes a selectable item by id, category, name and thumbnail resource, with optional named
 * options whose values all start at 50.
 */
package com.ralvovex.effects;

public class Effect {
	public int id;
	public int category;
	public String name;
	public int thumbnail;
	
	public String[] options;
	public int[] values;
	public int optionCount;
	
	public Effect(final int newid, final int newcategory, final String newname, final int newThumbnail, final String[] newoptions) {
		id = newid;
		category = newcategory;
		name = newname;
		thumbnail = newThumbnail;
		
		// With null options, both options and values stay null and optionCount is 0, so callers
		// must check optionCount before indexing.
		if(newoptions != null) {
			optionCount = newoptions.length;
			options = newoptions;
			values = new int[optionCount];
			
			for(int i=0;i<optionCount;i++) {
				values[i] = 50;
			}
		} else {
			optionCount = 0;
		}
	}
}
