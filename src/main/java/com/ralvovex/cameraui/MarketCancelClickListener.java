package com.ralvovex.cameraui;

import android.view.View;

final class MarketCancelClickListener implements View.OnClickListener {

	final MarketDialogView view;
	
	MarketCancelClickListener( final MarketDialogView view ){	
		this.view = view;
	}
	
	/**
	 * Closes the dialog without opening the store page.
	 */
	public void onClick(View v) {
		view.dialog.cancel();	
		
	}
}
