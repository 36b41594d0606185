/*
 * Releases each MediaPlayer it listens to once playback completes.
 */
package com.ralvovex.camera2;

import android.media.MediaPlayer;

final class MediaReleaseListener implements MediaPlayer.OnCompletionListener {
	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.release();
	}
}
