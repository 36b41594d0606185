package com.ralvovex.cameraui;

import android.view.View;

import com.ralvovex.camera2.ActivityStyler;

final class AcceptClickListener implements View.OnClickListener {

	final MarketDialogView view;
	
	AcceptClickListener( final MarketDialogView view ){	
		this.view = view;
	}
	
	/**
	 * Cancels the dialog only if openStorePage returns without throwing.
	 */
	public void onClick(View v) {
		ActivityStyler.openStorePage( view.activity, view.packageName );			
		view.dialog.cancel();
	}
}
