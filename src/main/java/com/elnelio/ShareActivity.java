/*
 * Runs a screen for writing and sending a short post made of text, inline emotions and up to nine
 * picked photos. The activity binds to ElneLioService while resumed and holds a ViewPager whose
 * only page is NewFragment. Back either closes the emotion panel or asks for a second press before
 * a draft is dropped. NewFragment keeps the text to 200 characters, inserts and deletes emotion
 * codes at the cursor, and collects photo paths from PhotoSelectorActivity. Sending calls
 * SyncShare.newShare, and its callback stores one SharePhoto row per photo and posts the result to
 * NewHandler, which resets the form, opens ShareDetailActivity and starts the photo upload.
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
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBShare;
import com.elnelio.data.DBSharePhoto;
import com.elnelio.data.Emotion;
import com.elnelio.data.Share;
import com.elnelio.data.SharePhoto;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncShare;
import com.elnelio.sync.SyncShare.NewShareCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The static fields progressBar, dbSharePhoto, dbShare and elneLioService are shared with the
 * static nested fragment and handler, which hold no reference to this activity instance.
 */
public class ShareActivity extends ActionBarActivity {

	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	// 列表
	private ViewPager viewPager = null;
	/**
	 * Made visible when a send starts and hidden again by NewHandler.handleMessage once a result
	 * comes back.
	 */
	static ProgressBar progressBar = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Created along with the activity so onKeyDown can reach its views, but those views are only
	 * set after the fragment's onCreateView has run.
	 */
	private NewFragment newFragment = new NewFragment();
	static DBSharePhoto dbSharePhoto = null;
	private static DBShare dbShare = null;
	/**
	 * Set in onServiceConnected and never cleared, because onServiceDisconnected is empty;
	 * NewHandler calls uploadSharePhoto on it after a successful send.
	 */
	private static ElneLioService elneLioService = null;
	/**
	 * Non-null only between initService and onPause, so the null check in onPause unbinds each
	 * binding exactly once.
	 */
	private ServiceConnection serviceConnection = null;

	/**
	 * Time of the last Back press that showed the discard warning, compared against the 2000 ms
	 * window in onKeyDown.
	 */
	private long lastExitTime = 0;

	// 初始化DB
	static void initDB(final Context context) {
		// Each helper is rebuilt over Setting.getDB when it is missing or its isDBOK returns
		// false; the send callback calls this before writing photo rows.
		if (dbSharePhoto == null || !dbSharePhoto.isDBOK()) {
			dbSharePhoto = new DBSharePhoto(Setting.getDB(context));
		}
		if (dbShare == null || !dbShare.isDBOK()) {
			dbShare = new DBShare(Setting.getDB(context));
		}
	}

