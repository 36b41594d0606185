/*
 * Wired to the settings panel's illusionReset button; each click posts a bare Message with what 13
 * to the CameraSettingsView handler.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class IllusionResetClickListener  implements View.OnClickListener {

	final CameraSettingsView view;
	
	IllusionResetClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick(View v) {
		Message message = new Message();
		message.setTarget( this.view.handler );
		message.what = 13;
		message.sendToTarget();
	}
}
