/*
 * Shows the splash screen, then sends the user to the guide pages on the first launch or to the
 * home page after that, waiting at least two seconds either way. When the "update" preference is
 * true, a background thread fetches version JSON from the server and posts a result code to
 * handler, which either opens the upgrade dialog or calls enterHome. Accepting the upgrade
 * downloads the APK to external storage and checks that its package name and signatures match this
 * app. It then opens the system installer and goes home when the installer returns. onCreate also
 * seeds default reminders, stores the device model and creates a launcher shortcut once, with the
 * flags kept in the "config" preferences.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.welsanex.candylepu.HomePageActivity;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.DBHelper;
import com.welsanex.candylepu.db.dao.RemindTestDB;
import com.welsanex.candylepu.model.Remind;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.utils.StreamTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  闪屏页面
 */
@SuppressLint({ "HandlerLeak", "SdCardPath" })
public class SplashActivity extends Activity
{
	// Result codes sent from the update thread to handler; only MSG_UPDATE leads to the dialog,
	// and every other code ends in enterHome.
	protected static final int MSG_SERVER_ERROR = 10;
	protected static final int MSG_UPDATE = 20;
	protected static final int MSG_ENTER_HOME = 30;
	protected static final int MSG_URL_ERROR = 40;
	protected static final int MSG_IO_ERROR = 50;
	protected static final int MSG_JSON_ERROR = 60;
	
	// Both views are bound by ViewUtils.inject in init, so they can be used only after that call.
	@ViewInject(R.id.tv_splash_version)
	private TextView tv_splash_version;
	
