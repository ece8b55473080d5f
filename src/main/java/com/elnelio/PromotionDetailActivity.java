/*
 * Shows one promotion in a two-page pager. Page 0 is a detail page with a list of registered
 * users, and page 1 is the current user's registration page. onCreate reads the promotion id from
 * the intent and fills static fields from local database helpers: the promotion, its photo, the
 * user's registration and the user's subscription. It then starts a network sync. The sync
 * callback reloads those records and posts the result to SyncHandler, which refreshes the header
 * and both fragments through their InitHandlers. The activity, fragments and handlers all read
 * these static fields, so onCreate must set them before any fragment handler runs. Each handler
 * holds its target through a WeakReference and does nothing once the target is gone or its
 * activity is finishing.
 */
package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.data.DBPromotion;
import com.elnelio.data.DBPromotionPhoto;
import com.elnelio.data.DBPromotionSubscription;
import com.elnelio.data.DBPromotionUser;
import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Promotion;
import com.elnelio.data.PromotionPhoto;
import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.PromotionUser;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncPromotion;
import com.elnelio.sync.SyncPromotion.PromotionInfoCallBack;
import com.elnelio.sync.SyncPromotion.UserListCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity hosting the header (thumbnail and name), the two tab labels and the ViewPager. The
 * nested fragments and handlers reach its state through the static fields below.
 */
public class PromotionDetailActivity extends ActionBarActivity {
	/**
	 * Database helpers are static so the nested static fragments and handlers can use them. initDB
	 * creates them lazily.
	 */
	private static DBPromotion dbPromotion = null;
	
	private static DBPromotionPhoto dbPromotionPhoto = null;
	
	private static DBPromotionSubscription dbPromotionSubscription = null;
	
	private static DBPromotionUser dbPromotionUser = null;
	
	private static DBUserAccount dbUserAccount = null;
	
	private static DBUserInfo dbUserInfo = null;

	static DBSysSetting dbSysSetting = null;
	
	/**
	 * Primary id of the promotion being shown, taken from the "id" intent extra. A value of 0 or
	 * less makes onCreate finish at once. loadList and the sync callbacks read it directly.
	 */
	static int id = 0;
	
	/**
	 * Start as empty objects, so fields read before the first database load come from a real
	 * object. onCreate, the sync callback and NewUserHandler replace them.
	 */
	static Promotion promotion = new Promotion();

	static PromotionPhoto promotionPhoto = new PromotionPhoto();
	
	static PromotionUser promotionUser = new PromotionUser();
	
	static PromotionSubscription promotionSubscription = new PromotionSubscription();
	
	/**
	 * Static so that handlers in both fragments can hide the same progress bar when their work
	 * ends.
	 */
	static ProgressBar progressBar = null;
	
	private ImageView thumbImageView = null;
	
	private TextView nameTextView = null;
	
	private ViewPager viewPager = null;
	
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	
	/**
	 * Added to the pager adapter in this order, so detailFragment is page 0 and registerFragment
	 * is page 1. updateTab and onKeyDown rely on these indices.
	 */
	private DetailFragment detailFragment = new DetailFragment();
	
	private RegisterFragment registerFragment = new RegisterFragment();
	
	private TextView detailTextView = null;
	
	private TextView registerTextView = null;
	
	private ImageView registerNotificationImageView = null;
	
	/**
	 * Redraws the header and the registration badge from the static records. It is posted once
	 * from onCreate and again after each successful sync.
	 */
	private InitHandler initHandler = new InitHandler(this);
	
	/**
	 * Time in milliseconds of the last back press that showed the abandon-registration warning. It
	 * drives the 2000 ms double-press window in onKeyDown.
	 */
	private long lastExitTime = 0;
	
	/**
	 * Recreates each helper only when it is null or its isDBOK check fails, so repeated calls cost
	 * little. It is called before reads in onCreate and before writes in updateTab and
	 * InitHandler.
	 */
	static void initDB(Context context) {
		if (dbPromotion == null || !dbPromotion.isDBOK()) {
			dbPromotion = new DBPromotion(Setting.getDB(context));
		}
		
		if (dbPromotionPhoto == null || !dbPromotionPhoto.isDBOK()) {
			dbPromotionPhoto = new DBPromotionPhoto(Setting.getDB(context));
		}
		
		if (dbPromotionSubscription == null || !dbPromotionSubscription.isDBOK()) {
			dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
		}
		
		if (dbPromotionUser == null || !dbPromotionUser.isDBOK()) {
			dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
		}
		
		if (dbUserAccount == null || !dbUserAccount.isDBOK()) {
			dbUserAccount = new DBUserAccount(Setting.getDB(context));
		}
		
		if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}

