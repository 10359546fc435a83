/*
 * Shows the installed version name and, when the check-update text is tapped, fetches a JSON
 * document on a worker thread, compares its "version" with the installed version name and posts a
 * result code to a main-thread Handler. The handler then shows an update dialog, an up-to-date
 * toast or an error toast. Accepting the dialog downloads the APK to external storage with xUtils,
 * checks that the archive has the same package name and signatures as the running app, and only
 * then opens the system installer. The fields version, description and apkurl are shared state:
 * the worker thread sets them, and the dialog, download and install steps read them, so those
 * steps depend on a check having finished first.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.utils.StreamTools;
import com.welsanex.candylepu.widgets.CustomTopBar;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心    关于
 * 
 */
@SuppressLint("HandlerLeak")
public class CenterAboutActivity extends Activity implements CustomTopBar.OnTopbarLeftButtonListener,
		View.OnClickListener {

	/**
	 * Codes the update-check thread puts in Message.what; each value picks one branch of
	 * handleMessage. The toasts for the URL, IO and JSON errors print 40, 50 and 60 as fixed text,
	 * so changing these values makes the toasts disagree with them.
	 */
	protected static final int MSG_SERVER_ERROR = 10;
	protected static final int MSG_UPDATE = 20;
	protected static final int MSG_ENTER_HOME = 30;
	protected static final int MSG_URL_ERROR = 40;
	protected static final int MSG_IO_ERROR = 50;
	protected static final int MSG_JSON_ERROR = 60;
	/**
	 * Stays null until a check parses the server reply; the dialog title and the APK file name are
	 * built from this value.
	 */
	private String version;
	private String description;
	private String apkurl;
	/**
	 * Filled by ViewUtils.inject in init, so it is null until then.
	 */
	@ViewInject(R.id.tv_lVersion)
	private TextView tv_lVersion;
	@ViewInject(R.id.tv_checkUp)
	private TextView tvCheckUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_about);

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {

		CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerAboutTopBar);
		topbar.setTopbarTitle("关于");
		topbar.setOnTopbarLeftButtonListener(this);
		topbar.setRightButtonGone();
		topbar.setRightTextGone();
		// Must run before tv_lVersion and tvCheckUp are used on the next lines, because injection
		// is what assigns them.
		ViewUtils.inject(this);
		// Shows an empty version when the package lookup in getVersionName fails.
		tv_lVersion.setText("当前版本  " + getVersionName());
		tvCheckUp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_checkUp:
			checkUp();
			break;

		default:
			break;
		}

	}

	// 检查更新
	private void checkUp() {
		// The HTTP request runs off the main thread, because Android rejects network calls made on
		// the main thread; the result comes back only through handler.
		new Thread(new Runnable() {
			// Obtained once when the Runnable is built, so each check sends exactly one message.
			// An exception not caught below leaves what at 0, which matches no case in
			// handleMessage.
			Message message = Message.obtain();

			@Override
			public void run() {
				try {
					URL url = new URL(ContextUtils.HOST_NAME + ContextUtils.serverUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Both timeouts are 5000 ms. A timeout throws SocketTimeoutException, which is
					// an IOException, so it ends in MSG_IO_ERROR.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					// Only status 200 is parsed; any other status, redirects included, gives
					// MSG_SERVER_ERROR.
					if (conn.getResponseCode() == 200) {
						InputStream inputStream = conn.getInputStream();
						String jsonStr = StreamTools.readFromStream(inputStream);
						System.out.println(jsonStr);
						JSONObject jsonObject = new JSONObject(jsonStr);
						// These fields are written here on the worker thread and read later on the
						// main thread by showUpdateDialog, download, the download callback and
						// installApk.
						version = (String) jsonObject.get("version");
						description = (String) jsonObject.get("discription");
						String urlapk = (String) jsonObject.get("apkurl");
						// The "apkurl" value is appended to HOST_NAME, so the server must send a
						// path relative to that host.
						apkurl = ContextUtils.HOST_NAME + urlapk;
						// This is plain string equality, not an ordering: with "2.0" installed,
						// both "2.1" and "1.9" from the server give MSG_UPDATE.
						if (version.equals(getVersionName())) {
							message.what = MSG_ENTER_HOME;
						} else {
							message.what = MSG_UPDATE;
						}
					} else {
						message.what = MSG_SERVER_ERROR;
					}
				} catch (MalformedURLException e) {
					message.what = MSG_URL_ERROR;
					e.printStackTrace();
				} catch (IOException e) {
					message.what = MSG_IO_ERROR;
					e.printStackTrace();
				} catch (JSONException e) {
					message.what = MSG_JSON_ERROR;
					e.printStackTrace();
				} finally {
					// Sending from finally reaches the main thread on success and on every caught
					// error.
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	// 获取当前的版本
	public String getVersionName() {
		PackageManager manager = this.getPackageManager();
		PackageInfo packageInfo;
		String versionName = "";
		try {
			packageInfo = manager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		return versionName;
	}

	// 提醒用户更新
	public void showUpdateDialog() {
		// Not cancelable, so the back key or a tap outside the dialog does not close it; only the
		// two buttons do.
		AlertDialog.Builder builder = new AlertDialog.Builder(CenterAboutActivity.this);
		builder.setCancelable(false);
		builder.setTitle("有新版本" + version);
		builder.setMessage(description);
		builder.setIcon(R.drawable.lepu_icon);
		builder.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download();
			}

		});
		// A null listener means this button only dismisses the dialog.
		builder.setNegativeButton("下次再说", null);
		builder.show();
	}

	// 下载apk
	public void download() {

		HttpUtils utils = new HttpUtils();
		// Downloads only when the storage state is MEDIA_MOUNTED; otherwise it just shows the
		// no-SD-card toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The target is the external storage root plus "/CandyLePu" plus version plus ".apk",
			// for example ".../CandyLePu2.1.apk". onSuccess and installApk rebuild the same path,
			// so all three must stay identical.
			utils.download(apkurl, Environment.getExternalStorageDirectory().getAbsolutePath() + "/CandyLePu"
					+ version + ".apk", new RequestCallBack<File>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CandyLePu"
							+ version + ".apk";
					// The file is checked before install; installApk runs only for an archive that
					// passes.
					if (isSignedLikeThisApp(apkPath)) {
						installApk();
					} else {
						// A rejected file is removed so it does not remain on external storage.
						new File(apkPath).delete();
						Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					}
				}

				// Only defers to the base class; no progress is shown.
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "手机SD卡不存在", Toast.LENGTH_SHORT).show();
		}

	}

	// 校验下载的apk与当前应用的包名和签名一致
	private boolean isSignedLikeThisApp(String apkPath) {
		// Returns true only when the archive parses, has at least one signature, declares this
		// app's package name and carries signatures equal to the installed ones.
		// getPackageArchiveInfo gives null for a file it cannot parse, and that case is rejected
		// first.
		PackageManager manager = getPackageManager();
		PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays element by element in order, so a different count
			// or order of signatures gives false.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 安装apk
	public void installApk() {
		Intent intent = new Intent();
		// ACTION_VIEW with the package-archive MIME type is handled by the system package
		// installer.
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CandyLePu"
						+ version + ".apk")), "application/vnd.android.package-archive");
		// Request code 100 is not checked anywhere; onActivityResult only calls super.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onTopbarLeftButtonSelected() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and returns false without passing to super; every other key goes
		// to the default handling.
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and may show dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				// A screen already left has no window for the dialog.
				if (!isFinishing()) {
					showUpdateDialog();
				}
				break;
			case MSG_ENTER_HOME:
				Toast.makeText(getApplicationContext(), "您当前已经是最新版本，无需更新", Toast.LENGTH_SHORT).show();
				break;
			case MSG_SERVER_ERROR:
				Toast.makeText(getApplicationContext(), "亲！ 网络连接失败。。。", Toast.LENGTH_SHORT).show();
				break;
			case MSG_URL_ERROR:
				Toast.makeText(getApplicationContext(), "错误码：40", Toast.LENGTH_SHORT).show();
				break;
			case MSG_IO_ERROR:
				Toast.makeText(getApplicationContext(), "错误码：50", Toast.LENGTH_SHORT).show();
				break;
			case MSG_JSON_ERROR:
				Toast.makeText(getApplicationContext(), "错误码：60", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
