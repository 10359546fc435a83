/*
 * Assembles an AlertDialog step by step, with each setter returning this for chaining. The wheel
 * setters share one layout, inflated on first use and installed as the dialog's view, and each
 * reveals only the wheels it fills. Button listeners later receive that same layout so they can
 * read the chosen wheel positions. create() attaches the dismiss listener and builds the dialog.
 */
package com.welsanex.candylepu.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.widgets.wheel.NumericWheelAdapter;
import com.welsanex.candylepu.widgets.wheel.OnWheelChangedListener;
import com.welsanex.candylepu.widgets.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 对话框：标题、日期或时间滚轮、单选列表和按钮，点按钮后关闭。
 * 滚轮的第i项：年 1900+i，月 i+1，日 i+1，时 i，分 i。
 */
public class MyDialog {

	private Context context;
	private AlertDialog.Builder builder;
	private View contentView;

	public MyDialog(Context context) {
		this.context = context;
		builder = new AlertDialog.Builder(context);
	}

	public MyDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public MyDialog setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	/**
	 * Fills the year and month wheels from the date. For any type other than YEAR_MONTH it also
	 * fills the day wheel, linked so its length follows the chosen month.
	 */
	public MyDialog setDateTimePicker(Date date, DateType type) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		final WheelView year = showWheel(R.id.year, 1900, 2100, "%d年", c.get(Calendar.YEAR) - 1900);
		// Calendar.MONTH is already zero-based, so it serves directly as the month wheel's index.
		final WheelView month = showWheel(R.id.month, 1, 12, "%02d月", c.get(Calendar.MONTH));
		if (type == DateType.YEAR_MONTH) {
			return this;
		}
		final WheelView day = showWheel(R.id.day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日",
				c.get(Calendar.DAY_OF_MONTH) - 1);
		// 年或月变了，日的个数跟着变
		OnWheelChangedListener daysOfMonth = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar m = Calendar.getInstance();
				m.clear();
				// Year 2024 with month index 1 gives 29 days. If day 31 was selected, the new
				// adapter's clamp moves the wheel to item 28 (29日) and notifies its listeners.
				m.set(year.getCurrentItem() + 1900, month.getCurrentItem(), 1);
				day.setAdapter(new NumericWheelAdapter(1, m.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日"));
			}
		};
		// The listener is added after the initial positions are set, so filling the wheels does
		// not rebuild the day adapter.
		year.addChangingListener(daysOfMonth);
		month.addChangingListener(daysOfMonth);
		return this;
	}

	public MyDialog setTimePicker(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		showWheel(R.id.hour, 0, 23, "%02d时", c.get(Calendar.HOUR_OF_DAY));
		showWheel(R.id.minute, 0, 59, "%02d分", c.get(Calendar.MINUTE));
		return this;
	}

	private WheelView showWheel(int id, int min, int max, String format, int item) {
		// The layout is inflated once per dialog, so date and time setters on the same MyDialog
		// fill wheels in one view.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.my_dialog_wheels, null);
			builder.setView(contentView);
		}
		WheelView wheel = (WheelView) contentView.findViewById(id);
		wheel.setAdapter(new NumericWheelAdapter(min, max, format));
		wheel.setCurrentItem(item);
		wheel.setVisibility(View.VISIBLE);
		return wheel;
	}

	/**
	 * 单选列表，选中一项后关闭
	 */
	public MyDialog setSingleChoiceItems(String[] items, int checkedItem, final DialogInterface.OnClickListener listener) {
		// listener must be non-null. It runs before the dialog is dismissed, so picking an item
		// also closes the dialog.
		builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClick(dialog, which);
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * listener可为null，只关闭对话框
	 */
	public MyDialog setNegativeButton(int textId, View.OnClickListener listener) {
		builder.setNegativeButton(textId, toDialogListener(listener));
		return this;
	}

	/**
	 * listener收到的是对话框的内容view，可在其中找到各个滚轮
	 */
	public MyDialog setPositiveButton(int textId, View.OnClickListener listener) {
		builder.setPositiveButton(textId, toDialogListener(listener));
		return this;
	}

	private DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					// contentView is null if no wheel setter was called before the button was
					// pressed.
					listener.onClick(contentView);
				}
			}
		};
	}

	public Dialog create(DialogInterface.OnDismissListener onDismissListener) {
		builder.setOnDismissListener(onDismissListener);
		return builder.create();
	}
}
