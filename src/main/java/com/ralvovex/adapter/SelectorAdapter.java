package com.ralvovex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvovex.cameraillusion.R;
import com.ralvovex.effects.Effect;

import java.util.Vector;

/**
 * The rows of the selection dialog: the options of one slot (0 filters, 1 effects, 2 masks), each
 * with its thumbnail and name. A tap on a row sends what 1 with the slot and the row.
 */
public final class SelectorAdapter extends BaseAdapter {

	Context context;
	Handler handler;
	Vector[] lists;

	/** The slot whose options are listed. */
	public int slot;
	/** The selected row, drawn highlighted. */
	public int selectedRow;

	public SelectorAdapter(Context context, Handler handler, Vector filters, Vector effects, Vector masks) {
		this.context = context;
		this.handler = handler;
		this.lists = new Vector[] { filters, effects, masks };
	}

	public final int getCount() {
		return lists[slot].size();
	}

	public final Object getItem(int row) {
		return lists[slot].elementAt(row);
	}

	public final long getItemId(int row) {
		return row;
	}

	/** Rows are built anew each time, so a recycled view never keeps another slot's listener. */
	public final View getView(int row, View convertView, ViewGroup parent) {
		Effect option = (Effect) getItem(row);

		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(4, 4, 4, 4);
		if (row == selectedRow)
			layout.setBackgroundColor(context.getResources().getColor(R.color.selected_row));

		ImageView thumb = new ImageView(context);
		thumb.setImageResource(option.thumbnail);
		layout.addView(thumb);

		TextView name = new TextView(context);
		name.setText(option.name);
		name.setTextColor(0xffffffff);
		name.setTextSize(18);
		name.setPadding(12, 0, 0, 0);
		layout.addView(name);

		layout.setOnClickListener(new SelectorRowClickListener(this, row));
		return layout;
	}
}
