/*
 * On a click of the settings panel's illusionConfigBack button, posts a Message with what 4 and no
 * arguments to the owning view's handler.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class ConfigBackClickListener implements View.OnClickListener {

	final CameraSettingsView view;
	
	ConfigBackClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.what = 4;			
		message.sendToTarget();
	}
}
