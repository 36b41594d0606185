/*
 * Posts what 2 with arg1 2 to the settings view's handler. The filter and effect config listeners
 * use arg1 0 and 1.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class ConfigMaskClickListener  implements View.OnClickListener {

	final CameraSettingsView view;
	
	ConfigMaskClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.arg1 = 2;
		message.what = 2;			
		message.sendToTarget();
	}
}
