/*
 * Shows another user's avatar and name, picked by the "id" intent extra, with a one-page pager
 * that holds a form for sending that user a friend request. onCreate loads that user's rows from
 * local database helpers into static fields, which the static FriendFragment and both handlers
 * read. onResume binds the IM service and registers a callback, and onPause unregisters it and
 * unbinds. InittHandler finishes the screen when the local relation is 2; it runs once at creation
 * and again when a matching IM message arrives. The fragment's button calls SyncFans.request, and
 * its callback relays the outcome through the IM service and posts a result code to
 * RequestHandler.
 */
package com.elnelio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBFriend;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.Friend;
import com.elnelio.data.FriendRequest;
import com.elnelio.data.IMMessage;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.lib.IMFunctions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncFans.RequestCallBack;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncHome.SyncUserCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RequestActivity extends ActionBarActivity {
	/**
	 * Static so the fragment's click handler and RequestHandler can show and hide it; it is only
	 * assigned in onCreate's valid-id branch.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Primid of the viewed user. It is static so the static fragment, the binder callback and both
	 * handlers can read it without an activity reference.
	 */
	static int id = 0;
	/**
	 * Static so FriendFragment can branch on its type; onCreate replaces it with the database row
	 * for id.
	 */
	private static UserAccount userAccount = new UserAccount();
	private static DBUserAccount dbUserAccount = null;
	private static DBUserInfo dbUserInfo = null;
	static DBFriend dbFriend = null;
	private static UserInfo userInfo = new UserInfo();
	static IElneLioIMService iElneLioIMService = null;

	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	private FriendFragment friendFragment = new FriendFragment();

	private ServiceConnection elnelioIMServiceConnection = null;

	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity, and its work runs there rather than on the binder thread.
	 */
	private InittHandler inittHandler = new InittHandler(this);

	/**
	 * Builds each helper only when it is missing or reports isDBOK false, so repeated calls from
	 * onCreate and InittHandler reuse open helpers.
	 */
	private static void initDB(Context context) {
		if (dbUserAccount == null || dbUserAccount.isDBOK() == false)
			dbUserAccount = new DBUserAccount(Setting.getDB(context));
		if (dbUserInfo == null || dbUserInfo.isDBOK() == false)
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		if (dbFriend == null || dbFriend.isDBOK() == false)
			dbFriend = new DBFriend(Setting.getDB(context));
	}

	/**
	 * Binds by action name, limited to this package. On connect it wraps the binder and registers
	 * the callback from onCreate so newMessage events start arriving.
	 */
	private void initService() {
		elnelioIMServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				iElneLioIMService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				try {
					iElneLioIMService = IElneLioIMService.Stub
							.asInterface(service);
					iElneLioIMService.registerCallback(iElneLioIMServiceCallBack);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};
		bindService(
				new Intent("com.elnelio.IElneLioIMService")
						.setPackage("com.elnelio"), elnelioIMServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		// The connection field doubles as a bound flag: clearing it stops a second unbind, and
		// onResume builds a new connection.
		if (elnelioIMServiceConnection != null) {
			try {
				// The callback is unregistered before unbinding so the service stops calling into
				// a paused activity.
				if (iElneLioIMService != null)
					iElneLioIMService.unregisterCallback(iElneLioIMServiceCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(elnelioIMServiceConnection);
			elnelioIMServiceConnection = null;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		initService();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);
		getSupportActionBar().hide();
		// A missing extra gives 0, so an absent, non-positive or own id takes the else branch,
		// which shows a toast and finishes.
		id = getIntent().getIntExtra("id", 0);
		if (id > 0 && id != Setting.userAccount.primid) {
			initDB(RequestActivity.this);
			userAccount = dbUserAccount.getInfoByPrimid(this.id);
			userInfo = dbUserInfo.getInfoByUserPrimid(this.id);
			thumbImageView = (ImageView) this
					.findViewById(R.id.request_activity_avatar);
			nameTextView = (TextView) this
					.findViewById(R.id.request_activity_name);
			viewPager = (ViewPager) this
					.findViewById(R.id.request_activity_viewpager);
			progressBar = (ProgressBar) this
					.findViewById(R.id.request_activity_progress);

			// Only newMessage does anything; the other service callbacks are empty.
			iElneLioIMServiceCallBack = new IElneLioIMServiceCallBack.Stub() {
				@Override
				public void syncUserInfoByIMUserId() throws RemoteException {
				}

				@Override
				public void sendPhoto(int result, IMMessage imMessage)
						throws RemoteException {
				}

				@Override
				public void newMessage(IMMessage imMessage)
						throws RemoteException {
					// This runs on a binder thread. For a message with app 1 from the viewed user
					// and messagetype 5, it vibrates for 100 ms and posts to InittHandler, which
					// re-checks the relation on the handler's looper.
					if (imMessage.app == 1
							&& imMessage.chatuserprimid == RequestActivity.id) {
						if (imMessage.messagetype == 5) {
							Vibrator audioManager = (Vibrator) RequestActivity.this
									.getSystemService(Context.VIBRATOR_SERVICE);
							audioManager.vibrate(100);
							inittHandler.obtainMessage().sendToTarget();
						}
					}
				}

				@Override
				public void networkStatus(boolean isconnected)
						throws RemoteException {
				}

				@Override
				public void sendAudio(int result, IMMessage imMessage)
						throws RemoteException {
				}
			};

			// Size argument 3 is used for this header image. The click handler below passes 2 as
			// the path and 3 as the thumb, each in a one-element list.
			Setting.imageLoader.displayImage(dbUserInfo.getUserAvatar(
					RequestActivity.this.id, 3), thumbImageView,
					Setting.displayImageOptionsForTopThumb);
			thumbImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RequestActivity.this,
							ViewPhotoActivity.class);
					ArrayList<String> thePaths = new ArrayList<String>();
					ArrayList<String> theNames = new ArrayList<String>();
					ArrayList<String> theThumbs = new ArrayList<String>();
					thePaths.add(dbUserInfo.getUserAvatar(RequestActivity.id,
							2));
					theThumbs.add(dbUserInfo.getUserAvatar(RequestActivity.id,
							3));
					theNames.add(userInfo.username);
					intent.putStringArrayListExtra("path", thePaths);
					intent.putStringArrayListExtra("thumb", theThumbs);
					intent.putStringArrayListExtra("name", theNames);
					RequestActivity.this.startActivity(intent);
				}
			});
			nameTextView.setText(userInfo.username);
			tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
					getSupportFragmentManager());
			// The fragment is the pager's only page.
			tabFragmentPagerAdapter.getFragments().add(friendFragment);
			viewPager.setAdapter(tabFragmentPagerAdapter);
			// Runs the first relation check, so a user who is already a friend is sent back at
			// once.
			inittHandler.obtainMessage().sendToTarget();
		} else {
			Toast.makeText(this, "无效访问", Toast.LENGTH_LONG).show();
			this.finish();
		}
	}

	/**
	 * Static nested class, so it reaches the viewed user only through RequestActivity's static
	 * fields.
	 */
	public static class FriendFragment extends Fragment {
		EditText contentEditText = null;
		Button okButton = null;
		TextView leftNumsTextView = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = null;
			// Accounts of type 3 get a layout with only a close button, and no request form is
			// wired.
			if (userAccount.type == 3) {
				rootView = inflater.inflate(R.layout.fragment_request_sys_account, container,
						false);
				Button closeButton = (Button) rootView
						.findViewById(R.id.requestsysaccount_fragment_closebtn);
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						FriendFragment.this.getActivity().finish();
					}
				});
			} else {
				rootView = inflater.inflate(R.layout.fragment_request, container,
						false);
				contentEditText = (EditText) rootView
						.findViewById(R.id.request_fragment_content);
				okButton = (Button) rootView
						.findViewById(R.id.request_fragment_okbtn);
				leftNumsTextView = (TextView) rootView
						.findViewById(R.id.request_fragment_leftnums);
				contentEditText
						.setOnFocusChangeListener(new OnFocusChangeListener() {
							private int length = 0;

							// Shows the characters left out of 50 only while focused and below the
							// limit; for example, 12 characters typed shows 38, and exactly 50
							// shows blank.
							@Override
							public void onFocusChange(View view,
									boolean isFcous) {
								length = contentEditText.getText().toString()
										.length();
								if (isFcous == true
										&& (50 - length) > 0)
									leftNumsTextView
											.setText(String
													.valueOf(50
															- length));
								else
									leftNumsTextView.setText("");
							}
						});
				contentEditText.addTextChangedListener(new TextWatcher() {
					private int length = 0;

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					// Caps input at 50 characters. Pasting 53 cuts the text to the first 50 and
					// shows "0"; that setText fires this method again with length 50, which also
					// yields "0". Empty text clears the counter.
					@Override
					public void afterTextChanged(Editable s) {
						length = contentEditText.getText().toString().length();
						if (length <= 0)
							leftNumsTextView.setText("");
						else if (length > 50) {
							contentEditText.setText(contentEditText.getText()
									.toString()
									.substring(0, 50));
							leftNumsTextView.setText("0");
						} else
							leftNumsTextView.setText(String
									.valueOf(50 - length));
					}
				});
				okButton.setOnClickListener(new OnClickListener() {
					private String content = "";

					@Override
					public void onClick(View v) {
						// The button stays disabled and the progress bar visible until
						// RequestHandler handles a result.
						okButton.setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						content = contentEditText.getText().toString().trim();
						SyncFans syncFans = new SyncFans(Setting.homeURL,
								Setting.encoding, FriendFragment.this
										.getActivity());
						// Sends the viewed user's id, the fixed value 1 and the trimmed text.
						syncFans.request(RequestActivity.id,
								1, content);
						syncFans.setOnRequestCallBack(new RequestCallBack() {
							// Created when the callback object is built inside onClick on the main
							// thread, so results are handled on that thread.
							RequestHandler requestHandler = new RequestHandler(
									FriendFragment.this);

							@Override
							public void OnRequestCallBack(int result,
									FriendRequest friendRequest, UserIM userIM) {
								Gson gson = null;
								gson = new Gson();
								// For result 2, the two friend rows are serialized as one JSON
								// list, own-to-viewed first, and sent over IM as an approval. Then
								// syncUser(50) runs, and on result 1 the bid is saved and login
								// data reloaded; code 2 is posted either way.
								if (result == 2) {
									List<Friend> friends = new ArrayList<Friend>();
									friends.add(dbFriend.getInfoArr(
											Setting.userAccount.primid,
											RequestActivity.id));
									friends.add(dbFriend.getInfoArr(
											RequestActivity.id,
											Setting.userAccount.primid));
									try {
										iElneLioIMService
												.iSendMessage(iElneLioIMService
														.iNewSendMessage(
																userIM,
																IMFunctions.getFansApprove(gson
																		.toJson(friends))));
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									SyncHome syncHome = new SyncHome(
											Setting.homeURL, Setting.encoding,
											FriendFragment.this.getActivity());
									syncHome.syncUser(50);
									syncHome.setOnSyncUserCallBack(new SyncUserCallBack() {
										@Override
										public void OnSyncUserCallBack(
												int result,
												UserAccount userAccount) {
											if (result == 1) {
												Setting.saveBid(userAccount.primid);
												Setting.getLoginData();
											}
											requestHandler
													.obtainMessage(2)
													.sendToTarget();
										}
									});
								} else {
									// Only result 1 forwards the request as JSON over IM, but
									// every non-2 result is posted as the message code.
									if (result == 1)
										try {
											iElneLioIMService
													.iSendMessage(iElneLioIMService
															.iNewSendMessage(
																	userIM,
																	IMFunctions.getFansRequest(gson
																			.toJson(friendRequest))));
										} catch (RemoteException e) {
											e.printStackTrace();
										}
									requestHandler.obtainMessage(result)
											.sendToTarget();
								}
							}
						});
					}
				});
			}
			return rootView;
		}

		/**
		 * Holds the fragment weakly and drops messages once the fragment is gone or its activity
		 * is finishing.
		 */
		static class RequestHandler extends Handler {
			private FriendFragment theFriendFragment = null;
			private WeakReference<FriendFragment> friendFragment = null;

			public RequestHandler(FriendFragment friendFragment) {
				this.friendFragment = new WeakReference<FriendFragment>(
						friendFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				this.theFriendFragment = this.friendFragment.get();
				if (this.theFriendFragment != null
						&& this.theFriendFragment.getActivity() != null
						&& !this.theFriendFragment.getActivity().isFinishing()) {
					// Progress is hidden and the button re-enabled before any branch. Codes 1 and
					// 2 toast and finish, -100 toasts and stays open for a retry, -2 finishes
					// silently, and any other code shows a failure toast.
					progressBar.setVisibility(View.GONE);
					this.theFriendFragment.okButton.setEnabled(true);
					if (msg.what == 1) {
						Toast.makeText(this.theFriendFragment.getActivity(),
								"成功发送好友请求", Toast.LENGTH_LONG).show();
						this.theFriendFragment.getActivity().finish();
					} else if (msg.what == 2) {
						Toast.makeText(this.theFriendFragment.getActivity(),
								"对方也请求加你为好友，现在你们已经是好友了", Toast.LENGTH_LONG)
								.show();
						this.theFriendFragment.getActivity().finish();
					} else if (msg.what == -100) {
						Toast.makeText(this.theFriendFragment.getActivity(),
								"网络错误，请重试", Toast.LENGTH_LONG).show();
					} else if (msg.what == -2) {
						this.theFriendFragment.getActivity().finish();
					} else {
						Toast.makeText(this.theFriendFragment.getActivity(),
								"发送好友请求失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so a posted check never keeps a finished activity alive.
	 */
	private static class InittHandler extends Handler {
		private RequestActivity theRequestActivity = null;
		private WeakReference<RequestActivity> requestActivity = null;

		public InittHandler(RequestActivity requestActivity) {
			this.requestActivity = new WeakReference<RequestActivity>(
					requestActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			this.theRequestActivity = this.requestActivity.get();
			if (this.theRequestActivity != null
					&& !this.theRequestActivity.isFinishing()) {
				initDB(this.theRequestActivity);
				// Relation 2 toasts and closes the screen; any other value leaves the request form
				// open.
				if (dbFriend.getRelation(Setting.userAccount.primid,
						RequestActivity.id) == 2) {
					Toast.makeText(this.theRequestActivity, "你们已经是好友了",
							Toast.LENGTH_LONG).show();
					this.theRequestActivity.finish();
				}
			}
		}
	}

	/**
	 * Its null initializer runs at construction, before onCreate assigns the stub, so the
	 * assignment is kept; it stays null when the id check fails.
	 */
	private IElneLioIMServiceCallBack.Stub iElneLioIMServiceCallBack = null;
}
