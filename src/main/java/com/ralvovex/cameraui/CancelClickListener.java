/*
 * Turns a cancel click into message what 1 with both arguments -1, sent to the owning selector
 * view's handler as it stands at click time.
 */
package com.ralvovex.cameraui;

import android.os.Message;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final RotatingSelectorView owner;

	CancelClickListener(RotatingSelectorView selectorView) {
		this.owner = selectorView;
	}

	@Override
	public final void onClick(View view) {
		Message message = new Message();
		message.setTarget(this.owner.handler);
		message.what = 1;
		message.arg1 = -1;
		message.arg2 = -1;
		message.sendToTarget();
	}
}
