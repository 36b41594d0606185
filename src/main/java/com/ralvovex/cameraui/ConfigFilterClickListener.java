/*
 * Posts what 2 with arg1 0 to the settings view's handler. The effect and mask config listeners
 * differ only in arg1, 1 and 2.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class ConfigFilterClickListener implements View.OnClickListener {
		
	final CameraSettingsView view;
	
	ConfigFilterClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.arg1 = 0;
		message.what = 2;			
		message.sendToTarget();
	}
}
