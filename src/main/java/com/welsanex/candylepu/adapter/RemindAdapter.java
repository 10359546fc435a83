/*
 * Binds a list of Remind rows to list items and turns taps on them into database writes and weekly
 * alarms. Each item shows a time and seven day toggles. getView fills a cached ViewHolder and
 * gives every view a MyViewOnclicklistener. A day tap flips that day's 0/1 flag, redraws its icon
 * and calls setRemind or closeRemind, which write the row through mRemindTestDB and then schedule
 * or cancel a broadcast to RemindReceiver. A time tap opens a picker whose confirm button saves
 * the time and reschedules every day that is on, with each alarm keyed by request code type * 10 +
 * weekday.
 */
package com.welsanex.candylepu.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.RemindTestDB;
import com.welsanex.candylepu.model.Remind;
import com.welsanex.candylepu.net.RemindUtil;
import com.welsanex.candylepu.receiver.RemindReceiver;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.utils.MyDialog;
import com.welsanex.candylepu.widgets.wheel.WheelView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class RemindAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater layoutInflater;

	/**
	 * Shared with the caller; setRemind and closeRemind both write the row through it before
	 * scheduling or cancelling its alarm.
	 */
	private RemindTestDB mRemindTestDB;
	/**
	 * Backs the row count and the click lookup; the listener reads entry id - 1, so list positions
	 * must line up with the reminders' ids.
	 */
	private List<Remind> remindList;
	/**
	 * Looked up once from the context here and reused for every schedule and cancel.
	 */
	private AlarmManager mAlarmManager;

	public RemindAdapter(Context c, RemindTestDB remindTestDB,
			List<Remind> remindTestList)
	{
		this.context = c;
		layoutInflater = LayoutInflater.from(c);
		mRemindTestDB = remindTestDB;
		remindList = remindTestList;
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	public int getCount()
	{
		return remindList.size();
	}

	/**
	 * Returns the position, not the Remind, so code that needs the Remind reads remindList at that
	 * position instead.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// With a null or empty list no row view is built and null is returned.
		if (remindList == null || remindList.size() == 0)
		{
			return null;
		}

		ViewHolder holder;
		// Child views are inflated and looked up only when no recycled view is passed; the holder
		// is kept as the view's tag so a recycled view skips findViewById.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.remind_list_item,
					null);

			holder = new ViewHolder();
			holder.remindTime = (TextView) convertView
					.findViewById(R.id.remind_item_time);
			holder.remindMonday = (ImageView) convertView
					.findViewById(R.id.remind_item_monday);
			holder.remindTuesday = (ImageView) convertView
					.findViewById(R.id.remind_item_tuesday);
			holder.remindWednesday = (ImageView) convertView
					.findViewById(R.id.remind_item_wednesday);
			holder.remindThursday = (ImageView) convertView
					.findViewById(R.id.remind_item_thursday);
			holder.remindFriday = (ImageView) convertView
					.findViewById(R.id.remind_item_friday);
			holder.remindSaturday = (ImageView) convertView
					.findViewById(R.id.remind_item_saturday);
			holder.remindSunday = (ImageView) convertView
					.findViewById(R.id.remind_item_sunday);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// A day is drawn as on only when its flag is exactly 1; any other value shows the off
		// icon.
		final Remind remind = remindList.get(position);
		holder.remindTime.setText(remind.time);
		if (remind.monday == 1)
		{
			setImageView(holder.remindMonday, isTrue);
		}
		else
		{
			setImageView(holder.remindMonday, isFalse);
		}
		if (remind.tuesday == 1)
		{
			setImageView(holder.remindTuesday, isTrue);
		}
		else
		{
			setImageView(holder.remindTuesday, isFalse);
		}
		if (remind.wednesday == 1)
		{
			setImageView(holder.remindWednesday, isTrue);
		}
		else
		{
			setImageView(holder.remindWednesday, isFalse);
		}
		if (remind.thursday == 1)
		{
			setImageView(holder.remindThursday, isTrue);
		}
		else
		{
			setImageView(holder.remindThursday, isFalse);
		}
		if (remind.friday == 1)
		{
			setImageView(holder.remindFriday, isTrue);
		}
		else
		{
			setImageView(holder.remindFriday, isFalse);
		}
		if (remind.saturday == 1)
		{
			setImageView(holder.remindSaturday, isTrue);
		}
		else
		{
			setImageView(holder.remindSaturday, isFalse);
		}
		if (remind.sunday == 1)
		{
			setImageView(holder.remindSunday, isTrue);
		}
		else
		{
			setImageView(holder.remindSunday, isFalse);
		}
		// Listeners are replaced on every bind, so a recycled view acts on the reminder it now
		// shows, not the one it showed before.
		holder.remindTime.setOnClickListener(new MyViewOnclicklistener(holder,
				remind.id));
		holder.remindMonday.setOnClickListener(new MyViewOnclicklistener(holder,
				remind.id));
		holder.remindTuesday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		holder.remindWednesday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		holder.remindThursday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		holder.remindFriday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		holder.remindSaturday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		holder.remindSunday.setOnClickListener(new MyViewOnclicklistener(
				holder, remind.id));
		RemindAdapter.this.notifyDataSetChanged();
		return convertView;
	}

	/**
	 * Codes for setImageView; any other value leaves the image as it was.
	 */
	private static final int isFalse = 0;
	private static final int isTrue = 1;

	private void setImageView(ImageView iv, int isYesOrNO)
	{
		if (isYesOrNO == isFalse)
		{
			iv.setImageResource(R.drawable.remind_blood_no);
		}
		else if (isYesOrNO == isTrue)
		{
			iv.setImageResource(R.drawable.remind_blood_selecte);
		}
	}

	/**
	 * Caches one item's child views so rebinding a recycled view does no lookups.
	 */
	static class ViewHolder
	{
		TextView remindTime;
		ImageView remindMonday;
		ImageView remindTuesday;
		ImageView remindWednesday;
		ImageView remindThursday;
		ImageView remindFriday;
		ImageView remindSaturday;
		ImageView remindSunday;
	}

	/**
	 * Keeps the item's views and a list index, and reads the Remind only when tapped, so a flag
	 * changed by one tap is seen by the next.
	 */
	class MyViewOnclicklistener implements View.OnClickListener
	{
		private ViewHolder holder;
		private int index;

		public MyViewOnclicklistener(ViewHolder holder, int id)
		{
			this.holder = holder;
			// 提醒的id从1开始，转换为列表下标
			this.index = id - 1;
		}

		@Override
		public void onClick(View v)
		{
			// Days map to weekday numbers 1 for Monday through 7 for Sunday, and that number goes
			// into the alarm request code.
			final Remind remind = remindList.get(index);
			switch (v.getId())
			{
				case R.id.remind_item_time:
					showTimePicker(holder.remindTime, remind);

					break;
				case R.id.remind_item_monday:
					// A nonzero flag counts as on. It is cleared and its alarm cancelled.
					// Otherwise it is set to 1 and scheduled at the trigger time RemindUtil
					// returns for that weekday and the row's time. The flag is changed before the
					// call because the call writes the row.
					if (remind.monday != 0)
					{
						setImageView(holder.remindMonday, isFalse);
						remind.monday = 0;
						closeRemind(remind, 1);
					}
					else
					{
						setImageView(holder.remindMonday, isTrue);
						remind.monday = 1;
						setRemind(
								remind,
								1,
								RemindUtil.getNextAlarmTime(
										2, "1",
										remind.time));
					}
					break;
				case R.id.remind_item_tuesday:

					if (remind.tuesday != 0)
					{
						setImageView(holder.remindTuesday, isFalse);
						remind.tuesday = 0;
						closeRemind(remind, 2);
					}
					else
					{
						setImageView(holder.remindTuesday, isTrue);
						remind.tuesday = 1;
						setRemind(
								remind,
								2,
								RemindUtil.getNextAlarmTime(
										2, "2",
										remind.time));
					}
					break;
				case R.id.remind_item_wednesday:

					if (remind.wednesday != 0)
					{
						setImageView(holder.remindWednesday, isFalse);
						remind.wednesday = 0;
						closeRemind(remind, 3);
					}
					else
					{
						setImageView(holder.remindWednesday, isTrue);
						remind.wednesday = 1;
						setRemind(
								remind,
								3,
								RemindUtil.getNextAlarmTime(
										2, "3",
										remind.time));
					}
					break;
				case R.id.remind_item_thursday:

					if (remind.thursday != 0)
					{
						setImageView(holder.remindThursday, isFalse);
						remind.thursday = 0;
						closeRemind(remind, 4);
					}
					else
					{
						setImageView(holder.remindThursday, isTrue);
						remind.thursday = 1;
						setRemind(
								remind,
								4,
								RemindUtil.getNextAlarmTime(
										2, "4",
										remind.time));
					}
					break;
				case R.id.remind_item_friday:

					if (remind.friday != 0)
					{
						setImageView(holder.remindFriday, isFalse);
						remind.friday = 0;
						closeRemind(remind, 5);
					}
					else
					{
						setImageView(holder.remindFriday, isTrue);
						remind.friday = 1;
						setRemind(
								remind,
								5,
								RemindUtil.getNextAlarmTime(
										2, "5",
										remind.time));
					}
					break;
				case R.id.remind_item_saturday:

					if (remind.saturday != 0)
					{
						setImageView(holder.remindSaturday, isFalse);
						remind.saturday = 0;
						closeRemind(remind, 6);
					}
					else
					{
						setImageView(holder.remindSaturday, isTrue);
						remind.saturday = 1;
						setRemind(
								remind,
								6,
								RemindUtil.getNextAlarmTime(
										2, "6",
										remind.time));
					}
					break;
				case R.id.remind_item_sunday:

					if (remind.sunday != 0)
					{
						setImageView(holder.remindSunday, isFalse);
						remind.sunday = 0;
						closeRemind(remind, 7);
					}
					else
					{
						setImageView(holder.remindSunday, isTrue);
						remind.sunday = 1;
						setRemind(
								remind,
								7,
								RemindUtil.getNextAlarmTime(
										2, "7",
										remind.time));
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Opens a wheel time picker preset to the row's time. Confirming writes the new time to the
	 * row and the database and re-arms its alarms.
	 */
	private void showTimePicker(final TextView textView, final Remind remind)
	{
		String currentText = textView.getText().toString().trim();
		// An empty time label falls back to the current time so the picker still opens on a valid
		// hour and minute.
		if (currentText.equals(""))
		{
			currentText = DateUtil.getCurrentDate("HH:mm");
		}
		Date date = DateUtil.dateFromString(currentText, "HH:mm");
		final MyDialog dialog = new MyDialog(context)
				.setTitle("请选择时间").setTimePicker(date)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WheelView wv_hour = (WheelView) v
								.findViewById(R.id.hour);
						WheelView wv_minute = (WheelView) v
								.findViewById(R.id.minute);
						// Pads both wheel values to two digits, so hour 7 and minute 5 give
						// "07:05", matching the "HH:mm" form parsed above.
						DecimalFormat decimal = new DecimalFormat("00");
						String text = decimal.format(wv_hour.getCurrentItem())
								+ ":"
								+ decimal.format(wv_minute.getCurrentItem());
						textView.setText(text);
						// The row is written with the new time, and each day that is on gets its alarm
						// again at that time, under the same request code.
						remind.time = text;
						mRemindTestDB.update(remind);
						int[] days = {remind.monday, remind.tuesday, remind.wednesday, remind.thursday,
								remind.friday, remind.saturday, remind.sunday};
						// days is indexed from 0, so weekday 1 reads days[0] (Monday) and weekday
						// 7 reads days[6] (Sunday); days that are off get no new alarm.
						for (int weekday = 1; weekday <= 7; weekday++) {
							if (days[weekday - 1] != 0) {
								setRemind(remind, weekday, RemindUtil.getNextAlarmTime(2, "" + weekday, text));
							}
						}
					}
				});
		dialog.create(null).show();
	}

	/**
	 * Writes the row, then arms a repeating wall-clock alarm that wakes the device and fires a
	 * broadcast to RemindReceiver for one reminder and weekday.
	 */
	private void setRemind(final Remind remind, int weekday, long time)
	{
		mRemindTestDB.update(remind);
		Intent intent = new Intent();
		// The code type * 10 + weekday serves as the _id extra, the title text and the
		// PendingIntent request code; type 2 on weekday 3 gives 23.
		intent.putExtra("_id", remind.type * 10 + weekday);
		intent.putExtra("title", remind.type * 10 + weekday + "");
		intent.putExtra("content", "");
		intent.setClass(context, RemindReceiver.class);

		// 用于接收警报的广播组件
		PendingIntent pi = PendingIntent.getBroadcast(context, remind.type * 10
				+ weekday, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 采用绝对定时的方式
		long firstTime = time;
		// 重复的间隔时间，一周
		long intervalTime = 7 * (24 * 60 * 60 * 1000);
		// The PendingIntent for a given code is reused with FLAG_UPDATE_CURRENT, so calling again
		// for the same day replaces that day's alarm rather than adding another. The interval is
		// 604,800,000 ms, one week.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				intervalTime, pi);
	}

	/**
	 * Writes the row, then cancels the weekly alarm that setRemind armed for this reminder and
	 * weekday.
	 */
	private void closeRemind(final Remind remind, int weekday)
	{
		mRemindTestDB.update(remind);
		Intent intent = new Intent();
		intent.putExtra("_id", remind.type * 10 + weekday);
		intent.putExtra("title", remind.type * 10 + weekday + "");
		intent.putExtra("content", "");
		intent.setClass(context, RemindReceiver.class);
		// The same target class and request code as in setRemind make this PendingIntent match the
		// scheduled one, since extras play no part in matching, so cancel removes that alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, remind.type * 10
				+ weekday, intent, 0);
		mAlarmManager.cancel(pi);

	}

}