        if (dbSysSetting == null || !dbSysSetting.isDBOK()) {
            dbSysSetting = new DBSysSetting(Setting.getDB(context));
        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stays true, consuming the key, in the warning and page-switch branches. Every other path
    	// takes super's result.
    	boolean result = true;
  	  	if (keyCode == KeyEvent.KEYCODE_BACK) {
  	  		// Reads the EditTexts of registerFragment, so that fragment's view must already exist
  	  		// when back is pressed.
  	  		if (System.currentTimeMillis() - lastExitTime > 2000 && (!Functions.isStringEmpty(registerFragment.descriptionEditText.getText().toString()) || !Functions.isStringEmpty(registerFragment.verifyDescriptionEditText.getText().toString()))) {
  	  			lastExitTime = System.currentTimeMillis();
  	  			
  	  			// Moves to the register page so the user sees the text they would lose.
  	  			viewPager.setCurrentItem(1);
  	  			
  	  			Toast.makeText(this, "再按一次放弃报名", Toast.LENGTH_LONG).show();
  	  		}else {
  	  			// On page 1 with both fields empty, back returns to page 0 instead of leaving the
  	  			// activity.
  	  			if (viewPager.getCurrentItem() != 0) {
  	  				if (Functions.isStringEmpty(registerFragment.descriptionEditText.getText().toString()) && Functions.isStringEmpty(registerFragment.verifyDescriptionEditText.getText().toString())) {
  	  					viewPager.setCurrentItem(0);
  	  				}else {
  	  					result = super.onKeyDown(keyCode, event);
  	  				}
  	  			}else {
  	  				result = super.onKeyDown(keyCode, event);
  	  			}
  	  		}
  	  	}else {
  	  		result = super.onKeyDown(keyCode, event);
  	  	}
  	  	return result;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_detail);
		
		// The action bar is hidden; the layout supplies its own header.
		getSupportActionBar().hide();
		
		// A missing extra yields 0, which takes the invalid-promotion path below.
		id = getIntent().getIntExtra("id", 0);
		
