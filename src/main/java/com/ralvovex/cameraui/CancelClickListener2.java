package com.ralvovex.cameraui;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {

	final MarketDialogView view;
	
	CancelClickListener2( final MarketDialogView view ){	
		this.view = view;
	}
	
	/**
	 * Closes the dialog without applying any style.
	 */
	public void onClick(View v) {
		view.dialog.cancel();	
		
	}
}
