/*
 * Draws a 3 by 3 grid of tiles around a scrolled position on a larger map, with an optional
 * minimap that marks the visible area. The committed position is scrollX/scrollY, while a drag
 * accumulates in offsetX/offsetY. The shown position is scroll minus offset until commitOffset
 * folds the offset into scroll.
 */
package com.ralvovex.cameraui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class TileMapView extends View {
	public Bitmap[] tiles;
	public int scrollX = 0;
	public int scrollY = 0;
	public int tileWidth;
	public int tileHeight;
	public int mapWidth;
	public int mapHeight;
	public Paint borderPaint;
	private Paint fillPaint;
	public int offsetX;
	public int offsetY;
	public int minimapY;
	public int minimapX;
	public Bitmap minimap;
	public boolean showMinimap;

	public TileMapView(Context context, int tileWidth, int tileHeight, int mapWidth,
			int mapHeight) {

		super(context);
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.borderPaint = new Paint();
		this.borderPaint.setColor(Color.RED);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.fillPaint = new Paint();
		this.fillPaint.setColor(Color.WHITE);
		this.fillPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Keeps scroll within 0 to map size minus tile size on each axis.
	 */
	public final void clampScroll() {
		if (this.scrollX < 0)
			this.scrollX = 0;
		else if (this.scrollX > this.mapWidth - this.tileWidth)
			this.scrollX = this.mapWidth - this.tileWidth;
		if (this.scrollY < 0)
			this.scrollY = 0;
		else if (this.scrollY > this.mapHeight - this.tileHeight)
			this.scrollY = this.mapHeight - this.tileHeight;
	}

	/**
	 * A step is taken on an axis only when the resulting position stays from 0 up to, but not
	 * including, map size minus tile size; otherwise that axis ignores it. The compound assignment
	 * truncates the float step to int.
	 */
	public final void dragBy(float dx, float dy) {
		if (this.scrollX - this.offsetX - dx >= 0
				&& this.scrollX - this.offsetX - dx < this.mapWidth
						- this.tileWidth)
			this.offsetX += dx;
		if (this.scrollY - this.offsetY - dy >= 0
				&& this.scrollY - this.offsetY - dy < this.mapHeight
						- this.tileHeight)
			this.offsetY += dy;

	}

	public final void setTiles(Bitmap[] tiles) {
		this.tiles = tiles;
	}

	public final void commitOffset() {
		this.scrollX -= this.offsetX;
		this.scrollY -= this.offsetY;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (tiles != null)
			for (int i = 0; i < 9; ++i) {
				if ((tiles[i] != null)) {
					int xm = (i / 3);
					int ym = i % 3;
					canvas.drawBitmap(this.tiles[i], (float) this.offsetX
							+ (xm - 1) * this.tileWidth, (float) this.offsetY
							+ (ym - 1) * this.tileHeight, null);
					if (this.showMinimap && this.minimap != null) {
						// A white frame 2 pixels wider on each side is drawn behind the minimap
						// bitmap.
						canvas.drawRect(this.minimapX, this.minimapY,
								(float) this.minimapX + this.minimap.getWidth()
										+ 4, (float) this.minimapY + this.minimap.getHeight() + 4,
										this.fillPaint);
						canvas.drawBitmap(this.minimap, this.minimapX + 2,
								this.minimapY + 2, null);
						// The shown position is scaled by minimap size over map size, multiplying
						// before dividing to keep integer precision. Example: map width 4000,
						// minimap width 200 and position 1000 give 50 pixels in from the frame,
						// and a tile width of 800 gives a viewport box 40 pixels wide.
						int x = (this.scrollX - this.offsetX)
								* this.minimap.getWidth() / this.mapWidth
								+ this.minimapX;
						int y = (this.scrollY - this.offsetY)
								* this.minimap.getHeight() / this.mapHeight
								+ this.minimapY;
						canvas.drawRect((float) x + 2, y + 2, x
								+ this.minimap.getWidth() * this.tileWidth
								/ this.mapWidth + 2, y + 2 + this.minimap.getHeight()
								* this.tileHeight / this.mapHeight,
								this.borderPaint);
					}
				}
			}
	}
}
