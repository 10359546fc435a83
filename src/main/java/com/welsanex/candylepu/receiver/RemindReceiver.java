/*
 * Turns an alarm broadcast into a launch of RemindMsgActivity, copying the reminder's id and
 * title. When "Alarm_from" is "RemindAddYaoActivity" the id is passed on as a String along with
 * that tag; otherwise it is read as an int, defaulting to 10.
 */
package com.welsanex.candylepu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsanex.candylepu.ui.RemindMsgActivity;

/**
 * BroadcastReceiver：用来处理设定时间到时的响应
 */
public class RemindReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if("RemindAddYaoActivity".equals(intent.getStringExtra("Alarm_from"))){
			Intent i=new Intent(context,RemindMsgActivity.class);
			i.putExtra("Alarm_from", intent.getStringExtra("Alarm_from"));
			i.putExtra("_id", intent.getStringExtra("_id"));
			i.putExtra("title", intent.getStringExtra("title"));
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}else{
			Intent i= new Intent(context,RemindMsgActivity.class);
			i.putExtra("_id", intent.getIntExtra("_id", 10));
			i.putExtra("title", intent.getStringExtra("title"));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		
	}
}
