/*
 * Shows friend blood-sugar messages in a pull-to-refresh list. Rows cached in a local database are
 * shown first, then replaced by what the server returns. onCreate reads the cache into oldList,
 * starts a POST when the network is up, and builds the list view once; onCreateView only returns
 * that prebuilt view. A successful response is parsed into newsFriends, written over the cache by
 * saveData, read back into oldList and shown through a fresh adapter. Tapping a row opens
 * NewsFriendItemActivity with that row's object.
 */
package com.welsanex.candylepu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.NewFriendTestDB;
import com.welsanex.candylepu.model.NewsFriend;
import com.welsanex.candylepu.net.ContextUtils;
import com.welsanex.candylepu.net.MyToast;
import com.welsanex.candylepu.net.NetUtils;
import com.welsanex.candylepu.utils.DateUtil;
import com.welsanex.pullrefreshview.PullToRefreshBase;
import com.welsanex.pullrefreshview.PullToRefreshListView;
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

public class NewsFriendFragment extends Fragment {
	private PullToRefreshListView mPtrlv;
	private View view;
	private NewsFriendAdapter adapter;
	/**
	 * Buffer that the response loop appends to. loadNewsFriends never clears it, so any reload
	 * must clear it first, as the pull-down handler does.
	 */
	private List<NewsFriend> newsFriends = new ArrayList<NewsFriend>();
	private SharedPreferences sp;
	private NewFriendTestDB newFriendTestDB;
	/**
	 * Rows as last read from the local database. Every adapter built here is given this list, so
	 * the screen shows stored data rather than newsFriends directly.
	 */
	private List<NewsFriend> oldList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			newFriendTestDB = new NewFriendTestDB(getActivity());
			// The cache is read before any request, so the list has content offline and while the
			// request is in flight.
			oldList = newFriendTestDB.getNewFriend();
			// The request starts only when NetUtils reports a connection; otherwise only cached
			// rows appear until a pull-down.
			if (NetUtils.getNetState(getActivity())) {
				loadNewsFriends();
			}

			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Inflated with the pager as the source of layout parameters but not attached (false),
			// so the same view can later be handed out by onCreateView.
			view = inflater.inflate(R.layout.news_friend_msg,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			mPtrlv = (PullToRefreshListView) view
					.findViewById(R.id.news_ll_friends);
			adapter = new NewsFriendAdapter(oldList);
			mPtrlv.getRefreshableView().setAdapter(adapter);
			Refreshable();
		}
	}

	/**
	 * Sets up the header: pull-up and scroll loading are off, and pulling down loads the list again
	 * and stamps the label, formatted as month-day hour:minute.
	 */
	private void Refreshable() {
		mPtrlv.setPullLoadEnabled(false);
		mPtrlv.setScrollLoadEnabled(false);
		mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// loadNewsFriends appends to newsFriends, so without this clear a second pull
				// would add every friend again and save duplicates.
				newsFriends.clear();
				loadNewsFriends();
				// The label is stamped as soon as the request is sent, because the xUtils send
				// returns before the response arrives.
				mPtrlv.setLastUpdatedLabel(DateUtil.getCurrentDate("MM-dd HH:mm"));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		mPtrlv.setLastUpdatedLabel(DateUtil.getCurrentDate("MM-dd HH:mm"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so when the fragment's view is requested again the
		// cached view is detached from its old container first; otherwise adding it again would
		// throw IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeViewInLayout(view);
		}
		return view;
	}

	/**
	 * Posts the user's id, taken from the "config" preferences with a fixed fallback, to the
	 * friend analysis URL. Results arrive later in the callback, so the returned list is only the
	 * shared buffer as it stands when send returns.
	 */
	private List<NewsFriend> loadNewsFriends() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("u_id", sp.getString("u_id", "123456789"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.selectFriendAnalysisUrl, params,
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
						try {
							JSONObject requestResult = new JSONObject(
									responseInfo.result);
							// The "result" field holds a number as a string. 0 shows a no-messages
							// toast, 1 carries rows under list.data, 2 shows a system-error toast,
							// and any other value does nothing.
							switch (Integer.valueOf(requestResult
									.getString("result"))) {
							case 0:
								if (getActivity() != null) {
									MyToast.show(getActivity(), "暂无好友消息",
											Toast.LENGTH_SHORT);
								}
								break;
							case 1:
								JSONObject listObject = requestResult
										.getJSONObject("list");
								JSONArray jsonArray = listObject
										.getJSONArray("data");
								// Each element becomes a NewsFriend with seven string fields. A
								// missing key throws JSONException, which leaves the loop and
								// skips the save and display steps below.
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject friendObject = (JSONObject) jsonArray
											.get(i);
									NewsFriend newsFriend = new NewsFriend();
									newsFriend.setU_id(friendObject
											.getString("u_id"));
									newsFriend.setB_sugar(friendObject
											.getString("b_sugar"));
									newsFriend.setMax_sugar(friendObject
											.getString("max_sugar"));
									newsFriend.setMin_sugar(friendObject
											.getString("min_sugar"));
									newsFriend.setTest_num(friendObject
											.getString("test_num"));
									newsFriend.setF_id(friendObject
											.getString("f_id"));
									newsFriend.setSuggest(friendObject
											.getString("suggest"));
									newsFriends.add(newsFriend);
								}
								// Only a non-empty result replaces the cache. For example, three
								// elements become three new database rows, while an empty data
								// array leaves the previous rows in place to be shown again.
								if (newsFriends.size() != 0) {
									oldList.clear();
									saveData(newsFriends);
								}
								// The list is reread from the database instead of using
								// newsFriends, so what is displayed is exactly what was stored.
								oldList = newFriendTestDB.getNewFriend();
								adapter = new NewsFriendAdapter(oldList);
								mPtrlv.getRefreshableView()
										.setAdapter(adapter);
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
		return newsFriends;
	}

	/**
	 * Replaces the whole cache: all rows are deleted, then a fresh copy of each item is inserted
	 * in list order. An empty list leaves the database untouched.
	 */
	private void saveData(List<NewsFriend> newsFriends) {
		if (newsFriends.size() != 0) {
			newFriendTestDB.deleteAll();
			for (int i = 0; i < newsFriends.size(); i++) {
				NewsFriend newsFriend = new NewsFriend();
				newsFriend.setU_id(newsFriends.get(i).getU_id());
				newsFriend.setB_sugar(newsFriends.get(i).getB_sugar());
				newsFriend.setMax_sugar(newsFriends.get(i).getMax_sugar());
				newsFriend.setMin_sugar(newsFriends.get(i).getMin_sugar());
				newsFriend.setTest_num(newsFriends.get(i).getTest_num());
				newsFriend.setF_id(newsFriends.get(i).getF_id());
				newsFriend.setSuggest(newsFriends.get(i).getSuggest());
				newFriendTestDB.insertNewFriend(newsFriend);
			}
		}
	}

	/**
	 * Holds a row's child views so a recycled row skips findViewById. It is stored as the row
	 * view's tag.
	 */
	static class ViewHolder {
		LinearLayout itemLl;
		RelativeLayout itemLeft;
		RelativeLayout itemRight;
		TextView itemLeftTitle;
		TextView itemRightTitle;
		TextView itemLeftContext;
		TextView itemRightContext;
	}

	class NewsFriendAdapter extends BaseAdapter {

		List<NewsFriend> list;

		public NewsFriendAdapter(List<NewsFriend> list) {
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

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = null;
			if (getActivity() != null) {
				ViewHolder holder = null;
				// A recycled row is reused only when it is a LinearLayout; its holder is then read
				// back from the tag set when it was first inflated.
				if (convertView != null && convertView instanceof LinearLayout) {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				} else {
					v = View.inflate(getActivity(),
							R.layout.news_friend_msg_item, null);
					holder = new ViewHolder();
					holder.itemLl = (LinearLayout) v
							.findViewById(R.id.news_friend_item_ll);
					holder.itemLeft = (RelativeLayout) v
							.findViewById(R.id.news_friend_left_item_rl);
					holder.itemRight = (RelativeLayout) v
							.findViewById(R.id.news_friend_right_item_rl);
					holder.itemLeftTitle = (TextView) v
							.findViewById(R.id.news_friend_left_item_bloodValue);
					holder.itemLeftContext = (TextView) v
							.findViewById(R.id.news_friend_left_item_context);
					holder.itemRightTitle = (TextView) v
							.findViewById(R.id.news_friend_right_item_bloodValue);
					holder.itemRightContext = (TextView) v
							.findViewById(R.id.news_friend_right_item_context);
					v.setTag(holder);
				}

				// b_sugar is parsed as a Double, so a stored "6" becomes 6.0 and the title shows
				// it with ".0". A non-numeric string makes valueOf throw NumberFormatException.
				Double bloodValue = Double
						.valueOf(list.get(position).getB_sugar());
				// odd rows use the right bubble, even rows the left one;
				// below 4 is shown as low, above 11 as high
				if (position % 2 != 0) {
					holder.itemLeft.setVisibility(View.GONE);
					holder.itemRight.setVisibility(View.VISIBLE);
					// Both bubbles use the same bounds: 3.9 picks the low drawable, 4.0 and 11.0
					// pick the ok drawable, and 11.1 picks the high drawable.
					if (bloodValue < 4) {
						holder.itemRightTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_right_low));
					} else if (bloodValue > 11) {
						holder.itemRightTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_right_high));
					} else {
						holder.itemRightTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_right_ok));
					}
					holder.itemRightTitle.setText("血糖值" + bloodValue);
					holder.itemRightContext.setText(list.get(position)
							.getSuggest());
				} else {
					// Positions 0, 2, 4 land here. Both visibilities are set on every bind because
					// a recycled row may still hold the other bubble's state.
					holder.itemLeft.setVisibility(View.VISIBLE);
					holder.itemRight.setVisibility(View.GONE);
					if (bloodValue < 4) {
						holder.itemLeftTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_left_low));
					} else if (bloodValue > 11) {
						holder.itemLeftTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_left_high));
					} else {
						holder.itemLeftTitle
								.setBackground(getActivity()
										.getResources()
										.getDrawable(
												R.drawable.news_friend_blood_left_ok));
					}
					holder.itemLeftTitle.setText("血糖值" + bloodValue);
					holder.itemLeftContext.setText(list.get(position)
							.getSuggest());
				}

				// The listener is replaced on every bind, and position is final, so a click sends
				// the item at the row's current position. The extra key "newsFriend" matches the
				// one NewsFriendItemActivity reads.
				holder.itemLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent jumpIntent = new Intent(getActivity(),
								NewsFriendItemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsFriend", list.get(position));
						jumpIntent.putExtras(bundle);
						getActivity().startActivity(jumpIntent);
					}
				});
			}
			// Null when the fragment has no activity; otherwise the filled row.
			return v;
		}
	}
}
