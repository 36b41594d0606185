/*
 * Wired to the selection panel's resetIllusions button; each click posts what 3 with no arguments
 * to the CameraSettingsView handler.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class ResetIllusionsClickListener implements View.OnClickListener {

	final CameraSettingsView view;
	
	ResetIllusionsClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick(View v) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.what = 3;			
		message.sendToTarget();
	}
}
