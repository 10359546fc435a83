/*
 * Lists the device's contacts that have a phone number and, when the hosting activity's
 * "select_from" extra is "BloodAnalysisActivity", lets the user tick or untick each one, saving
 * the choice through RecordPhonePersonTestDB. onCreate does all the work once: it reads that
 * extra, loads contacts with getContacts, inflates the list layout and attaches MyAdapter, keeping
 * the view in a field. onCreateView only hands back that cached view after detaching it from any
 * earlier parent. MyAdapter reads the shared list, the from value and the database helper, and
 * from decides whether the tick column is hidden or interactive.
 */
package com.welsanex.candylepu.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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

import com.welsanex.candylepu.R;
import com.welsanex.candylepu.db.dao.RecordPhonePersonTestDB;
import com.welsanex.candylepu.model.CenterPhoneFriend;

import java.util.ArrayList;
import java.util.List;

public class CenterFriendPhoneFragment extends Fragment {
	
	private Intent intent;
	private View view;
	/**
	 * Starts empty and is replaced by the result of getContacts in onCreate.
	 */
	private List<CenterPhoneFriend> list = new ArrayList<CenterPhoneFriend>();
	/**
	 * Null when the extra is absent; then neither branch in getView matches and the tick keeps the
	 * visibility the row layout gives it.
	 */
	private String from;
	private RecordPhonePersonTestDB phonePersonTestDB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity()!=null){
			
			phonePersonTestDB = new RecordPhonePersonTestDB(getActivity());
			intent = getActivity().getIntent();
			from = intent.getStringExtra("select_from");
			
			// Contacts are loaded before the adapter is built, so getCount sees the full list from
			// the first layout pass.
			list = getContacts(getActivity());
			LayoutInflater layoutInflater = getActivity().getLayoutInflater();
			// The pager is passed only so the root gets proper layout params; attachToRoot is
			// false because the view is returned from onCreateView instead of added here.
			view = layoutInflater.inflate(R.layout.center_friend_phone, (ViewGroup)getActivity().findViewById(R.id.vPager), false);
			
			ListView friendList = (ListView) view.findViewById(R.id.center_friend_phone);
			MyAdapter adapter = new MyAdapter();
			friendList.setAdapter(adapter);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			//缓存界面删除替换掉的父控件
		 	ViewGroup vg = (ViewGroup)view.getParent();
	         // The cached view may still sit in the container from an earlier onCreateView, and a
	         // view that already has a parent cannot be added again, so it is detached first.
	         if(vg!=null){
	                  vg.removeViewInLayout(view);
	         }
		return view;
	}
	
	
	/**
	 * Returns one entry per raw contact that has a phone number; a missing name stays "". If a
	 * contact has several numbers, the last row read wins.
	 */
	public static List<CenterPhoneFriend> getContacts(Context context) {
		List<CenterPhoneFriend> contactsInfos = new ArrayList<CenterPhoneFriend>();
		
		//得到ContentResolver对象
		ContentResolver cResolver = context.getContentResolver();
		//查询raw_contacts表中的联系人id
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		// One query for every raw contact id, then a second query per contact on the data table
		// below.
		Cursor cursor = cResolver.query(uri, new String[]{"contact_id"}, null, null, null);
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(0);
			
			CenterPhoneFriend contactsInfo = new CenterPhoneFriend();
			contactsInfo.setPhoneFname("");
			
			//取得data表中的数据  
			uri = Uri.parse("content://com.android.contacts/data");
			// Each data row holds one field of this raw contact in data1, and mimetype says which
			// field it is.
			Cursor dataCursor = cResolver.query(uri,  
						new String[]{"data1","mimetype"},  
						"raw_contact_id=?",  
						new String[]{contactId},  
						null);
			while (dataCursor.moveToNext()) {
				String data = dataCursor.getString(0);  
				String type = dataCursor.getString(1);  
				// Rows of any other mimetype are ignored; a later phone or name row overwrites an
				// earlier one.
				if (type.equals("vnd.android.cursor.item/phone_v2")) {
					//电话
					contactsInfo.setPhoneFnum(data);
				} else if (type.equals("vnd.android.cursor.item/name")) {
					//姓名 
					contactsInfo.setPhoneFname(data);
				}
			}
			dataCursor.close();
			
			if (contactsInfo.getPhoneFnum() != null) {
				contactsInfos.add(contactsInfo);
			}
		}
		cursor.close();
		return contactsInfos;
	}
	
	class MyAdapter extends BaseAdapter{

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = null;
				final CenterPhoneFriend centerPhoneFriend;
				final ViewHolder holder;
				if(getActivity()!=null){
					// A recycled row is reused only when it is a LinearLayout; anything else is
					// dropped and a new row inflated with a fresh holder tag.
					if(convertView != null && convertView instanceof LinearLayout){
						view = convertView;
						holder = (ViewHolder) view.getTag();
					}else{
						view = View.inflate(getActivity(), R.layout.center_friend_phone_item, null);
						holder = new ViewHolder();
						holder.phoneRl = (RelativeLayout) view.findViewById(R.id.center_friend_phone_ll);
						holder.phoneImg = (ImageView) view.findViewById(R.id.center_friend_phone_img);
						holder.phoneName = (TextView) view.findViewById(R.id.center_friend_phone_name);
						holder.phoneNumber = (TextView) view.findViewById(R.id.center_friend_phone_number);
						holder.phoneSelect = (ImageView) view.findViewById(R.id.center_friend_phone_select);
						view.setTag(holder);
					}
					centerPhoneFriend = list.get(position);
					
					holder.phoneName.setText(centerPhoneFriend.getPhoneFname());
					holder.phoneNumber.setText(centerPhoneFriend.getPhoneFnum());
					if("MainCenterActivity".equals(from) || "CenterFriendAddActivity".equals(from)){
						holder.phoneSelect.setVisibility(View.GONE);
					}else if("BloodAnalysisActivity".equals(from)){
						// The tick shows the stored state of the contact now at this position.
						holder.phoneSelect.setVisibility(phonePersonTestDB.getRecordPhonePerson(centerPhoneFriend)
								? View.VISIBLE : View.INVISIBLE);
						// The listener is set again on every bind so it captures the friend and
						// holder of the current position, replacing the one left by the row's
						// previous use.
						holder.phoneRl.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// The stored record, not the tick's visibility, decides the
								// toggle, so one tap inserts and the next deletes.
								if(!phonePersonTestDB.getRecordPhonePerson(centerPhoneFriend)){
									holder.phoneSelect.setVisibility(View.VISIBLE);
									phonePersonTestDB.insertRecordPhonePerson(centerPhoneFriend);
								}else{
									holder.phoneSelect.setVisibility(View.INVISIBLE);
									phonePersonTestDB.deleteRecordPhonePerson(centerPhoneFriend);
								}
							}
						});
					}
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Ids are plain positions; they change if the list is reordered.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public int getCount() {
				return list.size();
			}
		}
	
	/**
	 * Holds the row's child views, looked up once per inflated row and kept as the view's tag.
	 */
	static class ViewHolder{
		RelativeLayout phoneRl;
		ImageView phoneImg;
		TextView phoneName;
		TextView phoneNumber;
		ImageView phoneSelect;
	}
}
