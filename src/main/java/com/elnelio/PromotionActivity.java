/*
 * Shows the signed-in user's promotion subscriptions in a single-page ViewPager and handles a
 * one-time intro hint, an about dialog and per-row delete and exit actions. Shared static DB
 * helpers, rebuilt on demand by initDB, hold local subscription, promotion, photo, user and
 * sync-bookkeeping records. The list is first filled from the local database, then refreshed after
 * a SyncPromotion network call stores sync bookkeeping. Scrolling near the bottom pages in more
 * rows the same way. Network callbacks report through small Handler subclasses that hold weak
 * references and check that the activity is still alive before touching views, toasts or the
 * shared progress bar.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBDataSyncInfo;
import com.elnelio.data.DBPromotion;
import com.elnelio.data.DBPromotionPhoto;
import com.elnelio.data.DBPromotionSubscription;
import com.elnelio.data.DBPromotionUser;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DataSyncInfo;
import com.elnelio.data.Promotion;
import com.elnelio.data.PromotionSubscription;
import com.elnelio.data.PromotionUser;
import com.elnelio.data.StaticParameters;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncPromotion;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the header (avatar icon, name, follow label, dismissable alert) and a ViewPager whose only
 * page is SubscriptionFragment; the static fields below are shared with that nested fragment and
 * its handlers.
 */
public class PromotionActivity extends ActionBarActivity {

	/**
	 * Static so the fragment's static handler classes can show and hide it; it is reassigned to
	 * the current activity's view in each onCreate.
	 */
	static ProgressBar progressBar = null;

	/**
	 * Lazily created database helpers shared by the activity and fragment code; read them only
	 * after initDB has run, as every call site here does.
	 */
	private static DBSysNofitication dbSysNofitication = null;
	private static DBPromotion dbPromotion = null;
	private static DBPromotionSubscription dbPromotionSubscription = null;
	private static DBPromotionPhoto dbPromotionPhoto = null;
	static DBDataSyncInfo dbDataSyncInfo = null;
	static DBPromotionUser dbPromotionUser = null;

	/**
	 * Creates each helper on first use and rebuilds any helper whose isDBOK reports false, all
	 * from the same Setting.getDB(context) handle. It is cheap when everything is already open, so
	 * callers invoke it right before each database access instead of relying on earlier state.
	 */
	static void initDB(final Context context) {
		if (PromotionActivity.dbSysNofitication == null || PromotionActivity.dbSysNofitication.isDBOK() == false) {
			PromotionActivity.dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
		}
		if (PromotionActivity.dbPromotion == null || PromotionActivity.dbPromotion.isDBOK() == false) {
			PromotionActivity.dbPromotion = new DBPromotion(Setting.getDB(context));
		}
		if (PromotionActivity.dbPromotionSubscription == null || PromotionActivity.dbPromotionSubscription.isDBOK() == false) {
			PromotionActivity.dbPromotionSubscription = new DBPromotionSubscription(Setting.getDB(context));
		}
		if (PromotionActivity.dbPromotionPhoto == null || PromotionActivity.dbPromotionPhoto.isDBOK() == false) {
			PromotionActivity.dbPromotionPhoto = new DBPromotionPhoto(Setting.getDB(context));
		}
		if (PromotionActivity.dbDataSyncInfo == null || PromotionActivity.dbDataSyncInfo.isDBOK() == false) {
			PromotionActivity.dbDataSyncInfo = new DBDataSyncInfo(Setting.getDB(context));
		}
		if (PromotionActivity.dbPromotionUser == null || PromotionActivity.dbPromotionUser.isDBOK() == false) {
			PromotionActivity.dbPromotionUser = new DBPromotionUser(Setting.getDB(context));
		}
	}

	private ImageView thumbImageView = null;
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	private SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
	private TextView followTextView = null;
	private TextView alertTextView = null;
	/**
	 * Both handlers are created with no looper argument, so they bind to the thread that
	 * constructs the activity, the main thread, and can toggle alertTextView when messaged from a
	 * delayed runnable or a click.
	 */
	private HideHandler hideHandler = new HideHandler(this);
	private ShowHandler showHandler = new ShowHandler(this);
	private TextView nameTextView = null;

