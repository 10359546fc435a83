/*
 * An ImageView that adds nothing but a constructor taking only a Context.
 */
package com.welsanex.candylepu.ui.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 数据管理界面上的悬浮按钮，由WindowManager放在窗口上，点击添加数据
 */
public class FloatView extends ImageView {

	public FloatView(Context context) {
		super(context);
	}
}