	/**
	 * 初始化service
	 */
	public void initService() {
		// Binding with BIND_AUTO_CREATE makes the service exist for the connection, and
		// startService also puts it in the started state, so it is not tied only to this binding.
		Intent intent = new Intent(ShareActivity.this, ElneLioService.class);
		serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(final ComponentName name) {
			}

			@Override
			public void onServiceConnected(final ComponentName name,
					final IBinder service) {
				// The cast needs the binder to be ElneLioService's own binder type, which is what
				// lets getService hand back the running instance.
				elneLioService = ((ElneLioService.ElneLioServiceBinder) service)
						.getService();
			}
		};
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		startService(intent);
	}

	@Override
	protected void onResume() {
		// Binding on every resume pairs with the unbind in onPause, so the activity holds a
		// connection only while it is in the foreground.
		initService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Stays true when this method consumes the key itself instead of passing it to the default
		// handling.
		boolean tf = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// While the emotion panel is open, the first Back press only hides it and restores the
			// toggle background, just as the emotion button does.
			if (newFragment.emotionLinearLayout.getVisibility() == View.VISIBLE) {
				newFragment.emotionLinearLayout.setVisibility(View.GONE);
				newFragment.emotionImageView
						.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
				return tf;
			}

			// Example: with text typed, a press at time t records t and shows the warning; a press
			// at t+1500 skips this block and reaches super, while a press at t+2500 warns again.
			// An empty draft with no photos always goes straight to super.
			if (System.currentTimeMillis() - lastExitTime > 2000) {
				if (!Functions.isStringEmpty(newFragment.contentEditText
						.getText().toString())
						|| newFragment.photoList.size() > 0) {
					lastExitTime = System.currentTimeMillis();
					Toast.makeText(this, "再按一次放弃简报发送", Toast.LENGTH_LONG).show();
					return tf;
				}
			}
		}
		tf = super.onKeyDown(keyCode, event);
		return tf;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The action bar is hidden; the header is formed by the thumbnail and name views instead.
		getSupportActionBar().hide();
		this.thumbImageView = (ImageView) this
				.findViewById(R.id.share_activity_thumb);
		this.nameTextView = (TextView) this
				.findViewById(R.id.share_activity_name);
		viewPager = (ViewPager) this.findViewById(R.id.share_activity_viewpager);
		progressBar = (ProgressBar) this
				.findViewById(R.id.share_activity_progress);

		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_share,
				thumbImageView, Setting.displayImageOptionsForTopThumb);

		// Only newFragment is added to the adapter's list, so the pager has a single page.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(
				this.getSupportFragmentManager());
		// 初始化ViewPager
		tabFragmentPagerAdapter.getFragments().add(newFragment);

		viewPager.setAdapter(tabFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(final int arg0) {

			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1,
					final int arg2) {
			}

			@Override
			public void onPageSelected(final int arg0) {
				// updateTab with false does nothing, so page selection changes have no effect.
				updateTab(arg0, false);
			}
		});

		// ImageView事件
		this.thumbImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(ShareActivity.this,
						ProfileActivity.class);
				// Opens the profile screen with its tab extra set to 2.
				intent.putExtra("tab", 2);
				ShareActivity.this.startActivity(intent);
			}
		});
		// 姓名事件
		this.nameTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A tap on the name reuses the thumbnail's click handler.
				ShareActivity.this.thumbImageView.performClick();
			}
		});

		// 更新tab
		updateTab(this.getIntent().getIntExtra("tab", 0), true);
	}

	/**
	 * The pager moves only when isSwitchPage is true, which onCreate uses with the tab extra from
	 * the launching intent, defaulting to 0.
	 */
	private void updateTab(final int tab, final boolean isSwitchPage) {
		if (isSwitchPage) {
			this.viewPager.setCurrentItem(tab);
		}
	}

	// 错误
	public static class ErrorFragment extends Fragment {

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			// Inflates the same layout as NewFragment but wires no listeners, so the form is shown
			// without any behavior.
			View rootView = inflater.inflate(R.layout.fragment_share_new,
					container, false);
			return rootView;
		}
	}

	/**
	 * 新建简报
	 * 
	 */
	public static class NewFragment extends Fragment {

		/**
		 * Left package-visible so the activity's Back handling can check whether a draft has text.
		 */
		EditText contentEditText = null;
		private GridView photoGridView = null;
		ImageView emotionImageView = null;
		private ImageView photoImageView = null;
		private ImageView sendImageView = null;
		private ImageView emotionToggleImageView = null;
		private ImageView deleteImageView = null;
		private GridView emotionGridView = null;
		TextView leftNumsTextView = null;
		LinearLayout emotionLinearLayout = null;

		List<Map<String, String>> photoList = new ArrayList<Map<String, String>>();
		/**
		 * The adapter reads the photoList field on each call, so a list replaced by NewHandler
		 * shows up after notifyDataSetChanged.
		 */
		PhotoAdapter photoAdapter = new PhotoAdapter();

		@Override
		public View onCreateView(final LayoutInflater inflater,
				final ViewGroup container, final Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_share_new,
					container, false);
			this.contentEditText = (EditText) rootView
					.findViewById(R.id.sharenew_fragment_content);
			this.photoGridView = (GridView) rootView
					.findViewById(R.id.sharenew_fragment_photos);
			this.emotionImageView = (ImageView) rootView
					.findViewById(R.id.sharenew_fragment_emotionbtn);
			this.photoImageView = (ImageView) rootView
					.findViewById(R.id.sharenew_fragment_photobtn);
			this.sendImageView = (ImageView) rootView
					.findViewById(R.id.sharenew_fragment_okbtn);
			this.emotionToggleImageView = (ImageView) rootView
					.findViewById(R.id.sharenew_fragment_emotion_toggle);
			this.deleteImageView = (ImageView) rootView
					.findViewById(R.id.sharenew_fragment_emotion_delete);
			this.emotionGridView = (GridView) rootView
					.findViewById(R.id.sharenew_fragment_emotions);
			this.leftNumsTextView = (TextView) rootView
					.findViewById(R.id.sharenew_fragment_leftnums);
			this.emotionLinearLayout = (LinearLayout) rootView
					.findViewById(R.id.sharenew_fragment_emotion_outline);

			// The list is reset whenever the view is built, so a recreated view starts with no
			// photos.
			photoList = new ArrayList<Map<String, String>>();

			// contentEditText事件
			this.contentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
						private int length = 0;

						@Override
						public void onFocusChange(final View arg0,
								final boolean arg1) {
							// Shows the remaining count only while focused and under the limit;
							// for example, gaining focus with 150 characters shows "50", and
							// losing focus or reaching 200 clears it.
							this.length = NewFragment.this.contentEditText
									.getText().toString().length();
							if (arg1 && 200 - this.length > 0) {
								NewFragment.this.leftNumsTextView
										.setText(String.valueOf(200 - this.length));
							} else {
								NewFragment.this.leftNumsTextView.setText("");
							}
						}
					});
			this.contentEditText.addTextChangedListener(new TextWatcher() {
				private int length = 0;

				@Override
				public void onTextChanged(final CharSequence arg0,
						final int arg1, final int arg2, final int arg3) {
				}

				@Override
				public void beforeTextChanged(final CharSequence arg0,
						final int arg1, final int arg2, final int arg3) {
				}

				@Override
				public void afterTextChanged(final Editable arg0) {
					// Example: pasting up to 210 characters makes setText keep the first 200,
					// which triggers this method again with length 200, so the counter ends at
					// "0". Length counts the raw characters, including emotion codes.
					this.length = NewFragment.this.contentEditText.getText().toString().length();
					if (this.length <= 0) {
						NewFragment.this.leftNumsTextView.setText("");
					} else {
						if (this.length > 200) {
							NewFragment.this.contentEditText.setText(NewFragment.this.contentEditText.getText().toString()
											.substring(0, 200));
							NewFragment.this.leftNumsTextView.setText("0");
						} else {
							NewFragment.this.leftNumsTextView.setText(String.valueOf(200 - this.length));
						}
					}
				}
			});

			// emotionImageView事件
			this.emotionImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The same button opens and closes the panel, and its background swaps to show
					// which state is active.
					if (NewFragment.this.emotionLinearLayout.getVisibility() == View.VISIBLE) {
						NewFragment.this.emotionLinearLayout.setVisibility(View.GONE);
						NewFragment.this.emotionImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
					} else {
						NewFragment.this.emotionLinearLayout.setVisibility(View.VISIBLE);
						NewFragment.this.emotionImageView.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
					}
				}
			});
			// emotionToggleImageView事件
			this.emotionToggleImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							// The toggle inside the panel only closes it and resets the emotion
							// button's background.
							NewFragment.this.emotionLinearLayout.setVisibility(View.GONE);
							NewFragment.this.emotionImageView
									.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
						}
					});

			// 删除事件
			this.deleteImageView.setOnClickListener(new OnClickListener() {
				private String content = "";

				@Override
				public void onClick(final View arg0) {
					this.content = NewFragment.this.contentEditText.getText().toString();
					// With no text there is nothing to delete, so the click only moves focus to
					// the text box.
					if (this.content.equals("")) {
						NewFragment.this.contentEditText.requestFocus();
					} else {
						int pos = NewFragment.this.contentEditText.getSelectionStart();

						SpannableString spannableString = new SpannableString(this.content);
						int oldLength = spannableString.length();

						// The raw text, cursor position and emotion list go to
						// ChatEmotion.deleteContent, and the result is rendered again with
						// formatWithEmotion at the configured emotion size.
						NewFragment.this.contentEditText.setText(ChatEmotion.formatWithEmotion(ChatEmotion.deleteContent(this.content, pos,
																		Setting.getEmotions()),
												Setting.getEmotions(),
												NewFragment.this.getActivity(),
												Setting.getEmotionSize(NewFragment.this.getActivity())));

						spannableString = new SpannableString(NewFragment.this.contentEditText.getText().toString());
						int newLength = spannableString.length();

						// Keeps the same number of characters after the cursor; for example, old
						// length 20, cursor 12 and new length 16 put the cursor at 16 - (20 - 12)
						// = 8.
						NewFragment.this.contentEditText.setSelection(newLength - (oldLength - pos));
					}
				}
			});

			// GridView
			this.emotionGridView.setAdapter(new EmotionAdapter());

			// photoImageView事件
			this.photoImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent intent = new Intent(getActivity(), PhotoSelectorActivity.class);
					// Tells the selector how many slots are left; for example, with three photos
					// already chosen it passes 6.
					intent.putExtra("maxnums", 9 - photoList.size());
					// Request code 1 is the one onActivityResult treats as a photo pick.
					startActivityForResult(intent, 1);
				}
			});

			// sendImageView事件
			this.sendImageView.setOnClickListener(new OnClickListener() {
				private String content = "";
				// One handler per listener, created in onCreateView on the main thread, holding
				// the fragment only weakly.
				private NewHandler newHandler = new NewHandler(NewFragment.this);

				@Override
				public void onClick(final View v) {
					this.content = NewFragment.this.contentEditText.getText()
							.toString().trim();
					// A send is refused only when the trimmed text is empty and no photo is
					// chosen.
					if (Functions.isStringEmpty(this.content)
							&& photoList.isEmpty()) {
						Toast.makeText(getActivity(), "请选择图片或编辑简报内容",
								Toast.LENGTH_LONG).show();
						NewFragment.this.contentEditText.requestFocus();
					} else {
						progressBar.setVisibility(View.VISIBLE);
						// 上传
						SyncShare syncShare = new SyncShare(Setting.homeURL,
								Setting.encoding, getActivity());
						// Sends the trimmed text, a fixed 1, the photo count and location fields.
						// The place name is cityname plus districtname when instant is 1 (for
						// example "A" and "B" give "AB"), and otherwise location.name.
						syncShare.newShare(
								this.content,
								1,
								photoList.size(),
								Setting.location.primid,
								Setting.location.provincename,
								Setting.location.cityname,
								Setting.location.districtname,
								Setting.location.latitude,
								Setting.location.longitude,
								Setting.location.radius,
								Setting.plcaceLocation.latitude,
								Setting.plcaceLocation.longitude,
								Setting.location.instant == 1 ? Setting.location.cityname
										+ Setting.location.districtname
										: Setting.location.name);

						syncShare
								.setOnNewShareCallBack(new NewShareCallBack() {
									@Override
									public void OnNewShareCallBack(
											final int arg0, final Share share) {
										// Only result 1 writes rows: one per photo, with orderby
										// 0, 1, 2 and so on in list order, and the same path in
										// path, encodepath and thumbpath.
										if (arg0 == 1) {
											initDB(getActivity());
											int orderby = 0;
											for (Map<String, String> map : photoList) {
												SharePhoto sharePhoto = new SharePhoto();
												sharePhoto.shareprimid = share.primid;
												sharePhoto.userprimid = Setting.userAccount.primid;
												sharePhoto.path = map
														.get("path").toString();
												sharePhoto.encodepath = map
														.get("path").toString();
												sharePhoto.thumbpath = map
														.get("path").toString();
												sharePhoto.orderby = orderby++;
												dbSharePhoto
														.newSharePhoto(sharePhoto);
											}
										}
										// The result code becomes msg.what and the share's primid
										// becomes msg.obj; the message is handled on the handler's
										// looper, which is the main thread here.
										newHandler
												.obtainMessage(arg0,
														share.primid)
												.sendToTarget();
									}
								});
					}
				}
			});
			// 照片列表
			this.photoGridView.setAdapter(photoAdapter);
			return rootView;
		}

		@Override
		public void onActivityResult(final int requestCode,
				final int resultCode, final Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result code of 0 (a cancelled pick) or a missing intent leaves the list untouched.
			if (resultCode == 0 || data == null) {
				return;
			}
			if (requestCode == 1) {
				// 选择图片返回
				List<String> paths = data.getStringArrayListExtra("paths");
				if (!paths.isEmpty()) {
					int pathNums = paths.size();
					int sharePhotoNums = photoList.size();
					// Example: seven photos already chosen and four picked gives 11, which is over
					// 9, so only the first two paths are added and a limit toast is shown.
					if (pathNums + sharePhotoNums > 9) {
						pathNums = 9 - sharePhotoNums;
						Toast.makeText(this.getActivity(), "超出数量限制",
								Toast.LENGTH_LONG).show();
					}
					for (int i = 0; i < pathNums; i++) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("path", "file://" + paths.get(i).toString());
						photoList.add(map);
					}
					photoAdapter.notifyDataSetChanged();
				}
			}
		}

		// GridView照片
		class PhotoAdapter extends BaseAdapter {
			private ImageView photoImageView = null;

			@Override
			public int getCount() {
				return photoList.size();
			}

			@Override
			public Object getItem(final int position) {
				return photoList.get(position);
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, final View convertView,
					final ViewGroup parent) {
				// Reuses a recycled row when there is one and inflates a new one otherwise.
				View layout = convertView;
				if (convertView == null) {
					layout = getActivity().getLayoutInflater().inflate(
							R.layout.layout_sharenew_photo, parent, false);
				}
				this.photoImageView = (ImageView) layout
						.findViewById(R.id.sharenewphoto_layout_photo);
				Setting.imageLoader.displayImage(photoList.get(position)
						.get("path").toString(), this.photoImageView,
						Setting.displayImageOptions);
				// 事件处理
				this.photoImageView.setOnClickListener(new OnClickListener() {
					private long lastClickTime = 0;
					private int lastClickPos = -1;
					ImageView thisImageView = null;

					@Override
					public void onClick(final View arg0) {
						// A second tap on the same position within 2000 ms removes the photo and
						// shrinks the view back to 30 dp. Otherwise the first tap warns, vibrates
						// for 100 ms, grows the view to 40 dp and schedules a return to 30 dp
						// after 2000 ms.
						if (this.lastClickPos == position
								&& System.currentTimeMillis()
										- this.lastClickTime <= 2000) {
							this.thisImageView
									.setLayoutParams(new LayoutParams(
											DisplayUtil.dip2px(getActivity(),
													30), DisplayUtil.dip2px(
													getActivity(), 30)));
							photoList.remove(position);
							photoAdapter.notifyDataSetChanged();
							this.lastClickPos = -1;
						} else {
							Toast.makeText(getActivity(), "再按一次移除该图片",
									Toast.LENGTH_LONG).show();
							Vibrator myVibrator = (Vibrator) getActivity()
									.getSystemService(
											Context.VIBRATOR_SERVICE);
							myVibrator.vibrate(100);
							this.lastClickPos = position;
							this.lastClickTime = System.currentTimeMillis();
							this.thisImageView = (ImageView) arg0;
							this.thisImageView
									.setLayoutParams(new LayoutParams(
											DisplayUtil.dip2px(getActivity(),
													40), DisplayUtil.dip2px(
													getActivity(), 40)));

							// 2秒后恢复原尺寸
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Skips the resize once the fragment is detached, because
									// dip2px needs a live activity.
									if (getActivity() != null) {
										thisImageView
												.setLayoutParams(new LayoutParams(
														DisplayUtil
																.dip2px(getActivity(),
																		30),
														DisplayUtil
																.dip2px(getActivity(),
																		30)));
									}
								}
							}, 2000);
						}
					}
				});
				return layout;
			}
		}

		// GridView emotion
		class EmotionAdapter extends BaseAdapter {
			private ImageView emotionImageView = null;
			List<Emotion> emotionList = new ArrayList<Emotion>();

			public EmotionAdapter() {
				// The grid shows the emotion list from Setting, and each item's r field is used as
				// a drawable resource.
				this.emotionList = Setting.getEmotions();
			}

			@Override
			public int getCount() {
				return this.emotionList.size();
			}

			@Override
			public Object getItem(final int position) {
				return this.emotionList.get(position);
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, final View convertView,
					final ViewGroup parent) {
				View layout = convertView;
				if (convertView == null) {
					layout = getActivity().getLayoutInflater().inflate(
							R.layout.layout_emotion, parent, false);
				}

				this.emotionImageView = (ImageView) layout
						.findViewById(R.id.emotion_layout_photo);
				Setting.imageLoader.displayImage(
						"drawable://"
								+ this.emotionList.get(position).r,
						this.emotionImageView,
						Setting.displayImageOptionsWithoutDefault);

				// 点击处理
				this.emotionImageView.setOnClickListener(new OnClickListener() {
					private int pos = 0;
					private int length = 0;
					private String content = "";

					@Override
					public void onClick(final View arg0) {
						this.content = NewFragment.this.contentEditText.getText().toString();
						this.length = this.content.length();
						// The selection start decides where the emotion key goes.
						this.pos = NewFragment.this.contentEditText.getSelectionStart();
						// With the cursor at the end, the rendered key is appended and the cursor
						// is moved to the new end.
						if (this.length == this.pos) {
							NewFragment.this.contentEditText.append(ChatEmotion
									.formatWithEmotion(EmotionAdapter.this.emotionList.get(position).key,
											EmotionAdapter.this.emotionList,
											NewFragment.this.getActivity(),
											Setting.getEmotionSize(NewFragment.this.getActivity())));

							// 移动光标
							NewFragment.this.contentEditText.setSelection(NewFragment.this.contentEditText.getText().length());
						} else {
							// Example: "abcd" with the cursor at 2 and key "[x]" becomes
							// "ab[x]cd", and the cursor lands at 6 - (4 - 2) = 4, just after the
							// key; Math.min keeps it within the rendered text.
							this.content = this.content.substring(0, this.pos)
									+ EmotionAdapter.this.emotionList
											.get(position).key
									+ this.content.substring(this.pos,
											this.length);

							NewFragment.this.contentEditText.setText(ChatEmotion
									.formatWithEmotion(this.content,
											EmotionAdapter.this.emotionList,
											NewFragment.this.getActivity(),
											Setting.getEmotionSize(NewFragment.this.getActivity())));

							// 移动光标
							NewFragment.this.contentEditText.setSelection(Math.min(this.content.length() - (this.length - this.pos),
									NewFragment.this.contentEditText.getText().length()));

						}
					}
				});

				// 长按
				this.emotionImageView
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(final View arg0) {
								// A long press shows the emotion's content text as a toast and
								// consumes the event.
								Toast.makeText(
										getActivity(),
										EmotionAdapter.this.emotionList.get(
												position).content,
										Toast.LENGTH_LONG).show();
								return true;
							}
						});

				return layout;
			}
		}

		/**
		 * Static, with only a weak reference to the fragment, so queued messages don't keep a
		 * closed fragment alive.
		 */
		static class NewHandler extends Handler {
			private NewFragment theNewFragment = null;
			private WeakReference<NewFragment> newFragment = null;

			public NewHandler(final NewFragment newFragment) {
				this.newFragment = new WeakReference<NewFragment>(newFragment);
			}

			@Override
			public void handleMessage(final Message msg) {
				// Returns early when the fragment is gone or its activity is missing or finishing,
				// which also leaves the progress bar as it was.
				this.theNewFragment = this.newFragment.get();
				if (this.theNewFragment == null
						|| this.theNewFragment.getActivity() == null
						|| this.theNewFragment.getActivity().isFinishing()) {
					return;
				}
				// A what of 1 means success, -100 means a network error, and any other value means
				// failure; after any of these, the progress bar is hidden.
				if (msg.what == 1) {
					// 成功
					this.theNewFragment.contentEditText.setText("");
					// A fresh empty list followed by notifyDataSetChanged clears the photo grid.
					this.theNewFragment.photoList = new ArrayList<Map<String, String>>();
					this.theNewFragment.photoAdapter.notifyDataSetChanged();

					Intent intent = new Intent(
							this.theNewFragment.getActivity(),
							ShareDetailActivity.class);
					// The share's primid, carried in msg.obj, is passed on as the "id" extra for
					// the detail screen.
					intent.putExtra("id", (Integer) (msg.obj));
					this.theNewFragment.startActivity(intent);

					// After this success toast, the bound service is asked to upload the photo
					// rows that the callback stored.
					Toast.makeText(this.theNewFragment.getActivity(), "成功发送简报",
							Toast.LENGTH_LONG).show();

					// 上传图片
					elneLioService.uploadSharePhoto();
				} else if (msg.what == -100) {
					// A what of -100 only shows a retry toast; the draft stays so the user can
					// send again.
					Toast.makeText(this.theNewFragment.getActivity(), "网络错误，请重试",
							Toast.LENGTH_LONG).show();
				} else {
					// 失败
					Toast.makeText(this.theNewFragment.getActivity(), "发送简报失败",
							Toast.LENGTH_LONG).show();
				}
				// GONE
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
