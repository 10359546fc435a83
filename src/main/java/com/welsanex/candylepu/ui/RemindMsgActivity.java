/*
 * Alarm screen: it starts a voice prompt, shows the current date and HH:mm time, and picks its
 * message from the launching intent's extras. Its single button stops the prompt and closes the
 * screen, which is the only place in this class where the audio is stopped.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.utils.AudioPlay;
import com.welsanex.candylepu.utils.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 显示提醒信息的Activity
 */
public class RemindMsgActivity extends Activity implements View.OnClickListener {
	
	@ViewInject(R.id.remind_msg_dd)
	private TextView remindMsgDD;
	
	@ViewInject(R.id.remind_msg_hh)
	private TextView remindMsgHH;
	
	@ViewInject(R.id.remind_msg_btn)
	private Button remindMsgBtn;
	
	@ViewInject(R.id.dialog_context)
	private TextView remindMsgContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_msg);
		init();
	}
	
	private void init(){
		
		AudioPlay.getInstance(this).startVoicePrompt(R.raw.reminder_yuyin_blood,10);
		
		ViewUtils.inject(this);
		remindMsgDD.setText(DateUtil.getCurrentDate("yyyy-MM-dd"));
		remindMsgHH.setText(DateUtil.getCurrentDate("HH:mm"));
		remindMsgBtn.setOnClickListener(this);
		
		// Only an intent whose "Alarm_from" is "RemindAddYaoActivity" shows its "title" extra. A
		// missing or different value falls back to the blood glucose test message.
		if ("RemindAddYaoActivity".equals(getIntent().getStringExtra("Alarm_from"))) {
			String title = getIntent().getStringExtra("title");
			remindMsgContext.setText("小护士提醒您，按时服用"+title);
		}else {
			remindMsgContext.setText("小护士提醒您，进行血糖监测!!!");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		AudioPlay.getInstance(this).stopVoicePrompt();
		finish();
	}
}
