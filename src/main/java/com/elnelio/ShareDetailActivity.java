/*
 * Shows one share, chosen by the "id" intent extra, as three pager pages: the share text and
 * photos with a comment box, its comments, and its likes. Above them sit the poster's avatar and
 * name, a like toggle and a two-tap delete. Rows come from local database wrappers kept in static
 * fields, which initDB must create before any read. Network calls through SyncShare answer on
 * callbacks that post result codes to Handler subclasses holding weak references, and those
 * handlers update the views. The fragments and handlers reach the current share, its id, the
 * spinner and the tab views through static fields, so onCreate and onRestart must assign them
 * before anything reads them.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.BXIMMessage;
import com.elnelio.data.DBShare;
import com.elnelio.data.DBShareComment;
import com.elnelio.data.DBShareFeed;
import com.elnelio.data.DBShareLike;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Emotion;
import com.elnelio.data.Share;
import com.elnelio.data.ShareComment;
import com.elnelio.data.ShareFeed;
import com.elnelio.data.ShareLike;
import com.elnelio.data.SharePhoto;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;
import com.elnelio.sync.SyncShare.CommentCallBack;
import com.elnelio.sync.SyncShare.CommentListCallBack;
import com.elnelio.sync.SyncShare.DeleteCommentCallBack;
import com.elnelio.sync.SyncShare.DeleteShareFeedCallBack;
import com.elnelio.sync.SyncShare.LikeCallBack;
import com.elnelio.sync.SyncShare.LikeListCallBack;
import com.elnelio.sync.SyncShare.ShareInfoCallBack;
import com.elnelio.widget.SharePhotoAttachment;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per opened share. The static fields hold whichever instance last ran onCreate or
 * onRestart, and shareId keeps each instance's own share.
 */
public class ShareDetailActivity extends ActionBarActivity {
	
	/**
	 * The primid of the share on screen. It is static so the fragments and static handlers can
	 * read it. The next onCreate overwrites it, and onRestart puts this instance's value back from
	 * shareId.
	 */
	static int id = 0;
	
	/**
	 * Static so the static updateTab can change the page.
	 */
	private static ViewPager viewPager = null;
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	
	/**
	 * The three pages. They are replaced in onCreate and taken back from the adapter in onRestart.
	 * ShareFragment.CommentHandler reaches the comment page through commentFragment.
	 */
	private static ShareFragment shareFragment = new ShareFragment();
	private static CommentFragment commentFragment = new CommentFragment();
	private static LikeFragment likeFragment = new LikeFragment();
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	
	/**
	 * One spinner shared by every page. Each result handler hides it once it has handled its
	 * message.
	 */
	static ProgressBar progressBar = null;
	
	/**
	 * Database wrappers, built lazily and rebuilt by initDB when isDBOK reports false.
	 */
	private static DBShare dbShare = null;
	private static DBShareComment dbShareComment = null;
	private static DBShareLike dbShareLike = null;
	private static DBSharePhoto dbSharePhoto = null;
	private static DBUserInfo dbUserInfo = null;
	private static DBShareFeed dbShareFeed = null;
	
	private static TextView shareTextView = null;
	private static TextView commentTextView = null;
	private static TextView likeTextView = null;
	private static TextView deleteTextView = null;
	
	/**
	 * First loaded from the local table in onCreate and onRestart, then replaced by the server
	 * copy when the shareInfo callback succeeds.
	 */
	static Share share = new Share();
	
	private static ImageView likeImageView = null;
	
	/**
	 * Fills the header from local rows. Its message is sent on create, on restart and after each
	 * successful sync.
	 */
	private InitHandler initHandler = new InitHandler(this);
	
	/**
	 * This instance's own copy of id, so onRestart can restore the static value after another
	 * detail screen has changed it.
	 */
	private int shareId = 0;
	
