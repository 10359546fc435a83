/*
 * Shows a single NewsProduct passed in the launching intent. onCreate reads it, then init fills
 * the title, source, time, HTML body and image views and wires the top bar's left button to close
 * the screen. The share path converts the same HTML body to plain text and passes it, with fixed
 * title, image and site details, to the OnekeyShare dialog.
 */
package com.welsanex.candylepu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.model.NewsProduct;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.BitmapUtils;

public class NewsProductItemActivity extends Activity  implements CustomTopBar.OnTopbarLeftButtonListener,CustomTopBar.OnTopbarRightButtonListener {

	private NewsProduct newsProduct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_product_item);
		// init reads this object with no null check, so the launching intent must put a
		// NewsProduct under the key "newsProduct".
		newsProduct =(NewsProduct) getIntent().getSerializableExtra("newsProduct");
		init();
		
	}

	private void init() {
		CustomTopBar topbar=(CustomTopBar) findViewById(R.id.productBar);
		topbar.setTopbarTitle("产品消息");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightTextGone();
		topbar.setRightButtonGone();
		TextView oneTitle=(TextView) findViewById(R.id.news_product_one_title);
		oneTitle.setText(newsProduct.getP_title());
		TextView oneAuthor=(TextView) findViewById(R.id.news_product_one_author);
		oneAuthor.setText("来源于："+newsProduct.getP_creater());
		TextView oneTime=(TextView) findViewById(R.id.news_product_one_time);
		oneTime.setText("发表于："+newsProduct.getP_createtime());
		TextView oneContext=(TextView) findViewById(R.id.news_product_one_context);
		// Html.fromHtml parses the stored content as HTML, so tags render as styled text instead
		// of showing literally.
		oneContext.setText(Html.fromHtml(newsProduct.getP_content()));

		ImageView oneImg=(ImageView) findViewById(R.id.news_product_one_img);
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		// IMG_URL already starts with HOST_NAME; p_imgurl is appended with no separator added.
		bitmapUtils.display(oneImg, ContextUtils.IMG_URL+newsProduct.getP_imgurl());
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public void onTopbarRightButtonSelected() {
		// The body is parsed the same way as in init; showShare then calls toString on it, so the
		// shared text keeps the characters but drops tags and styling.
		showShare(Html.fromHtml(newsProduct.getP_content()));
		
	}
	  private void showShare(Spanned spanned) {  
	        // The SDK is initialised before the OnekeyShare object is built and shown.
	        ShareSDK.initSDK(this);  
	        OnekeyShare oks = new OnekeyShare();  
	        //关闭sso授权  
	        oks.disableSSOWhenAuthorize();  
	        // 分享时Notification的图标和文字  
	        oks.setNotification(R.drawable.lepu_icon, getString(R.string.app_name));  
	        // title标题  
	        oks.setTitle(getString(R.string.share));  
	        // titleUrl是标题的网络链接  
	        oks.setTitleUrl("http://www.sharesite.example/");  
	        // text是分享文本  
	        oks.setText(spanned.toString());  
	        // imagePath是分享的图片  
	        oks.setImagePath("http://www.sharesite.example/uploads/file/20141111/20141111041129fll.jpg");  
	        // site是分享此内容的网站名称  
	        oks.setSite(getString(R.string.app_name));  
	        // siteUrl是分享此内容的网站地址  
	        oks.setSiteUrl("http://www.sharesite.example/");  
	  
	        // 启动分享GUI  
	        oks.show(this);  
	   }  
	

}
