/*
 * Draws an ad banner under a transform and maps touches through the inverse, so the banner can be
 * shown rotated or shifted while taps still land on it. applyRotation rebuilds both matrices
 * together, and dispatchDraw and dispatchTouchEvent read them, so the pair must change as one.
 */
package com.ralvovex.cameraui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdView;

public final class RotatingAdLayout extends FrameLayout {

	private Matrix drawMatrix;
	private Matrix inverseMatrix;
	private float touchPoint[] = new float[2];
	int screenWidth;
	int screenHeight;

	public RotatingAdLayout(Context c, int screenWidth,
			int screenHeight) {
		super(c);
		this.drawMatrix = new Matrix();
		this.inverseMatrix = new Matrix();
		// Both matrices are identity until applyRotation runs.
		this.drawMatrix.invert(inverseMatrix);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(params);
	}

	public final void applyRotation(int rotation, boolean landscape) {
		drawMatrix = new Matrix();
		inverseMatrix = new Matrix();
		// Portrait rotates 90 degrees about the origin, with no translation.
		if (!landscape) {
			drawMatrix.postRotate(90f);
			drawMatrix.invert(inverseMatrix);
		} else {
			int bannerHeight;
			// Each landscape case sets the first child's gravity and translates points before
			// rotating them. With no child, or a rotation other than 0, 90, 180 or 270, the
			// matrices stay identity.
			switch (rotation) {
			case 180:
				// bannerHeight is the screen height minus this layout's height, so the translation
				// depends on the layout having been measured.
				bannerHeight = screenHeight - getHeight();
				if (this.getChildCount() > 0) {
					((AdView) getChildAt(0)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					drawMatrix.preTranslate(screenWidth / 12 - screenWidth,
							bannerHeight - screenHeight);
					drawMatrix.postRotate(180f);
				}
				break;
			case 270:
				bannerHeight = screenHeight - getHeight();
				if (this.getChildCount() > 0) {
					((AdView) getChildAt(0)).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					drawMatrix
							.preTranslate(-(screenWidth - screenHeight) / 2,
									bannerHeight - screenHeight);
					drawMatrix.postRotate(90f);
				}
				break;
			case 90:
				if (this.getChildCount() > 0) {
					((AdView) getChildAt(0)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					drawMatrix.preTranslate(-(screenHeight + screenWidth) / 2, 0);
					drawMatrix.postRotate(270f);
				}
				break;
			case 0:
				if (this.getChildCount() > 0) {
					((AdView) getChildAt(0)).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					// Example: screenWidth 1200 shifts the banner 100 pixels left.
					drawMatrix.preTranslate(-screenWidth / 12, 0);
				}
				break;
			}
			drawMatrix.invert(inverseMatrix);
		}
	}

	public final void addAdView(AdView adView) {
		super.addView(adView);
		applyRotation(0, true);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		canvas.save();
		// setMatrix replaces the canvas matrix instead of concatenating, so any parent transform
		// is dropped while the children draw.
		canvas.setMatrix(this.drawMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// touchPoint is reused for every event; the event's coordinates are overwritten with the
		// inverse-mapped point before the children see it.
		float[] value = touchPoint;
		value[0] = event.getX();
		value[1] = event.getY();
		this.inverseMatrix.mapPoints(value);
		event.setLocation(value[0], value[1]);
		return super.dispatchTouchEvent(event);
	}
}
