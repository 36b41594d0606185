/*
 * Posts what 0 with arg1 1. The three select listeners share what 0 and differ only in arg1:
 * filter 0, effect 1, mask 2.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class SelectEffectClickListener implements View.OnClickListener {

	final CameraSettingsView view;
	
	SelectEffectClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.arg1 = 1;
		message.what = 0;			
		message.sendToTarget();
	}
}
