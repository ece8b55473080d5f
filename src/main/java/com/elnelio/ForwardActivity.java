/*
 * Lets the signed-in user pick a recipient for an existing message, then hands that choice back to
 * the calling screen. onCreate reads the message id from the "id" extra and loads the message. It
 * continues only if the user's IM id is the message's imuserid or chatimuserid. Two pages, recent
 * dialogs and friends, each build their rows from the local database. A row click returns
 * RESULT_OK with "to" (the target IM user id) and "id" (the message id), then finishes. The static
 * id and the DB helpers are shared with the static nested fragments, and initDB must run before
 * any helper is used.
 */
package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBBlockList;
import com.elnelio.data.DBFriend;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.Friend;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForwardActivity extends ActionBarActivity {
	/**
	 * Static so the static nested fragments can put the message id into their result intents;
	 * onCreate sets it on every launch.
	 */
	static String id	= "";

	private static IMMessage imMessage						= new IMMessage();
	private static DBIMMessage dbIMMessage 					= null;
	private static DBUserAccount dbUserAccount				= null;
	private static DBUserInfo dbUserInfo 					= null;
	private static DBUserPhoto dbUserPhoto 					= null;
	private static DBUserIM dbUserIM 						= null;
	static DBFriend dbFriend								= null;
	private static DBIMDialog dbIMDialog					= null;
	static DBBlockList dbBlockList							= null;

	/**
	 * Rebuilds any helper that is still null or whose isDBOK reports false, so each caller can
	 * invoke it freely before a query. Helpers that are already healthy are kept as they are.
	 */
	static void initDB(Context context) {
		if (dbIMDialog == null || dbIMDialog.isDBOK() == false) dbIMDialog = new DBIMDialog(Setting.getDB(context));
		if (dbIMMessage == null || dbIMMessage.isDBOK() == false) dbIMMessage = new DBIMMessage(Setting.getDB(context));
		if (dbUserAccount == null || dbUserAccount.isDBOK() == false) dbUserAccount = new DBUserAccount(Setting.getDB(context));
		if (dbUserInfo == null || dbUserInfo.isDBOK() == false) dbUserInfo = new DBUserInfo(Setting.getDB(context));
		if (dbUserPhoto == null || dbUserPhoto.isDBOK() == false) dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		if (dbUserIM == null || dbUserIM.isDBOK() == false) dbUserIM = new DBUserIM(Setting.getDB(context));
		if (dbFriend == null || dbFriend.isDBOK() == false) dbFriend = new DBFriend(Setting.getDB(context));
		if (dbBlockList == null || dbBlockList.isDBOK() == false) dbBlockList = new DBBlockList(Setting.getDB(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward);

		getSupportActionBar().hide();

        // An empty or absent "id" extra rejects the forward at once, before any database access.
        id = getIntent().getStringExtra("id");
        if (Functions.isStringEmpty(id)) {
            Toast.makeText(ForwardActivity.this, "无效转发", Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            initDB(this);
            // The lookup is scoped to the signed-in account's primid as well as the message id.
            imMessage = dbIMMessage.getInfoArrById(Setting.userAccount.primid, id);
            // The forward is rejected unless the current IM user sent or received this message, on
            // either the imuserid or the chatimuserid side.
            if (imMessage.imuserid.equals(Setting.userIM.userid) == false && imMessage.chatimuserid.equals(Setting.userIM.userid) == false) {
                Toast.makeText(ForwardActivity.this, "无效转发", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

		avatarImageView						= (ImageView)findViewById(R.id.froward_activity_thumb);
		viewPager							= (ViewPager)findViewById(R.id.forward_activity_viewpager);
		dialogTextView						= (TextView)findViewById(R.id.forward_activity_dialog);
		friendTextView						= (TextView)findViewById(R.id.forward_activity_friend);

		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_forward, avatarImageView, Setting.displayImageOptionsForTopThumb);

		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
		// The adapter order fixes the page indexes: 0 is dialogs and 1 is friends. updateTab and
		// the tab click handlers rely on these numbers.
		tabFragmentPagerAdapter.getFragments().add(dialogFragment);
		tabFragmentPagerAdapter.getFragments().add(friendFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageScrollStateChanged(int state) {
			}
			public void onPageSelected(int position) {
				// Passes false because the pager already moved after a swipe; only the tab colours
				// need to follow.
				updateTab(position, false);
			}
		});

		dialogTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateTab(0, true);
			}
		});

		friendTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updateTab(1, true);
			}
		});

		// The optional "tab" extra selects the starting page and defaults to 0 (dialogs).
		updateTab(getIntent().getIntExtra("tab", 0), true);
	}

	/**
	 * Only tab 1 highlights the friends label; any other value highlights dialogs. For example,
	 * tab=1 makes dialogs grey (153,153,153) and friends black. Callers pass isSwitchPage=true
	 * when the pager itself must also move.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		if (tab == 1) {
			dialogTextView.setTextColor(Color.rgb(153, 153, 153));
			friendTextView.setTextColor(Color.rgb(0, 0, 0));
		} else {
			dialogTextView.setTextColor(Color.rgb(0, 0, 0));
			friendTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		if (isSwitchPage) viewPager.setCurrentItem(tab);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause closes the picker, so it never resumes in a stale state. Returning to it
		// requires a fresh launch, which reloads both lists.
		finish();
	}

	private ImageView avatarImageView					= null;
	private TextView dialogTextView						= null;
	private TextView friendTextView						= null;
	private ViewPager viewPager							= null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter	= null;
	/**
	 * Created together with the activity and handed to the pager adapter in onCreate.
	 */
	private DialogFragment dialogFragment				= new DialogFragment();
	private FriendFragment friendFragment				= new FriendFragment();

	static public class DialogFragment extends Fragment {
		private ListView listView						= null;
		private TextView notFoundTextView						= null;

		/**
		 * Each map holds the keys name, usertype, avatar, fromimuserid and fromimuserprimid,
		 * filled by loadList and read back by the adapter and its click handler.
		 */
		List<Map<String, Object>> userList				= new ArrayList<Map<String, Object>>();
		class DialogAdapter extends BaseAdapter {
			private ImageView avatarImageView			= null;
			private TextView nameTextView				= null;
			private LinearLayout outlineLinearLayout		= null;

			public int getCount() {
				return userList.size();
			}
			public Object getItem(int position) {
				return userList.get(position);
			}
			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list supplies one. The view fields below are
				// rebound for every row, so they only ever refer to the row bound most recently.
				if (convertView == null) convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_forward_dialog, parent, false);

				avatarImageView = (ImageView)convertView.findViewById(R.id.forwarddialog_layer_avatar);
				nameTextView = (TextView)convertView.findViewById(R.id.forwarddialog_layer_name);
				outlineLinearLayout = (LinearLayout)convertView.findViewById(R.id.forwarddialog_layer_outline);

				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("name").toString());

				outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
                        // The static helpers may have been rebuilt or gone stale since the list
                        // was loaded, so they are checked again before the block and relation
                        // lookups.
                        initDB(getActivity());
						// The first check refuses targets that dbBlockList.isBlock reports for
						// this account.
						if (dbBlockList.isBlock(Setting.userAccount.primid, Functions.getInteger(userList.get(position).get("fromimuserprimid").toString()))) {
							Toast.makeText(getActivity(), "转发失败，用户在你的黑名单", Toast.LENGTH_LONG).show();
						} else if (Functions.getInteger(userList.get(position).get("fromimuserprimid").toString()) > 0 && dbFriend.getRelation(Setting.userAccount.primid, Functions.getInteger(userList.get(position).get("fromimuserprimid").toString())) != 2 && !userList.get(position).get("usertype").toString().equals("3")) {
							Toast.makeText(getActivity(), "转发失败，用户只接受好友信息", Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							intent.putExtra("to", userList.get(position).get("fromimuserid").toString());
							intent.putExtra("id", id);
							// The intent names ChatActivity, but it is only delivered as the
							// result to the activity that started this one; setResult does not
							// launch it.
							getActivity().setResult(RESULT_OK, intent);
							getActivity().finish();
						}
					}
				});

				return convertView;
			}
		}
		private void loadList(int begin, int offset) {
            // A begin of 0 or less starts a fresh list; a larger begin would append to the
            // existing rows.
            if (begin <= 0) userList = new ArrayList<Map<String, Object>>();

			initDB(getActivity());

			List<IMDialog> imDialogList = dbIMDialog.getListByUserPrimid(Setting.userAccount.primid, 1, begin, offset, 1);
			for (IMDialog imDialog : imDialogList) {
				Map<String, Object> map = new HashMap<String, Object>();
				UserAccount parentUserAccount = dbUserAccount.getInfoByPrimid(imDialog.parentid);
				// Dialogs whose parent account lookup does not yield a positive primid are
				// skipped. A missing user name falls back to the primid as text, for example
				// primid 42 is shown as "42".
				if (parentUserAccount.primid > 0) {
					String name = dbUserInfo.getUserName(parentUserAccount.primid);
					if (Functions.isStringEmpty(name)) name = String.valueOf(parentUserAccount.primid);

					map.put("name", name);
					map.put("usertype", parentUserAccount.type);
					map.put("avatar", dbUserInfo.getUserAvatar(parentUserAccount.primid, 3));
					// The IM user id is looked up by account type and primid; it is the value the
					// click handler returns as "to".
					map.put("fromimuserid", dbUserIM.getInfoArr(parentUserAccount.type, parentUserAccount.primid).userid);
					map.put("fromimuserprimid", parentUserAccount.primid);

					userList.add(map);
				}
			}
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forward_dialog, container, false);

			listView = (ListView)rootView.findViewById(R.id.forwarddialog_fragment_list);
			notFoundTextView = (TextView)rootView.findViewById(R.id.forwarddialog_fragment_notfound);

            // Loads synchronously before the adapter is attached, so the first layout already has
            // the rows or shows the empty view.
            loadList(0, 500);

			listView.setAdapter(new DialogAdapter());
			listView.setEmptyView(notFoundTextView);
			
			return rootView;
		}
	}
	static public class FriendFragment extends Fragment {
		List<Map<String, Object>> userList				= new ArrayList<Map<String, Object>>();
		private ListView listView						= null;
		private TextView notFoundTextView						= null;
		/**
		 * Created once per fragment; it reads whichever userList is current through getCount and
		 * getView.
		 */
		private FriendAdapter friendAdapter				= new FriendAdapter();
		
		class FriendAdapter extends BaseAdapter {
			private ImageView avatarImageView			= null;
			private TextView nameTextView				= null;
			private LinearLayout outlineLinearLayout		= null;

			public int getCount() {
				return userList.size();
			}
			
			public Object getItem(int position) {
				return userList.get(position);
			}
			
			public long getItemId(int position) {
				return position;
			}
			
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_forward_friend, parent, false);
				
				avatarImageView = (ImageView)convertView.findViewById(R.id.forwardfriend_layer_avatar);
				nameTextView = (TextView)convertView.findViewById(R.id.forwardfriend_layer_name);
				outlineLinearLayout = (LinearLayout)convertView.findViewById(R.id.forwardfriend_layer_outline);

				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("name").toString());

				outlineLinearLayout.setOnClickListener(new View.OnClickListener() {
					// Unlike dialog rows, friend rows go through no block or relation check before
					// returning the result.
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), ChatActivity.class);
						intent.putExtra("to", userList.get(position).get("fromimuserid").toString());
                        intent.putExtra("id", id);
						getActivity().setResult(RESULT_OK, intent);
						getActivity().finish();
					}
				});

				return convertView;
			}
		}
		private void loadList(int begin, int offset) {
            // Replacing the list object is safe because the adapter reads the field afresh on each
            // call rather than holding its own copy.
            if (begin <= 0) userList = new ArrayList<Map<String, Object>>();

			initDB(getActivity());

			List<Friend> friendList = dbFriend.getFriendList(Setting.userAccount.primid, begin, offset, 1);
			for (Friend friend : friendList) {
				// Only entries with isfriend equal to 1 become rows; the account is looked up
				// through the entry's fans field. These maps carry only name, avatar and
				// fromimuserid.
				if (friend.isfriend == 1) {
					Map<String, Object> map = new HashMap<String, Object>();

					UserAccount userAccount = dbUserAccount.getInfoByPrimid(friend.fans);
					if (userAccount.primid > 0) {
						UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(userAccount.primid);
						String name = userInfo.username;
						if (Functions.isStringEmpty(name)) name = String.valueOf(userAccount.primid);

						map.put("name", name);
						map.put("avatar", dbUserInfo.getUserAvatar(userAccount.primid, 3));
						map.put("fromimuserid", dbUserIM.getInfoArr(userAccount.type, userAccount.primid).userid);

						userList.add(map);
					}
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forward_friend, container, false);

			listView = (ListView)rootView.findViewById(R.id.forwardfriend_fragment_list);
            notFoundTextView = (TextView)rootView.findViewById(R.id.forwardfriend_fragment_notfound);

            loadList(0, 500);

			listView.setAdapter(friendAdapter);
			// When loadList produced no rows, the list shows the not-found text instead.
			listView.setEmptyView(notFoundTextView);
			
			return rootView;
		}
	}
}
