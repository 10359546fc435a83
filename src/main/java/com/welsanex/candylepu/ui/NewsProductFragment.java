/*
 * Shows product push articles in a pull-to-refresh list, with the same cache-then-network flow as
 * the friend list. Cached rows from a local database appear at once, and a POST fetches fresh
 * ones. A successful non-empty result replaces the cache and is reread for display. The view is
 * built once in onCreate and returned by onCreateView. Each row shows title, HTML content, source
 * and date, and opens NewsProductItemActivity with the row's object when tapped.
 */
package com.welsanex.candylepu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.NewProductTestDB;
import com.welsanex.candylepu.model.NewsProduct;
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

public class NewsProductFragment extends Fragment {
	private PullToRefreshListView mPtrlv;
	private View view;
	private NewsProductAdapter adapter;
	/**
	 * Rows last read from the product cache; both adapters created here are built over this list.
	 */
	private ArrayList<NewsProduct> oldList = new ArrayList<NewsProduct>();
	/**
	 * Response buffer that each request appends to, so the pull-down handler clears it before
	 * every reload.
	 */
	private ArrayList<NewsProduct> newsProducts = new ArrayList<NewsProduct>();
	private SharedPreferences sp;
	private NewProductTestDB newProductTestDB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			sp = getActivity().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			newProductTestDB = new NewProductTestDB(getActivity());
			// Reading the cache before the request gives the list content offline and while the
			// request is in flight.
			oldList = newProductTestDB.getNewProduct();
			if (NetUtils.getNetState(getActivity())) {
				loadNewsProducts();
			}

