/*
 * Posts what 2 with arg1 1 to the settings view's handler. The filter and mask config listeners
 * send the same what with arg1 0 and 2.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class ConfigEffectClickListener implements View.OnClickListener {

	final CameraSettingsView view;
	
	ConfigEffectClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );
		message.arg1 = 1;
		message.what = 2;
		message.sendToTarget();
	}
}
