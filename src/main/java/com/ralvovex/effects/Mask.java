package com.ralvovex.effects;

import com.ralvovex.cameraillusion.R;

/**
 * Every mask gets id 2. The constructor's first argument becomes the category, and there are no
 * options.
 */
public final class Mask extends Effect {
	public int mode;
	public float[] points;
	public String customName;
	public int variant;

	public Mask(int newid, String newname, int newmode, int newBackground, float[] newpoints, int newVariant) {
		super(2, newid, newname, newBackground, null);
		mode = newmode;
		points = newpoints;
		variant = newVariant;
	}
	
	public Mask(final String name, final float[] points, final String customName) {
		// A custom mask uses category 5, mode 0, the custom thumbnail and variant 1.
		this(5, name, 0, R.drawable.thumb_mask_custom, points, 1);
		this.customName = customName;
	}

}
