/*
 * Hosts one of two layouts, the selection panel or the settings panel, and draws and hit-tests it
 * through a rotation matrix so the controls turn in 90 degree steps without a new layout.
 * setupViews must run before any show or update call: it stores both layouts, looks up the labels,
 * seek bars and buttons, hands each a listener that reads back into this view, and adds the
 * selection panel. applyRotation rebuilds matrix and its inverse together, and dispatchDraw and
 * dispatchTouchEvent use that pair, so drawing and touch stay in step. Button clicks become
 * Messages on handler, and seek bar moves write into settings.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvovex.cameraillusion.R;
import com.ralvovex.effects.Effect;

public final class CameraSettingsView extends FrameLayout {
	
	private Activity activity;
	LinearLayout selectionLayout;
	LinearLayout settingsLayout;
	
	TextView textSetting1;
	TextView textSetting2;
	TextView textSetting3;
	public SeekBar seekBarSetting1;
	public SeekBar seekBarSetting2;
	public SeekBar seekBarSetting3;
	public Button resetIllusionsButton;
	Button illusionResetButton;
	Button illusionConfigBackButton;
	
	public Button selectFilterButton;
	public Button configFilterButton;
	public Button selectEffectButton;	
	public Button configEffectButton;
	public Button selectMaskButton;
	public Button configMaskButton;

	/**
	 * Child-to-screen transform used by dispatchDraw; a new one is built on every applyRotation
	 * call.
	 */
	private Matrix matrix;
	/**
	 * Always rebuilt from matrix at the end of applyRotation, and used to map touches back into
	 * child space.
	 */
	private Matrix inverseMatrix;
	/**
	 * Scratch array reused by dispatchTouchEvent, so no array is allocated per event.
	 */
	private float[] touchPoint = new float[2];
	
	/**
	 * The size given at construction, not the laid-out size; the applyRotation offsets are
	 * computed from these.
	 */
	int width;
	int height;
	/**
	 * Last angle passed to applyRotation, reapplied whenever the shown panel is swapped.
	 */
	int rotation;
	/**
	 * Every button listener reads this field at click time, so a handler assigned later is still
	 * the one that receives the messages.
	 */
	public Handler handler;
	/**
	 * Stays null until updateSettings; the seek bar listeners write progress into its values
	 * array.
	 */
	Effect settings;
	
	public CameraSettingsView(Activity activity, Handler handler, int width, int height){
				
		super( activity );
		
		this.activity = activity;
		this.handler = handler;
		
		// Both matrices start as identity, so before the first applyRotation, drawing and touches
		// pass through unchanged.
		matrix = new Matrix();
		inverseMatrix = new Matrix();
		matrix.invert( inverseMatrix );
		
		this.width = width;
		this.height = height;
		
	}
	
	/**
	 * The rotation is reapplied after the swap because applyRotation sets gravity and offset only
	 * when a child is present.
	 */
	public final void showSettingsView(){
		removeAllViews();
		this.addView( settingsLayout );
		applyRotation( rotation );
	}
	
	public final void showConfigView(){
		removeAllViews();
		this.addView( selectionLayout );
		applyRotation( rotation );
	}

	/**
	 * Shows at most three option rows; options beyond the third are ignored. With optionCount 0
	 * the settings are still stored and every row is hidden.
	 */
	public final void updateSettings( Effect settings ){
		
		// Stored before any setProgress call below: setProgress can fire the seek listeners'
		// onProgressChanged, and they write into this same Effect.
		this.settings = settings;
		
		// Every row is hidden first, so rows left over from an Effect with more options do not
		// stay on screen.
		textSetting1.setVisibility( View.INVISIBLE );
		textSetting2.setVisibility( View.INVISIBLE );	
		textSetting3.setVisibility( View.INVISIBLE );
		
		seekBarSetting1.setVisibility( View.INVISIBLE );
		seekBarSetting2.setVisibility( View.INVISIBLE );	
		seekBarSetting3.setVisibility( View.INVISIBLE );
		
		if( settings.optionCount == 0 )
			return;
		
		// Each later test only adds one row. For example, optionCount 2 shows rows one and two
		// with progress from values[0] and values[1], and row three stays hidden.
		if( settings.optionCount >  0 ){
			textSetting1.setVisibility( View.VISIBLE );
			seekBarSetting1.setVisibility( View.VISIBLE );
			textSetting1.setText( settings.options[ 0 ] );
			seekBarSetting1.setProgress( settings.values[ 0 ] );
		}
		
		if( settings.optionCount >  1 ){
			textSetting2.setVisibility( View.VISIBLE );
			seekBarSetting2.setVisibility( View.VISIBLE );
			textSetting2.setText( settings.options[ 1 ] );
			seekBarSetting2.setProgress( settings.values[ 1 ] );
		}
		
		if( settings.optionCount >  2 ){
			textSetting3.setVisibility( View.VISIBLE );
			seekBarSetting3.setVisibility( View.VISIBLE );
			textSetting3.setText( settings.options[ 2 ] );
			seekBarSetting3.setProgress( settings.values[ 2 ] );
		}
	}

	/**
	 * Only 0, 90, 180 and 270 change the transform; any other angle leaves matrix as identity.
	 * Each branch translates before it rotates, so a child point is shifted first and then turned.
	 */
	public final void applyRotation( int rotation ){
		
		matrix = new Matrix();
		inverseMatrix = new Matrix();

		this.rotation = rotation;
		
		switch( rotation ){
		
		case 0:
			if( getChildCount() > 0 ){
				( (LinearLayout) getChildAt( 0 ) ).setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
				// At 0 there is only a horizontal shift of a twelfth of width: with width 1200,
				// children move left by 100 pixels.
				matrix.preTranslate( -width / 12 , 0 );
			}
			break;
	    case 90:
			if( getChildCount() > 0 ){
				// getHeight() is 0 before layout, so gradientHeight equals height until this view
				// has been measured.
				int gradientHeight = height - this.getHeight();

				int buttonPadding = width * 5 / 6;
				int buttonWidth = height;
								
				( (LinearLayout) getChildAt( 0 ) ).setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
				// With width 1200 and height 720: buttonPadding is 1000 and buttonWidth is 720.
				// The shift is x = -960 and y = gradientHeight + 280, and then the panel turns 270
				// degrees.
				matrix.preTranslate( -( buttonWidth + width ) / 2, gradientHeight + ( buttonPadding - buttonWidth ) );
				matrix.postRotate( 270 );
			}
			break;

		case 180:
			if( getChildCount() > 0 ){
				int gradientHeight = height - this.getHeight();

				( (LinearLayout) getChildAt( 0 ) ).setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
				// With width 1200 the x shift is 100 - 1200 = -1100. The y shift is gradientHeight
				// - height, and the half turn follows.
				matrix.preTranslate( width / 12 - width , gradientHeight + -height );
				matrix.postRotate( 180 );
			}
			break;

		case 270:
			// Unlike the other branches, these locals are computed even when there is no child;
			// only the matrix change is guarded.
			int gradientHeight = height - this.getHeight();

			int buttonPadding = width - height;
			int buttonWidth = height;
						
			if( getChildCount() > 0 ){
				( (LinearLayout) getChildAt( 0 ) ).setGravity( Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM );
				// With width 1200 and height 720, buttonPadding is 480, so the translation is
				// (-240, -720) before the quarter turn.
				matrix.preTranslate( -buttonPadding / 2, -buttonWidth );
				matrix.postRotate( 90 );
			}
			break;
		}
		
		// Inverting last keeps inverseMatrix matching whichever transform was built, including the
		// identity for an unlisted angle.
		matrix.invert( inverseMatrix );

	}
		
	/**
	 * Looks up widgets inside the layout that holds them: seek bars and the reset and back buttons
	 * come from settingsLayout, the rest from selectionLayout.
	 */
	public final void setupViews( LinearLayout selectionLayout, LinearLayout settingsLayout ){
		
		// configuration view
		this.selectionLayout = selectionLayout;
		this.settingsLayout = settingsLayout;
		
		textSetting1 = (TextView) this.settingsLayout.findViewById( R.id.textSetting1 );
		textSetting2 = (TextView) this.settingsLayout.findViewById( R.id.textSetting2 );		
		textSetting3 = (TextView) this.settingsLayout.findViewById( R.id.textSetting3 );
		
		seekBarSetting1 = (SeekBar) this.settingsLayout.findViewById( R.id.seekbarSetting1 );
		seekBarSetting1.setOnSeekBarChangeListener( new Setting1SeekListener( this ) );
		
		seekBarSetting2 = (SeekBar) this.settingsLayout.findViewById( R.id.seekbarSetting2 );		
		seekBarSetting2.setOnSeekBarChangeListener( new Setting2SeekListener( this ) );	
		
		seekBarSetting3 = (SeekBar) this.settingsLayout.findViewById( R.id.seekbarSetting3 );		
		seekBarSetting3.setOnSeekBarChangeListener( new Setting3SeekListener( this ) );	
		
		resetIllusionsButton = (Button) this.selectionLayout.findViewById( R.id.resetIllusions );				
		resetIllusionsButton.setOnClickListener( new ResetIllusionsClickListener( this ) );

		illusionResetButton = (Button) this.settingsLayout.findViewById( R.id.illusionReset );				
		illusionResetButton.setOnClickListener( new IllusionResetClickListener( this ) );
		
		((TextView) this.selectionLayout.findViewById( R.id.textFilter )).setText( activity.getString( R.string.camera_filter ) ); 
		((TextView) this.selectionLayout.findViewById( R.id.textEffect )).setText( activity.getString( R.string.camera_effect ) );
		((TextView) this.selectionLayout.findViewById( R.id.textMask )).setText( activity.getString( R.string.camera_mask ) );
		
		selectFilterButton = (Button) this.selectionLayout.findViewById( R.id.selectFilter );				
		selectFilterButton.setOnClickListener( new SelectFilterClickListener( this ) );
		
		selectEffectButton = (Button) this.selectionLayout.findViewById( R.id.selectEffect );				
		selectEffectButton.setOnClickListener( new SelectEffectClickListener( this ) );

		selectMaskButton = (Button) this.selectionLayout.findViewById( R.id.selectMask );				
		selectMaskButton.setOnClickListener( new SelectMaskClickListener( this ) );

		configFilterButton = (Button) this.selectionLayout.findViewById( R.id.configFilter );				
		configFilterButton.setOnClickListener( new ConfigFilterClickListener( this ) );

		configEffectButton = (Button) this.selectionLayout.findViewById( R.id.configEffect );				
		configEffectButton.setOnClickListener( new ConfigEffectClickListener( this ) );
	
		configMaskButton = (Button) this.selectionLayout.findViewById( R.id.configMask );				
		configMaskButton.setOnClickListener( new ConfigMaskClickListener( this ) );

		illusionConfigBackButton = (Button) this.settingsLayout.findViewById( R.id.illusionConfigBack );				
		illusionConfigBackButton.setOnClickListener( new ConfigBackClickListener( this ) );
		
		// The selection panel is shown first, and rotation 0 gives it its gravity and initial
		// offset.
		super.addView( selectionLayout );
		applyRotation( 0 );
	}
	
	/**
	 * setMatrix replaces the canvas transform instead of combining with it. save and restore keep
	 * that change away from drawing done after this view.
	 */
	protected final void dispatchDraw( Canvas canvas ){
		canvas.save();
		canvas.setMatrix( matrix );		
		super.dispatchDraw( canvas );
		canvas.restore();
	}
	
	/*
	 * Handles touch events on the views after applying rotation.
	 */
	public final boolean dispatchTouchEvent( MotionEvent event ) {

		// Maps the screen point through inverseMatrix into the children's unrotated coordinates,
		// so a tap on a drawn control reaches the view laid out there. The caller's event object
		// itself is changed.
		float [ ] pts = touchPoint;
		pts[ 0 ] = event.getX();
		pts[ 1 ] = event.getY();		
		
		inverseMatrix.mapPoints( pts );		
		event.setLocation( pts[ 0 ], pts[ 1 ]);
		
		return super.dispatchTouchEvent( event );
	}
}
