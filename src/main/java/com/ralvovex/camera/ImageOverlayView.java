/*
 * Paints a black rectangle of the size given at construction and, when overlayBitmap is set, draws
 * that bitmap over it through bitmapMatrix.
 */
package com.ralvovex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public final class ImageOverlayView extends View {
	public Matrix  bitmapMatrix;
	
	public int height;
	public int width;
	public int videoFormat;
	public boolean visible;
	public Bitmap  overlayBitmap;
	
	/** Creation timestamp. */
	long startTime;
	
	int offsetX = 0;
	int offsetY = 0;
	
	private Paint smallTextPaint;
	/** Paint used for filling the background with black color. */
	private Paint fillPaint;
	/** Paint used for drawing white, right-aligned text. */
	private Paint textPaint;
	public boolean dirty;

	
	

	public ImageOverlayView(Context context, int width, int height) {
		super(context);

		this.setWillNotCacheDrawing(false);
		this.dirty = false;
		this.width = width;
		this.height = height;
		
		this.fillPaint = new Paint();
		this.fillPaint.setColor(0xff000000);
		this.fillPaint.setStyle(Paint.Style.FILL);

		this.textPaint = new Paint();

		// Both text sizes come from the larger dimension with integer division: for 1280 by 720
		// the main size is 1280/22 = 58 and the small size 1280/33 = 38.
		int textHeight = width;
		if (height>width)
			textHeight = height;

		this.textPaint.setColor(0xffffffff);
		this.textPaint.setTextSize(textHeight/22);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setShadowLayer(3.0f, 3.0f, 3.0f, 0xff000000);
		this.textPaint.setTextAlign(Paint.Align.RIGHT);

		// The copy keeps the white color, anti-aliasing and shadow of textPaint, and only the size
		// and the left alignment are changed.
		this.smallTextPaint = new Paint(this.textPaint);
		this.smallTextPaint.setTextSize(textHeight/33);
		this.smallTextPaint.setTextAlign(Paint.Align.LEFT);

		this.startTime = System.currentTimeMillis();
	}
	
	public final void setVideoFormat(int value){
		this.videoFormat = value;
		this.dirty = false;
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		// Uses the stored width and height, not the laid-out size of the view, so the fill covers
		// only the area passed to the constructor.
		canvas.drawRect(0, 0, width, height, fillPaint);
		if (overlayBitmap != null){
			canvas.drawBitmap(overlayBitmap, bitmapMatrix, fillPaint);
		}
	}
}
