/*
 * Shows a MarketDialogView in a square window whose side is five sixths of the window height;
 * setDetails fills its title, text, icon, button labels and package name.
 */
package com.ralvovex.cameraui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvovex.cameraillusion.R;

public final class SizedDialog extends Dialog {
	public int size;
	public MarketDialogView layout;

	public SizedDialog(Activity context, int winWidth, int winHeight) {
		super(context, R.style.FullHeightDialog);
		// Example: height 1080 gives 900.
		this.size = winHeight * 5 / 6;
		this.layout = new MarketDialogView(context, winWidth,
				winHeight, this);
		this.setContentView(this.layout);
	}

	public final void setDetails(String title, String description,
			String pos, String neg, String packageName,
			Bitmap bitmap) {
		this.layout.titleView.setText(title);
		this.layout.descriptionView.setText(description);
		this.layout.iconView.setImageBitmap(bitmap);
		this.layout.acceptButton.setText(pos);
		this.layout.cancelButton.setText(neg);
		this.layout.packageName = packageName;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		WindowManager.LayoutParams attributes = this.getWindow()
				.getAttributes();
		attributes.width = this.size;
		attributes.height = this.size;
		// The content gets the square size minus twice the decor view's top padding.
		this.layout.setSize(this.size
				- this.getWindow().getDecorView().getPaddingTop() * 2);
		this.getWindow().setAttributes(attributes);
	}
}