	/**
	 * Wires the header, builds the single-fragment pager, decides whether to show the intro alert,
	 * and clears the stored new-promotion counter; the fragment itself starts loading data in its
	 * own onCreateView.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_promotion);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.hide();

		this.thumbImageView = (ImageView) this.findViewById(R.id.promotion_activity_avatar);
		this.viewPager = (ViewPager) this.findViewById(R.id.promotion_activity_viewpager);
		PromotionActivity.progressBar = (ProgressBar) this.findViewById(R.id.promotion_activity_progress);
		this.followTextView = (TextView) this.findViewById(R.id.promotion_activity_promotion);
		this.alertTextView = (TextView) this.findViewById(R.id.promotion_activity_alert);
		this.nameTextView = (TextView) this.findViewById(R.id.promotion_activity_name);

		// The drawable scheme lets the shared image loader render a bundled resource with the same
		// display options used for remote top thumbnails.
		Setting.imageLoader.displayImage("drawable://" + R.drawable.icon_promotion_blue, this.thumbImageView,
				Setting.displayImageOptionsForTopThumb);
		// Tapping the avatar hides the intro alert, records the alert state, and opens the about
		// dialog; the dialog and button are kept in fields of this listener, so each tap replaces
		// the previous references.
		this.thumbImageView.setOnClickListener(new OnClickListener() {

			private Dialog dialog = null;
			private Button button = null;

			@Override
			public void onClick(View v) {
				PromotionActivity.initDB(PromotionActivity.this);
				PromotionActivity.this.hideHandler.obtainMessage().sendToTarget();
				// Writes 3 for the alert entry, whereas the auto-hide timer and the back key write
				// 1; getNumsByName is compared against 3 in onCreate to decide whether the alert
				// appears again.
				PromotionActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertPromotion, 3);

				this.dialog = new Dialog(PromotionActivity.this);
				this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final View dialogView = LayoutInflater.from(PromotionActivity.this).inflate(R.layout.layer_promotion_about, null);
				this.dialog.setContentView(dialogView);
				this.dialog.show();

				this.button = (Button) dialogView.findViewById(R.id.promotionabout_layer_okon);
				this.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		// The name label has no behaviour of its own; it replays the avatar click so both open the
		// same dialog.
		this.nameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PromotionActivity.this.thumbImageView.performClick();
			}
		});

		// Only one fragment is added, so the pager has a single page and page index 0 is the only
		// valid tab.
		this.tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
		this.tabFragmentPagerAdapter.getFragments().add(this.subscriptionFragment);

		this.viewPager.setAdapter(this.tabFragmentPagerAdapter);
		// Only page selection is acted on; it calls updateTab with isSwitchPage false, which
		// changes nothing, since the pager has already moved.
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				PromotionActivity.this.updateTab(arg0, false);
			}
		});
		this.followTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PromotionActivity.this.updateTab(0, true);
			}
		});
		/* 读取新通知 */
		PromotionActivity.initDB(this);
		// The alert is shown only while the stored value for alertPromotion is below 3. For
		// example, a stored 1 from an earlier auto-hide still shows it, while a stored 3 from
		// tapping the avatar suppresses it.
		if (PromotionActivity.dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertPromotion) < 3) {

			this.showHandler.obtainMessage().sendToTarget();
			// Five seconds after showing, the alert is hidden and the entry is updated with 1. The
			// runnable re-runs initDB because the helpers may have been rebuilt in the meantime.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					PromotionActivity.this.hideHandler.obtainMessage().sendToTarget();
					PromotionActivity.initDB(PromotionActivity.this);
					PromotionActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertPromotion, 1);
				}
			}, 5000);
		}
		// Opening this screen resets the new-promotion notification counter for the user to 0.
		PromotionActivity.dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationPromotionNewNums, 0);
		final Intent intent = this.getIntent();
		// Because isSwitchPage is false, the "tab" extra does not move the pager here; only the
		// follow label click passes true.
		this.updateTab(intent.getIntExtra("tab", 0), false);
	}

	/**
	 * The back key first dismisses a visible alert and consumes the press, so a second back is
	 * needed to leave; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.alertTextView.getVisibility() == View.VISIBLE) {
				this.alertTextView.setVisibility(View.GONE);
				PromotionActivity.initDB(this);
				// Records the alert the same way as the five-second timer, so dismissing by back
				// and waiting give the same stored value.
				PromotionActivity.dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertPromotion, 1);
				isProcessed = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the same about dialog as the avatar, but isProcessed stays false,
			// so the key event still reaches the superclass.
			this.thumbImageView.performClick();
			isProcessed = false;
		}
		return isProcessed ? true : super.onKeyDown(keyCode, event);
	}

	/**
	 * Only moves the pager when asked; with isSwitchPage false it is a no-op, and the tab value is
	 * not range-checked against the single page.
	 */
	private void updateTab(final int tab, final boolean isSwitchPage) {
		if (isSwitchPage) {
			this.viewPager.setCurrentItem(tab);
		}
	}

	/**
	 * Hides the alert when any message arrives. The weak reference keeps a pending message from
	 * holding the activity alive, and the isFinishing check skips work on a closing activity.
	 */
	private static class HideHandler extends Handler {

		private WeakReference<PromotionActivity> promotionActivity = null;
		private PromotionActivity thePromotionActivity = null;

		public HideHandler(final PromotionActivity promotionActivity) {
			this.promotionActivity = new WeakReference<PromotionActivity>(promotionActivity);
		}

		@Override
		public void handleMessage(final Message msg) {
			this.thePromotionActivity = this.promotionActivity.get();
			if (this.thePromotionActivity != null && this.thePromotionActivity.isFinishing() == false) {
				this.thePromotionActivity.alertTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Mirror of HideHandler that makes the alert visible, with the same weak-reference and
	 * finishing checks.
	 */
	private static class ShowHandler extends Handler {

		private WeakReference<PromotionActivity> promotionActivity = null;
		private PromotionActivity thePromotionActivity = null;

		public ShowHandler(final PromotionActivity promotionActivity) {
			this.promotionActivity = new WeakReference<PromotionActivity>(promotionActivity);
		}

		@Override
		public void handleMessage(final Message msg) {
			this.thePromotionActivity = this.promotionActivity.get();
			if (this.thePromotionActivity != null && this.thePromotionActivity.isFinishing() == false) {
				this.thePromotionActivity.alertTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lists subscription rows read from the local database into promotionList, refreshes them from
	 * the network on creation and when scrolled to the end, and offers delete and exit actions per
	 * row. All results come back through handlers so list and adapter changes run on the main
	 * thread.
	 */
	public static class SubscriptionFragment extends Fragment {

		/**
		 * Receives the delete result code as msg.what: 1 is success, -100 a network error, and
		 * anything else a failure. The row itself has already been removed by a runnable posted to
		 * this same handler just before the message.
		 */
		static class DeletePromotionSubscriptionHandler extends Handler {

			private SubscriptionFragment theSubscriptionFragment = null;
			private WeakReference<SubscriptionFragment> subscriptionFragment = null;

			public DeletePromotionSubscriptionHandler(final SubscriptionFragment subscriptionFragment) {
				this.subscriptionFragment = new WeakReference<SubscriptionFragment>(subscriptionFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				this.theSubscriptionFragment = this.subscriptionFragment.get();
				if (this.theSubscriptionFragment != null && this.theSubscriptionFragment.getActivity() != null && this.theSubscriptionFragment.getActivity().isFinishing() == false) {
					if (msg.what == 1) {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "成功删除团促", Toast.LENGTH_LONG).show();
						// When the deletion emptied the list, InitHandler reloads the first page
						// from the database, otherwise the adapter is just told the list changed.
						if (this.theSubscriptionFragment.promotionList.size() <= 0) {
							this.theSubscriptionFragment.initHandler.obtainMessage().sendToTarget();
						} else {
							this.theSubscriptionFragment.promotionAdapter.notifyDataSetChanged();
						}
					} else if (msg.what == -100) {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "删除失败", Toast.LENGTH_LONG).show();
					}
					// Hidden for every result code, matching the okTextView click that showed it
					// before the request.
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Receives the exit result code as msg.what with the same 1 and -100 codes; unlike delete,
		 * no row is removed first, so on success the current list is re-rendered or reloaded if
		 * empty.
		 */
		static class ExitHandler extends Handler {

			private SubscriptionFragment theSubscriptionFragment = null;
			private WeakReference<SubscriptionFragment> subscriptionFragment = null;

			public ExitHandler(final SubscriptionFragment subscriptionFragment) {
				this.subscriptionFragment = new WeakReference<SubscriptionFragment>(subscriptionFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				this.theSubscriptionFragment = this.subscriptionFragment.get();
				if (this.theSubscriptionFragment != null && this.theSubscriptionFragment.getActivity() != null && this.theSubscriptionFragment.getActivity().isFinishing() == false) {
					if (msg.what == 1) {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "成功退出团促", Toast.LENGTH_LONG).show();
						if (this.theSubscriptionFragment.promotionList.size() <= 0) {
							this.theSubscriptionFragment.initHandler.obtainMessage().sendToTarget();
						} else {
							this.theSubscriptionFragment.promotionAdapter.notifyDataSetChanged();
						}
					} else if (msg.what == -100) {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "退出团促", Toast.LENGTH_LONG).show();
					}
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * msg.what carries the number of rows already shown (the start row). The list is reloaded
		 * from row 0 up to that count plus one page, then the adapter is refreshed and the
		 * progress bar hidden.
		 */
		static class LoadListHandler extends Handler {

			private SubscriptionFragment theSubscriptionFragment = null;
			private WeakReference<SubscriptionFragment> subscriptionFragment = null;

			public LoadListHandler(final SubscriptionFragment subscriptionFragment) {
				this.subscriptionFragment = new WeakReference<SubscriptionFragment>(subscriptionFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				this.theSubscriptionFragment = this.subscriptionFragment.get();
				if (this.theSubscriptionFragment != null && this.theSubscriptionFragment.getActivity() != null && this.theSubscriptionFragment.getActivity().isFinishing() == false) {
					// Example: the first load sends 0, so 0 + 100 rows are requested; after
					// scrolling with 100 rows shown it sends 100, so up to 200 rows are read.
					this.theSubscriptionFragment.loadList(0, this.theSubscriptionFragment.offset + msg.what);
					// Only once the network side reports that everything is synced (isSyncAll)
					// does a short local result mean the end, e.g. 140 rows returned for 200
					// requested sets isNoMoreData, which turns later end-of-list scrolls into a
					// toast.
					if (this.theSubscriptionFragment.promotionList.size() < this.theSubscriptionFragment.offset + msg.what && this.theSubscriptionFragment.isSyncAll) {
						this.theSubscriptionFragment.isNoMoreData = true;
					}
					this.theSubscriptionFragment.promotionAdapter.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Bridges a SyncPromotion result to the list. msg.what is the result code, and msg.obj is
		 * the boxed start row passed by the callback, 0 for the first sync.
		 */
		@SuppressLint("HandlerLeak")
		static class SyncHandler extends Handler {

			private SubscriptionFragment theSubscriptionFragment = null;
			private WeakReference<SubscriptionFragment> subscriptionFragment = null;

			public SyncHandler(final SubscriptionFragment subscriptionFragment) {
				this.subscriptionFragment = new WeakReference<SubscriptionFragment>(subscriptionFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				this.theSubscriptionFragment = this.subscriptionFragment.get();
				if (this.theSubscriptionFragment != null && this.theSubscriptionFragment.getActivity() != null && this.theSubscriptionFragment.getActivity().isFinishing() == false) {
					if (msg.what == 1) {
						// On success the start row is forwarded as msg.what to LoadListHandler,
						// which re-reads from the database that the sync has just updated.
						this.theSubscriptionFragment.loadListHandler.obtainMessage((Integer) msg.obj).sendToTarget();
					} else if (msg.what == -100) {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this.theSubscriptionFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		private ListView listView = null;
		private TextView notFoundTextView = null;
		/**
		 * Page size: used both as the number of rows requested from the server and as the number
		 * of extra rows read locally per load.
		 */
		int offset = 100;
		/**
		 * Set once a scroll-triggered sync returns fewer than offset rows; after that, scrolling
		 * no longer starts network requests.
		 */
		boolean isSyncAll = false;
		/**
		 * Set by LoadListHandler when local rows run out after a full sync; it makes the scroll
		 * listener show a toast instead of loading.
		 */
		boolean isNoMoreData = false;
		/**
		 * One map per row, all values stored as strings under fixed keys (primid, promotionprimid,
		 * newnums, newverifynums, name, thumb, description, openbegintime, phase) that the adapter
		 * parses back.
		 */
		List<Map<String, String>> promotionList = new ArrayList<Map<String, String>>();
		private PromotionAdapter promotionAdapter = new PromotionAdapter();
		LoadListHandler loadListHandler = new LoadListHandler(this);
		private InitHandler initHandler = new InitHandler(this);

		/**
		 * Reads up to offset subscriptions for the user starting at begin and appends one map per
		 * row. Any begin of 0 or less first swaps in a new empty list; the adapter always reads
		 * the field, so it sees the replacement.
		 */
		private void loadList(final int begin, final int offset) {
			if (begin <= 0) {
				this.promotionList = new ArrayList<Map<String, String>>();
			}
			PromotionActivity.initDB(this.getActivity());
			final List<PromotionSubscription> promotions = PromotionActivity.dbPromotionSubscription.getList(Setting.userAccount.primid, begin, offset);
			for (final PromotionSubscription promotionSubscription : promotions) {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("primid", String.valueOf(promotionSubscription.primid));
				map.put("promotionprimid", String.valueOf(promotionSubscription.promotionprimid));
				map.put("newnums", String.valueOf(promotionSubscription.newnums));
				map.put("newverifynums", String.valueOf(promotionSubscription.newverifynums));
				// Each subscription is joined to its promotion by promotionprimid, and that
				// promotion's photo id is looked up for the thumbnail path, so a row needs
				// matching promotion and photo records locally.
				final Promotion promotion = PromotionActivity.dbPromotion.getInfoByPrimid(promotionSubscription.promotionprimid);
				map.put("name", promotion.name);
				map.put("thumb", PromotionActivity.dbPromotionPhoto.getInfoByPrimid(promotion.photo).thumbpath);
				map.put("description", promotion.description);
				map.put("openbegintime", promotion.openbegintime);
				map.put("phase", String.valueOf(promotion.phase));
				this.promotionList.add(map);
			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_promotion_subscription, container, false);
			this.listView = (ListView) rootView.findViewById(R.id.promotionsubscription_fragment_list);
			this.notFoundTextView = (TextView) rootView.findViewById(R.id.promotionsubscription_fragment_notfound);
			this.listView.setAdapter(this.promotionAdapter);
			this.listView.setEmptyView(this.notFoundTextView);
			// Loads more when scrolling stops near the end: rows from the database at once, then a
			// network sync whose callback triggers a second local reload.
			this.listView.setOnScrollListener(new OnScrollListener() {

				private int countNums = 0;

				@Override
				public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(final AbsListView view, final int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						// Triggers when the last visible row is within two of the end, and also
						// records the current count; e.g. with 100 rows, a last visible index of
						// 98 gives 100 >= 100.
						if (view.getLastVisiblePosition() + 2 >= (this.countNums = view.getCount())) {
							if (SubscriptionFragment.this.isNoMoreData) {
								Toast.makeText(SubscriptionFragment.this.getActivity(), "没有更多的团促了", Toast.LENGTH_LONG).show();
							} else {
								// When everything is already synced but local rows are not
								// exhausted, this branch does nothing; more rows appear only
								// through later reloads.
								if (SubscriptionFragment.this.isSyncAll == false) {
									// Sends the current count as the start row so LoadListHandler
									// reads count + offset rows immediately, before the network
									// answers.
									SubscriptionFragment.this.loadListHandler.obtainMessage(this.countNums).sendToTarget();
									progressBar.setVisibility(View.VISIBLE);
									/* 同步 */
									PromotionActivity.initDB(SubscriptionFragment.this.getActivity());
									final DataSyncInfo dataSyncInfo = PromotionActivity.dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncPromotion);
									final SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding, SubscriptionFragment.this.getActivity());
									// The scroll sync passes the stored begintime in the fourth
									// argument, while the first sync in onCreateView passes the
									// stored endtime in the third; the page size is the same
									// offset.
									syncPromotion.getList(Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, "", dataSyncInfo.begintime, 0, SubscriptionFragment.this.offset);
									syncPromotion.setOnGetListCallBack(new SyncPromotion.GetListCallBack() {

										private SyncHandler syncHandler = new SyncHandler(SubscriptionFragment.this);
										private int nums = 0;
										// Captures the row count at the moment of scrolling, so
										// the reload after the sync asks for the same window even
										// if the list changed meanwhile.
										private final int startRow = countNums;

										@Override
										public void OnGetListCallBack(final int arg0, final List<PromotionSubscription> promotionSubscriptions, final List<PromotionSubscription> newPromotionSubscriptions) {
											if (arg0 == 1) {
												PromotionActivity.initDB(SubscriptionFragment.this.getActivity());
												// With at least one result, the sync record is
												// updated from the last and first items' updatetime
												// and a flag that is true when fewer than a full
												// page came back.
												if ((this.nums = promotionSubscriptions.size()) > 0) {
													PromotionActivity.dbDataSyncInfo.setInfo(Setting.userAccount.primid,
															StaticParameters.syncPromotion, promotionSubscriptions
																	.get(this.nums - 1).updatetime, promotionSubscriptions
																	.get(0).updatetime,
															this.nums < SubscriptionFragment.this.offset);
												}
												// Fewer rows than a page, e.g. 40 of 100, means the
												// server had no more, so network paging stops for
												// the lifetime of this fragment.
												if (this.nums < SubscriptionFragment.this.offset) {
													SubscriptionFragment.this.isSyncAll = true;
												}
											}
											// Sent for every result code, including failures, so
											// SyncHandler can show the network error toast.
											this.syncHandler.obtainMessage(arg0, this.startRow).sendToTarget();
										}
									});
								}
							}
						}
					}
				}
			});

			/* 首次同步 */
			PromotionActivity.initDB(this.getActivity());
			// The first sync starts from the stored sync record; its callback updates that record
			// but never sets isSyncAll, so scroll syncs still run afterwards.
			final DataSyncInfo dataSyncInfo = PromotionActivity.dbDataSyncInfo.getInfoByName(Setting.userAccount.primid, StaticParameters.syncPromotion);
			final SyncPromotion syncPromotion = new SyncPromotion(Setting.homeURL, Setting.encoding, this.getActivity());
			syncPromotion.getList(Setting.plcaceLocation.latitude, Setting.plcaceLocation.longitude, dataSyncInfo.endtime, "", 0, this.offset);
			syncPromotion.setOnGetListCallBack(new SyncPromotion.GetListCallBack() {

				private SyncHandler syncHandler = new SyncHandler(SubscriptionFragment.this);
				private int nums = 0;

				@Override
				public void OnGetListCallBack(final int arg0, final List<PromotionSubscription> promotionSubscriptions, final List<PromotionSubscription> newPromotionSubscriptions) {
					if (arg0 == 1) {
						PromotionActivity.initDB(SubscriptionFragment.this.getActivity());
						if ((this.nums = promotionSubscriptions.size()) > 0) {
							PromotionActivity.dbDataSyncInfo.setInfo(Setting.userAccount.primid, StaticParameters.syncPromotion, promotionSubscriptions.get(this.nums - 1).updatetime, promotionSubscriptions.get(0).updatetime, this.nums < SubscriptionFragment.this.offset);
						}
					}
					// Start row 0 makes the eventual reload read the first page again, now
					// including whatever the sync stored.
					this.syncHandler.obtainMessage(arg0, 0).sendToTarget();
				}
			});
			// Queues an immediate local load of the first page, so cached rows show while the
			// network request is pending.
			this.initHandler.obtainMessage().sendToTarget();
			return rootView;
		}

		/**
		 * Request code 1 is the one used when a row opens PromotionDetailActivity.
		 */
		@Override
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 1) {
				PromotionActivity.initDB(this.getActivity());
				/* 刷新 */
				this.loadList(0, this.promotionList.size());
				this.promotionAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Asks LoadListHandler for a load with start row 0, i.e. the first offset rows; used on
		 * creation and when a delete or exit leaves the list empty.
		 */
		private static class InitHandler extends Handler {

			private SubscriptionFragment theSubscriptionFragment = null;
			private WeakReference<SubscriptionFragment> subscriptionFragment = null;

			public InitHandler(final SubscriptionFragment subscriptionFragment) {
				this.subscriptionFragment = new WeakReference<SubscriptionFragment>(subscriptionFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				this.theSubscriptionFragment = this.subscriptionFragment.get();
				if (this.theSubscriptionFragment != null && this.theSubscriptionFragment.getActivity() != null && this.theSubscriptionFragment.getActivity().isFinishing() == false) {
					this.theSubscriptionFragment.loadListHandler.obtainMessage(0).sendToTarget();
				}
			}
		}

		/**
		 * Binds promotionList maps to row views. View references are held in adapter fields and
		 * re-found on every getView call, so they are valid only within that call.
		 */
		class PromotionAdapter extends BaseAdapter {

			private LinearLayout linearLayout = null;
			private ImageView avatarImageView = null;
			private TextView newNumsTextView = null;
			private TextView nameTextView = null;
			private TextView descriptionTextView = null;
			private TextView beginTimeTextView = null;

			@Override
			public int getCount() {
				return SubscriptionFragment.this.promotionList.size();
			}

			@Override
			public Object getItem(final int arg0) {
				return SubscriptionFragment.this.promotionList.get(arg0);
			}

			@Override
			public long getItemId(final int arg0) {
				return arg0;
			}

			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				// A recycled row is reused as-is, and every field below is rewritten on each call
				// so no values from a previous position stay visible.
				if (convertView == null) {
					convertView = SubscriptionFragment.this.getActivity().getLayoutInflater().inflate(R.layout.layout_promotion, parent, false);
				}
				this.linearLayout = (LinearLayout) convertView.findViewById(R.id.promotion_layout_outline);
				this.avatarImageView = (ImageView) convertView.findViewById(R.id.promotion_layout_avatar);
				this.newNumsTextView = (TextView) convertView.findViewById(R.id.promotion_layout_newnums);
				this.nameTextView = (TextView) convertView.findViewById(R.id.promotion_layout_name);
				this.descriptionTextView = (TextView) convertView.findViewById(R.id.promotion_layout_description);
				this.beginTimeTextView = (TextView) convertView.findViewById(R.id.promotion_layout_begintime);

				// Values are read back from the string map; a key missing from the map would make
				// toString fail, so loadList must fill every key used here.
				Setting.imageLoader.displayImage(SubscriptionFragment.this.promotionList.get(position).get("thumb").toString(), this.avatarImageView, Setting.displayImageOptions);
				this.nameTextView.setText(SubscriptionFragment.this.promotionList.get(position).get("name").toString());
				this.descriptionTextView.setText(SubscriptionFragment.this.promotionList.get(position).get("description").toString());
				// Phase selects the status label: below zero, 0, 1, 2 and 3 each have a fixed
				// text.
				final int phase = Functions.getInteger(SubscriptionFragment.this
						.promotionList.get(position).get("phase").toString());
				if (phase < 0) {
					this.beginTimeTextView.setText("已经结束");
				} else if (phase == 0) {
					this.beginTimeTextView.setText("等待报名");
				} else if (phase == 1) {
					this.beginTimeTextView.setText("正在报名");
				} else if (phase == 2) {
					this.beginTimeTextView.setText("等待开始");
				} else if (phase == 3) {
					this.beginTimeTextView.setText("正在进行");
				}

				// The unread badge shows newnums only when it is positive and caps it for display:
				// 42 shows 42, 150 shows 99, and 0 hides the badge.
				if (Functions.getInteger(SubscriptionFragment.this.promotionList.get(position).get("newnums").toString()) > 0) {
					this.newNumsTextView.setText(Functions.getInteger(SubscriptionFragment.this.promotionList.get(position).get("newnums").toString()) >= 100 ? "99" : SubscriptionFragment.this.promotionList.get(position).get("newnums").toString());
					this.newNumsTextView.setVisibility(View.VISIBLE);
				} else {
					this.newNumsTextView.setVisibility(View.GONE);
				}

				// A long press opens an options dialog with a delete entry and, only for some
				// rows, an exit entry; each step opens its own confirmation dialog before calling
				// the server.
				this.linearLayout.setOnLongClickListener(new OnLongClickListener() {

					private Dialog dialog = null;

					@Override
					public boolean onLongClick(final View v) {
						this.dialog = new Dialog(SubscriptionFragment.this.getActivity());
						this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						final View dialogView = LayoutInflater
								.from(SubscriptionFragment.this.getActivity())
								.inflate(R.layout.layer_promotion_option,
										null);
						this.dialog.setContentView(dialogView);
						this.dialog.show();

						final TextView deleteTextView = (TextView) dialogView
								.findViewById(R.id.promotionaoption_layer_delete);
						final TextView exitTextView = (TextView) dialogView
								.findViewById(R.id.promotionaoption_layer_exit);

						// Delete closes the options dialog, asks for confirmation, and on OK sends
						// the row's subscription primid to the server.
						deleteTextView.setOnClickListener(new OnClickListener() {

							private Dialog deleteDialog = null;

							@Override
							public void onClick(final View v) {
								dialog.dismiss();
								this.deleteDialog = new Dialog(SubscriptionFragment.this.getActivity());
								this.deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								final View dialogView = LayoutInflater
										.from(SubscriptionFragment.this
												.getActivity())
										.inflate(
												R.layout.layer_promotion_delete_confirm,
												null);
								this.deleteDialog.setContentView(dialogView);
								this.deleteDialog.show();

								final TextView cancelTextView = (TextView) dialogView
										.findViewById(R.id.promotiondeleteconfirm_layer_cancel);
								final TextView okTextView = (TextView) dialogView
										.findViewById(R.id.promotiondeleteconfirm_layer_ok);

								cancelTextView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												deleteDialog.dismiss();
											}
										});

								okTextView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												deleteDialog.dismiss();
												progressBar
														.setVisibility(View.VISIBLE);
												/* 提交删除 */
												final Map<String, String> item = SubscriptionFragment.this.promotionList.get(position);
												final SyncPromotion syncPromotion =
														new SyncPromotion(
																Setting.homeURL,
																Setting.encoding,
																SubscriptionFragment.this
																		.getActivity());
												// The request uses the subscription primid, not the
												// promotion id; the row removed on success is the
												// map captured when OK was pressed.
												syncPromotion
														.deletePromotionSubscription(Functions
																.getInteger(SubscriptionFragment.this.promotionList
																		.get(position)
																		.get("primid")
																		.toString()));
												syncPromotion
														.setOnDeletePromotionSubscriptionCallBack(new SyncPromotion.DeletePromotionSubscriptionCallBack() {

															private DeletePromotionSubscriptionHandler deletePromotionSubscriptionHandler =
																	new DeletePromotionSubscriptionHandler(
																			SubscriptionFragment.this);

															@Override
															public void OnDeletePromotionSubscriptionCallBack(
																	final int arg0) {
																// The entry is removed on the main thread, as the
																// adapter needs, before the message, so the handler
																// sees the new size and can tell whether the list
																// became empty. item is the row captured when this
																// request started.
																if (arg0 == 1) {
																	this.deletePromotionSubscriptionHandler.post(new Runnable() {
																		@Override
																		public void run() {
																			SubscriptionFragment.this.promotionList
																					.remove(item);
																		}
																	});
																}
																this.deletePromotionSubscriptionHandler
																		.obtainMessage(
																				arg0)
																		.sendToTarget();
															}
														});
											}
										});
							}
						});

						// Looks up the user's membership record for this row's promotion; its
						// primid is what the exit request sends.
						final PromotionUser promotionUser = PromotionActivity.dbPromotionUser
								.getInfo(
										Setting.userAccount.primid,
										Functions
												.getInteger(SubscriptionFragment.this.promotionList
														.get(position)
														.get("promotionprimid")
														.toString()));

						// Exit is offered only for an existing membership (primid above 0) with
						// verify equal to 1 in a promotion whose phase is not below zero.
						if (promotionUser.primid > 0 &&
								promotionUser.verify == 1 && phase >= 0) {
							exitTextView.setVisibility(View.VISIBLE);
						} else {
							exitTextView.setVisibility(View.GONE);
						}
						// The listener is attached even when the entry is hidden; it closes the
						// options dialog and asks for confirmation before sending the exit
						// request.
						exitTextView.setOnClickListener(new OnClickListener() {

							private Dialog exitDialog = null;

							@Override
							public void onClick(final View v) {
								dialog.dismiss();
								this.exitDialog = new Dialog(SubscriptionFragment.this.getActivity());
								this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								final View dialogView = LayoutInflater
										.from(SubscriptionFragment.this
												.getActivity())
										.inflate(
												R.layout.layer_promotion_exit_confirm,
												null);
								this.exitDialog.setContentView(dialogView);
								this.exitDialog.show();

								final TextView cancelTextView = (TextView) this.exitDialog
										.findViewById(R.id.promotionexitconfirm_layer_cancel);
								final TextView okTextView = (TextView) this.exitDialog
										.findViewById(R.id.promotionexitconfirm_layer_ok);

								cancelTextView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												exitDialog.dismiss();
											}
										});

								okTextView
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(final View v) {
												exitDialog.dismiss();
												progressBar
														.setVisibility(View.VISIBLE);
												/* 提交退出 */
												final SyncPromotion syncPromotion =
														new SyncPromotion(
																Setting.homeURL,
																Setting.encoding,
																SubscriptionFragment.this
																		.getActivity());
												// Sends the membership primid found by the
												// long-press lookup; the result code goes to
												// ExitHandler, which refreshes the list without
												// removing the row.
												syncPromotion
														.exitPromotion(promotionUser.primid);
												syncPromotion
														.setExitCallBack(new SyncPromotion.ExitCallBack() {

															private ExitHandler exitHandler = new ExitHandler(
																	SubscriptionFragment.this);

															@Override
															public void OnExitCallBack(
																	final int arg0) {
																this.exitHandler
																		.obtainMessage(
																				arg0)
																		.sendToTarget();
															}
														});
											}
										});
							}
						});
						// Returning true consumes the long press, so the click listener below
						// does not fire when the touch is released.
						return true;
					}
				});

				// A plain tap opens the detail screen for the row's promotion id; the long-press
				// listener returns true, so a long press does not also trigger this.
				this.linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						final Intent intent = new Intent(SubscriptionFragment.this.getActivity(), PromotionDetailActivity.class);
						intent.putExtra("id",
								Functions.getInteger(SubscriptionFragment.this.promotionList.get(position).get("promotionprimid").toString()));
						// Started from the fragment, so the result returns to this fragment's
						// onActivityResult, where request code 1 reloads the list.
						SubscriptionFragment.this.startActivityForResult(intent, 1);
					}
				});
				return convertView;
			}
		}
	}
}
