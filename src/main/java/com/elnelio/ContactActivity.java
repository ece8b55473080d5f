/*
 * Shows the phone's address-book contacts split into two pager tabs: contacts who already have
 * accounts, and contacts to invite. onCreate reads the device contacts, sends them as JSON through
 * SyncHome, and in the reply callback fills FriendFragment from the returned accounts. It fills
 * InviteFragment with every contact whose number matched no returned mobile. Results reach the UI
 * through Handler messages that hold their targets by WeakReference and do nothing once the
 * activity is finishing. ContactHandler uses the message code to update the tab counts, pick a
 * page, show an error toast or open the no-contacts dialog, and it hides the shared progress bar.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.Contact;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncHome.ContactCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends ActionBarActivity {

	private ViewPager viewPaper = null;
	/**
	 * Static so that the static ContactHandler can hide it after any result; onCreate assigns it
	 * before the bar is shown.
	 */
	private static ProgressBar progressBar = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Both fragments exist from construction, so the SyncHome callback can fill their lists before
	 * their views are created. friendFragment becomes pager page 0 and inviteFragment page 1.
	 */
	private InviteFragment inviteFragment = new InviteFragment();
	private FriendFragment friendFragment = new FriendFragment();	
	private TextView friendTextView = null;
	private TextView inviteTextView = null;		
	private ImageView thumbImageView = null;	
	
	private ContactHandler contactHandler = new ContactHandler(this);
	// 手机联系人列表 
	private List<Contact> contactList = new ArrayList<Contact>();
	/**
	 * Shared by every FriendFragment through initDB, which creates the helpers lazily.
	 */
	private static DBUserInfo dbUserInfo = null;
	private static DBCity dbCity = null;
	
	/**
	 * Rebuilds either helper when it has never been made or when its isDBOK check fails, so
	 * callers may use both fields right after this returns.
	 */
	private static void initDB(Context context) {
		if(dbUserInfo == null || !dbUserInfo.isDBOK()) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}	
		if(dbCity == null || !dbCity.isDBOK()) {
			dbCity = new DBCity(Setting.getDB(context));
		}
	}
	
	/**
	 * Receives one message per contact sync. what is 1 for success with obj holding the friend
	 * count; -1, -3 and -100 select specific messages, and any other code shows a generic
	 * import-failure toast.
	 */
	private static class ContactHandler extends Handler {
		
		private WeakReference<ContactActivity> contactActivity= null;
		private ContactActivity theContactActivity = null;
		
		public ContactHandler(ContactActivity _contactActivity) {
			contactActivity = new WeakReference<ContactActivity>(_contactActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			theContactActivity = contactActivity.get();
			// Messages can arrive after the user has left the screen, so a collected or finishing
			// activity is ignored.
			if(theContactActivity != null && !theContactActivity.isFinishing()) {
				if(msg.what == 1) {
					final int friendNums = (Integer) msg.obj;					
					theContactActivity.friendTextView.setText((friendNums > 0) ? "好友" + friendNums : "好友");
					
					// The invite count is the contact entry count minus the friend count. For
					// example, 10 entries and 3 friends give labels with 3 and 7. A contact with
					// two numbers is two entries, so it counts twice.
					theContactActivity.inviteTextView.setText((theContactActivity.contactList.size()-friendNums > 0) ? "邀请" + (theContactActivity.contactList.size()-friendNums) : "邀请");
				
					// 如果好友数为零，则打开邀请页
					if(friendNums <= 0) {
						// Page 1 is the invite fragment, the second one added to the pager
						// adapter.
						theContactActivity.viewPaper.setCurrentItem(1);
					}			
				}else if(msg.what == -1) {				
					Toast.makeText(theContactActivity, "无效的联系人资料", Toast.LENGTH_LONG).show();
				
				}else if(msg.what == -3) {				
					theContactActivity.noContacts(theContactActivity);
				
				}else if(msg.what == -100) {				
					Toast.makeText(theContactActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				
				}else {				
					Toast.makeText(theContactActivity, "导入联系人失败", Toast.LENGTH_LONG).show();
				}
				// Runs for every code, so the spinner shown in onCreate is hidden after success
				// and after failure alike.
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact);		
		
		getSupportActionBar().hide();
		
		friendTextView = (TextView) this.findViewById(R.id.contact_activity_friend);
		inviteTextView = (TextView) this.findViewById(R.id.contact_activity_invite);
		thumbImageView = (ImageView) this.findViewById(R.id.contact_activity_thumb);
		viewPaper = (ViewPager) this.findViewById(R.id.contact_activity_viewpager);
		progressBar = (ProgressBar) this.findViewById(R.id.contact_activity_progress);		
		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_search, thumbImageView, Setting.displayImageOptionsForTopThumb);
		
		// Fragment order matters: updateTab and ContactHandler assume friends at index 0 and
		// invites at index 1.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(friendFragment);
		tabFragmentPagerAdapter.getFragments().add(inviteFragment);
		viewPaper.setAdapter(tabFragmentPagerAdapter);
		
		viewPaper.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// The pager has already moved to this page, so only the tab colours are updated;
				// passing true would set the current item again.
				updateTab(index, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		friendTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				updateTab(0, true);
			}
		});
		
		inviteTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {				
				updateTab(1, true);
			}
		});
		
		progressBar.setVisibility(View.VISIBLE);
		
		final ContactActivity contactActivity = this;
		// This Handler is created in onCreate, so the delayed Runnable runs on the UI thread.
		// Contact reading therefore happens there too, 100 ms after setup, once the layout has
		// been set up.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				contactList = getContacts(contactActivity);
				if(contactList.isEmpty()) {
					// An empty address book skips the network call; code -3 opens the dialog that
					// points the user to app settings.
					contactHandler.obtainMessage(-3, 0).sendToTarget();
				}else {
					Gson gson = new Gson();
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, contactActivity);
					// The full contact list is posted as JSON. The callback is registered on the
					// same SyncHome object right after the request is made.
					syncHome.contact(gson.toJson(contactList));
					syncHome.setOnContactCallBack(new ContactCallBack() {
						
						@Override
						public void OnContactCallBack(int msg, List<UserAccount> result) {					
							if(msg == 1) {								
								// 设置好友页数据
								friendFragment.getFriendList(result, contactActivity);
								//接着填充邀请页数据
								inviteFragment.contacts = new ArrayList<Contact>();
								// Removes matched numbers from the invite list by comparing each
								// contact number with every returned mobile. The comparison is
								// exact, so it depends on the normalisation done in getContacts.
								for(Contact contact : contactList) {
									boolean isFound = false;
									for(UserAccount userAccount : result) {
										if(userAccount.mobile.equals(contact.contentvalue)) {
											isFound = true;
											break;
										}
									}
									if(!isFound) {
										inviteFragment.contacts.add(contact);
									}								
								}
								// Tells the invite adapter to redraw, because its contacts list
								// was just replaced.
								inviteFragment.initHandler.obtainMessage().sendToTarget();
							}	
							// Sent for every callback code, with the result size as the friend
							// count that ContactHandler reads when the code is 1.
							contactHandler.obtainMessage(msg, result.size()).sendToTarget();
						}
					});
				}
			}
		}, 100);
		
		// Starts on the friends tab with its label highlighted; ContactHandler may switch to
		// invites later.
		updateTab(0, true);
	}
	
	// 更新页面
	private void updateTab(int index, boolean updateFragment) {
		// 切换当下的tab颜色
		if(index == 1) {
			// The active tab label is black and the inactive one grey (153,153,153).
			friendTextView.setTextColor(Color.rgb(153, 153, 153));
			inviteTextView.setTextColor(Color.rgb(0, 0, 0));
		}else {
			friendTextView.setTextColor(Color.rgb(0, 0, 0));
			inviteTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		
		// 切换页面
		if(updateFragment) {
			viewPaper.setCurrentItem(index);
		}
	}
	
	/**
	 * 没找或不允许到联系人
	 */
	private void noContacts(final Context context) {
		
		// A title-less dialog built from a custom layout. Its buttons are looked up after show(),
		// from the same inflated view.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View layer = LayoutInflater.from(context).inflate(R.layout.layer_home_contactnotfound, null);
		dialog.setContentView(layer);		
		dialog.show();
		
		Button cancelButton = (Button)layer.findViewById(R.id.contactnotfound_layer_cancel);
		Button settingButton = (Button)layer.findViewById(R.id.contactnotfound_layer_setting);		
		
		//取消按钮的点击事件
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		//设置按钮的点击事件
		settingButton.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				try {
					// Opens this package's app details page, where the user can grant the contacts
					// permission.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:com.elnelio");
					intent.setData(uri);
					context.startActivity(intent);
				}catch(ActivityNotFoundException e) {
					// Devices without an app details screen get the general application list
					// instead.
					context.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
				}
			}
		});
	}
	
	/** 取得联系人 **/
	public List<Contact> getContacts(Context context) {
		
		List<Contact> contactList = new ArrayList<Contact>();
		
		// Sorted by display name with localized collation, so both tab lists follow the address
		// book's alphabetical order.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
		// With no cursor or no rows, the method returns an empty list, which onCreate treats as
		// "no contacts".
		if (cursor == null || cursor.getCount() <= 0) {
			
		}else {
			while (cursor.moveToNext()) {
				
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				String displayname = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				
				int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				
				// Only contacts flagged as having a phone number get the second query for their
				// numbers.
				if (0 < hasPhoneNumber) {
					
					// One query per contact, filtered by CONTACT_ID. A contact with several
					// numbers yields one Contact per number, each with the same id and name.
					Cursor phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					
					if (phoneCursor != null && phoneCursor.getCount() > 0) {
						
						while (phoneCursor.moveToNext()) {
							Contact contact = new Contact();							
							contact.contactid = contactId;
							contact.displayname = displayname;
							
							//获取联系人电话
							String contentvalue = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "").replace("-", "").replace("+", "00");
							//去除国际代码
							if(contentvalue.startsWith("0086")) {
								contentvalue = contentvalue.substring(4);
							}							
							contact.contentvalue = contentvalue;
							// 取得手机类型
							contact.contenttype = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							// Every entry built here gets type 1.
							contact.type = 1;
							
							contactList.add(contact);
						}
					}
					
					if(phoneCursor != null) {
						phoneCursor.close();
					}
				}
			}
		}
		
		if(cursor != null) {
			cursor.close();
		}		
		
		return contactList;
	}
	
	/**
	 * 邀请页
	 */
	public static class InviteFragment extends Fragment {
		
		/**
		 * Package-private so the activity can replace the whole list in the sync callback. The
		 * adapter reads this field on each call, so replacing it and sending initHandler a message
		 * is enough to refresh the list.
		 */
		List<Contact> contacts = new ArrayList<Contact>();
		private InitHandler initHandler = new InitHandler(this);
		private ListView listView = null;
		private TextView notFoundTextView = null;
		private ContactAdapter contactAdapter = new ContactAdapter();
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
			listView = (ListView) rootView.findViewById(R.id.contact_fragment_list);
			this.notFoundTextView = (TextView) rootView.findViewById(R.id.contact_fragment_notfound);
			listView.setAdapter(contactAdapter);
			// The not-found text appears whenever the adapter count is zero, including before the
			// sync has answered.
			listView.setEmptyView(notFoundTextView);
			return rootView;
		}
		
		/**
		 * Refreshes the invite list on the UI thread. It does nothing if the fragment was
		 * collected or is detached from a live activity.
		 */
		private static class InitHandler extends Handler {
			
			private WeakReference<InviteFragment> inviteFragment = null;
			private InviteFragment theInviteFragment = null;
			
			public InitHandler(InviteFragment _inviteFragment) {
				inviteFragment = new WeakReference<InviteFragment>(_inviteFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theInviteFragment = inviteFragment.get();
				if(theInviteFragment != null && theInviteFragment.getActivity() != null && !theInviteFragment.getActivity().isFinishing()) {					
					theInviteFragment.contactAdapter.notifyDataSetChanged();					
				}
			}
		}
				
		/**
		 * Inner, not static, so it reads the enclosing fragment's current contacts list and can
		 * call getActivity and startActivity.
		 */
		class ContactAdapter extends BaseAdapter {

			private LinearLayout linearLayout = null;						
			private TextView nameTextView = null;
						
			@Override
			public int getCount() {
				return contacts.size();
			}

			@Override
			public Object getItem(int position) {
				return contacts.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Rows are recycled; only the first use of a row view inflates the layout.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_contact, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.contact_layout_outline);				
				nameTextView = (TextView) convertView.findViewById(R.id.contact_layout_name);
				
				nameTextView.setText(contacts.get(position).displayname);
				linearLayout.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View arg0) {
						// Opens an SMS draft to the normalised number. The body puts in the
						// contact's name and the logged-in user's primid from Setting.userAccount.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ contacts.get(position).contentvalue));
						intent.putExtra("sms_body", contacts.get(position).displayname + "，你好，皕信:帮助单身男女快速、安全地寻找爱情，下载地址http://www.download.example ，安装完后加我皕信号："+ Setting.userAccount.primid);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No messaging app on this device; nothing to invite with.
						}
					}});				
				
				return convertView;
			}
		}
	}
	
	/**
	 * 好友页
	 *
	 */
	public static class FriendFragment extends Fragment {
		
		private ListView listView = null;
		private TextView notFoundTextView = null;
		private FriendAdapter friendAdapter = new FriendAdapter();
		List<Map<String, Object>> friendList = new ArrayList<Map<String, Object>>();
		private InitHandler initHandler = new InitHandler(this);
		
		/**
		 * Rebuilds friendList from the server accounts, enriching each account with profile fields
		 * from the local user database. When result is empty, the list is replaced with an empty
		 * one but the adapter is not notified.
		 */
		private void getFriendList(List<UserAccount> result, Context context) {
			
			friendList = new ArrayList<Map<String, Object>>();
			
			if(!result.isEmpty()) {
				// 初始化数据库类
				initDB(context);
				
				for(UserAccount userAccount : result) {				
					Map<String, Object> map = new HashMap<String, Object>();
					
					// Looks up the local profile by the account's primid; each map field below
					// comes from that row, except usertype, which comes from the server account.
					UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userAccount.primid);					
										
					map.put("primid", userInfo.userprimid);
					map.put("name", userInfo.username);
					map.put("gender", userInfo.gender);
					map.put("avatar", dbUserInfo.getUserAvatar(userInfo.userprimid, 3));
					map.put("birthday", userInfo.birthday);
					map.put("height", userInfo.height);
					map.put("finding", userInfo.finding);
					map.put("usertype", userAccount.type);
					// Stores the city lookup's full location string for the user's live value.
					map.put("live", dbCity.getFullLocationString(userInfo.live));					
					
					friendList.add(map);
				}
				// Posted once after the whole list is built, so the adapter redraws on its next
				// message turn.
				initHandler.obtainMessage().sendToTarget();
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_contact_friend, container, false);
			listView = (ListView) rootView.findViewById(R.id.contactfriend_fragment_list);
			this.notFoundTextView = (TextView) rootView.findViewById(R.id.contactfriend_fragment_notfound);
			listView.setAdapter(friendAdapter);
			listView.setEmptyView(notFoundTextView);
			return rootView;
		}
		
		/**
		 * Same guard as the invite handler: it refreshes the friend adapter only while the
		 * fragment's activity is alive.
		 */
		private static class InitHandler extends Handler {
			
			private WeakReference<FriendFragment> friendFragment = null;
			private FriendFragment theFriendFragment = null;
			
			public InitHandler(FriendFragment _friendFragment) {
				friendFragment = new WeakReference<FriendFragment>(_friendFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theFriendFragment = friendFragment.get();
				if(theFriendFragment != null && theFriendFragment.getActivity() != null && !theFriendFragment.getActivity().isFinishing()) {					
					theFriendFragment.friendAdapter.notifyDataSetChanged();
				}
			}
		}
				
		/**
		 * Reads map values through toString, so each key filled in getFriendList must be non-null
		 * for a row to bind.
		 */
		class FriendAdapter extends BaseAdapter {

			private LinearLayout linearLayout = null;			
			private ImageView avatarImageView = null;
			private TextView nameTextView = null;
			private ImageView statusImageView = null;
			private TextView descriptionTextView = null;
						
			@Override
			public int getCount() {
				return friendList.size();
			}

			@Override
			public Object getItem(int position) {
				return friendList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_contactfriend, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.contactfriend_layout_outline);				
				avatarImageView = (ImageView) convertView.findViewById(R.id.contactfriend_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.contactfriend_layout_name);
				statusImageView = (ImageView) convertView.findViewById(R.id.contactfriend_layout_status);
				descriptionTextView = (TextView) convertView.findViewById(R.id.contactfriend_layout_description);
				
				Setting.imageLoader.displayImage(friendList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(friendList.get(position).get("name").toString());
				
				// The status icon appears only when the finding value's string form is "1";
				// otherwise it is removed from layout.
				if(friendList.get(position).get("finding").toString().equals("1")) {
					Setting.imageLoader.displayImage("drawable://" + R.drawable.status_finding, statusImageView, Setting.displayImageOptionsForTopThumb);
					statusImageView.setVisibility(View.VISIBLE);
				}else {
					statusImageView.setVisibility(View.GONE);
				}
				
				// Builds a line of gender text, age in years from the birthday, and a height
				// string. gender is parsed with Integer.parseInt, so it must be a numeric string.
				descriptionTextView.setText(Functions.getGenderText(Integer.parseInt(friendList.get(position).get("gender").toString())) +","+ 
						Functions.getAgeByBirthday(friendList.get(position).get("birthday").toString()) +"岁/"+ 
						Functions.getHeightString(Functions.getInteger(friendList.get(position).get("height").toString())));
				
				linearLayout.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View arg0) {
						// A usertype of "3" opens ProfileSysActivity and any other value opens
						// ProfileActivity; both receive the primid as an int extra named "id".
						if(friendList.get(position).get("usertype").toString().equals("3")) {
							Intent intent = new Intent(getActivity(), ProfileSysActivity.class);
							intent.putExtra("id", Integer.parseInt(friendList.get(position).get("primid").toString()));
							startActivity(intent);
						}else {
							Intent intent = new Intent(getActivity(), ProfileActivity.class);
							intent.putExtra("id", Integer.parseInt(friendList.get(position).get("primid").toString()));
							startActivity(intent);
						}						
					}});				
				
				return convertView;
			}
		}
	}
	
}
