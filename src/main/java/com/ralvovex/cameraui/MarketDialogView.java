/*
 * Builds a store-offer panel from the market_dialog layout and, like the other rotating panels
 * here, draws and hit-tests it through a matrix so it can turn in 90 degree steps. Accept passes
 * activity and packageName to ActivityStyler.openStorePage and then cancels dialog; cancel only
 * closes it. packageName is read only when accept is pressed. setSize squares the area and
 * reapplies the stored rotation; applyRotation rebuilds the forward and inverse matrices that
 * dispatchDraw and dispatchTouchEvent share.
 */
package com.ralvovex.cameraui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovex.cameraillusion.R;

public final class MarketDialogView extends FrameLayout {
	
	Activity activity;	
	
	View dialogView;
	public SizedDialog dialog;
	
	public TextView titleView;
	public ImageView iconView;
	public TextView descriptionView;
	public Button acceptButton;
	public Button cancelButton;

	public String packageName;
	
	private Matrix matrix;
	private Matrix inverseMatrix;
	/**
	 * Holds a copy of matrix during dispatchDraw so matrix can be put back after it is combined
	 * with the canvas transform.
	 */
	private Matrix tempMatrix;
	/**
	 * Reused for every touch event instead of a new array.
	 */
	private float[] touchPointArray = new float[2];

	int width;
	int height;
	int rotation;
	
	public MarketDialogView( Activity activity, int width, int height, SizedDialog dialog ){
		
		super( activity );

		matrix = new Matrix();
		inverseMatrix = new Matrix();
		tempMatrix = new Matrix();
		
		matrix.invert( inverseMatrix );
		
		this.dialog = dialog;
		
		this.width = width;
		this.height = height;
		this.activity = activity;
		
		dialogView = View.inflate( activity, R.layout.market_dialog, null );
		( (LinearLayout) dialogView ).setGravity( Gravity.CENTER );
		
		titleView = ( (TextView) dialogView.findViewById( R.id.title ) );
		iconView = ( (ImageView) dialogView.findViewById( R.id.icon ) );
				
		descriptionView = ( (TextView) dialogView.findViewById( R.id.description ) );

		// Extra line spacing is applied only when density is above 1 and the masked screenLayout
		// equals the large size class.
		if ( activity.getResources().getDisplayMetrics().density > 1 && ( activity.getResources().getConfiguration().screenLayout & 3 ) == Configuration.SCREENLAYOUT_SIZE_LARGE ) {
			Log.i( "camera", "space 1.3" );
			descriptionView.setLineSpacing( 0, 1.3f );
		}
				
		acceptButton = ( (Button) dialogView.findViewById( R.id.acceptButton ) );
		cancelButton = ( (Button) dialogView.findViewById( R.id.cancelButton ) );
				
		acceptButton.setOnClickListener( new AcceptClickListener( this ) );
		cancelButton.setOnClickListener( new MarketCancelClickListener( this ) );
		
		this.addView(dialogView);
	}
	
	/**
	 * Width and height become equal, which simplifies the rotation offsets. For a side of 600,
	 * case 90 translates by (-600, 0) and case 270 by (0, -600) before rotating.
	 */
	public final void setSize( int width ){
		this.width = width;
		this.height = width;
		applyRotation( rotation );
	}
	
	public final void applyRotation( int rotation ){
		
		this.rotation = rotation;
		
		matrix = new Matrix();
		inverseMatrix = new Matrix();

		// Any angle outside the four cases leaves both matrices as identity.
		switch ( rotation ) {

		case 0:
			( (LinearLayout) dialogView ).setGravity( Gravity.CENTER );
			break;
		case 90:
			( (LinearLayout) dialogView ).setGravity( Gravity.CENTER );			
			matrix.preTranslate( -( height + width ) / 2, ( width - height ) / 2 );
			matrix.postRotate( 270 );
			break;

		case 180:
			( (LinearLayout) dialogView ).setGravity( Gravity.CENTER );
			// A child point (x, y) becomes (x - width, y - height) and then, after the half turn,
			// (width - x, height - y), so the panel fills the same box upside down.
			matrix.preTranslate( -width, -height );			
			matrix.postRotate( 180 );
			break;

		case 270:
			( (LinearLayout) dialogView ).setGravity( Gravity.CENTER );
			matrix.preTranslate( -( width - height ) / 2, -( height + width ) / 2 );
			matrix.postRotate( 90 );
			break;
		}
		
		matrix.invert( inverseMatrix );
	}
	
	protected final void dispatchDraw( final Canvas canvas ) {

		canvas.save();

		// postConcat changes matrix in place. Copying it first and restoring it afterwards stops
		// the canvas transform from compounding into matrix on every frame.
		tempMatrix = new Matrix( matrix );
		matrix.postConcat( canvas.getMatrix() );			
		canvas.setMatrix( matrix );
		
		matrix = new Matrix( tempMatrix );

		super.dispatchDraw( canvas );
		canvas.restore();
	}

	public final boolean dispatchTouchEvent( MotionEvent event ) {

		
		float[] points = touchPointArray;
		points[0] = event.getX();
		points[1] = event.getY();

		// Touches are mapped through the inverse of this view's own rotation so the buttons
		// receive their unrotated coordinates.
		inverseMatrix.mapPoints( points );
		event.setLocation( points[0], points[1] );

		return super.dispatchTouchEvent( event );

	}
	
}
