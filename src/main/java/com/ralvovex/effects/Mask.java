/*
 * An Effect with id 2 and no options that adds a mask drawable, a float point array and a variant.
 * The three-argument constructor builds a custom mask that also keeps customPath.
 */
package com.ralvovex.effects;

import com.ralvovex.cameraillusion.R;

public final class Mask extends Effect {
	public int maskDrawable;
	public float[] points;
	public String customPath;
	public int variant;

	public Mask(int newcategory, String newname, int newMaskDrawable, int newThumbnail, float[] newpoints, int newVariant) {
		// Passing null options to Effect leaves optionCount at 0 and values null.
		super(2, newcategory, newname, newThumbnail, null);
		maskDrawable = newMaskDrawable;
		points = newpoints;
		variant = newVariant;
	}
	
	public Mask(final String name, final float[] points, final String customPath) {
		// A custom mask uses category 5, no mask drawable, the custom thumbnail and variant 1.
		this(5, name, 0, R.drawable.thumb_mask_custom, points, 1);
		this.customPath = customPath;
	}

}
