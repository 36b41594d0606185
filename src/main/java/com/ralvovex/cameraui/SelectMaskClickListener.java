/*
 * Posts what 0 with arg1 2 to the settings view's handler. The filter and effect select listeners
 * use arg1 0 and 1.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class SelectMaskClickListener  implements View.OnClickListener {

	final CameraSettingsView view;
	
	SelectMaskClickListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( this.view.handler );			
		message.arg1 = 2;
		message.what = 0;			
		message.sendToTarget();
	}
}
