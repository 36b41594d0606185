/*
 * Shows a ProcessingView as the content of a square dialog whose side is two thirds of the given
 * height. setProgress forwards to that view. The back key posts what 14 to handler instead of
 * dismissing the dialog, and the view's cancel button sends the same code.
 */
package com.ralvovex.cameraui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.ralvovex.cameraillusion.R;

public final class ProcessingDialog extends Dialog {

	public int size;
	public ProcessingView processingView;
	Handler handler;
	
	public ProcessingDialog(final Activity activity, final Handler handler, final int width, final int height ) {

		super( activity,  R.style.FullHeightDialog );
		// Integer arithmetic: a height of 720 gives 720 * 4 / 6 = 480 pixels per side.
		this.size = height * 4 / 6;
		this.handler = handler;
		
		processingView = new ProcessingView( activity, handler, width, height, this );
		this.setContentView( processingView );
	}
	
	public final void setProgress( int progress ){
		processingView.setProgress( progress );
	}
	
	public final void onBackPressed() {
		Message message = new Message();
		message.setTarget( handler );
		message.what = 14;
		message.sendToTarget();
	}
	
	@Override
	public final void onCreate( final Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// scale dimensions to the size of the the screen.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = size;
		params.height = size;
		
		// The view gets the window side minus the decor's top padding counted twice. For example,
		// 480 - 2 * 16 = 448, so the square panel fits inside the padded window.
		processingView.setSize( size - 2 * getWindow().getDecorView().getPaddingTop() );

		getWindow().setAttributes( params );
	}
	
}