			LayoutInflater inflater = getActivity().getLayoutInflater();
			view = inflater.inflate(R.layout.news_product_msg,
					(ViewGroup) getActivity().findViewById(R.id.vPager), false);
			mPtrlv = (PullToRefreshListView) view
					.findViewById(R.id.news_ll_product);
			adapter = new NewsProductAdapter(oldList);
			mPtrlv.getRefreshableView().setAdapter(adapter);
			Refreshable();
		}
	}

	/**
	 * Only pull-down is active: it clears the buffer, resends, and stamps the label as month-day
	 * hour:minute. Pull-up does nothing.
	 */
	private void Refreshable() {
		mPtrlv.setPullLoadEnabled(false);
		mPtrlv.setScrollLoadEnabled(false);
		mPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				newsProducts.clear();
				loadNewsProducts();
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
		// The cached view is detached from any previous container because a view that already has
		// a parent cannot be added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeViewInLayout(view);
		}
		return view;
	}

	/**
	 * The id stored under preference key "u_id" is sent as body field "uid", with a fixed fallback
	 * when none is stored. The callback fills newsProducts later, so the returned list holds only
	 * what has arrived by the time send returns.
	 */
	private ArrayList<NewsProduct> loadNewsProducts() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", sp.getString("u_id", "123456789"));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, ContextUtils.HOST_NAME
				+ ContextUtils.productPushUrl, params,
				new RequestCallBack<String>() {
					// One field is reused across loop iterations, but each iteration assigns a new
					// object, so every list entry is distinct.
					NewsProduct newsProduct;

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
							// 1 carries rows under list.data and 2 shows an error toast; unlike
							// the friend list, 0 and any other value do nothing.
							switch (Integer.valueOf(requestResult
									.getString("result"))) {
							case 1:
								JSONObject listObject = requestResult
										.getJSONObject("list");
								JSONArray jsonArray = listObject
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject productObject = (JSONObject) jsonArray
											.get(i);
									newsProduct = new NewsProduct();
									newsProduct.setP_id(productObject
											.getString("p_id"));
									newsProduct.setP_title(productObject
											.getString("p_title"));
									newsProduct.setP_content(productObject
											.getString("p_content"));
									// The value must contain "T": otherwise indexOf returns -1 and
									// substring(0, -1) throws StringIndexOutOfBoundsException,
									// which the JSONException handler does not catch.
									String p_createtime = productObject
											.getString("p_createtime");
									// keep only the date part before "T"
									newsProduct
											.setP_createtime(p_createtime
													.substring(
															0,
															p_createtime
																	.indexOf("T")));
									newsProduct.setP_creater(productObject
											.getString("p_creater"));
									newsProduct.setP_imgurl(productObject
											.getString("p_imgurl"));
									newsProducts.add(newsProduct);
								}
								// An empty data array leaves the cache and the rows on screen
								// unchanged. Otherwise the database is overwritten and reread, so
								// the list shows exactly what was stored.
								if (newsProducts.size() != 0) {
									oldList.clear();
									saveData(newsProducts);
								}
								oldList = newProductTestDB.getNewProduct();
								adapter = new NewsProductAdapter(oldList);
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
						// A network failure shows the same toast as result 2, so the user cannot
						// tell the two cases apart.
						if (getActivity() != null) {
							MyToast.show(getActivity(), "系统异常",
									Toast.LENGTH_SHORT);
						}
					}
				});
		return newsProducts;
	}

	/**
	 * Deletes every cached product, then inserts a copy of each item in order; an empty list skips
	 * both steps.
	 */
	private void saveData(List<NewsProduct> newsProducts) {
		if (newsProducts.size() != 0) {
			newProductTestDB.deleteAll();
			for (int i = 0; i < newsProducts.size(); i++) {
				NewsProduct newsProduct = new NewsProduct();
				newsProduct.setP_id(newsProducts.get(i).getP_id());
				newsProduct.setP_title(newsProducts.get(i).getP_title());
				newsProduct.setP_content(newsProducts.get(i).getP_content());
				newsProduct
						.setP_createtime(newsProducts.get(i).getP_createtime());
				newsProduct.setP_creater(newsProducts.get(i).getP_creater());
				newsProduct.setP_imgurl(newsProducts.get(i).getP_imgurl());
				newProductTestDB.insertNewProduct(newsProduct);
			}
		}
	}

	static class ViewHolder {
		LinearLayout itemLl;
		TextView itemTitle;
		TextView itemContext;
		TextView itemAuthor;
		TextView itemTime;
	}

	class NewsProductAdapter extends BaseAdapter {

		ArrayList<NewsProduct> list;

		public NewsProductAdapter(ArrayList<NewsProduct> list) {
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
			View v = null;
			if (getActivity() != null) {
				ViewHolder holder = null;
				// Recycled rows are reused only if they are LinearLayouts, and the holder is read
				// back from the tag set at inflation.
				if (convertView != null && convertView instanceof LinearLayout) {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				} else {
					v = View.inflate(getActivity(),
							R.layout.news_product_msg_item, null);
					holder = new ViewHolder();
					holder.itemLl = (LinearLayout) v
							.findViewById(R.id.news_product_item_ll);
					holder.itemTitle = (TextView) v
							.findViewById(R.id.news_product_item_title);
					holder.itemContext = (TextView) v
							.findViewById(R.id.news_product_item_context);
					holder.itemAuthor = (TextView) v
							.findViewById(R.id.news_product_item_author);
					holder.itemTime = (TextView) v
							.findViewById(R.id.news_product_item_time);
					v.setTag(holder);
				}
				holder.itemTitle.setText(list.get(position).getP_title());
				// p_content is parsed as HTML, so its tags render as styled text instead of
				// appearing literally.
				holder.itemContext.setText(Html.fromHtml(list.get(position)
						.getP_content()));
				holder.itemAuthor.setText("来源于：" + list.get(position).getP_creater());
				holder.itemTime.setText("发表于："
						+ list.get(position).getP_createtime());

				// Reset on each bind, so a click always sends the item at the row's current
				// position under the extra key "newsProduct".
				holder.itemLl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent jumpIntent = new Intent(getActivity(),
								NewsProductItemActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("newsProduct", list.get(position));
						jumpIntent.putExtras(bundle);
						getActivity().startActivity(jumpIntent);
					}
				});
			}
			return v;
		}
	}
}
