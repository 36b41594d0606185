package com.ralvovex.camera2;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralvovex.cameraillusion.R;

/**
 * Plays the shutter sound once; MediaReleaseListener frees the player when it ends.
 */
public final class ShutterSound {

	/** Does nothing when the player can't be made, so a missing sound never stops a photo. */
	public static void play(Context context) {
		MediaPlayer player = MediaPlayer.create(context, R.raw.shutter);
		if (player != null) {
			player.setOnCompletionListener(new MediaReleaseListener());
			player.start();
		}
	}
}
