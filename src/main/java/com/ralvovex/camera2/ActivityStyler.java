package com.ralvovex.camera2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvovex.cameraillusion.R;
import com.ralvovex.cameraui.SizedDialog;

/**
 * Window style, view modes, the Pro notice and the links out of the app.
 */
public final class ActivityStyler {

	/** No title and full screen. Must run before setContentView. */
	public static void apply(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Mode 1 shows the view and mode 0 hides it; it keeps its place in the layout. */
	public static void applyMode(Activity activity, View view, int mode) {
		view.setVisibility(mode == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows the Pro notice in a SizedDialog sized on view. The notice number tells which feature
	 * was asked for; every notice offers the same Pro version.
	 */
	public static void showNotice(Activity activity, View view, int notice) {
		SizedDialog dialog = new SizedDialog(activity, view.getWidth(), view.getHeight());
		dialog.setDetails(activity.getString(R.string.pro_title), activity.getString(R.string.pro_description),
				activity.getString(R.string.pro_accept), activity.getString(R.string.pro_cancel),
				"com.ralvovex.cameraillusionpro", BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
		dialog.show();
	}

	/** Opens the uri with whatever app views it; throws when there is none. */
	public static void openUri(Activity activity, String uri) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/** Opens the store page of packageName; throws when no store is installed. */
	public static void openStorePage(Activity activity, String packageName) {
		openUri(activity, "market://details?id=" + packageName);
	}
}
