/*
 * Drives the personal-centre screen: it shows or hides account options by login state, starts the
 * other screens, runs a blood-test cloud backup, handles logout, and sets a round avatar from the
 * camera, the gallery or a crop. Login state lives in the "config" SharedPreferences under
 * loginSuccess, u_id and username; uid is copied from it once in init and used by onResume and the
 * backup path. The backup runs in a fixed order: upload local rows on a worker thread, mark them
 * locally on the UI thread, download the server's rows for a date window, then delete that window
 * locally and insert the download. Picture choices go through startActivityForResult, and
 * onActivityResult tells them apart by request code.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.MyApplication;
import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.BloodTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.model.BloodTest;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.ImageTools;
import com.welsanex.candylepu.net.ImageUtilBase;
import com.welsanex.candylepu.net.IntentUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.candylepu.widgets.CustomTopBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and top-bar listener, so every registered view lands in
 * onClick and the top bar's left button lands in onTopbarLeftButtonSelected.
 */
@SuppressLint({"SimpleDateFormat", "NewApi", "WorldWriteableFiles"})
public class MainCenterActivity extends Activity implements
        CustomTopBar.OnTopbarLeftButtonListener, View.OnClickListener {
    // Request codes for startActivityForResult; onActivityResult switches on them, so each must
    // stay distinct.
    private static final int TAKE_PICTURE = 0;
    private static final int CHOOSE_PICTURE = 1;
    private static final int CROP = 2;
    // Divisor for both sides of a photo before it is shown: a 3000x2000 capture becomes 600x400,
    // which is 1/25 of the pixels.
    private static final int SCALE = 5;
    // Kept apart from CROP so the crop tool's own result is not handled as a new request to crop.
    private static final int CROP_PICTURE = 3;
    // The @ViewInject fields stay null until ViewUtils.inject runs in init; before that, any use
    // of them throws.
    @ViewInject(R.id.center_user_unlogin)
    private LinearLayout centerUserUnlogin;
    @ViewInject(R.id.center_user_logout)
    private LinearLayout centerUserLogout;
    @ViewInject(R.id.center_user_login)
    private LinearLayout centerUserLogin;
    @ViewInject(R.id.center_land)
    private TextView centerLand;
    @ViewInject(R.id.center_regist)
    private TextView centerRegist;
    @ViewInject(R.id.center_unlogin)
    private TextView centerUnlogin;
    @ViewInject(R.id.center_info_layout)
    private RelativeLayout centerInfo;
    @ViewInject(R.id.center_friend_layout)
    private RelativeLayout centerFriend;
    @ViewInject(R.id.center_password_layout)
    private RelativeLayout centerPassword;
    @ViewInject(R.id.center_yun_layout)
    private RelativeLayout centerYun;
    @ViewInject(R.id.center_setting_layout)
    private RelativeLayout centerSet;
    @ViewInject(R.id.center_guide_layout)
    private RelativeLayout centerGuide;
    @ViewInject(R.id.center_clause_layout)
    private RelativeLayout centerClause;
    @ViewInject(R.id.center_flee_layout)
    private RelativeLayout centerFlee;
    @ViewInject(R.id.center_about_layout)
    private RelativeLayout centerAbout;
    @ViewInject(R.id.center_usebutton)
    private ImageView centerUsebutton;
    @ViewInject(R.id.login_out_button)
    private Button centerLogout;
    // Opened in init on "config"; loginSuccess, u_id and username are read from it here and
    // written by backLogin.
    private SharedPreferences sp;
    @ViewInject(R.id.center_username)
    private TextView centerUserName;
    // Read once in init; a login made elsewhere while this instance is alive is not seen until
    // init runs again.
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because findViewById and ViewUtils.inject in init search
        // this view tree.
        setContentView(R.layout.activity_center);
        init();
        // 把当前activity加入到集合中
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * 控件初始化
     */
    private void init() {
        // The top bar is looked up directly, not injected, and only its left button and title are
        // kept.
        CustomTopBar topbar = (CustomTopBar) findViewById(R.id.centerTopBar);
        topbar.setTopbarTitle("个人中心");
        topbar.setOnTopbarLeftButtonListener(this);
        topbar.setRightButtonGone();
        topbar.setRightTextGone();

        // sp has to exist before uid is read from it two lines below and before onResume calls
        // sp.getBoolean.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        // Fills every @ViewInject field; the setOnClickListener calls below depend on it having
        // run.
        ViewUtils.inject(this);
        // With no stored u_id, uid becomes 123456789, the same value backLogin writes; the login
        // checks treat that value as logged out.
        uid = sp.getString("u_id", "123456789");

        // 注册监听器
        centerUsebutton.setOnClickListener(this);
        // Each registered view routes to onClick, which tells them apart by view id.
        centerLand.setOnClickListener(this);
        centerRegist.setOnClickListener(this);
        centerLogout.setOnClickListener(this);
        centerUnlogin.setOnClickListener(this);
        centerInfo.setOnClickListener(this);
        centerFriend.setOnClickListener(this);
        centerPassword.setOnClickListener(this);
        centerYun.setOnClickListener(this);
        centerSet.setOnClickListener(this);
        centerGuide.setOnClickListener(this);
        centerClause.setOnClickListener(this);
        centerFlee.setOnClickListener(this);
        centerAbout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing loginSuccess key counts as true here, so with no key the result rests on uid;
        // onClick and saveData use false as the default instead.
        if (sp.getBoolean("loginSuccess", true) && !TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {
            centerUsebutton.setBackgroundResource(R.drawable.data_analysis_usebg);
            centerUserName.setText(sp.getString("username", ""));
            // Logged in: the info, friend and password rows and the logout blocks are shown, and
            // the login/register block is hidden.
            centerInfo.setVisibility(View.VISIBLE);
            centerFriend.setVisibility(View.VISIBLE);
            centerPassword.setVisibility(View.VISIBLE);

            centerUserLogin.setVisibility(View.GONE);
            centerUserUnlogin.setVisibility(View.VISIBLE);
            centerUserLogout.setVisibility(View.VISIBLE);
        } else {
            centerUsebutton.setBackgroundResource(R.drawable.data_analysis_usebg);
            centerUserName.setText("该用户未登录");
            centerInfo.setVisibility(View.GONE);
            centerFriend.setVisibility(View.GONE);
            centerPassword.setVisibility(View.GONE);

            centerUserLogin.setVisibility(View.VISIBLE);
            centerUserUnlogin.setVisibility(View.GONE);
            centerUserLogout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int rid = v.getId();
        // Every case except the avatar, logout, cloud and unlogin entries just starts another
        // activity; unknown ids fall to default and do nothing.
        switch (rid) {
            case R.id.center_usebutton:
                selectPicMethod();
                break;
            // 登录
            case R.id.center_land:
                Intent intentLand = new Intent(this, LoginActivity.class);
                startActivity(intentLand);
                break;
            // 注册
            case R.id.center_regist:
                Intent intentRegist = new Intent(this, RegistActivity.class);
                startActivity(intentRegist);
                break;
            // 注销用户
            case R.id.center_unlogin:
                outOfLogin();
                break;
            // 个人信息
            case R.id.center_info_layout:
                Intent intentInfo = new Intent(this, CenteUserInfoActivity.class);
                startActivity(intentInfo);
                break;
            // 我的好友
            case R.id.center_friend_layout:
                Intent intent = new Intent(this, CenterFriendActivity.class);
                intent.putExtra("select_from", "MainCenterActivity");
                startActivity(intent);
                break;
            // 修改密码
            case R.id.center_password_layout:
                Intent intentPsw = new Intent(this, CenterPasswordActivity.class);
                startActivity(intentPsw);
                break;
            // 云备份
            case R.id.center_yun_layout:
            // The login test is repeated inside saveData, so the backup runs only when both checks
            // pass.
            if (sp.getBoolean("loginSuccess", false) && !TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {

                saveData();
            } else {
                showLoginDialog();
            }
            break;
            // 设置
            case R.id.center_setting_layout:
                Intent intentSet = new Intent(this, CenterSetActivity.class);
                startActivity(intentSet);
                break;
            // 首次引导
            case R.id.center_guide_layout:
                Intent intentGuide = new Intent(this, UserGuideActivity.class);
                startActivity(intentGuide);
                break;
            // 免责声明
            case R.id.center_clause_layout:
                Intent intentClause = new Intent(this, CenterClauseActivity.class);
                startActivity(intentClause);
                break;
            // 意见反馈
            case R.id.center_flee_layout:
                Intent intentFlee = new Intent(this, CenterFeelActivity.class);
                startActivity(intentFlee);
                break;
            // 关于
            case R.id.center_about_layout:
                Intent intentAbout = new Intent(this, CenterAboutActivity.class);
                startActivity(intentAbout);
                break;
            // 退出登录
            case R.id.login_out_button:
                // Logout closes the app through MyApplication but leaves the login keys in sp
                // unchanged, unlike backLogin.
                Logout();
                break;
            default:
                break;
        }
    }

    private void showLoginDialog() {
        // Only the negative button starts login; the positive button, labelled cancel, has a null
        // listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友好提示：");
        builder.setMessage("用户未登录，请登录后云备份数据!!!");
        // IntentUtils is handed this activity and LoginActivity; this screen stays open under it,
        // and onResume refreshes the views on return.
        builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IntentUtils.IntentAction(MainCenterActivity.this, LoginActivity.class);
            }
        });

        builder.setPositiveButton("取消", null);
        builder.show();
    }

    // Cloud backup: uploads the local rows returned by getBloodList(0, uid), then fetches the
    // server's rows for uid once the upload has gone through (saveSuccess).
    private void saveData() {

        // The local rows for uid are loaded before the login check, so the query runs even when
        // nothing is sent.
        final BloodTestDB bloodTestDB = new BloodTestDB(this);
        ArrayList<BloodTest> bloodListAll = bloodTestDB.getBloodList(0, uid);

        // Local rows are uploaded only when there are any; with none, the server download runs at
        // once.
        if (sp.getBoolean("loginSuccess", false) && !TextUtils.isEmpty(uid) && !"123456789".equals(uid)) {
            if (bloodListAll.size() != 0) {
                cloudSaveData(bloodListAll);
            } else {
                cloudBloodData(uid);
            }
        }
    }

    private void cloudBloodData(String u_id) {
        final List<BloodTest> bloodTests = new ArrayList<BloodTest>();
        // The request body has uid and the time window; the server's rows are filtered by them.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", u_id);
        // The window's ends come from DateUtil and are passed on to the local delete, so the span
        // cleared and the span downloaded match.
        final String startTime = DateUtil.getCurrentMonth(-6);
        final String endTime = DateUtil.getCurrentMonthLastDay(0);

        // startTime gets " 00:00:00" and endTime " 23:59:59", so both bound days are fetched whole.
        params.addBodyParameter("startTime", startTime + " "
                + "00:00:00");
        params.addBodyParameter("endTime", endTime + " "
                + "23:59:59");

        HttpUtils http = new HttpUtils();
        // xUtils sends the POST off the UI thread and calls these callbacks back on the main
        // thread, which is why onSuccess can show a toast directly.
        http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
                + ContextUtils.queryBloodUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                        try {
                            JSONObject requestResult = new JSONObject(responseInfo.result);
                            // result 0 shows an error toast and 1 means the list is present; any
                            // other value does nothing and leaves local data untouched.
                            int result = Integer.valueOf(requestResult.getString("result"));
                            switch (result) {
                                case 0:
                                    MyToast.show(MainCenterActivity.this, "同步数据错误", Toast.LENGTH_SHORT);
                                    break;
                                case 1:
                                    // Each server object becomes one BloodTest, mapping u_id,
                                    // testdate, testdata, state, medicine, fruit, wine and food to
                                    // the model's fields.
                                    JSONArray jsonArray = requestResult.getJSONArray("list");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject bloodObject = (JSONObject) jsonArray.get(i);

                                        BloodTest bloodTest = new BloodTest();
                                        bloodTest.setUid(bloodObject.getString("u_id"));
                                        // Every downloaded row gets sync 1, so the delete(1, ...)
                                        // run by the next download removes it again.
                                        bloodTest.setSync(1);

                                        // testdate is read in ISO style with a literal T between
                                        // date and time and no time zone, so it is parsed in the
                                        // device's zone.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                        String testDate = bloodObject.getString("testdate");
                                        Date date = new Date();
                                        // If parsing fails, date keeps the current time from new
                                        // Date(), and the row is saved under now instead of being
                                        // dropped.
                                        try {
                                            date = sdf.parse(testDate);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // The one parsed Date is split into four fields: date as
                                        // yyyy-MM-dd, month as yyyy-MM, day as a number (the text
                                        // 07 becomes 7) and time as HH:mm:ss.
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                        bloodTest.setDate(df.format(date));

                                        DateFormat df2 = new SimpleDateFormat(
                                                "yyyy-MM");
                                        bloodTest.setDateMonth(df2.format(date));

                                        DateFormat df3 = new SimpleDateFormat("dd");
                                        bloodTest.setDay(Integer.valueOf(df3.format(date)));

                                        DateFormat df4 = new SimpleDateFormat(
                                                "HH:mm:ss");
                                        bloodTest.setTime(df4.format(date));
                                        bloodTest.setBloodValue(bloodObject.getString("testdata"));
                                        // state is read as an int and stored as the meal value;
                                        // the other fields are read as strings.
                                        bloodTest.setMeal(bloodObject.getInt("state"));
                                        bloodTest.setDrug(bloodObject.getString("medicine"));
                                        bloodTest.setFruit(bloodObject.getString("fruit"));
                                        bloodTest.setWine(bloodObject.getString("wine"));
                                        bloodTest.setFood(bloodObject.getString("food"));
                                        bloodTests.add(bloodTest);
                                    }
                                    // Reached only after the whole array parses; a JSONException
                                    // partway through skips the local replace, so no partial list
                                    // is stored.
                                    saveData(bloodTests, startTime, endTime);
                                    break;

                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        // Any transport error gives the same network-failure toast; nothing local
                        // is changed.
                        MyToast.show(MainCenterActivity.this, "联网失败", Toast.LENGTH_SHORT);
                    }
                });
    }


    // delete runs before the insert, so the rows from the server replace what it removes instead
    // of being added to it: uid's synced rows dated from startTime to endTime, the span fetched.
    // An empty list still clears that span and then inserts nothing.
    private void saveData(List<BloodTest> bloodTests, String startTime, String endTime) {
        BloodTestDB bloodTestDB = new BloodTestDB(this);
        bloodTestDB.delete(1, uid, startTime, endTime);
        bloodTestDB.insertBloodDataAll(bloodTests);
        MyToast.show(this, "数据同步成功", Toast.LENGTH_SHORT);
    }

    private void cloudSaveData(final ArrayList<BloodTest> bloodListAll) {
        // The upload blocks, so it runs on a new thread; its reply is handed back to the UI thread
        // before any view or database work.
        new Thread(new Runnable() {
            // The field is written by the worker thread and read by the inner Runnable after
            // runOnUiThread posts it.
            private String result = null;

            @Override
            public void run() {

                // Sends the whole local list and uid as JSON; null is taken to mean no reply, and
                // otherwise a result code comes back as a string.
                result = NetUtils.doPostOfHttpClientJson(MainCenterActivity.this, bloodListAll,
                        ContextUtils.bloodTestUrl, uid);

                // Toasts and saveSuccess touch the UI, so they run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // null gives the network-failure toast; the string 0 means the upload was
                        // refused; 1 goes on to saveSuccess; anything else is ignored.
                        if (result == null) {
                            MyToast.show(MainCenterActivity.this, "联网失败", Toast.LENGTH_SHORT);
                        } else {
                            switch (Integer.valueOf(result)) {
                                case 0:
                                    MyToast.show(MainCenterActivity.this, "上传失败", Toast.LENGTH_SHORT);
                                    break;
                                case 1:
                                    saveSuccess();
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    // Runs on the UI thread after a successful upload, updates the local rows for uid, then
    // fetches the server's rows.
    private void saveSuccess() {
        MyToast.show(this, "上传成功", Toast.LENGTH_SHORT);
        BloodTestDB bloodTestDB = new BloodTestDB(this);
        // updateBloodData returns a count. Only a count above zero is reported as success.
        int count = bloodTestDB.updateBloodData(uid);
        if (count > 0) {
            MyToast.show(this, "修改状态成功", Toast.LENGTH_LONG);
        } else {
            MyToast.show(this, "修改状态失败", Toast.LENGTH_LONG);
        }
        // The download starts whatever the update count was, so a failed update still refreshes
        // the local data from the server.
        cloudBloodData(uid);
    }


    /**
     * 注销用户
     */
    private void outOfLogin() {
        // 安全验证
        new AlertDialog.Builder(this).setMessage("是否注销用户").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button clears the session; cancel has a null listener and
                // leaves everything as it was.
                backLogin();
            }
        }).setNegativeButton("取消", null).show();
    }

    private void backLogin() {
        // These values match the logged-out test in onResume and onClick: loginSuccess false and
        // u_id 123456789.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("loginSuccess", false);
        editor.putString("u_id", "123456789");
        editor.putString("username", "");
        // commit writes synchronously, so the logged-out state is stored before LoginActivity
        // starts.
        editor.commit();

        // Both record tables are emptied so no list from this account is left for the next login.
        RecordAppPersonTestDB recordAppPersonTestDB = new RecordAppPersonTestDB(this);
        recordAppPersonTestDB.deleteAllRecordAppPerson();

        RecordPhonePersonTestDB recordPhonePersonTestDB = new RecordPhonePersonTestDB(this);
        recordPhonePersonTestDB.deleteAllRecordPhonePerson();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task, and finish
        // closes this screen so back does not return to a logged-out centre.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 退出登录
     */
    private void Logout() {
        // Clears the same two tables as backLogin, then closes the activities registered with
        // MyApplication, this one included from onCreate.
        RecordAppPersonTestDB recordAppPersonTestDB = new RecordAppPersonTestDB(this);
        recordAppPersonTestDB.deleteAllRecordAppPerson();

        RecordPhonePersonTestDB recordPhonePersonTestDB = new RecordPhonePersonTestDB(this);
        recordPhonePersonTestDB.deleteAllRecordPhonePerson();
        MyApplication.getInstance().exit();
    }

    // Offers camera or gallery; isCrop decides whether the result goes through the crop step
    // (CROP) or straight to display (TAKE_PICTURE or CHOOSE_PICTURE).
    public void showPicturePicker(Context context, final boolean isCrop) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("图片来源");
        builder.setNegativeButton("取消", null);
        builder.setItems(new String[]{"拍照", "相册"},
                new DialogInterface.OnClickListener() {
                    // A listener field, so the code chosen in one branch is what
                    // startActivityForResult receives.
                    int REQUEST_CODE;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                String fileName;
                                // With crop, each capture gets a new file name, and the name is
                                // stored under tempName so onActivityResult can find the file
                                // again.
                                if (isCrop) {
                                    REQUEST_CODE = CROP;
                                    SharedPreferences sharedPreferences = getSharedPreferences(
                                            "temp", MODE_PRIVATE);
                                    // Removes the file from the previous cropped capture before
                                    // its name in tempName is overwritten; with no stored name the
                                    // empty string is passed.
                                    ImageTools.deletePhotoAtPathAndName(
                                            Environment
                                                    .getExternalStorageDirectory()
                                                    .getAbsolutePath(),
                                            sharedPreferences.getString(
                                                    "tempName", ""));
                                    // A millisecond timestamp plus .jpg gives a new name each
                                    // time, so an earlier temp file is not reused.
                                    fileName = String.valueOf(System
                                            .currentTimeMillis())
                                            + ".jpg";

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("tempName", fileName);
                                    // Saved before the camera starts, because the CROP result may
                                    // come back with no data and then only this name leads to the
                                    // file.
                                    editor.commit();
                                } else {
                                    // Without crop, the camera always writes external storage
                                    // /image.jpg, which the TAKE_PICTURE case decodes from that
                                    // fixed path.
                                    REQUEST_CODE = TAKE_PICTURE;
                                    fileName = "image.jpg";
                                }
                                // EXTRA_OUTPUT makes the camera write the full image to this file.
                                Uri imageUri = Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), fileName));
                                openCameraIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(openCameraIntent,
                                        REQUEST_CODE);
                                break;
                            case 1:
                                Intent openAlbumIntent = new Intent(
                                        Intent.ACTION_GET_CONTENT);
                                // Gallery picks use CROP or CHOOSE_PICTURE; TAKE_PICTURE is only
                                // for the camera.
                                if (isCrop) {
                                    REQUEST_CODE = CROP;
                                } else {
                                    REQUEST_CODE = CHOOSE_PICTURE;
                                }
                                // Points the chooser at external media images so only pictures are
                                // offered.
                                openAlbumIntent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(openAlbumIntent,
                                        REQUEST_CODE);
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /*
     * 处理拍照、相册、裁剪的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result is ok
        if (resultCode == RESULT_OK) {
            // Cancelled or failed results skip every case, so no file is read and the avatar stays
            // as it was.
            switch (requestCode) {
                // The photo comes from the fixed image.jpg that the non-crop camera branch set as
                // EXTRA_OUTPUT.
                case TAKE_PICTURE: {
                    Bitmap bm = BitmapFactory
                            .decodeFile(Environment
                                    .getExternalStorageDirectory()
                                    + "/image.jpg"); // 从SD卡中找头像，转换成Bitmap

                    // Both sides are divided by SCALE, so a 4000x3000 photo becomes 800x600 before
                    // rounding.
                    Bitmap bt = ImageTools.zoomBitmap(bm, bm.getWidth()
                            / SCALE, bm.getHeight()
                            / SCALE);
                    // The full-size bitmap is released once the small copy exists; bt stays in use
                    // for display and saving.
                    bm.recycle();
                    centerUsebutton.setImageBitmap(ImageUtilBase.toRound(bt, 5000)); // 将图片显示到ImageView中
                    // The scaled copy is also written to external storage under a
                    // current-millisecond name.
                    ImageTools.savePhotoToSDCard(bt, Environment
                            .getExternalStorageDirectory()
                            .getAbsolutePath(), String.valueOf(System
                            .currentTimeMillis()));

                    break;

                }
                case CROP: {
                    // A gallery pick returns its Uri in data; the camera call, given EXTRA_OUTPUT,
                    // is handled through the else branch.
                    Uri originalUri = null;
                    if (data != null) {
                        originalUri = data.getData();
                        System.out.println("Data");
                    } else {
                        System.out.println("File");
                        // The file name is rebuilt from tempName, which showPicturePicker stored
                        // before starting the camera.
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "temp", MODE_PRIVATE);
                        String fileName = sharedPreferences.getString(
                                "tempName", "");
                        // 将原始图片的路径保存到Uri
                        originalUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), fileName));
                    }
                    // The image goes to the system crop tool for a 500x500 square, and that result
                    // returns under CROP_PICTURE.
                    cropImage(originalUri, 500, 500, CROP_PICTURE);

                    break;
                }
                // The crop result is read first as a file at the returned Uri's path, then as the
                // data bitmap in the extras.
                case CROP_PICTURE: {
                    Bitmap bitmap = null;
                    Uri uri = data.getData();

                    if (uri != null) {
                        bitmap = BitmapFactory.decodeFile(uri.getPath());
                    }
                    // With return-data set in cropImage, the cropped bitmap comes back in the
                    // extras under data when no file decodes.
                    if (bitmap == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            bitmap = (Bitmap) bundle.get("data");
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        }
                    }
                    centerUsebutton.setImageBitmap(ImageUtilBase.toRound(bitmap, 5000));
                    break;
                }
                // Reached from selectPicMethod's pick or the gallery branch without crop; there is
                // no crop step, only scaling.
                case CHOOSE_PICTURE: {
                    ContentResolver resolver = getContentResolver();
                    // 照片的原始资源地址
                    Uri originalUri = data.getData();
                    try {
                        // 使用ContentProvider通过URI获取原始图片
                        Bitmap photoScaled = MediaStore.Images.Media.getBitmap(
                                resolver, originalUri);
                        // The bitmap is scaled by SCALE and the original recycled before display,
                        // so the large decoded image is not kept.
                        if (photoScaled != null) {
                            // 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
                            Bitmap smallBitmap = ImageTools.zoomBitmap(
                                    photoScaled, photoScaled.getWidth() / SCALE,
                                    photoScaled.getHeight() / SCALE);
                            // 释放原始图片占用的内存，防止out of memory异常发生
                            photoScaled.recycle();
                            centerUsebutton.setImageBitmap(ImageUtilBase.toRound(smallBitmap, 5000));
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    // Asks the system crop activity for a square crop (aspect 1:1) of outputX by outputY, returned
    // as JPEG.
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // return-data puts the cropped bitmap in the result's extras; CROP_PICTURE reads it from
        // there when no file decodes.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }

    // The avatar button uses this path: it picks from images through ACTION_PICK and reports back
    // as CHOOSE_PICTURE, with no crop.
    private void selectPicMethod() {
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        startActivityForResult(intent, CHOOSE_PICTURE);
    }

    @Override
    public void onTopbarLeftButtonSelected() {
        // The left top-bar button closes only this screen; login state and stored data are left
        // unchanged.
        finish();
    }

}
