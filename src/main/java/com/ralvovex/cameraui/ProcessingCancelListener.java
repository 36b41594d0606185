/*
 * Turns a click on the processing panel's cancel button into a Message with what 14 on the handler
 * given at construction. ProcessingDialog sends the same code when back is pressed.
 */
package com.ralvovex.cameraui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ProcessingCancelListener implements View.OnClickListener {

	final ProcessingView view;
	private final Handler handler;
	
	ProcessingCancelListener( final ProcessingView view, final Handler handler ){
		this.view = view;
		this.handler = handler;
	}
	
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( handler );			
		message.what = 14;					
		message.sendToTarget();
	}
}
