/*
 * Wraps a RotatingSelectorView, built from the filter, effect and mask vectors, in a dialog whose
 * window is a square five sixths of the given height. updateSelection points the list adapter at a
 * slot and row, sets the title and scrolls to that row. onCreate sizes the window and passes the
 * inner size to the view.
 */
package com.ralvovex.cameraui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.ralvovex.cameraillusion.R;

import java.util.Vector;

public final class SelectionDialog extends Dialog {

	public RotatingSelectorView contentView;
	public int size;
	
	public SelectionDialog( Context context, Handler handler, int width, int height, Vector filters, Vector effects, Vector masks ) {
		
		super( context,  R.style.FullHeightDialog );
		// Integer arithmetic: a height of 720 gives a side of 600.
		this.size = height * 5 / 6;
		
		contentView = new RotatingSelectorView( context, handler, width, height, filters, effects, masks );
		this.setContentView( contentView );
	}
	
	/**
	 * slot and selectedRow are set before notifyDataSetChanged so the redrawn rows use them;
	 * setSelection then scrolls to index.
	 */
	public final void updateSelection( int slot, int index, String title ){
		contentView.adapter.slot = slot;
		contentView.adapter.selectedRow = index;
		contentView.titleView.setText( title );
		contentView.adapter.notifyDataSetChanged();
		contentView.listView.setSelection( index );
	}

	@Override
	public final void onCreate( final Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// scale dimensions to the size of the the screen.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = size;
		params.height = size;
		
		// The decor's top padding is taken off twice, once per side, so the square content fits
		// inside the window's padding.
		contentView.setSize( size - 2 * getWindow().getDecorView().getPaddingTop() );

		getWindow().setAttributes( params );
	}
}
