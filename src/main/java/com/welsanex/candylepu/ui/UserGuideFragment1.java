/*
 * Inflates the first user-guide page and sets its root RelativeLayout background to a bitmap
 * decoded from first_guide_01 with memory-saving options; getBackGround must run after inflation
 * because it looks the layout up in ug_fragment1.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welsanex.candylepu.R;

/**
 *  第一个引导页的背景
 */
@SuppressLint("NewApi")
public class UserGuideFragment1 extends Fragment
{
	private View ug_fragment1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// With a null root the view comes back unattached and the fragment manager adds it to
		// container.
		ug_fragment1 = inflater.inflate(R.layout.ug_fragment1, null);
		getBackGround();
		return ug_fragment1;
	}
	/**
	 *  获取背景图片，并设置到相应的控件
	 */
	private void getBackGround()
	{
		RelativeLayout rl_ug1 = (RelativeLayout) ug_fragment1.findViewById(R.id.rl_ug1);
		// 得到图片配置方式
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 设置图片的格式
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		// 设置图片可以被回收
		opts.inPurgeable = true;
		// 设置他的共享模式
		opts.inInputShareable = true;
		// RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, so a 1080x1920 image takes
		// about 4.1 MB rather than 8.3 MB.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_guide_01, opts);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		rl_ug1.setBackground(drawable);
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

}
