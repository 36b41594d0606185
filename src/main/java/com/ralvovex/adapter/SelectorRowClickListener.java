package com.ralvovex.adapter;

import android.os.Message;
import android.view.View;

final class SelectorRowClickListener implements View.OnClickListener {
	final SelectorAdapter adapter;
	private final int row;

	SelectorRowClickListener( final SelectorAdapter adapter, final int row ){
		this.adapter = adapter;
		this.row = row;
	}

	/**
	 * Sends what 1 with arg1 the slot and arg2 the row, as the dialog's cancel button does with
	 * -1 for both.
	 */
	public void onClick( View view ) {
		Message message = new Message();
		message.setTarget( adapter.handler );
		message.what = 1;
		message.arg1 = adapter.slot;
		message.arg2 = row;
		message.sendToTarget();
	}
}
