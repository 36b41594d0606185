/*
 * Displays one saved picture as a screen-sized bitmap, with close, delete, share and full-view
 * areas that each get a click listener. onCreate resolves a file path from the uri extra, reuses a
 * bitmap kept across a configuration change or loads a fresh thumbnail, and labels the picture's
 * size in pixels and megapixels. openFullViewer hands the path and raw path to
 * FullImageViewerActivity. The full-view area is hidden when there is no raw path or the picture
 * is smaller than the screen. deleteImage removes the file and the content-provider row, then
 * returns a result with delete set to true.
 */
package com.ralvovex.cameraillusion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

public class ImageViewerActivity extends Activity
{
    Bitmap bitmap;

    Uri imageUri;

    String imagePath, rawPath;

    int screenHeight, screenWidth;

    private FrameLayout deleteLayout;

    private FrameLayout fullViewLayout;

    private FrameLayout shareLayout;

    LinearLayout layout1, layout2;

    /**
     * Sends the uri as an image/jpeg stream through a chooser. If no activity can take it,
     * ActivityNotFoundException is caught and nothing happens.
     */
    static void shareImage(ImageViewerActivity activity, Uri uri)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        try
        {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.image_viewer_dialog_share)));
        }
        catch (ActivityNotFoundException e)
        {
        }
    }

    /**
     * Only OK passes uri and path on to DeleteConfirmListener. Cancel or back leaves
     * everything in place.
     */
    static void confirmDelete(ImageViewerActivity activity, Uri uri, String path)
    {
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.image_viewer_dialog_delete_summary))
                .setTitle(activity.getString(R.string.image_viewer_dialog_delete_title))
                .setIcon(android.R.drawable.ic_dialog_alert).setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DeleteConfirmListener(activity, uri, path))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Removes the file first and then the content-resolver entry. Each step has its own try, so a
     * failure in one does not stop the other, and the result is set and the activity finished in
     * every case.
     */
    static void deleteImage(ImageViewerActivity activity, Uri uri, String path)
    {
        File file = new File(path);
        try
        {
            if (file.exists())
            {
                file.delete();
                Log.i("camera", "Delete " + path);
            }
        }
        catch (Exception e)
        {
            Log.i("camera", "Delete error");
        }
        try
        {
            activity.getContentResolver().delete(uri, null, null);
        }
        catch (Exception e)
        {
            Log.i("camera", "Excepcion ContentResolver " + e.getMessage());
        }
        Intent intent = new Intent();
        // The delete extra in the result tells the caller that this picture was removed.
        intent.putExtra("delete", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public final void openFullViewer()
    {
        // FullImageViewerActivity uses uri as the file path for its existence check and size, and
        // raw as the source of the tile pixels.
        Intent intent = new Intent(this, FullImageViewerActivity.class);
        intent.putExtra("uri", imagePath);
        intent.putExtra("raw", rawPath);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        com.ralvovex.camera2.ActivityStyler.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // In portrait the short display side becomes the width; otherwise the long side does.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            screenWidth = Math.min(display.getWidth(), display.getHeight());
            screenHeight = Math.max(display.getWidth(), display.getHeight());
        }
        else
        {
            screenWidth = Math.max(display.getWidth(), display.getHeight());
            screenHeight = Math.min(display.getWidth(), display.getHeight());
        }

        Bundle extras = getIntent().getExtras();

        imageUri = extras != null ? (Uri) extras.getParcelable("uri") : null;

        imagePath = com.ralvovex.camera2.FileStore.resolvePath(this, imageUri);

        rawPath = extras != null ? extras.getString("raw") : null;

        setContentView(R.layout.image_viewer);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        fullViewLayout = (FrameLayout) findViewById(R.id.layout1_3);

        layout2 = (LinearLayout) findViewById(R.id.layout2);
        closeLayout = (FrameLayout) findViewById(R.id.layout2_1);
        deleteLayout = (FrameLayout) findViewById(R.id.layout2_2);
        shareLayout = (FrameLayout) findViewById(R.id.layout2_3);


        ImageView imageView = (ImageView) findViewById(R.id.imagefull);

        try
        {
            // A bitmap handed over by onRetainNonConfigurationInstance is reused, so rotating the
            // screen does not decode the picture again.
            Object bitmapCache = getLastNonConfigurationInstance();
            if (bitmapCache != null)
            {
                bitmap = (Bitmap) bitmapCache;
            }
            else
            {
                bitmap = com.ralvovex.camera2.FileStore.loadThumbnail(imagePath, Math.max(screenWidth, screenHeight), Math.max(screenWidth, screenHeight), true);
            }
            if (bitmap != null) imageView.setImageBitmap(bitmap);
        }
        catch (Error e)
        {
            // An Error, such as OutOfMemoryError from the decode, ends the activity before any
            // listener is attached or label set.
            Log.i("camera", "MEM ERROR VIEW, EXIT");
            this.finish();
            return;
        }
        imageView.setOnClickListener(new ToggleControlsClickListener(this));

        closeLayout.setOnClickListener(new FinishClickListener(this));
        deleteLayout.setOnClickListener(new SaveClickListener(this));
        shareLayout.setOnClickListener(new ImageActionClickListener(this));

        TextView resolutionLabel = (TextView) findViewById(R.id.resolution);
        DecimalFormat megaDecFormat = new DecimalFormat("###.#");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // Megapixels are width times height divided by one million, shown with at most one
        // decimal. For example, 1600x1200 gives 1.92 and shows as 1.9.
        resolutionLabel.setText(options.outWidth + "x" + options.outHeight + "\n(" + megaDecFormat.format((double) options.outWidth * options.outHeight / 1000000.0) + " Mpx)");

        fullViewLayout.setOnClickListener(new ResetClickListener(this));

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, ops);
        // For example, a 3264x2448 picture on a 1280x720 screen has a short side of 2448, which is
        // not below 1280. The full-view area therefore stays visible, as long as a raw path was
        // given.
        int pictureShortSide = Math.min(ops.outWidth, ops.outHeight), screenLongSide = Math.max(screenWidth, screenHeight);
        if (rawPath == null || pictureShortSide < screenLongSide)
        {
            fullViewLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key opens the full viewer only when onCreate left the full-view area
            // visible. Otherwise the key falls through to the default handling.
            if (fullViewLayout.getVisibility() == View.VISIBLE)
            {
                openFullViewer();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Hands the current bitmap to the next instance after a configuration change, where
        // onCreate picks it up.
        return bitmap;
    }

    private FrameLayout closeLayout;
}
