/*
 * Posts what 0 with arg1 0 to the settings view's handler. The effect and mask select listeners
 * use arg1 1 and 2.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class SelectFilterClickListener implements View.OnClickListener {

	final CameraSettingsView view;
	
	SelectFilterClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.arg1 = 0;
		message.what = 0;			
		message.sendToTarget();
	}
}
