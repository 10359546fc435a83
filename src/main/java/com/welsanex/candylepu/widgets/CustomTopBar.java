/*
 * A title bar built from an inflated layout with a back button, a title, and a right-hand text and
 * image button. The title and right text can come from XML attributes or from the setters. Each
 * click is routed by view id to one of three optional listeners, and a click with no listener set
 * does nothing.
 */
package com.welsanex.candylepu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanex.candylepu.R;

/**
 * 标题栏：左边返回按钮、中间标题、右边文字和图片按钮。
 * 标题和右边文字可在布局中用 app:title 和 app:rightText 给出。
 */
public class CustomTopBar extends RelativeLayout implements View.OnClickListener {

	public interface OnTopbarLeftButtonListener {
		void onTopbarLeftButtonSelected();
	}

	public interface OnTopbarRightTextListener {
		void onTopbarRightTextSelected();
	}

	public interface OnTopbarRightButtonListener {
		void onTopbarRightButtonSelected();
	}

	private TextView mTitle;
	private TextView mRightText;
	private ImageButton mRightButton;
	private OnTopbarLeftButtonListener mLeftListener;
	private OnTopbarRightTextListener mRightTextListener;
	private OnTopbarRightButtonListener mRightButtonListener;

	public CustomTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates with this as the parent, so the layout's views become children of the bar and
		// findViewById can reach them.
		LayoutInflater.from(context).inflate(R.layout.custom_top_bar, this);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		mRightText = (TextView) findViewById(R.id.topbar_right_text);
		mRightButton = (ImageButton) findViewById(R.id.topbar_right_button);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTopBar);
		mTitle.setText(a.getString(R.styleable.CustomTopBar_title));
		// A missing attribute gives null, which leaves the text empty.
		mRightText.setText(a.getString(R.styleable.CustomTopBar_rightText));
		a.recycle();
		// A background given in the layout is kept; only a bar without one gets the default
		// colour.
		if (getBackground() == null) {
			setBackgroundResource(R.color.topbar_bg);
		}
		findViewById(R.id.topbar_left_button).setOnClickListener(this);
		mRightText.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
	}

	public void setTopbarTitle(String title) {
		mTitle.setText(title);
	}

	public void setRightText(String text) {
		mRightText.setText(text);
	}

	/**
	 * Takes a drawable resource id, not a Drawable.
	 */
	public void setRightButton(int drawable) {
		mRightButton.setImageResource(drawable);
	}

	public void setRightTextGone() {
		mRightText.setVisibility(View.GONE);
	}

	public void setRightButtonGone() {
		mRightButton.setVisibility(View.GONE);
	}

	public void setOnTopbarLeftButtonListener(OnTopbarLeftButtonListener listener) {
		mLeftListener = listener;
	}

	public void setOnTopbarRightTextListener(OnTopbarRightTextListener listener) {
		mRightTextListener = listener;
	}

	public void setOnTopbarRightButtonListener(OnTopbarRightButtonListener listener) {
		mRightButtonListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any other id is ignored, and listeners can be replaced, or cleared with null, at any
		// time.
		switch (v.getId()) {
		case R.id.topbar_left_button:
			if (mLeftListener != null) mLeftListener.onTopbarLeftButtonSelected();
			break;
		case R.id.topbar_right_text:
			if (mRightTextListener != null) mRightTextListener.onTopbarRightTextSelected();
			break;
		case R.id.topbar_right_button:
			if (mRightButtonListener != null) mRightButtonListener.onTopbarRightButtonSelected();
			break;
		}
	}
}