	/**
	 * Checks each wrapper separately. Only a wrapper that is null or whose isDBOK is false is
	 * rebuilt on Setting.getDB(context), and the healthy ones are kept. onCreate, onRestart,
	 * CommentFragment.loadList and ShareFragment's InitHandler call it before reading.
	 * LikeFragment.loadList depends on an earlier call having run.
	 */
	private static void initDB(Context context) {
		if(dbShare == null || dbShare.isDBOK() == false) {
			dbShare = new DBShare(Setting.getDB(context));
		}
		if(dbShareComment == null || dbShareComment.isDBOK() == false) {
			dbShareComment = new DBShareComment(Setting.getDB(context));
		}
		if(dbShareLike == null || dbShareLike.isDBOK() == false) {
			dbShareLike = new DBShareLike(Setting.getDB(context));
		}
		if(dbSharePhoto == null || dbSharePhoto.isDBOK() == false) {
			dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
		}
		if(dbUserInfo == null || dbUserInfo.isDBOK() == false) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}
		if(dbShareFeed == null || dbShareFeed.isDBOK() == false) {
			dbShareFeed = new DBShareFeed(Setting.getDB(context));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
				return true;
			} else if(shareFragment.emotionGridView != null && shareFragment.emotionGridView.getVisibility() == View.VISIBLE) {
				shareFragment.emotionGridView.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		
		getSupportActionBar().hide();
		// A missing extra gives 0, so any id that is not positive closes the screen with a toast
		// before any database access.
		id = getIntent().getIntExtra("id", 0);
		if(id <= 0) {
			Toast.makeText(this, "无效简报", Toast.LENGTH_LONG).show();
			finish();
		} else {
			initDB(this);
			// A returned row whose primid is not positive is taken as "not in the local table",
			// and the screen closes.
			share = dbShare.getInfoByPrimid(id);
			if(share.primid <= 0) {
				Toast.makeText(this, "无效简报", Toast.LENGTH_LONG).show();
				finish();
			} else {
				
				//变量相关
				shareId = id;
				thumbImageView = (ImageView) findViewById(R.id.sharedetail_activity_avatar);
				nameTextView = (TextView) findViewById(R.id.sharedetail_activity_name);
				viewPager = (ViewPager) findViewById(R.id.sharedetail_activity_viewpager);
				
				progressBar = (ProgressBar) findViewById(R.id.sharedetail_activity_progress);

				shareTextView = (TextView) findViewById(R.id.sharedetail_activity_share);
				commentTextView = (TextView) findViewById(R.id.sharedetail_activity_comment);
				likeTextView = (TextView) findViewById(R.id.sharedetail_activity_like);
				deleteTextView = (TextView) findViewById(R.id.sharedetail_activity_delete);
				likeImageView = (ImageView) findViewById(R.id.sharedetail_activity_likeicon);
				
				// This screen's own pages: the ones the system kept over a restart, else new ones.
				shareFragment = new ShareFragment();
				commentFragment = new CommentFragment();
				likeFragment = new LikeFragment();
				// After a restart, the fragment manager brings back the fragments it saved.
				// Matching them by type means the pager and the static fields refer to those
				// restored objects, not to unattached new ones. If more than one fragment of a
				// type is found, the last one is kept.
				if(savedInstanceState != null) {
					for(Fragment fragment : getSupportFragmentManager().getFragments()) {
						if(fragment instanceof ShareFragment) shareFragment = (ShareFragment) fragment;
						if(fragment instanceof CommentFragment) commentFragment = (CommentFragment) fragment;
						if(fragment instanceof LikeFragment) likeFragment = (LikeFragment) fragment;
					}
				}
				
				// The order of adding fixes the page indexes: 0 share, 1 comments, 2 likes. These
				// match the numbers used by updateTab, onKeyDown and the "tab" extra.
				tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
				tabFragmentPagerAdapter.getFragments().add(shareFragment);
				tabFragmentPagerAdapter.getFragments().add(commentFragment);
				tabFragmentPagerAdapter.getFragments().add(likeFragment);
				
				viewPager.setAdapter(tabFragmentPagerAdapter);

				viewPager.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageSelected(int position) {
						// A swipe has already moved the pager, so false only restyles the tabs and
						// does not set the current item again.
						updateTab(position, false);
					}
					
				});
				
				shareTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateTab(0, true);
					}
					
				});
				
				commentTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateTab(1, true);
					}
					
				});
				
				likeTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						updateTab(2, true);
					}
					
				});
				
				// Opens the poster's profile. The name label forwards its clicks here.
				thumbImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShareDetailActivity.this, ProfileActivity.class);
						intent.putExtra("id", share.userprimid);
						startActivity(intent);
					}
				});
				
				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						thumbImageView.performClick();
					}
					
				});
				
				// Sends a like request for the current user, this share, the poster and the
				// current location. The result goes to LikeHandler, which reads the local like
				// table afterwards to decide the icon. The isLike value in the callback is not
				// used for that.
				likeImageView.setOnClickListener(new OnClickListener() {
					// Created once, when the listener is built on the main thread, so every reply
					// is handled there.
					private LikeHandler likeHandler = new LikeHandler(ShareDetailActivity.this);
					@Override
					public void onClick(View v) {
						progressBar.setVisibility(View.VISIBLE);
						
						SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, ShareDetailActivity.this);
						syncShare.like(Setting.userAccount.primid, id, share.userprimid, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude);
						syncShare.setOnLikeCallBack(new LikeCallBack() {
							@Override
							public void OnLikeCallBack(int result, int isLike, ShareLike shareLike) {
								likeHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
				});
				
				//两秒内再按一次才删除
				deleteTextView.setOnClickListener(new OnClickListener() {
					// Starts at 0, so the first tap always takes the warning branch.
					private long lastClickTime = 0;
					private TextView thisTextView = null;
					@Override
					public void onClick(View v) {
						// The first tap warns and records the time, and a second tap within 2000
						// ms deletes. For example, a first tap at t=10000 ms and a second at
						// t=11500 ms (a gap of 1500) deletes. A second tap at t=12500 ms (a gap of
						// 2500) only warns again.
						if(System.currentTimeMillis() - lastClickTime > 2000) {
							Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(300);
							lastClickTime = System.currentTimeMillis();
							Toast.makeText(ShareDetailActivity.this, "再按一次删除该简报", Toast.LENGTH_LONG).show();
							
							thisTextView = (TextView) v;
							thisTextView.setTextColor(Color.rgb(0, 0, 0));
							// Returns the label to grey after the same 2000 ms that the delete
							// window lasts.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									thisTextView.setTextColor(Color.rgb(153, 153, 153));
								}
							}, 2000);
							
						} else {
							SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, ShareDetailActivity.this);
							// The delete works on the current user's feed entry for this share,
							// looked up in the local table, and not on the share row itself.
							ShareFeed shareFeed = dbShareFeed.getInfo(Setting.userAccount.primid, id);
							syncShare.deleteShareFeed(Setting.userAccount.primid, shareFeed.primid);
							syncShare.setOnDeleteShareFeedCallBack(new DeleteShareFeedCallBack() {
								private DeleteHandler deleteHandler = new DeleteHandler(ShareDetailActivity.this);
								@Override
								public void onDeleteShareFeedCallBack(int result) {
									deleteHandler.obtainMessage(result).sendToTarget();
								}
							});
						}
					}
				});
				
				// Refreshes the share from the server. The 50 passed here is also the count that
				// the callback uses to decide whether every comment and like has been fetched.
				SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, this);
				syncShare.shareInfo(id, share.userprimid, 50);
				syncShare.setOnShareInfoCallBack(new ShareInfoCallBack() {
					private SyncHandler syncHandler = new SyncHandler(ShareDetailActivity.this);
					private int commentNums = 0;
					private int likeNums = 0;
					@Override
					public void OnShareInfoCallBack(int result,
							Share theShare, List<ShareComment> shareComments,
							List<ShareLike> shareLikes) {
						// On success the server copy replaces share, and both lists get their
						// paging state. Fewer than 50 rows means the server has nothing more, so
						// isSyncAll is set. The last row's updatetime becomes the cursor for the
						// next request. For example, 12 comments sets the comments page's
						// isSyncAll to true, while 50 leaves it false so a later scroll fetches
						// more. Any other result leaves the paging state alone, but the code is
						// still posted.
						if(result == 1) {
							share = theShare;
							
							commentNums = shareComments.size();
							if(commentNums > 0) {
								commentFragment.isSyncAll = commentNums < 50;
								commentFragment.syncEndTime = shareComments.get(commentNums - 1).updatetime;
							}
							likeNums = shareLikes.size();
							if(likeNums > 0) {
								likeFragment.isSyncAll = likeNums < 50;
								likeFragment.syncEndTime = shareLikes.get(likeNums - 1).updatetime;
							}
						}
						syncHandler.obtainMessage(result).sendToTarget();
					}
					
				});
				
				// Shows the header from local data at once. SyncHandler shows it again after a
				// successful refresh.
				initHandler.obtainMessage().sendToTarget();
				// Opens on the page named by the "tab" extra (0 by default), and true also moves
				// the pager there.
				updateTab(getIntent().getIntExtra("tab", 0), true);
				
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Another detail screen opened meanwhile, even on the same share, took the shared pages,
		// id and views.
		shareFragment = (ShareFragment) tabFragmentPagerAdapter.getItem(0);
		commentFragment = (CommentFragment) tabFragmentPagerAdapter.getItem(1);
		likeFragment = (LikeFragment) tabFragmentPagerAdapter.getItem(2);
		id = shareId;
		initDB(this);
		// Reread from the local table only, with no new sync. The initHandler message at the end
		// redraws the header with it.
		share = dbShare.getInfoByPrimid(id);
		viewPager = (ViewPager) findViewById(R.id.sharedetail_activity_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.sharedetail_activity_progress);
		shareTextView = (TextView) findViewById(R.id.sharedetail_activity_share);
		commentTextView = (TextView) findViewById(R.id.sharedetail_activity_comment);
		likeTextView = (TextView) findViewById(R.id.sharedetail_activity_like);
		deleteTextView = (TextView) findViewById(R.id.sharedetail_activity_delete);
		likeImageView = (ImageView) findViewById(R.id.sharedetail_activity_likeicon);
		initHandler.obtainMessage().sendToTarget();
	}
	
	//切换Tab
	private static void updateTab(int tab, boolean isSwitchPage) {
		if(tab == 1) {
			shareTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(0, 0, 0));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			likeImageView.setVisibility(View.GONE);
			
		} else if(tab == 2) {
			shareTextView.setTextColor(Color.rgb(153, 153, 153));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(0, 0, 0));
			likeImageView.setVisibility(View.VISIBLE);
			
		} else {
			shareTextView.setTextColor(Color.rgb(0, 0, 0));
			commentTextView.setTextColor(Color.rgb(153, 153, 153));
			likeTextView.setTextColor(Color.rgb(153, 153, 153));
			likeImageView.setVisibility(View.GONE);
		}
		
		if(shareFragment.emotionGridView != null && shareFragment.emotionGridView.getVisibility() == View.VISIBLE) {
			shareFragment.emotionGridView.setVisibility(View.GONE);
		}
		
		if(isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}
	
	/**
	 * Holds the activity weakly so a queued message does not keep a closed screen in memory. It
	 * does nothing once the activity is gone or finishing.
	 */
	private static class InitHandler extends Handler {
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		private ShareDetailActivity theShareDetailActivity = null;
		public InitHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(shareDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = shareDetailActivity.get();
			if(theShareDetailActivity != null && theShareDetailActivity.isFinishing() == false) {
				// Avatar and name come from the local user table for the share's poster. The size
				// argument 3 matches the one the list rows use.
				Setting.imageLoader.displayImage(dbUserInfo.getUserAvatar(share.userprimid, 3), theShareDetailActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
				theShareDetailActivity.nameTextView.setText(dbUserInfo.getUserName(share.userprimid));
				
				// The icon reflects the local like table, not the last server reply.
				if(dbShareLike.isLike(Setting.userAccount.primid, id)) {
					likeImageView.setBackgroundResource(R.drawable.like_click);
				} else {
					likeImageView.setBackgroundResource(R.drawable.like_toggle);
				}
			}
		}
	}
	
	/**
	 * Handles the shareInfo result. Every code hides the spinner. Code 1 redraws the header, -1
	 * means the share no longer exists and closes the screen, and -100 is a network error. Any
	 * other code only hides the spinner.
	 */
	private static class SyncHandler extends Handler {
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		private ShareDetailActivity theShareDetailActivity = null;
		public SyncHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(shareDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = shareDetailActivity.get();
			if(theShareDetailActivity != null && theShareDetailActivity.isFinishing() == false) {
				progressBar.setVisibility(View.GONE);
				if(msg.what == 1) {
					theShareDetailActivity.initHandler.obtainMessage().sendToTarget();
					
				} else if(msg.what == -1) {
					Toast.makeText(theShareDetailActivity, "简报不存在了", Toast.LENGTH_LONG).show();
					theShareDetailActivity.finish();
				} else if(msg.what == -100) {
					Toast.makeText(theShareDetailActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Code 1 reads the local like table after the request to tell whether a like was added or
	 * removed, and sets the toast and icon to match. For other failure codes, a share that still
	 * reads as liked means the failed request was an unlike, and one that reads as not liked means
	 * it was a like.
	 */
	private static class LikeHandler extends Handler {
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		private ShareDetailActivity theShareDetailActivity = null;
		public LikeHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(shareDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = shareDetailActivity.get();
			if(theShareDetailActivity != null && theShareDetailActivity.isFinishing() == false) {
				progressBar.setVisibility(View.GONE);
				if(msg.what == 1) {
					if(dbShareLike.isLike(Setting.userAccount.primid, id)) {
						Toast.makeText(theShareDetailActivity, "成功+赞", Toast.LENGTH_LONG).show();
						likeImageView.setBackgroundResource(R.drawable.like_click);
					} else {
						Toast.makeText(theShareDetailActivity, "成功-赞", Toast.LENGTH_LONG).show();
						likeImageView.setBackgroundResource(R.drawable.like_toggle);
					}
					
				} else if(msg.what == -1) {
					Toast.makeText(theShareDetailActivity, "简报已经被删除了", Toast.LENGTH_LONG).show();
				} else if(msg.what == -100) {
					Toast.makeText(theShareDetailActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					if(dbShareLike.isLike(Setting.userAccount.primid, id)) {
						Toast.makeText(theShareDetailActivity, "-赞失败", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theShareDetailActivity, "+赞失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Codes 1 and -1 are both reported as a successful delete and close the screen. -100 is a
	 * network error, and any other code is a failure that leaves the screen open.
	 */
	private static class DeleteHandler extends Handler {
		private WeakReference<ShareDetailActivity> shareDetailActivity = null;
		private ShareDetailActivity theShareDetailActivity = null;
		public DeleteHandler(ShareDetailActivity shareDetailActivity) {
			this.shareDetailActivity = new WeakReference<ShareDetailActivity>(shareDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			theShareDetailActivity = shareDetailActivity.get();
			if(theShareDetailActivity != null && theShareDetailActivity.isFinishing() == false) {
				if(msg.what == 1 || msg.what == -1) {
					Toast.makeText(theShareDetailActivity, "成功删除简报", Toast.LENGTH_LONG).show();
					theShareDetailActivity.finish();
				} else if(msg.what == -100) {
					Toast.makeText(theShareDetailActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theShareDetailActivity, "删除简报失败", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The likes page. Rows are rebuilt from the local table into string maps. When the user
	 * scrolls back to the top, it loads more rows from the database and, while the server has
	 * more, fetches them too.
	 */
	public static class LikeFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		List<Map<String, String>> likeList = new ArrayList<Map<String, String>>();
		private LikeAdapter likeAdapter = new LikeAdapter();
		/**
		 * The basic number of rows loaded. Later loads add the number of rows already shown.
		 */
		int offset = 100;
		
		/**
		 * Every caller passes begin 0, so each call rebuilds the list from scratch with offset as
		 * the total row count. The share's owner sees every like on the share. Other users get the
		 * rows that getListByUserPrimid returns for the viewer, the poster and the share. Numbers
		 * are stored as strings and parsed back by the adapter.
		 */
		private void loadList(int begin, int offset) {
			if(begin <= 0) {
				likeList = new ArrayList<Map<String, String>>();
			}
			
			List<ShareLike> shareLikes = new ArrayList<ShareLike>();
			if(Setting.userAccount.primid == share.userprimid) {
				shareLikes = dbShareLike.getListBySharePrimid(id, begin, offset);
			} else {
				shareLikes = dbShareLike.getListByUserPrimid(Setting.userAccount.primid, share.userprimid, id, begin, offset);
			}
			
			for(ShareLike shareLike : shareLikes) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("primid", String.valueOf(shareLike.primid));
				map.put("userprimid", String.valueOf(shareLike.userprimid));
				map.put("username", dbUserInfo.getUserName(shareLike.userprimid));
				map.put("avatar", dbUserInfo.getUserAvatar(shareLike.userprimid, 3));
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(shareLike.userprimid);
				map.put("gender", String.valueOf(userInfo.gender));
				map.put("birthday", userInfo.birthday);
				map.put("height", String.valueOf(userInfo.height));
				likeList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sharedetail_like, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.sharedetaillike_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.sharedetaillike_fragment_notfound);
			
			listView.setAdapter(likeAdapter);
			listView.setEmptyView(notFoundTextView);
			
			// Runs only when scrolling stops with the first row in view. If the share's likenums
			// is no greater than the rows shown, it only shows a toast. Otherwise it reloads more
			// local rows at once and, unless isSyncAll is set, asks the server for the next batch
			// from syncEndTime. For example, with 100 rows shown and likenums 130, the local
			// reload asks for 200 rows. A server reply with 30 rows (fewer than offset) sets
			// isSyncAll, and SyncHandler then reloads 100+100 rows.
			listView.setOnScrollListener(new OnScrollListener() {
				int countNums = 0;
				private LoadListHandler loadListHandler = new LoadListHandler(LikeFragment.this);
				private SyncHandler syncHandler = new SyncHandler(LikeFragment.this);
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if(view.getFirstVisiblePosition() <= 0) {
							countNums = view.getCount();
							if(share.likenums <= countNums) {
								Toast.makeText(getActivity(), "没有找到更多的赞了", Toast.LENGTH_LONG).show();
							} else {
								progressBar.setVisibility(View.VISIBLE);
								loadListHandler.obtainMessage(countNums).sendToTarget();
								if(isSyncAll == false) {
									SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, getActivity());
									syncShare.likeList(id, share.userprimid, "", syncEndTime, 0, offset, 50);
									syncShare.setOnLikeListCallBack(new LikeListCallBack() {
										private int likeNums = 0;
										// Copied when the request is made, because countNums is a
										// listener field that a later scroll can overwrite before
										// this reply arrives.
										private final int startRow = countNums;
										@Override
										public void onLikeListCallBack(int result,
												List<ShareLike> shareLikes) {
											if(result == 1) {
												likeNums = shareLikes.size();
												if(likeNums < offset) {
													isSyncAll = true;
												}
												if(likeNums > 0) {
													syncEndTime = shareLikes.get(likeNums - 1).updatetime;
												}
											}
											syncHandler.obtainMessage(result, startRow).sendToTarget();
										}
									});
								}
							}
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// The first load, run through the handler so it happens after the view has been
			// returned and attached.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		private InitHandler initHandler = new InitHandler(this);
		/**
		 * Loads the first offset rows into the adapter and hides the spinner.
		 */
		private static class InitHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			public InitHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = likeFragment.get();
				if(theLikeFragment != null && theLikeFragment.getActivity() != null && theLikeFragment.getActivity().isFinishing() == false) {
					theLikeFragment.loadList(0, theLikeFragment.offset);
					theLikeFragment.likeAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Paging state for the server. The activity's shareInfo callback sets its first values,
		 * and each likeList reply moves it on.
		 */
		String syncEndTime = "";
		boolean isSyncAll = false;
		/**
		 * msg.obj is the boxed startRow from the request, so the reload covers the rows shown
		 * before plus offset more. Codes other than 1 and -100 are reported as a failure to load
		 * likes.
		 */
		static class SyncHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			public SyncHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = likeFragment.get();
				if(theLikeFragment != null && theLikeFragment.getActivity() != null && theLikeFragment.getActivity().isFinishing() == false) {
					if(msg.what == 1) {
						theLikeFragment.loadList(0, theLikeFragment.offset + (int) msg.obj);
						theLikeFragment.likeAdapter.notifyDataSetChanged();
						
					} else if(msg.what == -100) {
						Toast.makeText(theLikeFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theLikeFragment.getActivity(), "加载赞失败", Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * msg.what carries the number of rows shown before the load. After reloading offset+what
		 * rows, the list selects index size−what−1. For example, 100 rows before and 130 after
		 * selects index 29.
		 */
		static class LoadListHandler extends Handler {
			private WeakReference<LikeFragment> likeFragment = null;
			private LikeFragment theLikeFragment = null;
			public LoadListHandler(LikeFragment likeFragment) {
				this.likeFragment = new WeakReference<LikeFragment>(likeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theLikeFragment = likeFragment.get();
				if(theLikeFragment != null && theLikeFragment.getActivity() != null && theLikeFragment.getActivity().isFinishing() == false) {
					theLikeFragment.loadList(0, theLikeFragment.offset + msg.what);
					theLikeFragment.likeAdapter.notifyDataSetChanged();
					theLikeFragment.listView.setSelection(theLikeFragment.likeList.size() - msg.what - 1);
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * The view fields are reassigned on every getView call, so they always refer to the row
		 * being bound at that moment.
		 */
		class LikeAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return likeList.size();
			}
			@Override
			public Object getItem(int position) {
				return likeList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			private LinearLayout linearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_sharedetail_like, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.sharedetaillike_layout_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.sharedetaillike_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.sharedetaillike_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.sharedetaillike_layout_description);
				
				Setting.imageLoader.displayImage(likeList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(likeList.get(position).get("username").toString());
				// The description joins the gender text, the age from the birthday, and the
				// height. Gender and height are parsed back from their string form.
				descriptionTextView.setText(Functions.getGenderText(Functions.getInteger(likeList.get(position).get("gender").toString())) + "," + Functions.getAgeByBirthday(likeList.get(position).get("birthday").toString()) + "岁/" + Functions.getHeightString(
						Functions.getInteger(likeList.get(position).get("height").toString())));
				
				// Opens the liker's profile, adding the "fromqa" extra, and waits for a result
				// with request code 1.
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
			    		Intent intent = new Intent(getActivity(), ProfileActivity.class);
			    		intent.putExtra("id", Integer.parseInt(likeList.get(position).get("userprimid").toString()));
			    		intent.putExtra("fromqa", 1);
			    		startActivityForResult(intent, 1);
					}
					
				});
				
				return convertView;
			}
		}
	}
	
	/**
	 * The comments page. It pages the same way as the likes page, but its first load goes through
	 * LoadListHandler. It also lets the user tap a row to expand it and long-press to delete.
	 */
	public static class CommentFragment extends Fragment {
		private ListView listView = null;
		private TextView notFoundTextView = null;
		List<Map<String, String>> commentList = new ArrayList<Map<String, String>>();
		CommentAdapter commentAdapter = new CommentAdapter();
		private InitHandler initHandler = new InitHandler(this);
		private LoadListHandler loadListHandler = new LoadListHandler(this);
		int offset = 100;
		
		/**
		 * Unlike the likes page, it calls initDB itself, because CommentHandler and DeleteHandler
		 * can reach it outside the activity's own setup.
		 */
		private void loadList(int begin, int offset) {
			if(begin <= 0) {
				commentList = new ArrayList<Map<String, String>>();
			}

			initDB(getActivity());
			List<ShareComment> shareComments = new ArrayList<ShareComment>();
			if(Setting.userAccount.primid == share.userprimid) {
				shareComments = dbShareComment.getListBySharePrimid(id, begin, offset);
			} else {
				shareComments = dbShareComment.getListByUserPrimid(Setting.userAccount.primid, share.userprimid, id, begin, offset);
			}
			
			for(ShareComment shareComment : shareComments) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("primid", String.valueOf(shareComment.primid));
				map.put("createtime", shareComment.createtime);
				map.put("content", shareComment.content);
				// messagetype and contenttype together tell the adapter whether the content may be
				// a JSON message.
				map.put("contenttype", String.valueOf(shareComment.contenttype));
				map.put("messagetype", String.valueOf(shareComment.messagetype));
				map.put("at", String.valueOf(shareComment.atuserprimid));
				map.put("userprimid", String.valueOf(shareComment.userprimid));
				
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(shareComment.userprimid);
				map.put("username", userInfo.username);
				map.put("gender", String.valueOf(userInfo.gender));
				map.put("height", String.valueOf(userInfo.height));
				map.put("birthday", userInfo.birthday);
				map.put("avatar", dbUserInfo.getUserAvatar(shareComment.userprimid, 3));
				
				commentList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sharedetail_comment, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.sharedetailcomment_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.sharedetailcomment_fragment_notfound);
			
			listView.setAdapter(commentAdapter);
			listView.setEmptyView(notFoundTextView);
			
			// Uses the same top-of-list rule as the likes page with the comment count. After
			// loading, the selection is not moved.
			listView.setOnScrollListener(new OnScrollListener() {
				int countNums = 0;
				private LoadListHandler loadListHandler = new LoadListHandler(CommentFragment.this);
				private SyncHandler syncHandler = new SyncHandler(CommentFragment.this);
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						if(view.getFirstVisiblePosition() <= 0) {
							countNums = view.getCount();
							if(share.commentnums <= countNums) {
								Toast.makeText(getActivity(), "没有找到更多的评论了", Toast.LENGTH_LONG).show();
							} else {
								progressBar.setVisibility(View.VISIBLE);
								loadListHandler.obtainMessage(countNums).sendToTarget();
								if(isSyncAll == false) {
									SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, getActivity());
									syncShare.commentList(id, share.userprimid, "", syncEndTime, 0, offset, 50);
									syncShare.setOnCommentListCallBack(new CommentListCallBack() {
										private int commentNums = 0;
										// Copied when the request is made, because a later scroll
										// can overwrite countNums before this reply arrives.
										private final int startRow = countNums;
										@Override
										public void onCommentListCallBack(int result,
												List<ShareComment> shareComments) {
											if(result == 1) {
												commentNums = shareComments.size();
												if(commentNums < offset) {
													isSyncAll = true;
												}
												if(commentNums > 0) {
													syncEndTime = shareComments.get(commentNums - 1).updatetime;
												}
											}
											syncHandler.obtainMessage(result, startRow).sendToTarget();
										}
									});
								}
							}
						}
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// The first load goes through InitHandler and then LoadListHandler with 0, which gives
			// the first offset rows.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		String syncEndTime = "";
		boolean isSyncAll = false;
		/**
		 * msg.obj is the startRow from the request, so the reload asks for offset+startRow rows.
		 * Codes other than 1 and -100 are reported as a failure to load comments.
		 */
		static class SyncHandler extends Handler {
			private CommentFragment theCommentFragment = null;
			private WeakReference<CommentFragment> commentFragment = null;
			public SyncHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if(theCommentFragment != null && theCommentFragment.getActivity() != null && theCommentFragment.getActivity().isFinishing() == false) {
					if(msg.what == 1) {
						theCommentFragment.loadList(0, theCommentFragment.offset + (int) msg.obj);
						theCommentFragment.commentAdapter.notifyDataSetChanged();
						
					} else if(msg.what == -100) {
						Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theCommentFragment.getActivity(), "加载评论失败", Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * msg.what is the number of rows already shown. A value of 0, from InitHandler, gives a
		 * plain first page.
		 */
		static class LoadListHandler extends Handler {
			private CommentFragment theCommentFragment = null;
			private WeakReference<CommentFragment> commentFragment = null;
			public LoadListHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if(theCommentFragment != null && theCommentFragment.getActivity() != null && theCommentFragment.getActivity().isFinishing() == false) {
					theCommentFragment.loadList(0, theCommentFragment.offset + msg.what);
					theCommentFragment.commentAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Used for the first load, after a new comment (through ShareFragment.CommentHandler) and
		 * when a delete empties the list.
		 */
		private static class InitHandler extends Handler {
			private CommentFragment theCommentFragment = null;
			private WeakReference<CommentFragment> commentFragment = null;
			public InitHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if(theCommentFragment != null && theCommentFragment.getActivity() != null && theCommentFragment.getActivity().isFinishing() == false) {
					theCommentFragment.loadListHandler.obtainMessage(0).sendToTarget();
				}
			}
		}
		
		static class DeleteHandler extends Handler {
			private CommentFragment theCommentFragment = null;
			private WeakReference<CommentFragment> commentFragment = null;
			public DeleteHandler(CommentFragment commentFragment) {
				this.commentFragment = new WeakReference<CommentFragment>(commentFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theCommentFragment = commentFragment.get();
				if(theCommentFragment != null && theCommentFragment.getActivity() != null && theCommentFragment.getActivity().isFinishing() == false) {
					// 1, -1 and -2 all count as deleted. The row is removed here, and an empty
					// list is reloaded from the database.
					if(msg.what == 1 || msg.what == -1 || msg.what == -2) {
						// msg.obj is an Object, so this is List.remove(Object). It removes the
						// first map equal to the one captured when the delete began, matching by
						// content rather than by position.
						theCommentFragment.commentList.remove(msg.obj);
						theCommentFragment.commentAdapter.notifyDataSetChanged();
						if(theCommentFragment.commentList.size() <= 0) {
							theCommentFragment.initHandler.obtainMessage().sendToTarget();
						}
						Toast.makeText(theCommentFragment.getActivity(), "成功删除评论", Toast.LENGTH_LONG).show();
					} else if(msg.what == -100) {
						Toast.makeText(theCommentFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theCommentFragment.getActivity(), "删除评论失败", Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Index of the row that was tapped last. -1 means no row is expanded.
		 */
		int pos = -1;
		class CommentAdapter extends BaseAdapter {
			private Gson gson = new Gson();
			@Override
			public int getCount() {
				return commentList.size();
			}
			@Override
			public Object getItem(int position) {
				return commentList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			private LinearLayout linearLayout = null;
			ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_share_comment, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.sharecomment_layout_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.sharecomment_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_name);
				timeTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_createtime);
				contentTextView = (TextView) convertView.findViewById(R.id.sharecomment_layout_content);
				
				Setting.imageLoader.displayImage(commentList.get(position).get("avatar").toString(), thumbImageView, Setting.displayImageOptions);
				nameTextView.setText(commentList.get(position).get("username").toString());
				
				// The tapped row shows gender, age, height and the full time, unless it is the
				// viewer's own comment. Every other row shows only the short day.
				if(pos == position && Functions.getInteger(commentList.get(position).get("userprimid").toString()) != Setting.userAccount.primid) {
					timeTextView.setText(Functions.getGenderText(Functions.getInteger(commentList.get(position).get("gender").toString())) + "," + Functions.getAgeByBirthday(commentList.get(position).get("birthday").toString()) + 
							"岁/" + Functions.getHeightString(Functions.getInteger(commentList.get(position).get("height").toString())) + "/" + Functions.getShortDateTimeString(commentList.get(position).get("createtime").toString()));
				} else {
					timeTextView.setText(Functions.getShortDay(commentList.get(position).get("createtime").toString(), true));
				}
				
				String content = "";
				// Only messages with messagetype "1" and contenttype "1" whose content parses as
				// JSON are decoded, and the content field of the BXIMMessage is shown. All other
				// content is shown as stored.
				if(commentList.get(position).get("messagetype").toString().equals("1") && commentList.get(position).get("contenttype").toString().equals("1")) {
					if(Functions.isJson(commentList.get(position).get("content").toString())) {
						BXIMMessage bxMessage = gson.fromJson(commentList.get(position).get("content").toString(), BXIMMessage.class);
						content = bxMessage.content;
					} else {
						content = commentList.get(position).get("content").toString();
					}
				} else {
					content = commentList.get(position).get("content").toString();
				}
				contentTextView.setText(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), getActivity(), Setting.getEmotionSize(getActivity())));
				
				thumbImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
			    		Intent intent = new Intent(getActivity(), ProfileActivity.class);
			    		intent.putExtra("id", Functions.getInteger(commentList.get(position).get("userprimid").toString()));
			    		startActivityForResult(intent, 1);
					}
				});

				nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						thumbImageView.performClick();
					}
					
				});
				
				// Saves the tapped index and rebinds every row, so only one row is expanded at a
				// time.
				linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pos = position;
						commentAdapter.notifyDataSetChanged();
					}
				});
				
				// Only the comment's author or the share's owner gets the delete dialog. For
				// anyone else it returns false, so the long press is not consumed.
				linearLayout.setOnLongClickListener(new OnLongClickListener() {
					Dialog dialog = null;
					@Override
					public boolean onLongClick(View v) {
						if(Functions.getInteger(commentList.get(position).get("userprimid").toString()) == Setting.userAccount.primid || share.userprimid == Setting.userAccount.primid) {
							Vibrator vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(100);

							dialog = new Dialog(getActivity());
			        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			        		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_sharedetail_comment, null);
			        		dialog.setContentView(dialogView);
			        		dialog.show();

			        		TextView titleTextView = (TextView) dialogView.findViewById(R.id.sharedetailcomment_layer_title);
			        		TextView deleteTextView = (TextView) dialogView.findViewById(R.id.sharedetailcomment_layer_delete);

			        		titleTextView.setText(commentList.get(position).get("username").toString());
			        		deleteTextView.setOnClickListener(new OnClickListener() {
			        			private DeleteHandler deleteHandler = new DeleteHandler(CommentFragment.this);
			        			@Override
			        			public void onClick(View v) {
			        				dialog.dismiss();
			        				progressBar.setVisibility(View.VISIBLE);
			        				
			        				// Captured before the request. By the time the reply comes,
			        				// position may refer to another row in a reloaded list, while
			        				// an equal map can still be found and removed.
			        				final Map<String, String> item = commentList.get(position);
			        				SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, getActivity());
			        				syncShare.deleteComment(Functions.getInteger(commentList.get(position).get("primid").toString()));
			        				syncShare.setOnDeleteCommentCallBack(new DeleteCommentCallBack() {
										@Override
										public void onDeleteCommentCallBack(int result) {
											// The handler drops the row, on the main thread, for
											// the codes it reports as deleted.
											deleteHandler.obtainMessage(result, position, 0, item).sendToTarget();
										}
									});
			        			}
			        		});
			        		return true;
						}
						return false;
					}
				});
				
				return convertView;
			}
		}
	}
	
	/**
	 * The share page. It shows the decoded text, the photos and the time, and has a comment box
	 * with an emoji grid. The activity reads emotionGridView for its back-key and tab logic.
	 */
	public static class ShareFragment extends Fragment {
		private TextView contentTextView = null;
		private TextView timeTextView = null;
		
		private LinearLayout photoLinearLayout = null;
		
		ImageView moreImageView = null;
		EditText contentEditText = null;
		private ImageView sendImageView = null;
		GridView emotionGridView = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sharedetail, container, false);
			
			contentTextView = (TextView) rootView.findViewById(R.id.sharedetail_fragment_detail);
			timeTextView = (TextView) rootView.findViewById(R.id.sharedetail_fragment_time);
			
			photoLinearLayout = (LinearLayout) rootView.findViewById(R.id.sharedetail_fragment_photo);
			
			moreImageView = (ImageView) rootView.findViewById(R.id.sharedetail_fragment_more);
			contentEditText = (EditText) rootView.findViewById(R.id.sharedetail_fragment_content);
			sendImageView = (ImageView) rootView.findViewById(R.id.sharedetail_fragment_send);
			
			emotionGridView = (GridView) rootView.findViewById(R.id.sharedetail_fragment_emotion_list);
			
			DisplayMetrics displayMetrics = new DisplayMetrics(); 
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Space given to the photos: the screen width less 30 dp. For example, a 1080-pixel
			// screen at density 3 leaves about 990 pixels.
			imgFrameWidth = displayMetrics.widthPixels - DisplayUtil.dip2px(getActivity(), 30.0F);
			
			// Shows or hides the emoji grid and changes the icon to match.
			moreImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(emotionGridView.getVisibility() == View.VISIBLE) {
						emotionGridView.setVisibility(View.GONE);
						moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
					} else {
						emotionGridView.setVisibility(View.VISIBLE);
						moreImageView.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
					}
				}
				
			});
			
			emotionGridView.setAdapter(new EmotionAdapter());
			sendImageView.setOnClickListener(new OnClickListener() {
				private String content = "";
				@Override
				public void onClick(View v) {
					// Trimmed first, so text of only spaces counts as empty. That case focuses the
					// box and sends nothing.
					content = contentEditText.getText().toString().trim();
					if(Functions.isStringEmpty(content)) {
						contentEditText.requestFocus();
					} else {
						progressBar.setVisibility(View.VISIBLE);

						SyncShare syncShare = new SyncShare(Setting.homeURL, Setting.encoding, getActivity());
						// Sends the comment with this share's id, the poster, the current location
						// and at.
						syncShare.comment(id, share.userprimid, content, Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, at);
						syncShare.setOnCommentCallBack(new CommentCallBack() {
							private CommentHandler commentHandler = new CommentHandler(ShareFragment.this);
							@Override
							public void OnCommentCallBack(int result, ShareComment shareComment) {
								commentHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
				}
			});
			
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Sent with each comment and 0 unless something sets it.
		 */
		int at = 0;
		private int imgFrameWidth = 0;
		private InitHandler initHandler = new InitHandler(this);
		/**
		 * Runs once the view exists and redraws everything from the static share. The text is
		 * decoded with the same JSON rule as the comment rows and is hidden when empty.
		 */
		private static class InitHandler extends Handler {
			private WeakReference<ShareFragment> shareFragment = null;
			private ShareFragment theShareFragment = null;
			public InitHandler(ShareFragment shareFragment) {
				this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theShareFragment = shareFragment.get();
				if(theShareFragment != null && theShareFragment.getActivity() != null && theShareFragment.getActivity().isFinishing() == false) {
					String content = "";
					if(share.messagetype == 1 && share.contenttype == 1) {
						if(Functions.isJson(share.content)) {
							BXIMMessage bxMessage = new Gson().fromJson(share.content, BXIMMessage.class);
							content = bxMessage.content;
						} else {
							content = share.content;
						}
					} else {
						content = share.content;
					}
					
					if(!Functions.isStringEmpty(content)) {
						theShareFragment.contentTextView.setVisibility(View.VISIBLE);
						theShareFragment.contentTextView.setText(ChatEmotion.formatWithEmotion(content, Setting.getEmotions(), theShareFragment.getActivity(), Setting.getEmotionSize(theShareFragment.getActivity())));
					} else {
						theShareFragment.contentTextView.setVisibility(View.GONE);
					}

					// Only when photonums is positive. Up to that many local photo rows are read,
					// and the attachment view is added only when both the thumbnail list and the
					// full-size list have entries.
					if(share.photonums > 0) {
						// Clears earlier content so that running this again does not stack more
						// photo views.
						theShareFragment.photoLinearLayout.removeAllViews();
						
						SharePhotoAttachment sharePhotoAttachment = new SharePhotoAttachment(theShareFragment.getActivity(), theShareFragment.imgFrameWidth, true);
						List<String> thumbs = new ArrayList<String>();
						List<String> photos = new ArrayList<String>();
						
						initDB(theShareFragment.getActivity());
						List<SharePhoto> sharePhotos = dbSharePhoto.getListBySharePrimid(id, 0, share.photonums);
						for(SharePhoto sharePhoto : sharePhotos) {
							thumbs.add(sharePhoto.thumbpath);
							photos.add(sharePhoto.path);
						}
						if(!thumbs.isEmpty() && !photos.isEmpty()) {
							theShareFragment.photoLinearLayout.addView(sharePhotoAttachment.getView(thumbs, photos, content));
						}
					}
					
					theShareFragment.timeTextView.setText(Functions.getShortDateTimeString(share.createtime));
					
				}
			}
		}
		
		/**
		 * On success, reloads the comments page through the static commentFragment, closes the
		 * emoji grid, clears the box and switches to the comments page. Failures only show a
		 * toast, so the typed text stays in the box.
		 */
		static class CommentHandler extends Handler {
			private WeakReference<ShareFragment> shareFragment = null;
			private ShareFragment theShareFragment = null;
			public CommentHandler(ShareFragment shareFragment) {
				this.shareFragment = new WeakReference<ShareFragment>(shareFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theShareFragment = shareFragment.get();
				if(theShareFragment != null && theShareFragment.getActivity() != null && theShareFragment.getActivity().isFinishing() == false) {
					if(msg.what == 1) {
						Toast.makeText(theShareFragment.getActivity(), "成功评论", Toast.LENGTH_LONG).show();
						commentFragment.initHandler.obtainMessage().sendToTarget();
						theShareFragment.emotionGridView.setVisibility(View.GONE);
						theShareFragment.contentEditText.setText("");
						updateTab(1, true);
						
					} else if(msg.what == -1) {
						Toast.makeText(theShareFragment.getActivity(), "简报已经删除了", Toast.LENGTH_LONG).show();
					} else if(msg.what == -100) {
						Toast.makeText(theShareFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theShareFragment.getActivity(), "评论错误", Toast.LENGTH_LONG).show();
					}
					
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * The field initializer runs before the constructor body, so the list from
		 * Setting.getEmotions() replaces the empty ArrayList.
		 */
		class EmotionAdapter extends BaseAdapter {
			public EmotionAdapter() {
				emotionList = Setting.getEmotions();
			}
			List<Emotion> emotionList = new ArrayList<Emotion>();
			@Override
			public int getCount() {
				return emotionList.size();
			}
			@Override
			public Object getItem(int position) {
				return emotionList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			private ImageView emotionImageView = null;
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if(convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_emotion, parent, false);
				}
				
				emotionImageView = (ImageView) convertView.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage("drawable://" + emotionList.get(position).r, emotionImageView, Setting.displayImageOptionsWithoutDefault);
		
				emotionImageView.setOnClickListener(new OnClickListener() {
					private String content = "";
					private int pos = 0;
					private int length = 0;
					@Override
					public void onClick(View v) {
						content = contentEditText.getText().toString();
						length = content.length();
						pos = contentEditText.getSelectionStart();
						// With the cursor at the end, the formatted key is appended and the cursor
						// moved to the end. Otherwise the key is spliced into the plain text at
						// the cursor, the whole text is formatted again, and the cursor is placed
						// just after the key. For example, "abcd" with the cursor at 2 and a
						// three-character key gives seven characters, and the selection goes to
						// 7−(4−2)=5.
						if(length == pos) {
							contentEditText.append(ChatEmotion.formatWithEmotion(emotionList.get(position).key, emotionList, getActivity(), Setting.getEmotionSize(getActivity())));
							contentEditText.setSelection(contentEditText.getText().length());
							
						} else {
							String newContent = content.substring(0, pos) + emotionList.get(position).key + content.substring(pos, content.length());
							contentEditText.setText(ChatEmotion.formatWithEmotion(newContent, emotionList, getActivity(), Setting.getEmotionSize(getActivity())));
							contentEditText.setSelection(newContent.length() - (length - pos));
						}
					}
				});
				
				// A long press shows the emotion's content text in a toast and consumes the event.
				emotionImageView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Toast.makeText(getActivity(), emotionList.get(position).content, Toast.LENGTH_LONG).show();
						return true;
					}
				});
				
				return convertView;
			}
		}
	}
}
