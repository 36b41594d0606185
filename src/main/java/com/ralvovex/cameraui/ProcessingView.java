/*
 * Holds the inflated processing layout (progress bar, text and cancel button) and draws and
 * hit-tests it through a rotation matrix. The cancel button posts what 14 through
 * ProcessingCancelListener to the handler given at construction. ProcessingDialog calls setSize
 * once its window exists, which squares the area and rebuilds the matrices for the stored
 * rotation. applyRotation can be called again later to turn the panel.
 */
package com.ralvovex.cameraui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvovex.cameraillusion.R;

public final class ProcessingView extends FrameLayout {
	
	Activity activity;
	View view;
	
	ProgressBar progressBar;
	
	public Button cancelButton;
	public TextView processingText;
	
	private Matrix matrix;
	private Matrix inverseMatrix;
	/**
	 * Keeps a copy of matrix while dispatchDraw temporarily combines it with the canvas transform.
	 */
	private Matrix tempMatrix;
	
	/**
	 * Scratch array reused for every touch event.
	 */
	private float[] touchPoint = new float[2];
	public ProcessingDialog dialog;
	
	int width;
	int height;
	int rotation;
	
	public ProcessingView( final Activity activity, final Handler handler, final int width, final int height, ProcessingDialog dialog ){
		
		super( activity );

		matrix = new Matrix();
		inverseMatrix = new Matrix();
		tempMatrix = new Matrix();
		
		matrix.invert( inverseMatrix );
		
		this.dialog = dialog;
		
		this.width = width;
		this.height = height;
		this.activity = activity;
		
		view = View.inflate( activity, R.layout.processing, null );
		( (LinearLayout) view ).setGravity( Gravity.CENTER );
		
		cancelButton = ((Button) view.findViewById( R.id.cancel ));
		progressBar = ((ProgressBar) view.findViewById( R.id.progressbar_Horizontal ));
		processingText = ((TextView) view.findViewById( R.id.processing ));

		cancelButton.setOnClickListener( new ProcessingCancelListener( this, handler ) );
			
		this.addView(view);
	}
	
	public final void setSize( int width ){
		this.width = width;
		this.height = width;
		applyRotation( rotation );
	}
	
	/**
	 * Any angle outside 0, 90, 180 and 270 leaves both matrices as identity, so the panel draws
	 * unrotated.
	 */
	public final void applyRotation( int rotation ){
		
		this.rotation = rotation;
		
		matrix = new Matrix();
		inverseMatrix = new Matrix();

		switch ( rotation ) {

		case 0:
			( (LinearLayout) view ).setGravity( Gravity.CENTER );
			break;
		case 90:
			( (LinearLayout) view ).setGravity( Gravity.CENTER );			
			// With a square side of 448, the shift is (-448, 0). After the 270 degree turn, (x, y)
			// lands at (y, 448 - x), so the box 0..448 maps onto itself.
			matrix.preTranslate( -( height + width ) / 2, ( width - height ) / 2 );
			matrix.postRotate( 270 );
			break;

		case 180:
			( (LinearLayout) view ).setGravity( Gravity.CENTER );
			matrix.preTranslate( -width, -height );			
			matrix.postRotate( 180 );
			break;

		case 270:
			( (LinearLayout) view ).setGravity( Gravity.CENTER );
			matrix.preTranslate( -( width - height ) / 2, -( height + width ) / 2 );
			matrix.postRotate( 90 );
			break;
		}
		
		matrix.invert( inverseMatrix );
	}
	
	/**
	 * postInvalidate queues the redraw through the UI thread's message loop and can be called from
	 * any thread.
	 */
	public final void setProgress( int progress ){
		progressBar.setProgress( progress );
		postInvalidate();
	}
	
	protected final void dispatchDraw( final Canvas canvas ) {

		canvas.save();

		// The copy is restored right after setMatrix, because postConcat alters matrix in place
		// and the canvas transform would otherwise pile up frame after frame.
		tempMatrix = new Matrix( matrix );
		matrix.postConcat( canvas.getMatrix() );			
		canvas.setMatrix( matrix );
		
		matrix = new Matrix( tempMatrix );

		super.dispatchDraw( canvas );
		canvas.restore();
	}

	public final boolean dispatchTouchEvent( MotionEvent event ) {

		
		float[] points = touchPoint;
		points[ 0 ] = event.getX();
		points[ 1 ] = event.getY();

		// Changes the caller's event so the children see coordinates in their unrotated layout.
		inverseMatrix.mapPoints( points );
		event.setLocation( points[ 0 ], points[ 1 ] );

		return super.dispatchTouchEvent( event );

	}
	
}
