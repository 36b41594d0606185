package com.google.ads;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service's banner view, which no package registry serves. It shows a plain
 * grey strip with the word "Ad" where the banner would be and fetches nothing.
 */
public class AdView extends RelativeLayout {

	public AdView(Context context) {
		super(context);
		TextView label = new TextView(context);
		label.setText("Ad");
		label.setTextColor(0xffffffff);
		label.setBackgroundColor(0xff606060);
		label.setPadding(120, 8, 120, 8);
		addView(label);
	}
}
