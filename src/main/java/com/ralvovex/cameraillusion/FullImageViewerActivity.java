/*
 * Shows a large image at full pixel size by panning over it with nine screen-sized RGB_565 bitmaps
 * laid out in a 3x3 grid around the current scroll position. onCreate fixes the view size from the
 * display and orientation, and reads the image dimensions from the header of the file passed as
 * uri. onResume allocates the tiles, the pixel buffers and a minimap, then fills the tiles from
 * the raw file through Image.GetArray. A drag moves the TileMapView, and lifting the finger
 * commits the offset and refills every tile. onPause recycles the tiles and drops the buffers, so
 * each resume allocates them again.
 */
package com.ralvovex.cameraillusion;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ralvovex.algorithm.Image;

import java.io.File;

public class FullImageViewerActivity extends Activity
{

    public com.ralvovex.cameraui.TileMapView view;

    int viewWidth, viewHeight, imageWidth, imageHeight;

    Bitmap[] tiles; // 3x3 grid of screen-sized tiles around the visible area

    private void drawTiles()
    {
        // Tile i sits in column i / 3 and row i % 3, shifted by one view size from the scroll
        // position. For example, i = 5 gives column 1 and row 2, which is the screen just below
        // the visible area, and i = 4 is the visible area itself.
        for (int i = 0; i < 9; i++)
        {
            int x = i / 3, y = i % 3;
            Image.GetArray(rawPath, pixels, rowBuf, imageWidth, imageHeight, (x - 1) * viewWidth + view.scrollX, (y - 1) * viewHeight + view.scrollY, viewWidth, viewHeight);
            // pixels is shared scratch space for all nine tiles, so each tile must be copied into
            // its bitmap before the next GetArray call overwrites it.
            tiles[i].setPixels(pixels, 0, viewWidth, 0, 0, viewWidth, viewHeight);
        }
        view.setTiles(tiles);
        view.postInvalidate();
    }

    String imagePath, rawPath;

    /**
     * Number of pixels in one tile, which is viewWidth times viewHeight.
     */
    int tilePixels;

    int[] pixels;

    byte[] rowBuf;

    float touchX = 0, touchY = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        com.ralvovex.camera2.ActivityStyler.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // In portrait the short display side becomes the width; otherwise the long side does. The
        // tiles then match the screen in its current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            viewWidth = Math.min(display.getWidth(), display.getHeight());
            viewHeight = Math.max(display.getWidth(), display.getHeight());
        }
        else
        {
            viewWidth = Math.max(display.getWidth(), display.getHeight());
            viewHeight = Math.min(display.getWidth(), display.getHeight());
        }

        Bundle extras = getIntent().getExtras();
        imagePath = extras != null ? extras.getString("uri") : null;
        rawPath = extras != null ? extras.getString("raw") : null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, so outWidth and outHeight are filled without
        // allocating any pixels.
        BitmapFactory.decodeFile(imagePath, options);

        imageWidth = options.outWidth;
        imageHeight = options.outHeight;

        view = new com.ralvovex.cameraui.TileMapView(this, viewWidth, viewHeight, imageWidth, imageHeight);

        view.showMinimap = false;
        setContentView(view);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (tiles != null)
        {
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i] != null)
                {
                    tiles[i].recycle();
                    tiles[i] = null;
                }
            }
        }
        pixels = null;
        rowBuf = null;
        System.gc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If the file at imagePath is gone, the activity finishes without allocating any tiles.
        if (!(new File(imagePath)).exists()) this.finish();
        else
        {

            // Each resume starts at the top-left corner, because scroll and offset are reset to
            // zero and then clamped.
            view.scrollX = 0;
            view.scrollY = 0;
            view.offsetX = 0;
            view.offsetY = 0;
            view.clampScroll();

            this.tiles = new Bitmap[9];
            this.tilePixels = viewWidth * viewHeight;
            this.pixels = new int[tilePixels];
            // rowBuf is sized at three bytes for each pixel of one tile row.
            this.rowBuf = new byte[viewWidth * 3];

            try
            {
                System.gc();

                // The minimap side is the long view side divided by 3.5. For example, a side of
                // 1280 gives 365.
                int minimapSize = (int) (Math.max(viewWidth, viewHeight) / 3.5f);
                view.minimap = com.ralvovex.camera2.FileStore.loadThumbnail(imagePath, minimapSize, minimapSize, true);

                for (int i = 0; i < 9; i++)
                {
                    System.gc();
                    tiles[i] = Bitmap.createBitmap(viewWidth, viewHeight, Config.RGB_565);
                }
            }
            catch (Error e)
            {
                // Catching Error covers an OutOfMemoryError from the thumbnail or bitmap
                // allocations. In that case the activity exits before drawTiles runs.
                Log.i("camera", "MEM ERROR, EXIT");
                this.finish();
                return;
            }

            drawTiles();
        }

        // These reset lines also run when the file was missing and finish was already called.
        view.minimapX = 0;
        view.minimapY = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Records where the touch started in screen coordinates and shows the minimap while
            // the finger is down.
            touchX = event.getRawX();
            touchY = event.getRawY();
            view.showMinimap = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // The reference point moves by the whole pixels of every step, so dx and dy are the
            // change since the previous event plus the fraction that the view could not take.
            float dx = event.getRawX() - touchX;
            float dy = event.getRawY() - touchY;
            view.dragBy(dx, dy);
            touchX += (int) dx;
            touchY += (int) dy;
            view.postInvalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            view.showMinimap = false;
            // Tiles are refilled only when the finger lifts. During the move steps only dragBy and
            // a redraw run, so the nine existing tiles must cover the whole drag.
            view.commitOffset();
            drawTiles();
        }
        return true;
    }

}
