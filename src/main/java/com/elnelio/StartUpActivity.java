/*
 * Hosts a four-page start screen (welcome, support, about, feedback). The header title, thumbnail
 * and tab-label colours follow the selected ViewPager page, whether it was reached by swiping, by
 * tapping a label, or through the integer "tab" extra of the launching Intent. The activity binds
 * to ElneLioService while resumed and unbinds on pause. Static fields (the progress bar, the
 * settings and version databases, and the Weibo SSO handler) are shared with the static nested
 * fragments and their Handlers. Those Handlers receive results of background work as Message codes
 * and show toasts only after checking, through a weak reference, that the fragment's activity is
 * still alive.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBVersion;
import com.elnelio.data.Version;
import com.elnelio.lib.Env;
import com.elnelio.lib.Functions;
import com.elnelio.service.ElneLioService;
import com.elnelio.service.ElneLioService.ElneLioServiceBinder;
import com.elnelio.service.ElneLioService.DownloadNewVersionCallBack;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncHome.FeedbackCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.lang.ref.WeakReference;

public class StartUpActivity extends ActionBarActivity {
	//pages
	private ViewPager viewPager = null;
	/**
	 * Holds the four fragments in the order they are added in onCreate, so page positions 0 to 3
	 * must match the indexes that updateTab expects.
	 */
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Each page fragment is created with the activity instance and handed to the adapter, so it
	 * lives as long as this activity does.
	 */
	private StartUpFragment startUpFragment = new StartUpFragment();
	private SupportFragment supportFragment = new SupportFragment();
	private AboutFragment aboutFragment = new AboutFragment();
	private FeedbackFragment feedbackFragment = new FeedbackFragment();	
	
	private ImageView thumbImageView = null;
	
	private TextView nameTextView = null;
	private TextView descriptionTextView = null;
	private TextView startupTextView = null;
	private TextView supportTextView = null;
	private TextView aboutTextView = null;
	private TextView feedbackTextView = null;

	//Service
	private ServiceConnection elnelioServiceConnection = null;	
	
	//Other
	static ElneLioService elneLioService = null;
	/**
	 * Static so that the static nested Handler classes, which hold no reference to the activity,
	 * can hide it. It is assigned in onCreate.
	 */
	static ProgressBar progressBar = null;
	static DBSysSetting dbSysSetting = null;
	/**
	 * Filled lazily by initDB. StartUpFragment and CheckNewVersionHandler read the latest known
	 * version record from it.
	 */
	static DBVersion dbVersion = null;
	/**
	 * Replaced on each tap of the Weibo row and kept static so the activity's onActivityResult can
	 * pass the SSO result back to it.
	 */
	static SsoHandler ssoHandler = null;

	/**
	 * Opens each database wrapper only when it is missing or reports it is not usable, so repeated
	 * calls from fragment views reuse the open ones. Both wrappers are built from the same
	 * Setting.getDB(context).
	 */
	static void initDB(Context context)
	{
		if (dbSysSetting == null || dbSysSetting.isDBOK() == false)
			dbSysSetting = new DBSysSetting(Setting.getDB(context));

		if (dbVersion == null || dbVersion.isDBOK() == false)	
			dbVersion = new DBVersion(Setting.getDB(context));
	}

	/**
	 * Creates a fresh ServiceConnection and binds with BIND_AUTO_CREATE, which starts the service
	 * if it is not already running. It is called from onResume and paired with the unbind in
	 * onPause.
	 */
	private void initService()
	{
		elnelioServiceConnection = new ServiceConnection(){

			@Override
			public void onServiceDisconnected(ComponentName name) {

			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				// elneLioService stays null until this runs. Click handlers check it for null
				// because a tap can come before the bind completes.
				elneLioService =((ElneLioServiceBinder)service).getService();
			}			
		};
		
        bindService(new Intent(StartUpActivity.this, ElneLioService.class), elnelioServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		initService();
	}

	@Override
	protected void onPause() {

		super.onPause();
		
		// Clearing the connection after unbinding keeps a second pause from unbinding a connection
		// that is no longer registered, which Android rejects with an IllegalArgumentException.
		if (elnelioServiceConnection != null)
			unbindService(elnelioServiceConnection);
		elnelioServiceConnection = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		
		// The layout draws its own header (title, description, thumbnail and tab labels), so the
		// action bar is hidden.
		getSupportActionBar().hide();
		
		nameTextView = (TextView)findViewById(R.id.startup_activity_name);
		descriptionTextView = (TextView)findViewById(R.id.startup_activity_description);
		
		thumbImageView = (ImageView)findViewById(R.id.startup_activity_thumb);
		
		startupTextView = (TextView)findViewById(R.id.startup_activity_startup);
		supportTextView = (TextView)findViewById(R.id.startup_activity_support);
		aboutTextView = (TextView)findViewById(R.id.startup_activity_about);
		feedbackTextView = (TextView)findViewById(R.id.startup_activity_feedback);
		
		viewPager = (ViewPager)findViewById(R.id.startup_activity_viewpager);
		
		progressBar = (ProgressBar)findViewById(R.id.startup_activity_progress);
		
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		// The order of these adds sets the page positions: 0 welcome, 1 support, 2 about, 3
		// feedback.
		tabFragmentPagerAdapter.getFragments().add(startUpFragment);
		tabFragmentPagerAdapter.getFragments().add(supportFragment);
		tabFragmentPagerAdapter.getFragments().add(aboutFragment);
		tabFragmentPagerAdapter.getFragments().add(feedbackFragment);		
		viewPager.setAdapter(tabFragmentPagerAdapter);												
		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int arg0) {							
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {						
			}

			@Override
			public void onPageSelected(int arg0) {
				// move is false because the pager already shows this page; only the header and
				// label colours need updating.
				updateTab(arg0, false);
			}
		});		
		
		startupTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Tapping a label passes move=true so the pager scrolls to that page. The pager's
				// onPageSelected then calls updateTab again with move=false.
				updateTab(0, true);				
			}			
		});
		supportTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}			
		});
		aboutTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				updateTab(2, true);
			}			
		});
		feedbackTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				updateTab(3, true);
			}			
		});
		
		// The launching Intent may name the first page; without the extra it defaults to 0. For
		// example, tab=2 sets the About header and moves the pager there. Both tab=0 and an
		// out-of-range value such as 7 show the welcome header and leave the pager at position 0.
		int tab = getIntent().getIntExtra("tab", 0);
		updateTab(tab, tab >= 1 && tab <= 3);
	}
	
	/**
	 * Turns the chosen tab label black and the other three grey (153,153,153), writes the page
	 * title, clears the description and loads the same thumbnail for every page. Any index other
	 * than 1, 2 or 3 falls to the welcome branch. Only when move is true is the pager switched to
	 * index.
	 */
	private void updateTab(int index, boolean move)
	{
		if (index == 1)
		{
			startupTextView.setTextColor(Color.rgb(153, 153, 153));
			supportTextView.setTextColor(Color.rgb(0, 0, 0));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("支持");
			descriptionTextView.setText("");																							
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_startup,thumbImageView,Setting.displayImageOptionsForTopThumb);
		}
		else if (index == 2)
		{
			startupTextView.setTextColor(Color.rgb(153, 153, 153));
			supportTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(0, 0, 0));
			feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("关于");
			descriptionTextView.setText("");	
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_startup,thumbImageView,Setting.displayImageOptionsForTopThumb);
		}
		else if (index == 3)
		{
			startupTextView.setTextColor(Color.rgb(153, 153, 153));
			supportTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			feedbackTextView.setTextColor(Color.rgb(0, 0, 0));
			
			nameTextView.setText("反馈");
			descriptionTextView.setText("");	
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_startup,thumbImageView,Setting.displayImageOptionsForTopThumb);
		}
		else
		{
			startupTextView.setTextColor(Color.rgb(0, 0, 0));
			supportTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			feedbackTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("欢迎");
			descriptionTextView.setText("");	
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_startup,thumbImageView,Setting.displayImageOptionsForTopThumb);
		}
		
		if (move)
			viewPager.setCurrentItem(index);
	}

	/**
	 * Sends the typed text to the server through SyncHome and reports the outcome through
	 * FeedbackHandler; on success the whole activity is closed.
	 */
	public static class FeedbackFragment extends Fragment{
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View appativityView = inflater.inflate(R.layout.fragment_feedback, container, false);
			
			contentEditText = (EditText)appativityView.findViewById(R.id.feedback_fragment_content);
			sendButton = (Button)appativityView.findViewById(R.id.feedback_fragment_btn);
			
			sendButton.setOnClickListener(new OnClickListener(){
				// Created on the main thread during onCreateView, so the Handler binds to the main
				// looper and its handleMessage can touch views even if the callback arrives on
				// another thread.
				FeedbackHandler feedbackHandler = new FeedbackHandler(FeedbackFragment.this);
				private String content = "";				
				
				@Override
				public void onClick(View v) {																
					// Whitespace is trimmed first, so input made only of spaces counts as empty
					// and shows the prompt toast instead of sending a request.
					content = contentEditText.getText().toString().trim();
					if (Functions.isStringEmpty(content))
						Toast.makeText(getActivity(), "请填写反馈内容", Toast.LENGTH_LONG).show();
					else
					{						
						// Showing the progress bar and disabling the button stops a second tap
						// from sending a duplicate while the request is pending. FeedbackHandler
						// reverses both.
						progressBar.setVisibility(View.VISIBLE);
						sendButton.setEnabled(false);
						
				        SyncHome syncForumHome = new SyncHome(Setting.homeURL,Setting.encoding,getActivity());
				        									        
				        syncForumHome.feedback(content);
				        
				        syncForumHome.setOnFeedbackCallBackCallBack(new FeedbackCallBack()
				        {
							@Override
							public void setOnFeedbackCallBackCallBack(int error) {								
								// The error code becomes Message.what, which FeedbackHandler reads
								// as 1 for success, -100 for a network error, and anything else as
								// failure.
								feedbackHandler.obtainMessage(error).sendToTarget();
							}				        	
				        });								
					}					
				}				
			});
			
			return appativityView;
		}
		
		
		/**
		 * Holds the fragment only weakly so a pending message does not keep a destroyed fragment
		 * in memory. A message that arrives after the fragment is gone, or while its activity is
		 * finishing, is dropped without touching the progress bar.
		 */
		static class FeedbackHandler extends Handler{
			private WeakReference<FeedbackFragment> feedbackFragment = null;
			private FeedbackFragment theFeedbackFragment = null;
			
			public FeedbackHandler(FeedbackFragment feedbackFragment)
			{			
				this.feedbackFragment = new WeakReference<FeedbackFragment>(feedbackFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theFeedbackFragment = this.feedbackFragment.get();				
				if (theFeedbackFragment == null || theFeedbackFragment.getActivity() == null || theFeedbackFragment.getActivity().isFinishing())						
					return;
			
				progressBar.setVisibility(View.GONE);
				// The button is re-enabled for every result. After a failure the text is still in
				// the field, so the user can resend it.
				theFeedbackFragment.sendButton.setEnabled(true);
				
				if (msg.what == 1)
				{
					theFeedbackFragment.contentEditText.setText("");
					Toast.makeText(theFeedbackFragment.getActivity(), "成功提交反馈", Toast.LENGTH_LONG).show();
					
					// Success finishes the activity, closing all four pages rather than just the
					// feedback page.
					theFeedbackFragment.getActivity().finish();
				}
				else if (msg.what == -100)
					Toast.makeText(theFeedbackFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();	
				else
					Toast.makeText(theFeedbackFragment.getActivity(), "提交反馈内容失败", Toast.LENGTH_LONG).show();
			}							
		}		

		/**
		 * Package-private so that FeedbackHandler, a static nested class, can reach the views of
		 * the fragment it holds.
		 */
		EditText contentEditText = null;
		Button sendButton = null;
	}
	
	public static class AboutFragment extends Fragment{
		
		private LinearLayout contactUsLinearLayout = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View appativityView = inflater.inflate(R.layout.fragment_about, container, false);
			
			contactUsLinearLayout = (LinearLayout)appativityView.findViewById(R.id.about_fragment_contactus_outline);
			
			contactUsLinearLayout.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only puts the number into the dialer, and the user must place
					// the call, so no call permission is involved.
					AboutFragment.this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01234567890")));					
				}
				
			});
			return appativityView;
		}
		
	}
	
	/**
	 * Support page, whose terms row opens TermActivity.
	 */
	public static class SupportFragment extends Fragment{
		
		private LinearLayout termLinearLayout = null;
		private LinearLayout featureLinearLayout = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {						
			View appativityView = inflater.inflate(R.layout.fragment_support, container, false);			
						
			termLinearLayout = (LinearLayout)appativityView.findViewById(R.id.support_fragment_term);
			featureLinearLayout = (LinearLayout)appativityView.findViewById(R.id.support_fragment_feature);			
			
			termLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					SupportFragment.this.startActivity(new Intent(SupportFragment.this.getActivity(), TermActivity.class));					
				}				
			});
			
			featureLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {

				}				
			});

			return appativityView;
		}

	}
	
	
	/**
	 * Welcome page. It shows the installed version, highlights it when a newer version is
	 * recorded, and offers rows for the version check, sharing, app-store rating and Weibo
	 * authorization.
	 */
	public static class StartUpFragment extends Fragment{
		private LinearLayout versionLinearLayout = null;
		private LinearLayout shareToLinearLayout = null;
		private LinearLayout scoreLinearLayout = null;
		private LinearLayout bigxuLinearLayout = null;
		private TextView versionTextView = null;
		
		/**
		 * Shows a dialog without a title asking whether to download the new version. Later only
		 * dismisses it, while Download gets a listener built from this fragment and the dialog.
		 */
		private void newVersionDownloadDialog()
		{      			
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			LayoutInflater inflater = LayoutInflater.from(getActivity());
	        View newversionView = inflater.inflate(R.layout.layer_home_newversion, null);
	        dialog.setContentView(newversionView);
	        dialog.show();
	        
	        Button laterButton = (Button)newversionView.findViewById(R.id.newversionhome_layer_later);
	        Button downloadButton = (Button)newversionView.findViewById(R.id.newversionhome_layer_download);
	        
	        laterButton.setOnClickListener(new OnClickListener()
	        {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}	        	
	        });
	        downloadButton.setOnClickListener(new StartUpActivity$StartUpFragment$2(this, dialog));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View appativityView = inflater.inflate(R.layout.fragment_start_up, container, false);
			
			versionLinearLayout = (LinearLayout)appativityView.findViewById(R.id.startup_fragment_version_outline);
			shareToLinearLayout = (LinearLayout)appativityView.findViewById(R.id.startup_fragment_shareto_outline);
			scoreLinearLayout = (LinearLayout)appativityView.findViewById(R.id.startup_fragment_score_outline);
			bigxuLinearLayout = (LinearLayout)appativityView.findViewById(R.id.startup_fragment_bigxu_outline);
			
			versionTextView = (TextView)appativityView.findViewById(R.id.startup_fragment_version);
			
			shareToLinearLayout.setOnClickListener(new StartUpActivity$StartUpFragment$3(this));
			
			// The label shows "V" plus the installed version name. initDB runs next because this
			// view may be built before anything else has opened dbVersion, which the following
			// lines read.
			versionTextView.setText("V" + Env.getVersionName(this.getActivity()));
			
			//是否有版本更新
			initDB(this.getActivity());
			Version version = dbVersion.getLatestInfo();
			// If the stored latest internal version is above the installed one, for example 12
			// against 10, the label turns black to flag an update. Equal or lower, such as 10
			// against 10, keeps it grey.
			if (version.internalversion > Setting.getInstallVersion())
				versionTextView.setTextColor(Color.rgb(0, 0, 0));
			else
				versionTextView.setTextColor(Color.rgb(153, 153, 153));
			
			versionLinearLayout.setOnClickListener(new StartUpActivity$StartUpFragment$4(this));
			
			scoreLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					 Uri uri = Uri.parse("market://details?id=" + StartUpFragment.this.getActivity().getPackageName());
					 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					 startActivity(intent);
				}				
			});
			
			bigxuLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// A new SsoHandler is stored in the static field on each tap, so the
					// activity's onActivityResult forwards the result to the latest authorization.
					ssoHandler = new SsoHandler(StartUpFragment.this.getActivity());
					ssoHandler.authorize(new WeiboAuthListener() {

						@Override
						public void onCancel() {
							Toast.makeText(StartUpFragment.this.getActivity(),
											"取消授权", Toast.LENGTH_LONG)
									.show();
						}

						@Override
						public void onComplete(Bundle values) {
							// 从 Bundle 中解析 Token
							Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
							// Only an invalid session produces a message here. When a non-empty
							// code came back, it is appended to the error text on a second line.
							if (!accessToken.isSessionValid())
							{
								// 当您注册的应用程序签名不正确时，就会收到 Code
								String code = values.getString("code");
								String message = "签名错误，请重试";
								if (!TextUtils.isEmpty(code))
									message = message	+ "\nObtained the code: " + code;
								Toast.makeText(StartUpFragment.this.getActivity(),message, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(StartUpFragment.this.getActivity(),
											"网络错误，请重试", Toast.LENGTH_LONG).show();	
						}
					});
				}				
			});

			return appativityView;					
		}
		
		/**
		 * Maps a share result code to a toast: 1 for success, -100 for a network error with a
		 * retry hint, and any other code for a plain network error. The progress bar is hidden
		 * only when the fragment is still attached.
		 */
		static class ShareToEmailHandler extends Handler{
			private StartUpFragment theStartUpFragment = null;
			private WeakReference<StartUpFragment> startUpFragment = null;
			
			public ShareToEmailHandler(StartUpFragment startUpFragment)
			{			
				this.startUpFragment = new WeakReference<StartUpFragment>(startUpFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theStartUpFragment = this.startUpFragment.get();				
				if (theStartUpFragment == null || theStartUpFragment.getActivity() == null || theStartUpFragment.getActivity().isFinishing())						
					return;
				
				if (msg.what == 1)
					Toast.makeText(theStartUpFragment.getActivity(), "成功分享到邮箱", Toast.LENGTH_LONG).show();
				else if (msg.what == -100)
					Toast.makeText(theStartUpFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();	
				else
					Toast.makeText(theStartUpFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();

				progressBar.setVisibility(View.GONE);
			}							
		}
				
		/**
		 * Turns download result codes into actions. Code 1 carries the saved file path in msg.obj:
		 * a non-empty path launches the installer and an empty one reports failure. Codes -1, -2,
		 * -3 and -5 mean up to date, already downloading, bad file and no update; any other code
		 * asks the user to retry. The progress bar is hidden on every path, including when the
		 * fragment is gone.
		 */
		static class DownloadHandler extends Handler{
			private WeakReference<StartUpFragment> startUpFragment = null;
			private StartUpFragment theStartUpFragment = null;
			
			public DownloadHandler(StartUpFragment startUpFragment)
			{			
				this.startUpFragment = new WeakReference<StartUpFragment>(startUpFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theStartUpFragment = this.startUpFragment.get();
				
				if (theStartUpFragment == null || theStartUpFragment.getActivity() == null || theStartUpFragment.getActivity().isFinishing())
				{
					progressBar.setVisibility(View.GONE);
					return;
				}
				
				if (msg.what == 1)
				{
					if (!(((String)msg.obj).equals("")))
					{
						Intent installIntent = new Intent(Intent.ACTION_VIEW); 
						installIntent.setDataAndType(Uri.parse("file://" + ((String)msg.obj)), "application/vnd.android.package-archive"); 
						theStartUpFragment.getActivity().startActivity(installIntent);
					}
					else
						Toast.makeText(theStartUpFragment.getActivity(), "更新版本失败", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -1)
					Toast.makeText(theStartUpFragment.getActivity(), "V" + Env.getVersionName(theStartUpFragment.getActivity()) + "是最新版本，没有发现更新版本", Toast.LENGTH_LONG).show();
				else if (msg.what == -2)
					Toast.makeText(theStartUpFragment.getActivity(), "正在下载中...", Toast.LENGTH_LONG).show();
				else if (msg.what == -3)
					Toast.makeText(theStartUpFragment.getActivity(), "下载失败，下载文件错误", Toast.LENGTH_LONG).show();
				else if (msg.what == -5)
					Toast.makeText(theStartUpFragment.getActivity(), "没有发现更新版本", Toast.LENGTH_LONG).show();	
				else
					Toast.makeText(theStartUpFragment.getActivity(), "下载失败，请重试", Toast.LENGTH_LONG).show();	
				
				progressBar.setVisibility(View.GONE);
			}							
		}		
		
		/**
		 * Handles the result of a version check. On code 1 the outcome is decided by the record
		 * reread from dbVersion, not by the message itself.
		 */
		static class CheckNewVersionHandler extends Handler{
			private WeakReference<StartUpFragment> startUpFragment = null;
			private StartUpFragment theStartUpFragment = null;
			
			public CheckNewVersionHandler(StartUpFragment startUpFragment)
			{			
				this.startUpFragment = new WeakReference<StartUpFragment>(startUpFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theStartUpFragment = this.startUpFragment.get();				
				if (theStartUpFragment == null || theStartUpFragment.getActivity() == null || theStartUpFragment.getActivity().isFinishing())						
				{
					progressBar.setVisibility(View.GONE);
					return;
				}
					
				if (msg.what == 1)
				{
					Version version = dbVersion.getLatestInfo();		
																		
					if (version.internalversion <= Setting.getInstallVersion())
						Toast.makeText(theStartUpFragment.getActivity(), "V" + version.version + "是最新版本，没有发现更新版本", Toast.LENGTH_LONG).show();
					else
					{
						// A download timestamp less than 5000 ms old counts as a download in
						// progress. If downloadupdatetime parses to 3 s ago, 3000 < 5000 shows the
						// downloading toast; at 10 s ago the download dialog opens instead.
						if ((System.currentTimeMillis() - Functions.getTimeByString(version.downloadupdatetime)) < 5000)
							Toast.makeText(theStartUpFragment.getActivity(), "正在下载中...", Toast.LENGTH_LONG).show();
						else
							theStartUpFragment.newVersionDownloadDialog();	
					}
				}
				else if (msg.what == -100)
					Toast.makeText(theStartUpFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();	
				else
					Toast.makeText(theStartUpFragment.getActivity(), "检查新版本失败", Toast.LENGTH_LONG).show();	
				
				progressBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登录的 Activity 必须重写 onActivityResult
		if (ssoHandler != null) {
			// The Weibo SDK needs the request code, result code and data of the SSO screen to
			// finish authorization and call the WeiboAuthListener set up in StartUpFragment.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
