/*
 * A compound row that inflates table_item into itself and exposes the head label and seven cell
 * TextViews as public fields, with the same seven cells also listed in order in cells so callers
 * can fill them by index.
 */
package com.welsanex.candylepu.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanex.candylepu.R;

import java.util.ArrayList;

public class MyTableViewItem extends LinearLayout {
	public TextView head;
	public TextView m1;
	public TextView m2;
	public TextView l1;
	public TextView l2;
	public TextView d1;
	public TextView d2;
	/**
	 * Callers fill the cells by index, so they rely on the order set in init.
	 */
	public ArrayList<TextView> cells;
	public TextView s1;
	private Context context;

	public MyTableViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MyTableViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyTableViewItem(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		// Passing this as the root attaches the inflated layout to this row, and the lookups below
		// search that layout.
		View view = View.inflate(context, R.layout.table_item, this);
		head = (TextView) view.findViewById(R.id.head);
		m1 = (TextView) view.findViewById(R.id.m1);
		m2 = (TextView) view.findViewById(R.id.m2);
		l1 = (TextView) view.findViewById(R.id.l1);
		l2 = (TextView) view.findViewById(R.id.l2);
		d1 = (TextView) view.findViewById(R.id.d1);
		d2 = (TextView) view.findViewById(R.id.d2);
		s1 = (TextView) view.findViewById(R.id.s1);
		// The order is m1, m2, l1, l2, d1, d2, s1, and head is left out. Callers that index cells
		// depend on this order.
		cells = new ArrayList<TextView>();
		cells.add(m1);
		cells.add(m2);
		cells.add(l1);
		cells.add(l2);
		cells.add(d1);
		cells.add(d2);
		cells.add(s1);
	}

	/**
	 * Sets only the head label, which is not part of cells.
	 */
	public void setHeadText(String text) {
		head.setText(text);
	}

}