		if(id <= 0) {
			Toast.makeText(this, "无效团促", Toast.LENGTH_LONG).show();
			// finish() does not stop this method. The else branch keeps the view and database
			// setup from running for an invalid id.
			finish();
		}else {
            initDB(this);
            // The promotion must load first, because the photo lookup on the next line uses
            // promotion.photo.
            promotion = dbPromotion.getInfoByPrimid(id);
            promotionPhoto = dbPromotionPhoto.getInfoByPrimid(promotion.photo);
            // Registration and subscription records are keyed by the logged-in account's primid
            // and the promotion id.
            promotionUser = dbPromotionUser.getInfo(Setting.userAccount.primid, id);
            promotionSubscription = dbPromotionSubscription.getInfo(Setting.userAccount.primid, id);

			thumbImageView = (ImageView) findViewById(R.id.promotiondetail_activity_avatar);
			nameTextView = (TextView) findViewById(R.id.promotiondetail_activity_name);
			viewPager = (ViewPager) findViewById(R.id.promotiondetail_activity_viewpager);
			progressBar = (ProgressBar) findViewById(R.id.promotiondetail_activity_progress);
			detailTextView = (TextView) findViewById(R.id.promotiondetail_activity_detail);
			registerTextView = (TextView) findViewById(R.id.promotiondetail_activity_register);
			registerNotificationImageView = (ImageView) findViewById(R.id.promotiondetail_activity_register_notification);
            // Tapping the thumbnail opens ViewPhotoActivity with single-element path, thumb and
            // name lists. This happens only when the photo record has a positive primid.
            thumbImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (promotionPhoto.primid > 0) {
                        Intent intent = new Intent(PromotionDetailActivity.this, ViewPhotoActivity.class);
                        ArrayList<String> paths = new ArrayList<String>();
                        ArrayList<String> thumbs = new ArrayList<String>();
                        ArrayList<String> names = new ArrayList<String>();
                        paths.add(promotionPhoto.encodepath);
                        thumbs.add(promotionPhoto.thumbpath);
                        names.add(promotion.name);
                        intent.putStringArrayListExtra("path", paths);
                        intent.putStringArrayListExtra("thumb", thumbs);
                        intent.putStringArrayListExtra("name", names);
                        // Index 0 selects the only entry in the lists.
                        intent.putExtra("default", 0);
                        intent.putExtra("issave", 0);
                        intent.putExtra("isrotate", 0);
                        startActivity(intent);
                    }
                }
            });
			
			// Order of insertion fixes the page indices: detail is 0 and register is 1.
			tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
			tabFragmentPagerAdapter.getFragments().add(detailFragment);
			tabFragmentPagerAdapter.getFragments().add(registerFragment);
			
			viewPager.setAdapter(tabFragmentPagerAdapter);
			
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// Passes false because the pager is already on this page after a swipe. Only
					// label colours and the badge need updating.
					updateTab(position, false);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			detailTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTab(0, true);
				}
			});
			
			registerTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					updateTab(1, true);
				}
			});

			// The promotion info request runs in the background. Its callback reloads the local
			// records only on result 1, then forwards every result code to SyncHandler.
			SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding, PromotionDetailActivity.this);
			syncPromotion.promotionInfo(id, 50);
			syncPromotion.setOnPromotionInfoCallBack(new PromotionInfoCallBack() {
				// Created when this callback object is constructed inside onCreate. The Handler
				// therefore binds to the main thread's looper, and UI updates triggered from the
				// callback run there.
				private SyncHandler syncHandler = new SyncHandler(PromotionDetailActivity.this);
				
				@Override
				public void OnPromotionInfoCallBack(int result, Promotion thePromotion) {
					if(result == 1) {
						promotion = dbPromotion.getInfoByPrimid(id);
						promotionPhoto = dbPromotionPhoto.getInfoByPrimid(promotion.photo);
						promotionUser = dbPromotionUser.getInfo(Setting.userAccount.primid, id);
						promotionSubscription = dbPromotionSubscription.getInfo(Setting.userAccount.primid, id);
					}
					// SyncHandler reads 1 as success, -100 as a retryable network error and
					// anything else as a generic error.
					syncHandler.obtainMessage(result).sendToTarget();
				}
			});

			// Draws the header from local data right away, without waiting for the sync.
			initHandler.obtainMessage().sendToTarget();
			
			// Opens the page named by the "tab" extra, default 0. Passing true moves the pager
			// itself.
			updateTab(getIntent().getIntExtra("tab", 0), true);
		}
	}
	
	/**
	 * Makes the selected label black and the other grey (153,153,153). Choosing tab 1 also clears
	 * a pending verification count: it sets newverifynums to 0, saves the subscription and hides
	 * the badge. No write happens when the count is already 0. isSwitchPage decides whether the
	 * pager must also move.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		if (tab == 1) {
			detailTextView.setTextColor(Color.rgb(153, 153, 153));
			registerTextView.setTextColor(Color.rgb(0, 0, 0));
			if (promotionSubscription.newverifynums > 0) {
                // Ensures the subscription helper is usable before the write that follows.
                initDB(this);
				promotionSubscription.newverifynums = 0;
				dbPromotionSubscription.updateInfo(promotionSubscription);
                registerNotificationImageView.setVisibility(View.GONE);
			}
		}else {
			detailTextView.setTextColor(Color.rgb(0, 0, 0));
			registerTextView.setTextColor(Color.rgb(153, 153, 153));
		}
		
		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}

	/**
	 * Fills the header thumbnail and name. It shows the badge only when newverifynums > 0.
	 */
	private static class InitHandler extends Handler {
		private WeakReference<PromotionDetailActivity> promotionDetailActivity = null;
		
		private PromotionDetailActivity thePromotionDetailActivity = null;
		
		public InitHandler(PromotionDetailActivity activity) {
			promotionDetailActivity = new WeakReference<PromotionDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			thePromotionDetailActivity = promotionDetailActivity.get();
			if(thePromotionDetailActivity != null && !thePromotionDetailActivity.isFinishing()) {
				Setting.imageLoader.displayImage(promotionPhoto.thumbpath, thePromotionDetailActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
	        	thePromotionDetailActivity.nameTextView.setText(promotion.name);
	        	
	        	if (promotionSubscription.newverifynums > 0) {
	        		thePromotionDetailActivity.registerNotificationImageView.setVisibility(View.VISIBLE);
				}else {
					thePromotionDetailActivity.registerNotificationImageView.setVisibility(View.GONE);
				}
	        	
	        	// Resets newnums to 0 and writes the subscription back, so later runs see 0 and
	        	// skip the write.
	        	if (promotionSubscription.newnums > 0) {
	        		promotionSubscription.newnums = 0;
                    initDB(thePromotionDetailActivity);
					dbPromotionSubscription.updateInfo(promotionSubscription);
				}
			}
		}
	}

	/**
	 * Handles the promotion sync result. On success it posts to the activity's InitHandler and to
	 * both fragments' InitHandlers, so all three redraw from the freshly reloaded static records.
	 */
	private static class SyncHandler extends Handler {
		private WeakReference<PromotionDetailActivity> promotionDetailActivity = null;
		
		private PromotionDetailActivity thePromotionDetailActivity = null;
		
		public SyncHandler(PromotionDetailActivity activity) {
			promotionDetailActivity = new WeakReference<PromotionDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			thePromotionDetailActivity = promotionDetailActivity.get();
			if(thePromotionDetailActivity != null && !thePromotionDetailActivity.isFinishing()) {
				if(msg.what == 1) {
					thePromotionDetailActivity.initHandler.obtainMessage().sendToTarget();
					thePromotionDetailActivity.detailFragment.initHandler.obtainMessage().sendToTarget();
					thePromotionDetailActivity.registerFragment.initHandler.obtainMessage().sendToTarget();
				}else if(msg.what == -100) {
					Toast.makeText(thePromotionDetailActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(thePromotionDetailActivity, "网络错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Detail page. A list header shows the promotion description, a phase label, a date range and
	 * a gender toggle. Below it is the list of registered users read from the local database. The
	 * list is loaded and synced only while promotion.phase is 3.
	 */
	public static class DetailFragment extends Fragment {
		private ListView listView = null;
		
		/**
		 * One map per user, with every value stored as a String. UserAdapter reads these keys,
		 * including "portait" exactly as spelled.
		 */
		List<Map<String, String>> userList = new ArrayList<Map<String,String>>();
		
		private UserAdapter userAdapter = new UserAdapter();
		
		private LinearLayout outlineLinearLayout = null;
		
		private TextView contentTextView = null;
		
		private TextView phaseTextView = null;
		
		private TextView descriptionTextView = null;
		
		ToggleButton toggleButton = null;
		
		InitHandler initHandler = new InitHandler(this);
		
		LoadListHandler loadListHandler = new LoadListHandler(this);
		
		SyncHandler syncHandler = new SyncHandler(this);
		
		/**
		 * Gender of the users to list. onCreateView sets it to the opposite of the logged-in
		 * user's gender: 1 becomes 2, anything else becomes 1.
		 */
		int gender = 1;
		
		/**
		 * Base row count for loads. LoadListHandler requests offset + msg.what rows from row 0.
		 * For example, 100 + 0 = 100 for the first local load, and 100 + 100 = 200 after a
		 * successful sync.
		 */
		int offset = 100;
		
		/**
		 * When true, a load that returns fewer rows than requested sets isNoMoreData. InitHandler
		 * sets it true for any phase other than 3 and false for phase 3.
		 */
		boolean isSyncAll = false;
		
		boolean isNoMoreData = false;

		String syncEndTime = "";
		
		/**
		 * Reads up to offset rows of this promotion's users of the given gender, starting at
		 * begin, and joins each row with its UserInfo record. A begin of 0 or less replaces
		 * userList with a new list; a larger begin appends. UserAdapter reads the userList field
		 * on every call, so it picks up the new list.
		 */
		private void loadList(int gender, int begin, int offset) {
			if(begin <= 0) {
				userList = new ArrayList<Map<String,String>>();
			}
			List<PromotionUser> list = dbPromotionUser.getLsitByPromotionPrimid(id, gender, begin, offset, 1);
			for(PromotionUser promotionUser : list) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("primid", String.valueOf(promotionUser.userprimid));
				// One user-info lookup per row, so a load of 200 rows makes 200 such reads.
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(promotionUser.userprimid);
				map.put("username", userInfo.username);
				// Stores the avatar path returned by dbUserInfo for this user. UserAdapter passes
				// it to the image loader.
				map.put("avatar", dbUserInfo.getUserAvatar(userInfo.userprimid, 3));
				map.put("height", String.valueOf(userInfo.height));
				map.put("edu", String.valueOf(userInfo.edu));
				map.put("birthday", userInfo.birthday);
				map.put("gender", String.valueOf(userInfo.gender));
				// Stored under "portait"; the adapter hides the row's portrait line when this
				// value is empty.
				map.put("portait", promotionUser.description);
				map.put("marry", String.valueOf(userInfo.marry));
				map.put("incoming", String.valueOf(userInfo.incoming));

				userList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_promotiondetail_detail, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.promotiondetaildetail_fragment_list);
			
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_promotiondetaildetail_header, null);
			
			outlineLinearLayout = (LinearLayout) headerView.findViewById(R.id.promotiondetaildetail_layout_outline);
			
			contentTextView = (TextView) headerView.findViewById(R.id.promotiondetaildetail_layout_content);
			
			phaseTextView = (TextView) headerView.findViewById(R.id.promotiondetaildetail_layout_phase);
			
			descriptionTextView = (TextView) headerView.findViewById(R.id.promotiondetaildetail_layout_description);
			
			toggleButton = (ToggleButton) headerView.findViewById(R.id.promotiondetaildetail_layout_gender);
			
			// Passing false makes the header non-selectable. On older Android versions a header
			// must be added before setAdapter, as done here.
			listView.addHeaderView(headerView, null, false);
			
			listView.setAdapter(userAdapter);

            // Scroll events go to a ScrollListener bound to this fragment.
            listView.setOnScrollListener(new ScrollListener(this));

            if (Setting.userInfo.gender == 1) {
                gender = 2;
                toggleButton.setChecked(true);
            } else {
                gender = 1;
                toggleButton.setChecked(false);
            }

			// Toggle taps go to a GenderToggleListener bound to this fragment.
			toggleButton.setOnClickListener(new GenderToggleListener(this));
			
			outlineLinearLayout.setOnClickListener(new PromotionDetailActivity$DetailFragment$3(this));
			
			// Fills the header through the handler once the views above are assigned.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Fills the list header from the shared promotion. Phase below 0 shows the open dates;
		 * phase 0 shows the registration dates; phases 1, 2 and 3 show the open dates. Any other
		 * value leaves the texts unchanged. Only phase 3 shows the gender toggle and loads users.
		 */
		static class InitHandler extends Handler {
			DetailFragment theDetailFragment = null;
			
			private WeakReference<DetailFragment> detailFragment = null;
			
			public InitHandler(DetailFragment fragment) {
				detailFragment = new WeakReference<DetailFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theDetailFragment = detailFragment.get();
				if(theDetailFragment != null && theDetailFragment.getActivity() != null && !theDetailFragment.getActivity().isFinishing()) {
					theDetailFragment.contentTextView.setText(promotion.description);
					
					if(promotion.phase < 0) {
						theDetailFragment.phaseTextView.setText("已经结束");
						theDetailFragment.descriptionTextView.setText("时间 " + Functions.getShortDay(promotion.openbegintime, false) + "-" + Functions.getShortDay(promotion.openendtime, false));
					}else if(promotion.phase == 0) {
						theDetailFragment.phaseTextView.setText("等待报名");
						theDetailFragment.descriptionTextView.setText("报名 " + Functions.getShortDay(promotion.registerbegintime, false) + "-" + Functions.getShortDay(promotion.registerendtime, false));
					}else if(promotion.phase == 1) {
						theDetailFragment.phaseTextView.setText("正在报名");
						theDetailFragment.descriptionTextView.setText("时间 " + Functions.getShortDay(promotion.openbegintime, false) + "-" + Functions.getShortDay(promotion.openendtime, false));
					}else if(promotion.phase == 2) {
						theDetailFragment.phaseTextView.setText("等待开始");
						theDetailFragment.descriptionTextView.setText("时间 " + Functions.getShortDay(promotion.openbegintime, false) + "-" + Functions.getShortDay(promotion.openendtime, false));
					}else if(promotion.phase == 3) {
						theDetailFragment.phaseTextView.setText("正在进行");
						theDetailFragment.descriptionTextView.setText("时间 " + Functions.getShortDay(promotion.openbegintime, false) + "-" + Functions.getShortDay(promotion.openendtime, false));
					}
					
					// Outside phase 3 the list counts as complete and is not reloaded here. The
					// toggle is hidden because there is nothing to filter.
					if (promotion.phase != 3) {
						theDetailFragment.isSyncAll = true;
						theDetailFragment.isNoMoreData = true;
						theDetailFragment.syncEndTime = "";
						theDetailFragment.toggleButton.setVisibility(View.GONE);
					}else {
						theDetailFragment.toggleButton.setVisibility(View.VISIBLE);
						// Shows locally stored users first, with msg.what 0 meaning no extra rows.
						// The server request below then refreshes them.
						theDetailFragment.loadListHandler.obtainMessage(0).sendToTarget();
						theDetailFragment.isSyncAll = false;
						theDetailFragment.isNoMoreData = false;
						theDetailFragment.syncEndTime = "";
						PromotionDetailActivity.progressBar.setVisibility(View.VISIBLE);
						SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding, theDetailFragment.getActivity());
						// Requests the user list for this promotion and the current gender. The
						// callback sends the result code as msg.what and offset as msg.obj, so
						// SyncHandler can ask LoadListHandler for offset extra rows.
						syncPromotion.userList(id, theDetailFragment.gender, "", "", 50, 0, theDetailFragment.offset);
						syncPromotion.setOnUserListCallBack(new UserListCallBack() {
							@Override
							public void OnUserListCallBack(int result,
									List<PromotionUser> theUserList) {
								theDetailFragment.syncHandler.obtainMessage(result, theDetailFragment.offset).sendToTarget();
							}
						});
					}
				}
			}
		}
		
		/**
		 * Handles the user-list sync. On 1 it reloads with msg.obj as the extra row count; msg.obj
		 * must then be an Integer. Code -2 is ignored. Code -100 gets a retry toast and other
		 * codes get a generic network-error toast.
		 */
		static class SyncHandler extends Handler {
			private DetailFragment theDetailFragment = null;
			
			private WeakReference<DetailFragment> detailFragment = null;
			
			public SyncHandler(DetailFragment fragment) {
				detailFragment = new WeakReference<DetailFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theDetailFragment = detailFragment.get();
				if(theDetailFragment != null && theDetailFragment.getActivity() != null && !theDetailFragment.getActivity().isFinishing()) {
					if(msg.what == 1) {
						theDetailFragment.loadListHandler.obtainMessage((Integer)msg.obj).sendToTarget();
					}else if (msg.what == -2) {
						// -2 is ignored without a message
					}else {
						if(msg.what == -100) {
							Toast.makeText(theDetailFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(theDetailFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
		
		/**
		 * Reloads the list from row 0 with offset + msg.what rows and refreshes the adapter. For
		 * example, with offset 100 and what 100, 200 rows are requested. If only 150 come back
		 * while isSyncAll is true, isNoMoreData becomes true.
		 */
		static class LoadListHandler extends Handler {
			private DetailFragment theDetailFragment;
			
			private WeakReference<DetailFragment> detailFragment = null;
			
			public LoadListHandler(DetailFragment fragment) {
				detailFragment = new WeakReference<DetailFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theDetailFragment = detailFragment.get();
				if(theDetailFragment != null && theDetailFragment.getActivity() != null && !theDetailFragment.getActivity().isFinishing()) {
					theDetailFragment.loadList(theDetailFragment.gender, 0, theDetailFragment.offset + msg.what);
					if(theDetailFragment.userList.size() < theDetailFragment.offset + msg.what && theDetailFragment.isSyncAll) {
						theDetailFragment.isNoMoreData = true;
					}
					theDetailFragment.userAdapter.notifyDataSetChanged();
					// Also runs after the local what-0 load, so the bar that InitHandler shows is
					// hidden once that first load is handled.
					PromotionDetailActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Reports a share-to-email result: success on 1, a retry toast on -100 and a generic error
		 * otherwise. It hides the shared progress bar in every case.
		 */
		static class ShareToEmailHandler extends Handler {
			private DetailFragment theDetailFragment;
			
			private WeakReference<DetailFragment> detailFragment = null;
			
			public ShareToEmailHandler(DetailFragment fragment) {
				detailFragment = new WeakReference<DetailFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theDetailFragment = detailFragment.get();
				if(theDetailFragment != null && theDetailFragment.getActivity() != null && !theDetailFragment.getActivity().isFinishing()) {
					if (msg.what == 1) {
						Toast.makeText(theDetailFragment.getActivity(), "成功分享到邮箱", Toast.LENGTH_LONG).show();
					} else {
						if (msg.what == -100) {
							Toast.makeText(theDetailFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(theDetailFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
						}
					}
					PromotionDetailActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Inner class, so it reads the enclosing fragment's current userList on every call. The
		 * row view fields are overwritten on each getView call and hold only the row last bound.
		 */
		class UserAdapter extends BaseAdapter {
			final DetailFragment fragment = DetailFragment.this;

			private LinearLayout linearLayout = null;
			
			private ImageView avatarImageView = null;
			
			private TextView nameTextView = null;
			
			private TextView descriptionTextView = null;
			
			private TextView portraitTextView = null;
			
			@Override
			public int getCount() {
				// Counts users only. The ListView accounts for the header itself, so positions
				// here index userList directly.
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Inflates a row only when there is no recycled view to reuse.
				if(convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_promotiondetail_user, parent, false);
				}
				
				// Looks the child views up again on each call, because recycled rows arrive
				// without saved references.
				linearLayout = (LinearLayout) convertView.findViewById(R.id.promotiondetailuser_layer_outline);
				
				avatarImageView = (ImageView) convertView.findViewById(R.id.promotiondetailuser_layer_thumb);
				
				nameTextView = (TextView) convertView.findViewById(R.id.promotiondetailuser_layer_name);
				
				descriptionTextView = (TextView) convertView.findViewById(R.id.promotiondetailuser_layer_description);
				
				portraitTextView = (TextView) convertView.findViewById(R.id.promotiondetailuser_layer_portrait);
				
				Setting.imageLoader.displayImage((userList.get(position).get("avatar")).toString(), avatarImageView, Setting.displayImageOptions);
				
				nameTextView.setText((userList.get(position).get("username")).toString());
				
				// Builds an "age岁/height" line from the stored birthday and height strings. The
				// height string is parsed back to an integer before formatting.
				descriptionTextView.setText(String.valueOf(Functions.getAgeByBirthday((userList.get(position).get("birthday")).toString())) + "岁" + "/" + Functions.getHeightString(Functions.getInteger((userList.get(position).get("height")).toString())));
				
				// Visibility is set in both branches because a recycled row may still carry the
				// previous user's state.
				if(Functions.isStringEmpty((userList.get(position).get("portait")).toString())) {
					portraitTextView.setVisibility(View.GONE);
				}else {
					portraitTextView.setText((userList.get(position).get("portait")).toString());
					portraitTextView.setVisibility(View.VISIBLE);
				}
				
				// Each row gets a click listener bound to this adapter and the row's position.
				linearLayout.setOnClickListener(new PromotionDetailActivity$DetailFragment$UserAdapter$1(this, position));
				
				return convertView;
			}
			
		}
	}
	
	/**
	 * Registration page with three panels: the registration form, the registered-status panel and
	 * the unavailable notice. InitHandler picks which panel is visible from promotionUser and
	 * promotion.phase. The two EditTexts are package-private so the activity's onKeyDown can check
	 * them for unsent text.
	 */
	public static class RegisterFragment extends Fragment {
		LinearLayout registerLinearLayout  = null;
		
		LinearLayout registeredLinearLayout = null;
		
		LinearLayout unvalableLinearLayout = null;
		
		private LinearLayout descriptionLinearLayout = null;
		
		private TextView requirementTextView = null;
		
		/**
		 * Package-private because onKeyDown reads them to decide whether to warn before leaving.
		 */
		EditText descriptionEditText = null;
		
		EditText verifyDescriptionEditText = null;
		
		TextView descriptionLeftNumsTextView = null;

		TextView verifyDescriptionLeftNumsTextView = null;
		
		Button button = null;
		
		private ImageView thumbImageView = null;
		
		private TextView nameTextView = null;
		
		private TextView descriptionTextView = null;
		
		private LinearLayout shareToLinearLayout = null;
		
		private TextView likeNumsTextView = null;
		
		private TextView unvalableNameTextView = null;
		
		private TextView unvalableDescriptionTextView = null;
		
		/**
		 * Posted from onCreateView, from the activity's SyncHandler after a sync and from
		 * NewUserHandler after a registration.
		 */
		private InitHandler initHandler = new InitHandler(this);
		
		
		/**
		 * Hides all three panels, then shows at most one. A registered user (promotionUser.primid
		 * > 0) sees a status based on verify: 1 passed, -1 failed, any other value pending. An
		 * unregistered user sees a waiting notice in phase 0, an ended notice in phase -1, and the
		 * form in any other phase.
		 */
		private static class InitHandler extends Handler {
			private RegisterFragment theRegisterFragment = null;
			
			private WeakReference<RegisterFragment> registerFragment = null;
			
			public InitHandler(RegisterFragment fragment) {
				registerFragment = new WeakReference<RegisterFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theRegisterFragment = registerFragment.get();
				if(theRegisterFragment != null && theRegisterFragment.getActivity() != null && !theRegisterFragment.getActivity().isFinishing()) {
					// Hiding everything first keeps a panel from an earlier state from staying
					// visible.
					theRegisterFragment.registerLinearLayout.setVisibility(View.GONE);
					theRegisterFragment.registeredLinearLayout.setVisibility(View.GONE);
					theRegisterFragment.unvalableLinearLayout.setVisibility(View.GONE);
					if (promotionUser.primid > 0) {
						if (promotionUser.verify == 1) {
							Setting.imageLoader.displayImage("drawable://" + R.drawable.register_passed, theRegisterFragment.thumbImageView, Setting.displayImageOptions);
							theRegisterFragment.nameTextView.setText("通过");
							theRegisterFragment.descriptionTextView.setText(promotionUser.description);
						}else if(promotionUser.verify == -1) {
							Setting.imageLoader.displayImage("drawable://" + R.drawable.register_failed, theRegisterFragment.thumbImageView, Setting.displayImageOptions);
							theRegisterFragment.nameTextView.setText("失败");
							// Uses the server's verifycontent when present, otherwise a fixed
							// not-approved message.
							theRegisterFragment.descriptionTextView.setText(!Functions.isStringEmpty(promotionUser.verifycontent) ? promotionUser.verifycontent : "没有通过审核");
						}else{
							Setting.imageLoader.displayImage("drawable://" + R.drawable.register_pending, theRegisterFragment.thumbImageView, Setting.displayImageOptions);
							theRegisterFragment.nameTextView.setText("审核");
							theRegisterFragment.descriptionTextView.setText("申请已提交，审核官正在审核中");
						}
						theRegisterFragment.likeNumsTextView.setText(String.valueOf(promotionUser.yesnums));
						theRegisterFragment.registeredLinearLayout.setVisibility(View.VISIBLE);
					}else {
						if (promotion.phase == 0) {
							theRegisterFragment.unvalableNameTextView.setText("等待");
							// Converts each registration time string to a time value, then formats
							// it as a date.
							theRegisterFragment.unvalableDescriptionTextView.setText("报名时间：" + Functions.getDateString(Functions.getTimeByString(promotion.registerbegintime)) + "到" + Functions.getDateString(Functions.getTimeByString(promotion.registerendtime)));
							theRegisterFragment.unvalableLinearLayout.setVisibility(View.VISIBLE);
						}else {
							if (promotion.phase == -1) {
								theRegisterFragment.unvalableNameTextView.setText("结束");
								theRegisterFragment.unvalableDescriptionTextView.setText("团促已经结束，停止报名");
								theRegisterFragment.unvalableLinearLayout.setVisibility(View.VISIBLE);
							}else {
								theRegisterFragment.registerLinearLayout.setVisibility(View.VISIBLE);
								// The requirement text is replaced only when non-empty, so
								// otherwise the layout's own text stays.
								if (!Functions.isStringEmpty(promotion.requirement)) {
									theRegisterFragment.requirementTextView.setText(promotion.requirement);
								}
							}
						}
					}
				}
			}
		}
		/**
		 * Handles the result of a registration submission. On 1 it clears both fields, reloads
		 * promotion and promotionUser from the database and reruns InitHandler so the status panel
		 * replaces the form. Codes -100, -2 and -3 each get their own toast; anything else gets a
		 * generic failure toast.
		 */
		static class NewUserHandler extends Handler {
			private RegisterFragment theRegisterFragment = null;
			
			private WeakReference<RegisterFragment> registerFragment = null;
			
			public NewUserHandler(RegisterFragment fragment) {
				registerFragment = new WeakReference<RegisterFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theRegisterFragment = registerFragment.get();
				if(theRegisterFragment != null && theRegisterFragment.getActivity() != null && !theRegisterFragment.getActivity().isFinishing()) {
					if(msg.what == 1) {
						// Emptying the fields also means onKeyDown stops warning on back.
						theRegisterFragment.descriptionEditText.setText("");
						theRegisterFragment.verifyDescriptionEditText.setText("");
						Toast.makeText(theRegisterFragment.getActivity(), "成功报名，请等待审核结果", Toast.LENGTH_LONG).show();
						promotion = dbPromotion.getInfoByPrimid(id);
						promotionUser = dbPromotionUser.getInfo(Setting.userAccount.primid, id);
						theRegisterFragment.initHandler.obtainMessage().sendToTarget();
					}else {
						if (msg.what == -100) {
							Toast.makeText(theRegisterFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
						}else if(msg.what == -2){
							Toast.makeText(theRegisterFragment.getActivity(), "活动已停止报名", Toast.LENGTH_LONG).show();
						}else if(msg.what == -3){
							Toast.makeText(theRegisterFragment.getActivity(), "你的报名已通过审核，不需要再报名", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(theRegisterFragment.getActivity(), "报名失败", Toast.LENGTH_LONG).show();
						}
					}
					// The submit button is re-enabled and the progress bar hidden on every
					// outcome, success or failure.
					theRegisterFragment.button.setEnabled(true);
					PromotionDetailActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Handles the result of a description update. On 1 it shows the description held in the
		 * shared promotionUser record. Other codes get an error toast, and the progress bar is
		 * always hidden.
		 */
		static class UpdateDescriptionHandler extends Handler {
			private RegisterFragment theRegisterFragment = null;
			
			private WeakReference<RegisterFragment> registerFragment = null;
			
			public UpdateDescriptionHandler(RegisterFragment fragment) {
				registerFragment = new WeakReference<RegisterFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theRegisterFragment = registerFragment.get();
				if(theRegisterFragment != null && theRegisterFragment.getActivity() != null && !theRegisterFragment.getActivity().isFinishing()) {
					if(msg.what == 1) {
						theRegisterFragment.descriptionTextView.setText(promotionUser.description);
						Toast.makeText(theRegisterFragment.getActivity(), "成功更新团促签名", Toast.LENGTH_LONG).show();
					}else {
						if (msg.what == -100) {
							Toast.makeText(theRegisterFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(theRegisterFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
						}
					}
					PromotionDetailActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Same share-to-email handling as in DetailFragment, bound to this fragment.
		 */
		static class ShareToEmailHandler extends Handler {
			private RegisterFragment theRegisterFragment = null;
			
			private WeakReference<RegisterFragment> registerFragment = null;
			
			public ShareToEmailHandler(RegisterFragment fragment) {
				registerFragment = new WeakReference<RegisterFragment>(fragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theRegisterFragment = registerFragment.get();
				if(theRegisterFragment != null && theRegisterFragment.getActivity() != null && !theRegisterFragment.getActivity().isFinishing()) {
					if (msg.what == 1) {
						Toast.makeText(theRegisterFragment.getActivity(), "成功分享到邮箱", Toast.LENGTH_LONG).show();
					} else {
						if (msg.what == -100) {
							Toast.makeText(theRegisterFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(theRegisterFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
						}
					}
					PromotionDetailActivity.progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_promotiondetail_register, container, false);
			
			registerLinearLayout = (LinearLayout) rootView.findViewById(R.id.promotiondetailregister_fragment_outline);
			
			registeredLinearLayout = (LinearLayout) rootView.findViewById(R.id.promotiondetailregister_fragment_registered_outline);
			
			descriptionLinearLayout = (LinearLayout) rootView.findViewById(R.id.promotiondetailregister_fragment_description_outline);
			
			shareToLinearLayout = (LinearLayout) rootView.findViewById(R.id.promotiondetailregister_fragment_shareto_outline);
			
			requirementTextView = (TextView) rootView.findViewById(R.id.promotiondetailregister_fragment_requirement);
			
			descriptionEditText = (EditText) rootView.findViewById(R.id.promotiondetailregister_fragment_description);
			
			verifyDescriptionEditText = (EditText) rootView.findViewById(R.id.promotiondetailregister_fragment_verifydescription);
			
			descriptionLeftNumsTextView = (TextView) rootView.findViewById(R.id.promotiondetailregister_fragment_description_leftnums);

			verifyDescriptionLeftNumsTextView = (TextView) rootView.findViewById(R.id.promotiondetailregister_fragment_verifydescription_leftnums);
			
			button = (Button) rootView.findViewById(R.id.promotiondetailregister_fragment_okbtn);
			
			thumbImageView = (ImageView) rootView.findViewById(R.id.promotionregister_fragment_registered_thumb);
			
			nameTextView = (TextView) rootView.findViewById(R.id.promotionregister_fragment_registered_name);
			
			descriptionTextView = (TextView) rootView.findViewById(R.id.promotionregister_fragment_registered_description);
			
			likeNumsTextView = (TextView) rootView.findViewById(R.id.promotiondetailregister_shareto_likenums);

			unvalableLinearLayout = (LinearLayout) rootView.findViewById(R.id.promotiondetailregister_fragment_unvalable_outline);
			
			unvalableNameTextView = (TextView) rootView.findViewById(R.id.promotionregister_fragment_unvalable_name);
			
			unvalableDescriptionTextView = (TextView) rootView.findViewById(R.id.promotionregister_fragment_unvalable_description);
			
			// Hints come from the promotion loaded when the view is created; InitHandler does not
			// refresh them later.
			descriptionEditText.setHint(promotion.descriptiontip);
			verifyDescriptionEditText.setHint(promotion.tip);
			
			// The listeners below are bound to this fragment: a tap handler on the description
			// area, focus and text-change listeners on both fields, and the submit button's click
			// handler.
			descriptionLinearLayout.setOnClickListener(new PromotionDetailActivity$RegisterFragment$1(this));
			
			descriptionEditText.setOnFocusChangeListener(new PromotionDetailActivity$RegisterFragment$2(this));

			descriptionEditText.addTextChangedListener(new PromotionDetailActivity$RegisterFragment$3(this));

			verifyDescriptionEditText.setOnFocusChangeListener(new PromotionDetailActivity$RegisterFragment$4(this));

			verifyDescriptionEditText.addTextChangedListener(new PromotionDetailActivity$RegisterFragment$5(this));
			
			// setOnFocusChangeListener keeps a single listener, so this one replaces the
			// listener set above.
			descriptionEditText.setOnFocusChangeListener(new PromotionDetailActivity$RegisterFragment$6(this));
			
			verifyDescriptionEditText.setOnFocusChangeListener(new PromotionDetailActivity$RegisterFragment$7(this));
			
			button.setOnClickListener(new PromotionDetailActivity$RegisterFragment$8(this));
			
			// The share area opens a ShareDialogListener bound to this fragment.
			shareToLinearLayout.setOnClickListener(new ShareDialogListener(this));
			
			// Picks the visible panel once the views above are assigned.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
	}

	/**
	 * Passes every activity result to the Weibo SDK SsoHandler when one is set, so an SSO sign-in
	 * started from this screen can finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * Static and null unless assigned; onActivityResult checks for null before forwarding.
	 */
	static SsoHandler ssoHandler = null;
}
