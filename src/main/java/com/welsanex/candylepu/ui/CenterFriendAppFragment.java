/*
 * Shows the user's app friends in a list, first from the local AppFriendTestDB table and then,
 * when the network is available, refreshed from the server. onCreate builds the view and adapter
 * once, and every onCreateView returns that same view. getContacts posts the user id, rebuilds the
 * local table from the reply, reads it back and binds a new adapter. The host activity's
 * select_from extra sets the row behaviour. From the centre or add screens, a long press opens
 * CenterFriendAddActivity to delete the friend. From BloodAnalysisActivity, a tap toggles the
 * friend's selection in RecordAppPersonTestDB and shows or hides a check image.
 */
package com.welsanex.candylepu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.AppFriendTestDB;
import com.welsanex.candylepu.db.dao.RecordAppPersonTestDB;
import com.welsanex.candylepu.model.CenterAppFriend;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterFriendAppFragment extends Fragment {

	/**
	 * Rows shown by the adapter. It is replaced by the table contents in onCreate and again after
	 * each server refresh.
	 */
	private List<CenterAppFriend> oldList = new ArrayList<CenterAppFriend>();

	private CenterFriendAppAdapter adapter;
	private ListView centerFriendApp;

	private RecordAppPersonTestDB appPersonTestDB;
	private Intent intent;
	/**
	 * The host activity's select_from extra. It is read once in onCreate and checked by getView
	 * for every row.
	 */
	private String from;
	private SharedPreferences sp;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getActivity() != null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);

			appPersonTestDB = new RecordAppPersonTestDB(getActivity());

			intent = getActivity().getIntent();
			from = intent.getStringExtra("select_from");

			// 联网获取数据
			AppFriendTestDB appFriendTestDB = new AppFriendTestDB(getActivity());
			// The cached table is loaded before the request starts, so the list has rows even when
			// offline. The request completes later, in its callback.
			oldList = appFriendTestDB.getAppFriend();
			if (NetUtils.getNetState(getActivity())) {
				getContacts();
			}
			// 加载模板
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			// The view is inflated here rather than in onCreateView, with vPager supplying only
			// layout parameters (attachToRoot is false). This way repeated onCreateView calls
			// reuse one view and one adapter.
			view = layoutInflater.inflate(
					R.layout.center_friend_app,
					(ViewGroup) getActivity().findViewById(
							R.id.vPager), false);
			// 初始化组件
			centerFriendApp = (ListView) view
					.findViewById(R.id.center_friend_app);
			// 绑定适配器
			adapter = new CenterFriendAppAdapter(oldList);
			centerFriendApp.setAdapter(adapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned on every call. If a previous parent still holds it, it is
		// taken out of that parent first, because a view may have only one parent.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeViewInLayout(view);
		}
		return view;
	}

	/**
	 * 获取联系人
	 */
	private List<CenterAppFriend> getContacts() {
		// This list is filled inside the asynchronous callback, so it is still empty when returned
		// at the end, and onCreate ignores the return value.
		final List<CenterAppFriend> appFList = new ArrayList<CenterAppFriend>();
		RequestParams params = new RequestParams();
		// Sends the stored u_id, with a fixed default when none is saved.
		params.addBodyParameter("userid", sp.getString("u_id", "123456789"));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.getFriendListUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println(responseInfo.result);
						JSONObject requestResult;
						try {
							requestResult = new JSONObject(responseInfo.result);
							switch (Integer.valueOf(requestResult
									.getString("result"))) {
							case 1:
								JSONArray jsonArray = requestResult
										.getJSONArray("list");
								// Each entry maps a_id to AppF_u_id, which the delete screen later
								// sends as uuid. It also maps b_u_id to AppFid, b_u_name to the
								// name and b_u_phone to the number, and the image is always left
								// blank.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject friendObject = (JSONObject) jsonArray
											.get(i);
									CenterAppFriend appF = new CenterAppFriend();
									appF.setAppF_u_id(friendObject
											.getString("a_id"));
									appF.setAppFid(friendObject
											.getString("b_u_id"));
									appF.setAppFname(friendObject
											.getString("b_u_name"));
									appF.setAppFnum(friendObject
											.getString("b_u_phone"));
									appF.setAppFimg("");
									appFList.add(appF);
								}
								// 保存到数据库
								oldList.clear();
								saveDataToDatabase(appFList);
								// 调整adapter
								if (getActivity() != null) {
									AppFriendTestDB appFriendTestDB = new AppFriendTestDB(
											getActivity());
									// Reading the table back after saving means the list shows
									// exactly what was stored, bound through a fresh adapter.
									oldList = appFriendTestDB.getAppFriend();
									adapter = new CenterFriendAppAdapter(
											oldList);
									centerFriendApp.setAdapter(adapter);
								}
								break;

							case 2:
								if (getActivity() != null) {
									MyToast.show(getActivity(), "系统异常",
											Toast.LENGTH_SHORT);
								}
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							// Parse errors are only logged. A failure inside the loop happens
							// before oldList.clear, so the cached rows stay on screen.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (getActivity() != null) {
							MyToast.show(getActivity(), "联网失败",
									Toast.LENGTH_SHORT);
						}
					}
				});
		return appFList;
	}

	// view存储结构
	static class ViewHolder {
		RelativeLayout appLl;
		ImageView appImg;
		TextView appName;
		TextView appNumber;
		ImageView appSelect;
	}

	// adapter
	class CenterFriendAppAdapter extends BaseAdapter {

		List<CenterAppFriend> list;

		/**
		 * The adapter keeps the given list itself, not a copy, so clearing oldList changes what
		 * getCount reports.
		 */
		public CenterFriendAppAdapter(List<CenterAppFriend> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The returned row stays null when the fragment has no activity.
			View view = null;
			if (getActivity() != null) {
				ViewHolder holder;
				// 第一次加载
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					view = View.inflate(getActivity(),
							R.layout.center_friend_app_item, null);
					holder = new ViewHolder();
					holder.appLl = (RelativeLayout) view
							.findViewById(R.id.center_friend_app_ll);
					holder.appImg = (ImageView) view
							.findViewById(R.id.center_friend_app_img);
					holder.appName = (TextView) view
							.findViewById(R.id.center_friend_app_name);
					holder.appNumber = (TextView) view
							.findViewById(R.id.center_friend_app_number);
					holder.appSelect = (ImageView) view
							.findViewById(R.id.center_friend_app_select);
					view.setTag(holder);
				} else {
					// 第n>1次加载
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}
				holder.appName.setText(list.get(position).getAppFname());
				holder.appNumber.setText(list.get(position).getAppFnum());
				// Listeners are set again on every bind because rows are recycled, and each
				// listener captures the row's current position.
				if ("MainCenterActivity".equals(from) || "CenterFriendAddActivity".equals(from)) {
					holder.appSelect.setVisibility(View.GONE);
					holder.appLl
							.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									showUpdateFriend();
									return true;
								}

								// Passes the row's friend along with the CenterFriendAppFragment
								// tag, which opens CenterFriendAddActivity in its read-only delete
								// mode.
								private void showUpdateFriend() {
									Intent intent = new Intent(getActivity(),
											CenterFriendAddActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("appFriendUpdate",
											list.get(position));
									bundle.putString("from",
											"CenterFriendAppFragment");
									intent.putExtras(bundle);
									getActivity().startActivity(intent);
								}
							});
				} else if ("BloodAnalysisActivity".equals(from)) {
					// The check image shows whether RecordAppPersonTestDB already holds this
					// friend. INVISIBLE is used instead of GONE, so the row keeps the same layout
					// in both states.
					boolean recordsStatus = appPersonTestDB
							.getRecordAppPerson(list.get(position));
					if (recordsStatus) {
						holder.appSelect.setVisibility(View.VISIBLE);
					} else {
						holder.appSelect.setVisibility(View.INVISIBLE);
					}
					// A final copy lets the click listener reach this row's holder.
					final ViewHolder holder1 = holder;
					holder.appLl
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Each tap asks the database rather than the image state. A
									// friend not yet stored is inserted and checked, and a stored
									// friend is deleted and unchecked.
									if (!appPersonTestDB.getRecordAppPerson(
											list.get(position))) {
										holder1.appSelect
												.setVisibility(View.VISIBLE);
										appPersonTestDB
												.insertRecordAppPerson(list
														.get(position));
									} else {
										holder1.appSelect
												.setVisibility(View.INVISIBLE);
										appPersonTestDB
												.deleteRecordAppPerson(list
														.get(position));
									}
								}
							});
				}
			}
			return view;
		}
	}

	// 加载到数据库
	private void saveDataToDatabase(List<CenterAppFriend> friends) {
		// The friend table is emptied before inserting, so the stored set is exactly the passed
		// list, and an empty list leaves the table empty. Only name, number and both ids are
		// copied into each new object, with a blank image.
		if (getActivity() != null) {
			AppFriendTestDB appFriendTestDB = new AppFriendTestDB(getActivity());
			appFriendTestDB.deleteAll();
			for (int i = 0; i < friends.size(); i++) {
				CenterAppFriend appFriend = new CenterAppFriend();
				appFriend.setAppFname(friends.get(i).getAppFname());
				appFriend.setAppFnum(friends.get(i).getAppFnum());
				appFriend.setAppFid(friends.get(i).getAppFid());
				appFriend.setAppF_u_id(friends.get(i).getAppF_u_id());
				appFriend.setAppFimg("");
				appFriendTestDB.insertAppFriend(appFriend);
			}
		}
	}
}
