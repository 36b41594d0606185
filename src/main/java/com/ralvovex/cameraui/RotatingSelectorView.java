/*
 * Hosts a selector dialog (a title, a list backed by a SelectorAdapter, and a cancel button) and
 * shows it turned by 0, 90, 180 or 270 degrees. setRotation builds a rotation matrix and its
 * inverse from width and height. Drawing concatenates the rotation with the canvas matrix, and
 * touches are mapped back through the inverse so taps reach the turned list. The adapter and the
 * cancel button both report through the shared handler.
 */
package com.ralvovex.cameraui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvovex.adapter.SelectorAdapter;
import com.ralvovex.cameraillusion.R;

import java.util.Vector;

public final class RotatingSelectorView extends FrameLayout {
	private Matrix rotateMatrix;
	private Matrix inverseMatrix;
	private Matrix savedMatrix;
	public Handler handler;
	View dialogView;
	private float touchPoint[] = new float[2];
	public ListView listView;
	public SelectorAdapter adapter;
	public TextView titleView;
	public Button cancelButton;
	int rotation;
	int width;
	int height;

	public RotatingSelectorView(Context c,
			Handler handler, int winWidth, int winHeight,
			Vector filters, Vector effects, Vector masks) {
		super(c);

		this.handler = handler;

		this.rotateMatrix = new Matrix();
		this.inverseMatrix = new Matrix();
		this.savedMatrix = new Matrix();

		this.rotateMatrix.invert(this.inverseMatrix);

		this.width = winWidth;
		this.height = winHeight;

		this.dialogView = View
				.inflate(c, R.layout.element_dialog, null);

		this.titleView = (TextView) this.dialogView
				.findViewById(R.id.selector_title);

		this.listView = (ListView) this.dialogView
				.findViewById(R.id.description);
		this.adapter = new SelectorAdapter(c, this.handler,
				filters, effects, masks);

		this.listView.setAdapter(this.adapter);
		this.cancelButton = (Button) this.dialogView
				.findViewById(R.id.cancelButton);
		this.cancelButton
				.setOnClickListener(new CancelClickListener(this));
		this.addView(this.dialogView);
	}

	/**
	 * Makes the box square and rebuilds the current rotation, because the translations depend on
	 * width and height.
	 */
	public final void setSize(int size) {
		this.width = size;
		this.height = size;
		this.setRotation(this.rotation);
	}

	public final void setRotation(int rotation) {
		this.rotation = rotation;
		this.rotateMatrix = new Matrix();
		this.inverseMatrix = new Matrix();

		// Any other rotation value leaves identity matrices.
		switch (rotation) {
		case 0:
			break;
		case 180:
			// Example: for a w by h box, (0,0) moves to (-w,-h) and rotates to (w,h), so the box
			// maps onto itself upside down.
			this.rotateMatrix.preTranslate(-this.width, -this.height);
			this.rotateMatrix.postRotate(180f);
			break;
		case 270:
			// Example with a square of side s: (x,y) becomes (x, y-s), and the 90 degree turn
			// gives (s-y, x), which keeps the square on itself.
			this.rotateMatrix.preTranslate(-(this.width - this.height) / 2,
					-(this.height + this.width) / 2);
			this.rotateMatrix.postRotate(90f);
			break;
		case 90:
			this.rotateMatrix.preTranslate(-(this.height + this.width) / 2,
					(this.width - this.height) / 2);
			this.rotateMatrix.postRotate(270f);
			break;
		}
		this.rotateMatrix.invert(this.inverseMatrix);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		canvas.save();
		// postConcat changes rotateMatrix in place, so it is saved first and restored once the
		// canvas has the combined matrix; without this, each draw would stack the canvas transform
		// onto the rotation.
		this.savedMatrix = new Matrix(this.rotateMatrix);
		this.rotateMatrix.postConcat(canvas.getMatrix());
		canvas.setMatrix(this.rotateMatrix);
		this.rotateMatrix = new Matrix(this.savedMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		float[] value = this.touchPoint;
		value[0] = event.getX();
		value[1] = event.getY();
		// The mapping is done in place, so the children hit-test in unrotated coordinates.
		this.inverseMatrix.mapPoints(value);
		event.setLocation(value[0], value[1]);
		return super.dispatchTouchEvent(event);
	}
}
