/*
 * Shows the details of one friend message. onCreate takes the NewsFriend passed under
 * "newsFriend", init fills the top bar and four text views from its fields, and the bar's left
 * button closes the screen.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.NewsFriend;
import com.welsanex.candylepu.widgets.CustomTopBar;

public class NewsFriendItemActivity extends Activity implements
		CustomTopBar.OnTopbarLeftButtonListener {
	private NewsFriend newsFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_friend_item);
		Intent intent = getIntent();
		// The extra must be present; without it newsFriend is null and the getter calls in init
		// throw NullPointerException.
		newsFriend = (NewsFriend) intent.getSerializableExtra("newsFriend");
		init();
	}

	private void init() {
		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.friendBar);
		topbar.setTopbarTitle("好友消息");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextGone();
		topbar.setRightButtonGone();
		TextView oneTitle = (TextView) findViewById(R.id.news_friend_one_title);
		oneTitle.setText("血糖测量值" + newsFriend.getB_sugar() + "mmol/L");
		TextView oneAuthor = (TextView) findViewById(R.id.news_friend_one_author);
		oneAuthor.setText("数据来源：" + newsFriend.getF_id());
		TextView oneTime = (TextView) findViewById(R.id.news_friend_one_time);
		oneTime.setText("测量次数：" + newsFriend.getTest_num());
		TextView oneContext = (TextView) findViewById(R.id.news_friend_one_context);
		// The values are joined with mmol/L units and line breaks, and the doctor's suggestion
		// follows after a blank line under its own heading.
		String contextString = "本次血糖值：" + newsFriend.getB_sugar()
				+ "mmol/L\n最高血糖值：" + newsFriend.getMax_sugar() + "mmol/L\n最低血糖值："
				+ newsFriend.getMin_sugar() + "mmol/L\n测量次数 ："
				+ newsFriend.getTest_num() + "\n\n医生建议:\n"
				+ newsFriend.getSuggest();
		oneContext.setText(contextString);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		// Finishing returns to whichever screen started this one, here the friend list.
		finish();
	}
}
