/*
 * Writes the first seek bar's progress into values[0] of the view's current Effect and sets
 * Image.dirty when that Effect's id is 1. It requests a redraw on every touch start, stop and
 * progress change.
 */
package com.ralvovex.cameraui;

import android.widget.SeekBar;

import com.ralvovex.algorithm.Image;

/*
 * Sets the values of the settings when the user makes changes. 
 */
final class Setting1SeekListener implements SeekBar.OnSeekBarChangeListener {
	
	final CameraSettingsView view;
	Setting1SeekListener( final CameraSettingsView view ){
		this.view = view;
	}
	
	public void onStopTrackingTouch( SeekBar seekBar ) {

		view.postInvalidate();
	}

	public void onStartTrackingTouch( SeekBar seekBar ) {
		view.postInvalidate();
	}
	
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {

		// An exception during the write, such as a values array with no slot 0, is swallowed so
		// the dirty flag and redraw still run.
		try {
			view.settings.values[ 0 ] = progress;				
		}
		catch ( Exception e ) {
			// ignored
		}
		
		if( view.settings.id == 1 ){
			Image.dirty = true;
		}
		
		view.postInvalidate();
	}
}