	@ViewInject(R.id.tv_splash_process)
	private TextView tv_splash_process;
	/**
	 * 服务器返回的版本信息
	 */
	private String version;
	// Written by the update thread from the server JSON and read on the UI thread by
	// showUpdateDialog, download and installApk after the handler message arrives; apkurl already
	// has HOST_NAME prepended.
	private String description;
	private String apkurl;
	// Created while the activity is constructed on the main thread, so it runs on the main looper
	// and handleMessage may touch views and start activities.
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what) 
			{
			// Only a non-200 response gets a toast; URL, IO and JSON failures go home without a
			// message.
			case MSG_SERVER_ERROR://服务器返回码错误
				Toast.makeText(getApplicationContext(), "亲！ 网络连接失败。。。", Toast.LENGTH_SHORT).show();
				enterHome();
				break;
			case MSG_UPDATE://获取新版本的信息成功,要判断是否要更新
				showUpdateDialog();//显示是否升级对话框
				break;
			case MSG_URL_ERROR:
				enterHome();
				break;
			case MSG_IO_ERROR:
				enterHome();
				break;
			case MSG_JSON_ERROR:
				enterHome();
				break;
			case MSG_ENTER_HOME:
				enterHome();
				break;
			}
		};
	};
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_splash);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// sp must be assigned before init, which reads the "update" flag; the steps after init run
		// within onCreate, before any handler message or posted runnable can run on this thread.
		init();
		DBHelper.copyDB(this);//拷贝数据库
		doDB();//初始化数据库
		saveMode();//保存手机型号
		createShortCut();//创建桌面快捷方式
	}
	/**
	 * 	创建快捷方式;首先判断创建方式是否首次创建；
	 */
	public void createShortCut()
	{
		//取出配置信息
		boolean firstEnter = sp.getBoolean("firstEnter_creatDesk", true);
		// Runs while firstEnter_creatDesk is unset or true; the flag is cleared after the
		// broadcast whether or not the launcher accepts it, so later launches skip this.
		if(firstEnter)
		{
			// Broadcast to the launcher; the shortcut starts whatever activity handles the custom
			// action below with the default category.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式启动的Intent
			Intent launchIntent = new Intent();
			launchIntent.setAction("com.welsanex.candylepu.main");
			launchIntent.addCategory("android.intent.category.DEFAULT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
			
			// 快捷方式的名称
			String title = "普博士";
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			
			// 快捷图片
			Parcelable icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.lepu_icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
			sendBroadcast(shortcut);
			//在配置文件中保存信息
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("firstEnter_creatDesk", false);
			edit.commit();
		}
	}
	/**
	 * 初始化UI
	 */
	private void init()
	{
		ViewUtils.inject(this);
		// getVersionName returns an empty string if the package lookup fails, which leaves only
		// the title text.
		tv_splash_version.setText("普博士  "+getVersionName());
		//判断是否需要升级:如果配置文件中update为true(默认)，才去检查是否升级，否则创建一个新的线程，2s后进入主页，
		boolean update = sp.getBoolean("update", true);//取配置文件的信息
		if(update)
		{
			//需要升级：
			update();
		}
		else
		{
			//无需升级：2s后进入主页:
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The sleep runs off the UI thread; enterHome is then posted back with
					// runOnUiThread because it starts activities and finishes this one.
					SystemClock.sleep(2000);
					SplashActivity.this.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							//睡眠2s后进入主页
							enterHome();
						}
					});
				}
			}).start();
		}
	}
	/**
	 * 保存手机型号
	 */
	private void saveMode()
	{
		String model = Build.MODEL;
		System.out.println("手机型号------------------"+model);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("mode", model);
		editor.commit();
	}
	/**
	 * 数据库初始化操作
	 */
	private void doDB()
	{
		RemindTestDB remindDB = new RemindTestDB(this);//获取数据库连接
		// Seeding happens only when the fixed uid has no reminders, so later launches do not add
		// duplicate rows.
		List<Remind> reminds = remindDB.getRemindList("123456789");//获取数据库中保存的值
		if(reminds == null || reminds.size()==0)//为空，则初始化数据库
		{
			// i runs from 1 to 7, giving seven reminders whose type equals i; for example type 4
			// gets 14:00, and every seeded reminder starts switched off on all days.
			for(int i=1;i<8;i++)
			{
				Remind r = new Remind();
				r.uid = "123456789";
				r.type = i;//类型id
				switch (i) {
				case 1:
					r.time = "07:00";//时间
					break;
				case 2:
					r.time = "09:00";//时间
					break;
				case 3:
					r.time = "11:00";//时间
					break;
				case 4:
					r.time = "14:00";//时间
					break;
				case 5:
					r.time = "17:00";//时间
					break;
				case 6:
					r.time = "19:00";//时间
					break;
				case 7:
					r.time = "21:00";//时间
					break;
				}
				
				r.monday = 0;//周一到周日是用来表示闹钟是否开红1，关0
		
				r.tuesday = 0;//周二
			
				r.wednesday = 0;//周三
			
				r.thursday = 0;//周四
			
				r.friday = 0;//周五
			
				r.saturday = 0;//周六
				
				r.sunday = 0;//周日
				remindDB.insert(r);
			}
		}
	}
	
	/**
	 * 获取版本号
	 */
	public String getVersionName() 
	{
		// 用来管理手机的APK
		PackageManager pm = getPackageManager();
		// Returned unchanged when the package lookup throws.
		String versionName = "";
		try 
		{
			// 得到应用的信息，即AndroidMainfest.xml中的内容
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 *  检查升级
	 */
	private void update() 
	{
		new Thread(new Runnable() 
		{
			// These fields are set when the Runnable is built on the UI thread, so startTime marks
			// the call to update(), not the moment the thread starts.
			Message message = Message.obtain();
			long startTime = System.currentTimeMillis();
			long endTime = 0;
			long dTime = 0;
			@Override
			public void run() 
			{
				HttpURLConnection conn = null;
				try 
				{
					// Any failure after this point sets one of the error codes, and the finally
					// block still sends the message.
					URL url = new URL(ContextUtils.HOST_NAME+ContextUtils.serverUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					int code = conn.getResponseCode();
					if (code == 200) 
					{
						InputStream inputStream = conn.getInputStream();
						String jsonStr = StreamTools
								.readFromStream(inputStream);
						System.out.println(jsonStr);
						JSONObject jsonObject = new JSONObject(jsonStr);
						// get throws JSONException when a key is missing, which is reported as
						// MSG_JSON_ERROR.
						version = (String) jsonObject.get("version");
						description = (String) jsonObject.get("discription");
						String urlapk = (String) jsonObject.get("apkurl");
						apkurl = ContextUtils.HOST_NAME+urlapk;
						// Exact string comparison: any difference, for example "1.2.0" from the
						// server against "1.2" installed, counts as a new version.
						if (version.equals(getVersionName())) 
						{
							message.what = MSG_ENTER_HOME;
						} else 
						{
							message.what = MSG_UPDATE;
						}
					} 
					else 
					{
						message.what = MSG_SERVER_ERROR;
					}
				}catch (MalformedURLException e) 
				{
					message.what = MSG_URL_ERROR;
					e.printStackTrace();
				}
				catch (IOException e) 
				{
					message.what = MSG_IO_ERROR;
					e.printStackTrace();
				} 
				catch (JSONException e) 
				{
					message.what = MSG_JSON_ERROR;
					// 解析JSonStr出错
					e.printStackTrace();
				}
				finally
				{
					if (conn != null) 
					{
						conn.disconnect();
					}
					// Pads the splash to at least 2000 ms: a check that took 700 ms sleeps another
					// 1300 ms, and one that took 2500 ms sends at once.
					endTime = System.currentTimeMillis();
					dTime = endTime - startTime;
					if(dTime <2000)
					{
						SystemClock.sleep(2000-dTime);
					}
					// Sent from the finally block, so one message reaches the handler for each
					// check whichever path was taken.
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	/**
	 * 检查到服务器的版本信息，弹出是否更新Dialog
	 */
	public void showUpdateDialog()
	{
		// 创建对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Each of the two buttons leads onward, either to download or to enterHome.
		builder.setCancelable(false);// 对话框不可取消
		// 设置标题
		builder.setTitle("有新版本" + version);
		// 设置消息
		builder.setMessage(description);
		builder.setIcon(R.drawable.lepu_icon);
		// 设置按钮
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// 下载
				download();
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				enterHome();
			}
		});

		// 显示到界面
		builder.show();
	}
	/**
	 * 下载APK
	 */
	public void download()
	{
		HttpUtils httpUtils = new HttpUtils();
		// 判断下sdcard是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			Toast.makeText(getApplicationContext(), "手机SD卡不存在", Toast.LENGTH_SHORT).show();
			enterHome();
		} 
		else
		{
			// This path must match the one installApk rebuilds from version.
			httpUtils.download(apkurl, Environment.getExternalStorageDirectory()
					.getAbsolutePath() +"/CandyLePu"+version+".apk", new RequestCallBack<File>() 
			{
				@Override
				public void onFailure(HttpException error, String msg) 
				{
					// A failed download goes straight home without retrying.
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					enterHome();
				}
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) 
				{
					//ResponseInfo<File>是apk下载下来的文件。
					installApk();// 调用安装Apk的方法
				}
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) 
				{
					super.onLoading(total, current, isUploading);
					// Whole-number percentage: 512000 of 2048000 bytes gives 25; multiplying
					// before dividing keeps small fractions from truncating to 0.
					tv_splash_process.setVisibility(View.VISIBLE);
					int progress = (int) (current * 100 / total);
					tv_splash_process.setText("下载进度：" + progress + "%");
				}
			});
		}
	}
	/**
	 *  安装下载的Apk,安装界面返回后进入主页
	 */
	public void installApk() 
	{
		File apkFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+"/CandyLePu"+version+".apk");
		// The installer opens only for an APK that passes the package-name and signature check;
		// otherwise the same toast as a download failure is shown and the app goes home.
		if (!isSignedAsThisApp(apkFile.getAbsolutePath()))
		{
			Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
			enterHome();
			return;
		}
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		//提供可以返回的intent
		startActivityForResult(intent,100);
	}
	/**
	 *  判断下载的Apk是否与当前应用包名相同且签名一致
	 */
	private boolean isSignedAsThisApp(String apkPath)
	{
		try
		{
			PackageManager pm = getPackageManager();
			// Reads the package name and signing certificates from the downloaded archive; a null
			// result means the file could not be parsed.
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName))
			{
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0)
			{
				return false;
			}
			// Comparing sets ignores order and duplicates: the archive passes only with exactly
			// the same distinct signatures as the installed app, not a subset or a superset.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted, so cancelling the installer also leads home.
		if(requestCode == 100)
		{
			enterHome();
		}
	}
	protected void enterHome() 
	{
		//判断是否首次进入：首次则查看引导页面，并设置首次进入为false；否则进入主页面
		boolean firstEnter = sp.getBoolean("firstEnter_guide", true);
		// The flag is committed before navigating, so the guide pages appear only on the first
		// call; every later call from any path above opens HomePageActivity.
		if(firstEnter)
		{
			//使用配置文件提交信息
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("firstEnter_guide", false);
			edit.commit();
			// 跳转用户引导页面
			Intent intent = new Intent(this, UserGuideActivity.class);
			startActivity(intent);
			// finish removes the splash from the back stack, so pressing Back on the next screen
			// does not return here.
			SplashActivity.this.finish();// 关闭闪屏页
		}
		else
		{
			// 跳转到主页面
			Intent intent = new Intent(this, HomePageActivity.class);
			startActivity(intent);
			SplashActivity.this.finish();// 关闭闪屏页
		}
	}
}
