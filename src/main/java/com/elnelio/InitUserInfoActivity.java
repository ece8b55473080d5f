/*
 * Runs the profile-completion screen for an account that is signed in but not yet approved. A
 * header holds the avatar, the name and four tab labels above a ViewPager of four fragments: basic
 * profile, personal details, partner requirements and identity verification. Edits go to the
 * server through SyncHome or HomePage. Their callbacks post the numeric result code to a Handler
 * that holds its activity or fragment by WeakReference, so view work runs on the main thread and
 * only while the owner is alive. Static fields tie the parts together: progressBar is shown before
 * each request and hidden by the result handler, initHandler lets any fragment refresh the header
 * badges after a save, and initDB lazily opens the local database helpers. A successful save
 * replaces Setting.userInfo or Setting.userRequirement with the server's copy, and each page then
 * redraws from that global state.
 */
package com.elnelio;

import android.app.Dialog;
import android.app.NotificationManager;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.base.HomePage;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBIdVerify;
import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBUserIM;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.IMDialog;
import com.elnelio.data.IMMessage;
import com.elnelio.data.IdVerify;
import com.elnelio.data.UserAccount;
import com.elnelio.data.UserIM;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.IMFunctions;
import com.elnelio.lib.Parameters;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.widget.ImageMagickFunction;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Meant only for accounts with status 0 and a positive primid; onResume sends every other account
 * away. Request codes 1 and 2 in onActivityResult belong to the avatar and ID-photo pickers.
 */
public class InitUserInfoActivity extends ActionBarActivity {
	
	/**
	 * Static so the static Handler subclasses and the nested fragments can reach them without
	 * holding an activity; each onCreate replaces them with the newest instance's views.
	 */
	static ViewPager viewPager = null;
	static ProgressBar progressBar = null;
	
	/**
	 * Redraws the header avatar, name and completion badges. Static so the fragments' update
	 * handlers can post to it after a successful save; it is assigned in onCreate before anything
	 * posts to it.
	 */
	private static InitHandler initHandler = null;
	
	/**
	 * Database helpers opened by initDB. Callers must run initDB before using them, because a
	 * helper stays null until then and is rebuilt whenever its isDBOK check fails.
	 */
	private static DBCity dbCity = null;
	
	static DBIdVerify dbIdVerify = null;
	static DBUserPhoto dbUserPhoto = null;
	static DBSysSetting dbSysSetting = null;
	
	private static DBIMMessage dbIMMessage = null;
	private static DBIMDialog dbIMDialog = null;
	private static DBUserIM dbUserIM = null;
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	
	/**
	 * Hint line under the tabs; updateTab rewrites it with the current page's text.
	 */
	private TextView tipTextView = null;
	
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Added to the adapter in this order, so pager pages 0 to 3 are basic, info, requirement and
	 * credit, matching the tab numbers that updateTab and the label listeners use.
	 */
	private BasicFragment basicFragment = new BasicFragment();
	private InfoFragment infoFragment = new InfoFragment();
	private RequirementFragment requirementFragment = new RequirementFragment();
	private CreditFragment creditFragment = new CreditFragment();
	
	private TextView infoTextView = null;
	private TextView requirementTextView = null;
	private TextView idTextView = null;
	private TextView signoutTextView = null;
	
	/**
	 * Markers on the tab labels; InitHandler shows each one while the matching completeness check
	 * fails and hides it once the check passes.
	 */
	private ImageView basicNotificationImageView = null;
	private ImageView infoNotificationImageView = null;
	private ImageView requirementNotificationImageView = null;
	private ImageView idNotificationImageView = null;
	
	/**
	 * Banner hidden by HideAlertHandler, at once when the user has an avatar or after five seconds
	 * when not.
	 */
	private TextView alertTextView = null;
	
	
	/**
	 * The basic page counts as complete when the birthday is not the all-zero placeholder date and
	 * both city ids are positive. For example, birthday 1990-05-01 with live 12 and hometown 0
	 * still fails on hometown.
	 */
	static boolean isBasicOk(){
		return (!Setting.userInfo.birthday.equals("0000-00-00") && Setting.userInfo.live > 0 && Setting.userInfo.hometown > 0);
	}
	
	/**
	 * Height and weight must both be positive; zero or a negative value in either one marks the
	 * details page incomplete.
	 */
	static boolean isInfoOk(){
		return (Setting.userInfo.height > 0 && !(Setting.userInfo.weight <= 0));
	}
	
	/**
	 * Needs all four bounds positive. The order of min and max is not checked, so minage 30 with
	 * maxage 25 still passes.
	 */
	static boolean isRequirementOK(){
		return (Setting.userRequirement.minage > 0 && Setting.userRequirement.maxage > 0 && Setting.userRequirement.minheight > 0 && Setting.userRequirement.maxheight > 0);
	}
	
	/**
	 * Counts any stored verification row for the current account, whatever its verify value, so a
	 * pending or rejected submission clears the badge too. initDB runs first because dbIdVerify
	 * may still be null.
	 */
	private static boolean isIDOK(Context context){
		initDB(context);
		IdVerify idVerify  = dbIdVerify.topByUserPrimid(Setting.userAccount.primid);
		return (idVerify.primid > 0);
	}
	
	/**
	 * A usable helper is kept and only a null or failed one is rebuilt on Setting.getDB(context),
	 * so calling this before every database access costs little.
	 */
	static void initDB(Context context){
		if(dbCity == null || !dbCity.isDBOK()){
			dbCity = new DBCity(Setting.getDB(context));
		}
		
		if(dbIdVerify == null || !dbIdVerify.isDBOK()){
			dbIdVerify = new DBIdVerify(Setting.getDB(context));
		}
		
		if(dbUserPhoto == null || !dbUserPhoto.isDBOK()){
			dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		}
		
		if(dbSysSetting == null || !dbSysSetting.isDBOK()){
			dbSysSetting = new DBSysSetting(Setting.getDB(context));
		}

		if(dbIMMessage == null || !dbIMMessage.isDBOK()){
			dbIMMessage = new DBIMMessage(Setting.getDB(context));
		}
		
		if(dbIMDialog == null || !dbIMDialog.isDBOK()){
			dbIMDialog = new DBIMDialog(Setting.getDB(context));
		}
		
		if(dbUserIM == null || !dbUserIM.isDBOK()){
			dbUserIM = new DBUserIM(Setting.getDB(context));
		}
	}
	
	/**
	 * Records this screen's name under ACTIVITY in a new Setting.instanceBundle each time it
	 * leaves the foreground, replacing any earlier bundle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		Setting.instanceBundle = new Bundle();
		Setting.instanceBundle.putString("ACTIVITY", "InitUserInfoActivity");
	}
	
	/**
	 * Checked on every return to the foreground. A nonzero status means the account needs this
	 * screen no more, so it goes to HomeActivity. Status 0 with no positive primid is treated as a
	 * broken login and goes to IndexActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(Setting.userAccount.status != 0){
			Toast.makeText(this, "你已通过了认证", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, HomeActivity.class));
			finish();
		}else{
			if(Setting.userAccount.primid <= 0){
				Toast.makeText(this, "登录状态异常，请重新登录", Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, IndexActivity.class));
				finish();
			}
		}
	}
	
    /**
     * Back on any page other than the first returns to the basic page and consumes the key; on the
     * first page the default back handling runs.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager.getCurrentItem() != 0) {  
        	updateTab(0, true);
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }
	
	/**
	 * Order matters here. Views, the static progressBar and initHandler are bound before any
	 * message is posted or request started, because the result handlers use those fields. The tab
	 * from the intent is applied last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_user_info);
		getSupportActionBar().hide();
		
		thumbImageView = (ImageView)findViewById(R.id.inituserinfo_activity_avatar);
		nameTextView = (TextView)findViewById(R.id.inituserinfo_activity_name);
		
		tipTextView = (TextView)findViewById(R.id.inituserinfo_activity_tip);
		
		viewPager = (ViewPager)findViewById(R.id.inituserinfo_activity_viewpager);
		infoTextView = (TextView)findViewById(R.id.inituserinfo_activity_info);
		requirementTextView = (TextView)findViewById(R.id.inituserinfo_activity_requirement);
		idTextView = (TextView)findViewById(R.id.inituserinfo_activity_id);
		signoutTextView = (TextView)findViewById(R.id.inituserinfo_activity_signout);
		
		alertTextView = (TextView)findViewById(R.id.inituserinfo_activity_alert);
		basicNotificationImageView = (ImageView)findViewById(R.id.inituserinfo_activity_basicnotification);
		infoNotificationImageView = (ImageView)findViewById(R.id.inituserinfo_activity_infonotification);
		requirementNotificationImageView = (ImageView)findViewById(R.id.inituserinfo_activity_requirementnotification);
		idNotificationImageView = (ImageView)findViewById(R.id.inituserinfo_activity_idnotification);
		
		progressBar = (ProgressBar)findViewById(R.id.inituserinfo_activity_progress);
		
		// Must exist before any fragment save can finish, since the fragments' update handlers
		// post to this static field.
		initHandler = new InitHandler(InitUserInfoActivity.this);
		
		thumbImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Toast.makeText(InitUserInfoActivity.this, "选择图片，设置头像", Toast.LENGTH_LONG).show();
				// Request code 1 routes the picked image to the avatar branch of onActivityResult.
				startActivityForResult(new Intent(InitUserInfoActivity.this, PhotoSelectorActivity.class), 1);
			}
		});
		
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(basicFragment);
		tabFragmentPagerAdapter.getFragments().add(infoFragment);
		tabFragmentPagerAdapter.getFragments().add(requirementFragment);
		tabFragmentPagerAdapter.getFragments().add(creditFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter);
		// A swipe only restyles the tab labels. Passing false stops updateTab from setting the
		// page the pager has already moved to.
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				updateTab(position, false);
			}
		});
		
		// Each label jumps to its page; the index must stay in step with the order of fragments in
		// the adapter.
		nameTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				updateTab(0, true);
			}
		});
		
		infoTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				updateTab(1, true);
			}});
		
		requirementTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				updateTab(2, true);

			}});
		
		idTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				updateTab(3, true);
			}});
		
		
		// Sign-out needs two taps within two seconds. The first tap vibrates, warns, darkens the
		// label and stores its time; a tap 2000 ms or less after that signs out. For example, taps
		// at 10,000 and 11,500 ms differ by 1,500 and sign out, while a second tap at 12,500 ms
		// only repeats the warning and restarts the window.
		signoutTextView.setOnClickListener(new OnClickListener(){
			
			// Belongs to this one listener. Starting at 0 makes the first tap always a warning,
			// since the current time minus 0 exceeds 2000.
			private long lastClickTime = 0;

			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis() - this.lastClickTime > 2000){
					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					Toast.makeText(InitUserInfoActivity.this, "再按一次退出瘾信", Toast.LENGTH_LONG).show();
					this.lastClickTime = System.currentTimeMillis();
					signoutTextView.setTextColor(Color.rgb(0, 0, 0));
					
					// Turns the label grey again when the two-second window closes, whether or not
					// a second tap came.
					new android.os.Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							signoutTextView.setTextColor(Color.rgb(153, 153, 153));
						}
						
					}, 2000);
				}else{
					// Stops the main service and the action-named IM service, with setPackage
					// limiting that intent to this app's package. It clears every notification,
					// wipes the stored login, then returns to IndexActivity.
					stopService(new Intent(InitUserInfoActivity.this, ElneLioService.class));
					stopService(new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"));
					NotificationManager notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					
					Setting.clearLoginData();
					
					startActivity(new Intent(InitUserInfoActivity.this, IndexActivity.class));
					finish();
				}
			}
		});
		
		// With no avatar the banner stays up for five seconds; with one it is hidden through a
		// message, which runs on a later pass of the main loop after onCreate returns.
		if(Setting.userInfo.avatar <= 0){
			new android.os.Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					HideAlertHandler hideAlertHandler = new HideAlertHandler(InitUserInfoActivity.this);
					hideAlertHandler.obtainMessage().sendToTarget();
				}
				
			}, 5000);
		}else{
			HideAlertHandler hideAlertHandler = new HideAlertHandler(InitUserInfoActivity.this);
			hideAlertHandler.obtainMessage().sendToTarget();
		}
		
		
		// Fills the header from the cached Setting data right away; the syncs below may change
		// that data and trigger redraws later.
		initHandler.obtainMessage().sendToTarget();
		
		// Shown during the verification sync and hidden by GetIdVerifyHandler when it reports
		// back.
		progressBar.setVisibility(View.VISIBLE);
		
		
		// getIdVerify and syncUser(50) both start on this one SyncHome, each with its own
		// callback. The callbacks pass results to Handlers created on the main thread, so the view
		// work runs there.
		SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, InitUserInfoActivity.this);
		syncHome.getIdVerify();
		syncHome.setOnGetIdVerifyCallBackCallBack(new SyncHome.GetIdVerifyCallBack() {
			
			private GetIdVerifyHandler getIdVerifyHandler = null;
			{
				getIdVerifyHandler = new GetIdVerifyHandler(InitUserInfoActivity.this);
			}
			
			@Override
			public void OnGetIdVerifyCallBackCallBack(int result, IdVerify idVerify) {
				getIdVerifyHandler.obtainMessage().sendToTarget();
			}
		});
		syncHome.syncUser(50);
		syncHome.setOnSyncUserCallBack(new SyncHome.SyncUserCallBack() {
			
			private SyncUserHandler syncUserHandler = new SyncUserHandler(InitUserInfoActivity.this);
			
			@Override
			public void OnSyncUserCallBack(int result, UserAccount userAccount) {
				if(result == 1){
					Setting.saveBid(userAccount.primid);
					Setting.getLoginData();
				}else if(result == -1000){
					Setting.saveBid(0);
					Setting.getLoginData();
				}
				
				syncUserHandler.obtainMessage(result).sendToTarget();
			}
		});
		
		// Callers can open a chosen page through the tab extra; with none the basic page is shown.
		int tab = this.getIntent().getIntExtra("tab", 0);
		
		updateTab(tab, true);
	}
	
	
	/**
	 * Turns one label black, greys the other three and sets the hint text. Values 1 to 3 select
	 * info, requirement and credit; 0 and any other value get the basic styling. isSwitchPage also
	 * moves the pager, and the page-change listener turns it off because the pager has already
	 * moved.
	 */
	private void updateTab(int tab, boolean isSwitchPage){
		if(tab == 1){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			infoTextView.setTextColor(Color.rgb(0, 0, 0));
			requirementTextView.setTextColor(Color.rgb(153, 153, 153));
			idTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("个人条件");
		}else if(tab == 2){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			requirementTextView.setTextColor(Color.rgb(0, 0, 0));
			idTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("对对方的要求");
		}else if(tab == 3){
			nameTextView.setTextColor(Color.rgb(153, 153, 153));
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			requirementTextView.setTextColor(Color.rgb(153, 153, 153));
			idTextView.setTextColor(Color.rgb(0, 0, 0));
			tipTextView.setText("身份认证，安全可信");
		}else{
			nameTextView.setTextColor(Color.rgb(0, 0, 0));
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			requirementTextView.setTextColor(Color.rgb(153, 153, 153));
			idTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("审核后更改关键信息会记录档案");
		}
		
		if(isSwitchPage) viewPager.setCurrentItem(tab);
	}
	
	/**
	 * Request 1 is the avatar picker. Request 2 is the ID-photo picker that VerifyIdNoHandler
	 * starts through getActivity(), so its result also arrives here. Other results go to
	 * ssoHandler when it is non-null. Both picker branches need RESULT_OK and at least one
	 * existing path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    if(requestCode == 1 && resultCode == RESULT_OK) {
	    	// Only the first returned path is used, and it must exist on disk; otherwise an
	    	// image-file error toast is shown and nothing is uploaded.
	    	List<String> paths = data.getStringArrayListExtra("paths");
	    	
	    	if(!paths.isEmpty() && new File(paths.get(0).toString()).exists()){
    			progressBar.setVisibility(View.VISIBLE);
    			
    			// Builds a temporary name from the cache directory, the current millisecond time
    			// and the source file's extension, so each pick gets its own file.
    			final String tmpPath = Env.getCacheDir(InitUserInfoActivity.this) + String.valueOf(System.currentTimeMillis()) + "." + FileUtils.getFileExt(paths.get(0).toString());
    			
    			// GIFs are copied unchanged; every other extension goes through
    			// ImageMagickFunction.resize with 600 as its size argument. The extension is
    			// lower-cased before comparing, so GIF and gif both match.
    			if(FileUtils.getFileExt(paths.get(0).toString()).toLowerCase(Locale.CHINA).equals("gif")){
    	    		FileUtils.copyFile(paths.get(0).toString(), tmpPath);
    	    	}else{
    	    		ImageMagickFunction.resize(paths.get(0).toString(), tmpPath, 600, false);
    	    	}
    			
    			HomePage homePage = new HomePage(Setting.homeURL, Setting.encoding, InitUserInfoActivity.this);
    			homePage.uploadLogo(tmpPath);
    			homePage.setOnLogoUploadCallBack(new HomePage.LogoUploadCallBack() {
					
    				private UploadAvatartHandler uploadAvatartHandler = new UploadAvatartHandler(InitUserInfoActivity.this);
    				
					@Override
					public void onLogoUplodSuccess(int result, UserPhoto userAvatar) {
						
						// On success the temporary file is deleted and login data reloaded, so
						// Setting.getAvatar gives the new picture when the handler redraws the
						// header.
						if(result == 1){
							new File(tmpPath).delete();
							
							Setting.getLoginData();
						}
						
						// Forwarded for every result, so the handler hides the progress bar on
						// success and on failure.
						uploadAvatartHandler.obtainMessage(result).sendToTarget();
					}
				});
    		}else{
    			Toast.makeText(InitUserInfoActivity.this, "图片文件错误", Toast.LENGTH_LONG).show();
    		}
	    }else if(requestCode == 2 && resultCode == RESULT_OK) {
	    	List<String> paths = data.getStringArrayListExtra("paths");
	    	
	    	if(!paths.isEmpty() && new File(paths.get(0).toString()).exists()){
    			progressBar.setVisibility(View.VISIBLE);
    			
    			// Same temporary naming and GIF-or-resize rule as the avatar branch.
    			final String tmpPath = Env.getCacheDir(InitUserInfoActivity.this) + String.valueOf(System.currentTimeMillis()) + "." + FileUtils.getFileExt(paths.get(0).toString());
    			
    			if(FileUtils.getFileExt(paths.get(0).toString()).toLowerCase(Locale.CHINA).equals("gif")){
    	    		FileUtils.copyFile(paths.get(0).toString(), tmpPath);
    	    	}else{
    	    		ImageMagickFunction.resize(paths.get(0).toString(), tmpPath, 600, false);
    	    	}
    			
    			HomePage homePage = new HomePage(Setting.homeURL, Setting.encoding, InitUserInfoActivity.this);
    			// Sends the image with realName and idNo, which the credit fragment's InitHandler
    			// loaded from the latest stored verification row.
    			homePage.uploadIddVerify(tmpPath, creditFragment.realName, creditFragment.idNo);
    			homePage.setOnIdVerifyUploadCallBack(new HomePage.IdVerifyUploadCallBack() {
					
					@Override
					public void onIdVerifyUplodSuccess(int result, UserPhoto idPhoto) {
						
						if(result == 1){
							new File(tmpPath).delete();
						}
						
						// Goes to the credit fragment's own handler, which redraws that page and,
						// on success, creates the welcome conversation.
						creditFragment.uploadIdVerifyHandler.obtainMessage(result).sendToTarget();
					}
				});
    		}else{
    			Toast.makeText(InitUserInfoActivity.this, "图片文件错误", Toast.LENGTH_LONG).show();
    		}
	    }else{
	    	// Any other request code is handed to the static ssoHandler's authorizeCallBack, and
	    	// only when that field is non-null.
	    	if(ssoHandler != null){
	    		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    	}
	    }
	}
	
	static SsoHandler ssoHandler = null;
	
	/**
	 * Runs on the main thread after the verification sync and reads the newest local row. Approved
	 * (verify 1) shows a toast. Rejected (verify below 0) shows a toast and jumps to the credit
	 * tab. Pending shows nothing. With any row the credit page is told to redraw; the progress bar
	 * is hidden in every case where the activity is still alive.
	 */
	private static class GetIdVerifyHandler extends Handler{
		
		/**
		 * Weak so a queued message does not keep a closed activity in memory; handleMessage drops
		 * the message when the reference is cleared or the activity is finishing.
		 */
		private WeakReference<InitUserInfoActivity> initUserInfoActivity = null;
		private InitUserInfoActivity theInitUserInfoActivity = null;
		
		public GetIdVerifyHandler(InitUserInfoActivity initUserInfoActivity) {
			this.initUserInfoActivity = new WeakReference<InitUserInfoActivity>(initUserInfoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theInitUserInfoActivity = this.initUserInfoActivity.get();
			
			if(theInitUserInfoActivity == null) return;
			
			if(theInitUserInfoActivity.isFinishing()) return;
			
			initDB(theInitUserInfoActivity);
			
			IdVerify idVerify  = dbIdVerify.topByUserPrimid(Setting.userAccount.primid);
			
			if(idVerify.primid > 0){
				if(idVerify.verify == 1 ){
					Toast.makeText(theInitUserInfoActivity, "你已通过了认证", Toast.LENGTH_LONG).show();
				}else if(idVerify.verify < 0){
					Toast.makeText(theInitUserInfoActivity, "认证没有通过", Toast.LENGTH_LONG).show();
					theInitUserInfoActivity.updateTab(3, true);
				}
				
				theInitUserInfoActivity.creditFragment.idInitHandler.obtainMessage().sendToTarget();
			}
			
			progressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Acts after the sync callback has updated Setting. Result 1 with a nonzero status means the
	 * account no longer needs this screen, so it moves to HomeActivity; -1000 is a lost login and
	 * returns to IndexActivity. Other codes do nothing here.
	 */
	private static class SyncUserHandler extends Handler{
		
		private WeakReference<InitUserInfoActivity> initUserInfoActivity = null;
		private InitUserInfoActivity theInitUserInfoActivity = null;
		
		public SyncUserHandler(InitUserInfoActivity initUserInfoActivity) {
			this.initUserInfoActivity = new WeakReference<InitUserInfoActivity>(initUserInfoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theInitUserInfoActivity = this.initUserInfoActivity.get();
			
			if(theInitUserInfoActivity == null) return;
			
			if(theInitUserInfoActivity.isFinishing()) return;
			
			if(msg.what == 1){
				if(Setting.userAccount.status != 0){
					Toast.makeText(theInitUserInfoActivity, "你已通过了认证", Toast.LENGTH_LONG).show();
					theInitUserInfoActivity.startActivity(new Intent(theInitUserInfoActivity, HomeActivity.class));
					theInitUserInfoActivity.finish();
				}
			}else if(msg.what == -1000){
				Toast.makeText(theInitUserInfoActivity, "登录状态异常，请重新登录", Toast.LENGTH_LONG).show();
				theInitUserInfoActivity.startActivity(new Intent(theInitUserInfoActivity, IndexActivity.class));
				theInitUserInfoActivity.finish();
			}
		}
	}
	
	
	/**
	 * Redraws the header from Setting: avatar from getAvatar(3), username, and one badge per tab
	 * that stays visible while that tab's completeness check fails. Runs once in onCreate and
	 * again after each successful fragment save.
	 */
	private static class InitHandler extends Handler{
		
		private WeakReference<InitUserInfoActivity> initUserInfoActivity = null;
		private InitUserInfoActivity theInitUserInfoActivity = null;
		
		public InitHandler(InitUserInfoActivity initUserInfoActivity) {
			this.initUserInfoActivity = new WeakReference<InitUserInfoActivity>(initUserInfoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theInitUserInfoActivity = this.initUserInfoActivity.get();
			
			if(theInitUserInfoActivity == null) return;
			
			if(theInitUserInfoActivity.isFinishing()) return;
			
			Setting.imageLoader.displayImage(Setting.getAvatar(3), theInitUserInfoActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
			theInitUserInfoActivity.nameTextView.setText(Setting.userInfo.username);
			
			if(!isBasicOk()){
				theInitUserInfoActivity.basicNotificationImageView.setVisibility(View.VISIBLE);
			}else{
				theInitUserInfoActivity.basicNotificationImageView.setVisibility(View.GONE);
			}
			
			if(!isInfoOk()){
				theInitUserInfoActivity.infoNotificationImageView.setVisibility(View.VISIBLE);
			}else{
				theInitUserInfoActivity.infoNotificationImageView.setVisibility(View.GONE);
			}
			
			if(!isRequirementOK()){
				theInitUserInfoActivity.requirementNotificationImageView.setVisibility(View.VISIBLE);
			}else{
				theInitUserInfoActivity.requirementNotificationImageView.setVisibility(View.GONE);
			}
			
			// Passes the activity because isIDOK opens the database helpers before reading.
			if(!isIDOK(theInitUserInfoActivity)){
				theInitUserInfoActivity.idNotificationImageView.setVisibility(View.VISIBLE);
			}else{
				theInitUserInfoActivity.idNotificationImageView.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Hides the alert banner. A new instance is made for each use, so its only job is to run the
	 * hide on the main loop after the alive checks.
	 */
	private static class HideAlertHandler extends Handler{
		
		private WeakReference<InitUserInfoActivity> initUserInfoActivity = null;
		private InitUserInfoActivity theInitUserInfoActivity = null;
		
		public HideAlertHandler(InitUserInfoActivity initUserInfoActivity) {
			this.initUserInfoActivity = new WeakReference<InitUserInfoActivity>(initUserInfoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theInitUserInfoActivity = this.initUserInfoActivity.get();
			
			if(theInitUserInfoActivity == null) return;
			
			if(theInitUserInfoActivity.isFinishing()) return;
			
			theInitUserInfoActivity.alertTextView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Result 1 redraws the avatar from the login data reloaded in the upload callback. -100 shows
	 * a network-error toast, and any other code shows a failure toast. The progress bar shown in
	 * onActivityResult is hidden afterwards in every case.
	 */
	private static class UploadAvatartHandler extends Handler{
		
		private WeakReference<InitUserInfoActivity> initUserInfoActivity = null;
		private InitUserInfoActivity theInitUserInfoActivity = null;
		
		public UploadAvatartHandler(InitUserInfoActivity initUserInfoActivity) {
			this.initUserInfoActivity = new WeakReference<InitUserInfoActivity>(initUserInfoActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			theInitUserInfoActivity = this.initUserInfoActivity.get();
			
			if(theInitUserInfoActivity == null) return;
			
			if(theInitUserInfoActivity.isFinishing()) return;
			
			if(msg.what == 1){
				Setting.imageLoader.displayImage(Setting.getAvatar(3), theInitUserInfoActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
			}else if(msg.what == -100){
				Toast.makeText(theInitUserInfoActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(theInitUserInfoActivity, "头像设置失败", Toast.LENGTH_LONG).show();
			}
			
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * The basic profile page: nickname, gender, birthday, blood type, current city, hometown and
	 * intro. Most rows open a picker dialog that saves the field, and gender saves immediately.
	 */
	public static class BasicFragment extends Fragment{
		
		/**
		 * Checked means gender 2 and unchecked gender 1, both for saving and for redrawing.
		 */
		ToggleButton	genderToggleButton	= null;		
		private LinearLayout 	nameLinearLayout  = null;
		private TextView 		nameTextView  = null;
		private LinearLayout 	birthdayLinearLayout  = null;
		private TextView 		birthdayTextView  = null;
		private LinearLayout 	bloodLinearLayout  = null;
		private TextView 		bloodTextView  = null;
		private LinearLayout 	liveLinearLayout  = null;
		TextView 		liveTextView  = null;
		private LinearLayout 	homeTownLinearLayout  = null;
		private TextView 		homeTownTextView  = null;
		private LinearLayout 	descriptionLinearLayout  = null;
		private TextView 		descriptionTextView  = null;
		
		/**
		 * Built with the fragment, before any view exists. Messages reach it only from
		 * onCreateView and after saves, when the views are bound.
		 */
		private InitHandler initBasicHandler = new InitHandler(BasicFragment.this);
		/**
		 * Static so the static updateUserInfo can report to it; each onCreateView points it at the
		 * newest fragment instance.
		 */
		private static UpdateUserInfoHandler updateUserInfoHandler = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_inituserinfo_basic, container, false);
			
			genderToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinfobasic_fragment_gender);
			nameLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_nameoutline);
			nameTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_name);
			
			birthdayLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_birthdayoutline);
			birthdayTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_birthday);
			
			bloodLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_bloodoutline);
			bloodTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_blood);
			
			liveLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_liveoutline);
			liveTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_live);
			
			homeTownLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_hometownoutline);
			homeTownTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_hometown);
			
			descriptionLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfobasic_fragment_descriptionoutline);
			descriptionTextView = (TextView)rootView.findViewById(R.id.inituserinfobasic_fragment_description);
			
			// Must be set before any save can finish, since both the gender toggle and
			// updateUserInfo post here.
			updateUserInfoHandler = new UpdateUserInfoHandler(BasicFragment.this);
			
			// Sends the whole current profile with only gender replaced by the toggle's new state.
			// Setting.userInfo changes only when the server returns 1, and then this page and the
			// header redraw.
			genderToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int gender = 1;
					if(genderToggleButton.isChecked()) gender = 2;
					
					syncHome.updateUserInfo( Setting.userInfo.username, 
											 gender, 
											 Setting.userInfo.birthday, 
											 Setting.userInfo.live, 
											 Setting.userInfo.hometown, 
											 Setting.userInfo.height, 
											 Setting.userInfo.weight, 
											 Setting.userInfo.blood, 
											 Setting.userInfo.description, 
											 Setting.userInfo.marry,  
											 Setting.userInfo.edu, 
											 Setting.userInfo.industry, 
											 Setting.userInfo.occupation, 
											 Setting.userInfo.position, 
											 Setting.userInfo.title, 
											 Setting.userInfo.portait, 
											 Setting.userInfo.nationalist, 
											 Setting.userInfo.car, 
											 Setting.userInfo.house, 
											 Setting.userInfo.incoming, 
											 Setting.userInfo.finding, 
											 Setting.userInfo.id);
					syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
						
						@Override
						public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
							if(result == 1){
								Setting.userInfo = userInfo;
							}
							
							updateUserInfoHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			nameLinearLayout.setOnClickListener(new NameClickListener(this));
			
			birthdayLinearLayout.setOnClickListener(new BirthdayClickListener(this));
			
			liveLinearLayout.setOnClickListener(new LiveLocationClickListener(this));
			
			homeTownLinearLayout.setOnClickListener(new HometownClickListener(this));
			
			bloodLinearLayout.setOnClickListener(new InitUserInfoActivity$BasicFragment$6(this));
			
			descriptionLinearLayout.setOnClickListener(new InitUserInfoActivity$BasicFragment$7(this));
			
			// The first redraw runs on a later pass of the main loop, after onCreateView has
			// returned its view.
			initBasicHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		
		/**
		 * Sends every field of Setting.userInfo as it stands, so a caller must write its edit into
		 * Setting.userInfo before calling. It shows the shared progress bar, and the result goes
		 * to the static updateUserInfoHandler, which is set only after onCreateView has run.
		 */
		static void updateUserInfo(Context context){
			progressBar.setVisibility(View.VISIBLE);
			
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, context);
			
			syncHome.updateUserInfo( Setting.userInfo.username, 
									 Setting.userInfo.gender, 
									 Setting.userInfo.birthday, 
									 Setting.userInfo.live, 
									 Setting.userInfo.hometown, 
									 Setting.userInfo.height, 
									 Setting.userInfo.weight, 
									 Setting.userInfo.blood, 
									 Setting.userInfo.description, 
									 Setting.userInfo.marry,  
									 Setting.userInfo.edu, 
									 Setting.userInfo.industry, 
									 Setting.userInfo.occupation, 
									 Setting.userInfo.position, 
									 Setting.userInfo.title, 
									 Setting.userInfo.portait, 
									 Setting.userInfo.nationalist, 
									 Setting.userInfo.car, 
									 Setting.userInfo.house, 
									 Setting.userInfo.incoming, 
									 Setting.userInfo.finding, 
									 Setting.userInfo.id);
			syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
				
				@Override
				public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
					if(result == 1){
						Setting.userInfo = userInfo;
					}
					
					updateUserInfoHandler.obtainMessage(result).sendToTarget();
				}
			});
		}
		
		
		/**
		 * Result 1 redraws this page and the activity header. -100 shows a network-error toast and
		 * any other code an update-failure toast. The progress bar is hidden at the end of every
		 * branch once the fragment and its activity are confirmed alive.
		 */
		private static class UpdateUserInfoHandler extends Handler{
			
			private WeakReference<BasicFragment> basicFragment = null;
			private BasicFragment theBasicFragment = null;
			
			public UpdateUserInfoHandler(BasicFragment basicFragment) {
				this.basicFragment = new WeakReference<BasicFragment>(basicFragment);
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				theBasicFragment = this.basicFragment.get();
				
				if(theBasicFragment == null) return;
				
				// getActivity() is null once the fragment is detached, so this check comes before
				// any toast or view access.
				if(theBasicFragment.getActivity() == null) return;
				
				if(theBasicFragment.getActivity().isFinishing()) return;
				
				if(msg.what == 1){
					theBasicFragment.initBasicHandler.obtainMessage().sendToTarget();
					
					initHandler.obtainMessage().sendToTarget();
				}else if(msg.what == -100){
					Toast.makeText(theBasicFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theBasicFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Fills every row of the basic page from Setting.userInfo and shows - for any value that
		 * is unset.
		 */
		private static class InitHandler extends Handler{
			
			private WeakReference<BasicFragment> basicFragment = null;
			private BasicFragment theBasicFragment = null;
			
			public InitHandler(BasicFragment basicFragment) {
				this.basicFragment = new WeakReference<BasicFragment>(basicFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theBasicFragment = this.basicFragment.get();
				
				if(theBasicFragment == null) return;
				
				if(theBasicFragment.getActivity() == null) return;
				
				if(theBasicFragment.getActivity().isFinishing()) return;
				
				// Opens the helpers because dbCity is needed below to turn city ids into text.
				initDB(theBasicFragment.getActivity());
				
				// Any gender other than 1, including 0, shows the toggle checked.
				if(Setting.userInfo.gender == 1){
            		theBasicFragment.genderToggleButton.setChecked(false);
            	}else{
            		theBasicFragment.genderToggleButton.setChecked(true);
            	}
				
				if(!Functions.isStringEmpty(Setting.userInfo.username)){
					theBasicFragment.nameTextView.setText(Setting.userInfo.username);
				}else{
					theBasicFragment.nameTextView.setText("-");
				}
				
				// A birthday counts as set only when it parses to a time after midnight on
				// 1900-01-01. The text joins the age with the Parameters animal-sign and
				// constellation strings, separated by slashes.
				if(Functions.getTimeByString(Setting.userInfo.birthday + " 00:00:00") > Functions.getTimeByString("1900-01-01 00:00:00")){
					theBasicFragment.birthdayTextView.setText(Functions.getAgeByBirthday(Setting.userInfo.birthday) + "岁/"
							+ Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday(Setting.userInfo.birthday)) + "/"
							+ Parameters.getConstellationString(Parameters.getConstellationIdByBirthday(Setting.userInfo.birthday)));
				}else{
					theBasicFragment.birthdayTextView.setText("-");
				}
				
				if(Setting.userInfo.blood > 0){
					// blood is stored 1-based with 0 for unset, so a stored 2 is shown as
					// getBloodString(1).
					theBasicFragment.bloodTextView.setText(Parameters.getBloodString(Setting.userInfo.blood - 1));
				}else{
					theBasicFragment.bloodTextView.setText("-");
				}
				
				if(Setting.userInfo.live > 0){
					// City ids are turned into full location text by dbCity; 0 or negative shows
					// -.
					theBasicFragment.liveTextView.setText(InitUserInfoActivity.dbCity.getFullLocationString(Setting.userInfo.live));
				}else{
					theBasicFragment.liveTextView.setText("-");
				}
				
				if(Setting.userInfo.hometown > 0){
					theBasicFragment.homeTownTextView.setText(InitUserInfoActivity.dbCity.getFullLocationString(Setting.userInfo.hometown));
				}else{
					theBasicFragment.homeTownTextView.setText("-");
				}
				
				if(!Functions.isStringEmpty(Setting.userInfo.description)){
					theBasicFragment.descriptionTextView.setText(Setting.userInfo.description);
				}else{
					theBasicFragment.descriptionTextView.setText("-");
				}
				
			}
			
		}
	}
	
	
	/**
	 * Personal details page, with height, weight, incoming, education, occupation, title,
	 * position, nationalist and portrait rows and marry, car and house toggles. Toggles save at
	 * once; each row's listener is given this fragment. It follows the same save-and-redraw
	 * pattern as BasicFragment.
	 */
	public static class InfoFragment extends Fragment{
		
		private LinearLayout heightLinearLayout = null;
		private TextView heightTextView = null;
		private LinearLayout weightLinearLayout = null;
		private TextView weightTextView = null;
		
		/**
		 * Checked means marry 1; any other stored value shows unchecked.
		 */
		ToggleButton marryToggleButton = null;
		
		private LinearLayout incomingLinearLayout = null;
		private TextView incomingTextView = null;
		
		ToggleButton carToggleButton = null;
		ToggleButton houseToggleButton = null;

		private LinearLayout eduLinearLayout = null;
		private TextView eduTextView = null;
		
		private LinearLayout occupationLinearLayout = null;
		private TextView occupationTextView = null;
		
		private LinearLayout titleLinearLayout = null;
		private TextView titleTextView = null;
		
		private LinearLayout positionLinearLayout = null;
		private TextView positionTextView = null;
		
		private LinearLayout nationalistLinearLayout = null;
		private TextView nationalistTextView = null;
		
		private LinearLayout portraitLinearLayout = null;
		private TextView portraitTextView = null;
		
		/**
		 * A redraw handler per fragment instance, plus a static save handler that each
		 * onCreateView points at the newest instance.
		 */
		private InitHandler infoInitHandler = new InitHandler(InfoFragment.this);
		private static UpdateHandler updateHandler = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_inituserinfo_info, container, false);
			
			heightLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_heightoutline);
			heightTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_height);
			
			weightLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_weightoutline);
			weightTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_weight);
			
			marryToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinfoinfo_fragment_marry);
			
			incomingLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_incomingoutline);
			incomingTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_incoming);
			
			carToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinfoinfo_fragment_car);
			houseToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinfoinfo_fragment_house);
			
			eduLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_eduoutline);
			eduTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_edu);
			
			occupationLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_occupationoutline);
			occupationTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_occupation);
			
			titleLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_titleoutline);
			titleTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_title);
			
			positionLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_positionoutline);
			positionTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_position);
			
			nationalistLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_nationalistoutline);
			nationalistTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_nationalist);
			
			portraitLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoinfo_fragment_portraitoutline);
			portraitTextView = (TextView)rootView.findViewById(R.id.inituserinfoinfo_fragment_portrait);
			
			updateHandler = new UpdateHandler(InfoFragment.this);
			
			heightLinearLayout.setOnClickListener(new HeightDialogListener(this));
			
			weightLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$2(this));
			
			// Sends the full profile with only marry replaced, 1 when checked and 0 when not;
			// other fields keep their Setting.userInfo values.
			marryToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int marry = 0;
					if(marryToggleButton.isChecked()) marry = 1;
					
					syncHome.updateUserInfo( Setting.userInfo.username, 
											 Setting.userInfo.gender, 
											 Setting.userInfo.birthday, 
											 Setting.userInfo.live, 
											 Setting.userInfo.hometown, 
											 Setting.userInfo.height, 
											 Setting.userInfo.weight, 
											 Setting.userInfo.blood, 
											 Setting.userInfo.description, 
											 marry,  
											 Setting.userInfo.edu, 
											 Setting.userInfo.industry, 
											 Setting.userInfo.occupation, 
											 Setting.userInfo.position, 
											 Setting.userInfo.title, 
											 Setting.userInfo.portait, 
											 Setting.userInfo.nationalist, 
											 Setting.userInfo.car, 
											 Setting.userInfo.house, 
											 Setting.userInfo.incoming, 
											 Setting.userInfo.finding, 
											 Setting.userInfo.id);
					syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
						
						@Override
						public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
							if(result == 1){
								Setting.userInfo = userInfo;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			incomingLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$4(this));
			
			// Same as the marry toggle, with car as the only field replaced.
			carToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int car = 0;
					if(carToggleButton.isChecked()) car = 1;
					
					syncHome.updateUserInfo( Setting.userInfo.username, 
											 Setting.userInfo.gender, 
											 Setting.userInfo.birthday, 
											 Setting.userInfo.live, 
											 Setting.userInfo.hometown, 
											 Setting.userInfo.height, 
											 Setting.userInfo.weight, 
											 Setting.userInfo.blood, 
											 Setting.userInfo.description, 
											 Setting.userInfo.marry,  
											 Setting.userInfo.edu, 
											 Setting.userInfo.industry, 
											 Setting.userInfo.occupation, 
											 Setting.userInfo.position, 
											 Setting.userInfo.title, 
											 Setting.userInfo.portait, 
											 Setting.userInfo.nationalist, 
											 car, 
											 Setting.userInfo.house, 
											 Setting.userInfo.incoming, 
											 Setting.userInfo.finding, 
											 Setting.userInfo.id);
					syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
						
						@Override
						public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
							if(result == 1){
								Setting.userInfo = userInfo;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			// Same pattern, with house as the only field replaced.
			houseToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int house = 0;
					if(houseToggleButton.isChecked()) house = 1;
					
					syncHome.updateUserInfo( Setting.userInfo.username, 
											 Setting.userInfo.gender, 
											 Setting.userInfo.birthday, 
											 Setting.userInfo.live, 
											 Setting.userInfo.hometown, 
											 Setting.userInfo.height, 
											 Setting.userInfo.weight, 
											 Setting.userInfo.blood, 
											 Setting.userInfo.description, 
											 Setting.userInfo.marry,  
											 Setting.userInfo.edu, 
											 Setting.userInfo.industry, 
											 Setting.userInfo.occupation, 
											 Setting.userInfo.position, 
											 Setting.userInfo.title, 
											 Setting.userInfo.portait, 
											 Setting.userInfo.nationalist, 
											 Setting.userInfo.car, 
											 house, 
											 Setting.userInfo.incoming, 
											 Setting.userInfo.finding, 
											 Setting.userInfo.id);
					syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
						
						@Override
						public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
							if(result == 1){
								Setting.userInfo = userInfo;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			eduLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$7(this));
			
			occupationLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$8(this));
			
			titleLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$9(this));
			
			positionLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$10(this));
			
			nationalistLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$11(this));
			
			portraitLinearLayout.setOnClickListener(new InitUserInfoActivity$InfoFragment$12(this));
			
			
			infoInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		
		/**
		 * Sends the same full-profile request as BasicFragment.updateUserInfo, but reports to this
		 * fragment's updateHandler so the redraw lands on this page. The caller must update
		 * Setting.userInfo first.
		 */
		static void updateUserInfo(Context context){
			progressBar.setVisibility(View.VISIBLE);
			
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, context);
			
			syncHome.updateUserInfo( Setting.userInfo.username, 
									 Setting.userInfo.gender, 
									 Setting.userInfo.birthday, 
									 Setting.userInfo.live, 
									 Setting.userInfo.hometown, 
									 Setting.userInfo.height, 
									 Setting.userInfo.weight, 
									 Setting.userInfo.blood, 
									 Setting.userInfo.description, 
									 Setting.userInfo.marry,  
									 Setting.userInfo.edu, 
									 Setting.userInfo.industry, 
									 Setting.userInfo.occupation, 
									 Setting.userInfo.position, 
									 Setting.userInfo.title, 
									 Setting.userInfo.portait, 
									 Setting.userInfo.nationalist, 
									 Setting.userInfo.car, 
									 Setting.userInfo.house, 
									 Setting.userInfo.incoming, 
									 Setting.userInfo.finding, 
									 Setting.userInfo.id);
			syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack() {
				
				@Override
				public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
					if(result == 1){
						Setting.userInfo = userInfo;
					}
					
					updateHandler.obtainMessage(result).sendToTarget();
				}
			});
		}
		
		
		/**
		 * Result 1 redraws this page and the header; -100 and other failures show their toasts,
		 * then the progress bar is hidden.
		 */
		private static class UpdateHandler extends Handler{
			
			private WeakReference<InfoFragment> infoFragment = null;
			private InfoFragment theInfoFragment = null;
			
			public UpdateHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				theInfoFragment = this.infoFragment.get();
				
				if(theInfoFragment == null) return;
				
				if(theInfoFragment.getActivity() == null) return;
				if(theInfoFragment.getActivity().isFinishing()) return;
				
				if(msg.what == 1){
					theInfoFragment.infoInitHandler.obtainMessage().sendToTarget();
					
					initHandler.obtainMessage().sendToTarget();
				}else if(msg.what == -100){
					Toast.makeText(theInfoFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theInfoFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		
		/**
		 * Fills the details page from Setting.userInfo, showing - for unset values.
		 */
		private static class InitHandler extends Handler{
			
			private WeakReference<InfoFragment> infoFragment = null;
			private InfoFragment theInfoFragment = null;
			
			public InitHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theInfoFragment = this.infoFragment.get();
				
				if(theInfoFragment == null) return;
				
				if(theInfoFragment.getActivity() == null) return;
				
				if(theInfoFragment.getActivity().isFinishing()) return;
				
				if(Setting.userInfo.height > 0){
					// Positive height and weight are formatted by Functions; zero or negative
					// shows -.
					theInfoFragment.heightTextView.setText(Functions.getHeightString(Setting.userInfo.height));
				}else{
					theInfoFragment.heightTextView.setText("-");
				}
				
				if(Setting.userInfo.weight > 0){
					theInfoFragment.weightTextView.setText(Functions.getWeightString(Setting.userInfo.weight));
				}else{
					theInfoFragment.weightTextView.setText("-");
				}
				
				if(Setting.userInfo.marry == 1){
            		theInfoFragment.marryToggleButton.setChecked(true);
            	}else{
            		theInfoFragment.marryToggleButton.setChecked(false);
            	}
            	
            	if(Setting.userInfo.incoming > 0){
            		theInfoFragment.incomingTextView.setText(Functions.getIncomingString(Setting.userInfo.incoming));
            		
            	}else{
            		theInfoFragment.incomingTextView.setText("-");
            	}
            	
            	if(Setting.userInfo.car == 1){
            		theInfoFragment.carToggleButton.setChecked(true);
            	}else{
            		theInfoFragment.carToggleButton.setChecked(false);
            	}
            	
            	if(Setting.userInfo.house == 1){
            		theInfoFragment.houseToggleButton.setChecked(true);
            	}else{
            		theInfoFragment.houseToggleButton.setChecked(false);
            	}
            	
            	// Coded fields are stored 1-based with 0 for unset, hence the minus one before
            	// each Parameters lookup; for example edu 3 is shown as getEduString(2).
            	if(Setting.userInfo.edu > 0){
            		theInfoFragment.eduTextView.setText(Parameters.getEduString(Setting.userInfo.edu - 1));
            		
            	}else{
            		theInfoFragment.eduTextView.setText("-");
            	}
            	
            	if(Setting.userInfo.occupation > 0){
            		theInfoFragment.occupationTextView.setText(Parameters.getOccupation(Setting.userInfo.occupation - 1));
            		
            	}else{
            		theInfoFragment.occupationTextView.setText("-");
            	}
            	
            	if(Setting.userInfo.title > 0){
            		theInfoFragment.titleTextView.setText(Parameters.getTitle(Setting.userInfo.title - 1));
            		
            	}else{
            		theInfoFragment.titleTextView.setText("-");
            	}
            	
            	if(Setting.userInfo.position > 0){
            		theInfoFragment.positionTextView.setText(Parameters.getPosition(Setting.userInfo.position - 1));
            		
            	}else{
            		theInfoFragment.positionTextView.setText("-");
            	}
            	
            	if(Setting.userInfo.nationalist > 0){
            		theInfoFragment.nationalistTextView.setText(Parameters.getNationalist(Setting.userInfo.nationalist - 1));
            		
            	}else{
            		theInfoFragment.nationalistTextView.setText("-");
            	}
            	
            	// portait holds free text and is shown as stored.
            	if(!Functions.isStringEmpty(Setting.userInfo.portait)){
            		theInfoFragment.portraitTextView.setText(Setting.userInfo.portait);
            		
            	}else{
            		theInfoFragment.portraitTextView.setText("-");
            	}
            	
    		}
			
			
		}
		
	}
	
	
	/**
	 * Partner requirements page. It follows the same save-and-redraw pattern as the other pages
	 * but sends Setting.userRequirement through updateUserRequirement, and only result 1 replaces
	 * the global copy.
	 */
	public static class RequirementFragment extends Fragment{
		
		ToggleButton mustToggleButton = null;
		ToggleButton marryToggleButton = null;
		ToggleButton carToggleButton = null;
		ToggleButton houseToggleButton = null;

		private LinearLayout ageLinearLayout = null;
		private TextView ageTextView = null;
		
		private LinearLayout heightLinearLayout = null;
		private TextView heightTextView = null;
		
		private LinearLayout eduLinearLayout = null;
		private TextView eduTextView = null;
		
		private LinearLayout incomingLinearLayout = null;
		private TextView incomingTextView = null;
		
		private LinearLayout descriptionLinearLayout = null;
		private TextView descriptionTextView = null;
		
		private InitHandler requirementInitHandler = new InitHandler(RequirementFragment.this);
		/**
		 * Static so the static updateUserRequirement can report to it; each onCreateView points it
		 * at the newest instance.
		 */
		private static UpdateHandler updateHandler = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_inituserinfo_requirement, container, false);
			
			mustToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinforequirement_fragment_must);
			marryToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinforequirement_fragment_marry);
			carToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinforequirement_fragment_car);
			houseToggleButton = (ToggleButton)rootView.findViewById(R.id.inituserinforequirement_fragment_house);
			
			ageLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinforequirement_fragment_ageoutline);
			ageTextView = (TextView)rootView.findViewById(R.id.inituserinforequirement_fragment_age);
			
			heightLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinforequirement_fragment_heightoutline);
			heightTextView = (TextView)rootView.findViewById(R.id.inituserinforequirement_fragment_height);
			
			eduLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinforequirement_fragment_eduoutline);
			eduTextView = (TextView)rootView.findViewById(R.id.inituserinforequirement_fragment_edu);
			
			incomingLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinforequirement_fragment_incomingoutline);
			incomingTextView = (TextView)rootView.findViewById(R.id.inituserinforequirement_fragment_incoming);
			
			descriptionLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinforequirement_fragment_descriptionoutline);
			descriptionTextView = (TextView)rootView.findViewById(R.id.inituserinforequirement_fragment_description);
			
			
			updateHandler = new UpdateHandler(RequirementFragment.this);
			
			// Sends all requirement fields with only must replaced, 1 when checked and 0 when not.
			mustToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int must = 0;
					if(mustToggleButton.isChecked()) must = 1;
					
					syncHome.updateUserRequirement(Setting.userRequirement.incoming, 
												   Setting.userRequirement.car, 
												   Setting.userRequirement.house, 
												   Setting.userRequirement.minage, 
												   Setting.userRequirement.maxage, 
												   Setting.userRequirement.minheight, 
												   Setting.userRequirement.maxheight, 
												   Setting.userRequirement.edu, 
												   Setting.userRequirement.marry, 
												   Setting.userRequirement.description, 
												   must);
					syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack() {
						
						@Override
						public void OnSetUpdateUserRequirementCallBack(int result,
								UserRequirement userRequirement) {
							if(result == 1){
								Setting.userRequirement = userRequirement;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			// Same pattern, with the requirement's marry replaced.
			marryToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int marry = 0;
					if(marryToggleButton.isChecked()) marry = 1;
					
					syncHome.updateUserRequirement(Setting.userRequirement.incoming, 
												   Setting.userRequirement.car, 
												   Setting.userRequirement.house, 
												   Setting.userRequirement.minage, 
												   Setting.userRequirement.maxage, 
												   Setting.userRequirement.minheight, 
												   Setting.userRequirement.maxheight, 
												   Setting.userRequirement.edu, 
												   marry, 
												   Setting.userRequirement.description, 
												   Setting.userRequirement.must);
					syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack() {
						
						@Override
						public void OnSetUpdateUserRequirementCallBack(int result,
								UserRequirement userRequirement) {
							if(result == 1){
								Setting.userRequirement = userRequirement;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			// Same pattern, with the requirement's car replaced.
			carToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int car = 0;
					if(carToggleButton.isChecked()) car = 1;
					
					syncHome.updateUserRequirement(Setting.userRequirement.incoming, 
												   car, 
												   Setting.userRequirement.house, 
												   Setting.userRequirement.minage, 
												   Setting.userRequirement.maxage, 
												   Setting.userRequirement.minheight, 
												   Setting.userRequirement.maxheight, 
												   Setting.userRequirement.edu, 
												   Setting.userRequirement.marry, 
												   Setting.userRequirement.description, 
												   Setting.userRequirement.must);
					syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack() {
						
						@Override
						public void OnSetUpdateUserRequirementCallBack(int result,
								UserRequirement userRequirement) {
							if(result == 1){
								Setting.userRequirement = userRequirement;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			// Same pattern, with the requirement's house replaced.
			houseToggleButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {

					progressBar.setVisibility(View.VISIBLE);
					
					SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
					
					int house = 0;
					if(houseToggleButton.isChecked()) house = 1;
					
					syncHome.updateUserRequirement(Setting.userRequirement.incoming, 
												   Setting.userRequirement.car, 
												   house, 
												   Setting.userRequirement.minage, 
												   Setting.userRequirement.maxage, 
												   Setting.userRequirement.minheight, 
												   Setting.userRequirement.maxheight, 
												   Setting.userRequirement.edu, 
												   Setting.userRequirement.marry, 
												   Setting.userRequirement.description, 
												   Setting.userRequirement.must);
					syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack() {
						
						@Override
						public void OnSetUpdateUserRequirementCallBack(int result,
								UserRequirement userRequirement) {
							if(result == 1){
								Setting.userRequirement = userRequirement;
							}
							
							updateHandler.obtainMessage(result).sendToTarget();
						}
					});
				}});
			
			
			ageLinearLayout.setOnClickListener(new InitUserInfoActivity$RequirementFragment$5(this));
			
			heightLinearLayout.setOnClickListener(new InitUserInfoActivity$RequirementFragment$6(this));
			
			eduLinearLayout.setOnClickListener(new InitUserInfoActivity$RequirementFragment$7(this));
			
			incomingLinearLayout.setOnClickListener(new InitUserInfoActivity$RequirementFragment$8(this));
			
			descriptionLinearLayout.setOnClickListener(new InitUserInfoActivity$RequirementFragment$9(this));
			
			requirementInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		
		
		/**
		 * Sends Setting.userRequirement as it stands, so a caller must write its change there
		 * first. The result goes to the static updateHandler, which is set only after onCreateView
		 * has run.
		 */
		static void updateUserRequirement(Context context){
			progressBar.setVisibility(View.VISIBLE);
			
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, context);
			
			syncHome.updateUserRequirement(Setting.userRequirement.incoming, 
										   Setting.userRequirement.car, 
										   Setting.userRequirement.house, 
										   Setting.userRequirement.minage, 
										   Setting.userRequirement.maxage, 
										   Setting.userRequirement.minheight, 
										   Setting.userRequirement.maxheight, 
										   Setting.userRequirement.edu, 
										   Setting.userRequirement.marry, 
										   Setting.userRequirement.description, 
										   Setting.userRequirement.must);
			syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack() {
				
				@Override
				public void OnSetUpdateUserRequirementCallBack(int result,
						UserRequirement userRequirement) {
					if(result == 1){
						Setting.userRequirement = userRequirement;
					}
					
					updateHandler.obtainMessage(result).sendToTarget();
				}
			});
		}
		
		
		/**
		 * Result 1 redraws this page and the activity header; -100 shows a network-error toast and
		 * any other code an update-failure toast; the progress bar is hidden last.
		 */
		private static class UpdateHandler extends Handler{
			
			private WeakReference<RequirementFragment> requirementFragment = null;
			private RequirementFragment theRequirementFragment = null;
			
			public UpdateHandler(RequirementFragment requirementFragment) {
				this.requirementFragment = new WeakReference<RequirementFragment>(requirementFragment);
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				theRequirementFragment = this.requirementFragment.get();
				
				if(theRequirementFragment == null) return;
				
				if(theRequirementFragment.getActivity() == null) return;
				
				if(theRequirementFragment.getActivity().isFinishing()) return;
				
				if(msg.what == 1){
					theRequirementFragment.requirementInitHandler.obtainMessage().sendToTarget();
					
					initHandler.obtainMessage().sendToTarget();
				}else if(msg.what == -100){
					Toast.makeText(theRequirementFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theRequirementFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Fills the requirement page from Setting.userRequirement, showing - wherever a value is
		 * unset.
		 */
		private static class InitHandler extends Handler{
			
			private WeakReference<RequirementFragment> requirementFragment = null;
			private RequirementFragment theRequirementFragment = null;
			
			public InitHandler(RequirementFragment requirementFragment) {
				this.requirementFragment = new WeakReference<RequirementFragment>(requirementFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theRequirementFragment = this.requirementFragment.get();
				
				if(theRequirementFragment == null) return;
				
				if(theRequirementFragment.getActivity() == null) return;
				
				if(theRequirementFragment.getActivity().isFinishing()) return;
				
				if(Setting.userRequirement.must == 1){
            		theRequirementFragment.mustToggleButton.setChecked(true);
            	}else{
            		theRequirementFragment.mustToggleButton.setChecked(false);
            	}
				
				// Both bounds must be positive. Equal or inverted bounds show only the upper one,
				// so min 30 and max 30 show 30 with the age suffix, while 25 and 30 show 25-30
				// with the suffix.
				if(Setting.userRequirement.minage > 0 && Setting.userRequirement.maxage > 0){
					if(Setting.userRequirement.minage >= Setting.userRequirement.maxage){
						theRequirementFragment.ageTextView.setText(String.valueOf(Setting.userRequirement.maxage) + "岁");
					}else{
						theRequirementFragment.ageTextView.setText(String.valueOf(Setting.userRequirement.minage) + "-" + String.valueOf(Setting.userRequirement.maxage) + "岁");
					}
				}else{
					theRequirementFragment.ageTextView.setText("-");
				}
				
				// Same rule as age, but the lower bound is printed as a bare number and only the
				// upper one through getHeightString.
				if(Setting.userRequirement.minheight > 0 && Setting.userRequirement.maxheight > 0){
					if(Setting.userRequirement.minheight >= Setting.userRequirement.maxheight){
						theRequirementFragment.heightTextView.setText(Functions.getHeightString(Setting.userRequirement.maxheight));
					}else{
						theRequirementFragment.heightTextView.setText(String.valueOf(Setting.userRequirement.minheight) 
								+ "-" + Functions.getHeightString(Setting.userRequirement.maxheight));
					}
				}else{
					theRequirementFragment.heightTextView.setText("-");
				}

				if(Setting.userRequirement.marry == 1){
            		theRequirementFragment.marryToggleButton.setChecked(true);
            	}else{
            		theRequirementFragment.marryToggleButton.setChecked(false);
            	}
				

            	if(Setting.userRequirement.car == 1){
            		theRequirementFragment.carToggleButton.setChecked(true);
            	}else{
            		theRequirementFragment.carToggleButton.setChecked(false);
            	}
            	
            	if(Setting.userRequirement.house == 1){
            		theRequirementFragment.houseToggleButton.setChecked(true);
            	}else{
            		theRequirementFragment.houseToggleButton.setChecked(false);
            	}
            	
            	// edu 1 shows -, and 9 shows getEduString(8) with no suffix. Any other positive
            	// value shows the 1-based label followed by a suffix, so edu 4 is getEduString(3)
            	// plus that suffix. Zero or negative shows -.
            	if(Setting.userRequirement.edu == 1){
            		theRequirementFragment.eduTextView.setText("-");
            	}else if(Setting.userRequirement.edu == 9){
            		theRequirementFragment.eduTextView.setText(Parameters.getEduString(8));
            	}else if(Setting.userRequirement.edu > 0){
            		theRequirementFragment.eduTextView.setText(Parameters.getEduString(Setting.userRequirement.edu - 1) + "以上");
            	}else{
            		theRequirementFragment.eduTextView.setText("-");
            	}
            	
            	if(Setting.userRequirement.incoming > 0){
            		theRequirementFragment.incomingTextView.setText(Functions.getIncomingString(Setting.userRequirement.incoming));
            		
            	}else{
            		theRequirementFragment.incomingTextView.setText("-");
            	}
            	
            	if(!Functions.isStringEmpty(Setting.userRequirement.description)){
            		theRequirementFragment.descriptionTextView.setText(Setting.userRequirement.description);
            		
            	}else{
            		theRequirementFragment.descriptionTextView.setText("-");
            	}
			}
		}
		
	}
	
	
	/**
	 * Identity-verification page. InitHandler shows the newest stored submission.
	 * VerifyIdNoHandler reacts to the ID-number check by opening the photo picker under request
	 * code 2. The activity's onActivityResult uploads the photo, and UploadIdVerifyHandler handles
	 * the result.
	 */
	public static class CreditFragment extends Fragment{
		
		private LinearLayout takePhotoLinearLayout = null;
		private ImageView idImageView = null;
		private ImageView idExampleImageView = null;
		private TextView  nameTextView = null;
		private TextView  descriptionTextView = null;
		/**
		 * Reached from the enclosing activity: GetIdVerifyHandler posts to idInitHandler, and the
		 * ID-photo upload callback posts to uploadIdVerifyHandler.
		 */
		private InitHandler idInitHandler = new InitHandler(CreditFragment.this);
		private UploadIdVerifyHandler uploadIdVerifyHandler = new UploadIdVerifyHandler(CreditFragment.this); 
		
		private Button shareButton = null;
		private Button settingButton = null;
		
		/**
		 * Filled by InitHandler from the newest verification row and sent with the ID-photo
		 * upload; they stay empty until a row exists.
		 */
		String idNo = "";
		String realName = "";
		/**
		 * Starts as an empty object, so field reads before the first load have something to read;
		 * InitHandler replaces it with the newest stored row.
		 */
		IdVerify idVerify = new IdVerify();

		private LinearLayout settingLinearLayout = null;
		private LinearLayout idExampleLinearLayout = null;
		
		/**
		 * Static, and each onCreateView points it at the newest fragment instance.
		 */
		static VerifyIdNoHandler verifyIdNoHandler = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_inituserinfo_id, container, false);
			
			takePhotoLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoid_fragmen_takephoto_outline);
			idImageView = (ImageView)rootView.findViewById(R.id.inituserinfoid_fragmen_takephoto);
			idExampleImageView = (ImageView)rootView.findViewById(R.id.inituserinfoid_fragment_idexample);
			nameTextView = (TextView)rootView.findViewById(R.id.inituserinfoid_fragment_name);
			descriptionTextView = (TextView)rootView.findViewById(R.id.inituserinfoid_fragment_decription);
			
			shareButton = (Button)rootView.findViewById(R.id.inituserinfoid_fragment_sharebtn);
			settingButton = (Button)rootView.findViewById(R.id.inituserinfoid_fragment_settingbtn);
			settingLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoid_fragment_setting_outline);
			idExampleLinearLayout = (LinearLayout)rootView.findViewById(R.id.inituserinfoid_fragment_idexample_outline);
			
			verifyIdNoHandler = new VerifyIdNoHandler(CreditFragment.this);
			
			takePhotoLinearLayout.setOnClickListener(new InitUserInfoActivity$CreditFragment$1(this));
			
			idImageView.setOnClickListener(new InitUserInfoActivity$CreditFragment$2(this));
			
			
			idExampleImageView.setOnClickListener(new InitUserInfoActivity$CreditFragment$3(this));
			
			
			settingButton.setOnClickListener(new InitUserInfoActivity$CreditFragment$4(this));
			
			shareButton.setOnClickListener(new CreditShareClickListener(this));
			
			idInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		
		/**
		 * Reports a share-by-email result: 1 shows a success toast, -100 a retry toast and any
		 * other code a network-error toast, then the shared progress bar is hidden.
		 */
		static class ShareToEmailHandler extends Handler{
			
			private WeakReference<CreditFragment> creditFragment = null;
			private CreditFragment theCreditFragment = null;
			
			public ShareToEmailHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				theCreditFragment = this.creditFragment.get();
				
				if(theCreditFragment == null) return;
				
				if(theCreditFragment.getActivity() == null) return;
				if(theCreditFragment.getActivity().isFinishing()) return;

				if(msg.what == 1){
					Toast.makeText(theCreditFragment.getActivity(), "成功分享到邮箱", Toast.LENGTH_LONG).show();
				}else if(msg.what == -100){
					Toast.makeText(theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theCreditFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}

		}
		
		
		/**
		 * Handles the server's check of the ID number. Result 1 opens PhotoSelectorActivity with
		 * tab 1 through the activity under request code 2, so the picked image reaches the
		 * activity's onActivityResult upload. -1, -2 and -3 each have their own rejection toast,
		 * and -100 asks for a retry.
		 */
		static class VerifyIdNoHandler extends Handler{
			
			private WeakReference<CreditFragment> creditFragment = null;
			private CreditFragment theCreditFragment = null;
			
			public VerifyIdNoHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}

			@Override
			public void handleMessage(android.os.Message msg) {
				theCreditFragment = this.creditFragment.get();
				
				if(theCreditFragment == null) return;
				
				if(theCreditFragment.getActivity() == null) return;
				if(theCreditFragment.getActivity().isFinishing()) return;

				if(msg.what == 1){
					Intent intent = new Intent(theCreditFragment.getActivity(), PhotoSelectorActivity.class);
					intent.putExtra("tab", 1);
					theCreditFragment.getActivity().startActivityForResult(intent, 2);
				}else if(msg.what == -1){
					Toast.makeText(theCreditFragment.getActivity(), "证件号码有误或是超出数量限制", Toast.LENGTH_LONG).show();
				}else if(msg.what == -2){
					Toast.makeText(theCreditFragment.getActivity(), "无效证件号码", Toast.LENGTH_LONG).show();
				}else if(msg.what == -3){
					Toast.makeText(theCreditFragment.getActivity(), "该证件号码限制注册", Toast.LENGTH_LONG).show();
				}else if(msg.what == -100){
					Toast.makeText(theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theCreditFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Result 1 redraws this page and, when no matching conversation exists yet, creates one
		 * holding a welcome message. It then refreshes the header and confirms the submission;
		 * failures only show a toast. The progress bar is hidden in every case.
		 */
		private static class UploadIdVerifyHandler extends Handler{
			
			private WeakReference<CreditFragment> creditFragment = null;
			private CreditFragment theCreditFragment = null;
			
			public UploadIdVerifyHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theCreditFragment = this.creditFragment.get();
				
				if(theCreditFragment == null) return;
				
				if(theCreditFragment.getActivity() == null) return;
				
				if(theCreditFragment.getActivity().isFinishing()) return;
				
				if(msg.what == 1){
					theCreditFragment.idInitHandler.obtainMessage().sendToTarget();
					
					initDB(theCreditFragment.getActivity());
					
					// Looks up this account's conversation with the same 1 and 10000 values that
					// the new dialog below is given, so a repeat success finds it and adds no
					// second welcome message.
					IMDialog imDialog = dbIMDialog.getInfoArr(Setting.userAccount.primid, 1, 10000, 1);
					
					// first submission: create the system dialog and drop a welcome message into it
					if(imDialog.primid <= 0){
						imDialog.userprimid = Setting.userAccount.primid;
						imDialog.type = 1;
						imDialog.parentid = 10000;
						imDialog.createtime = Functions.getDateTimeString(System.currentTimeMillis());
						imDialog.updatetime = Functions.getDateTimeString(System.currentTimeMillis());
						imDialog.toptime = "";
						imDialog.nums = 1;
						imDialog.newnums = 1;
						imDialog.app = 1;
						imDialog.isnotification = 1;
						imDialog.background = "";
						imDialog.invisible = 1;
						// newIMDialog returns the new row id, which the message below stores in
						// its dialog field to link the two.
						imDialog.primid = dbIMDialog.newIMDialog(imDialog);
						
						// The user's own IM entry is looked up by account type and primid; the
						// other party by 3 and 10000. Their userid and servicename build the
						// message addresses.
						UserIM userIM = dbUserIM.getInfoArr(Setting.userAccount.type, Setting.userAccount.primid);
						
						UserIM sysUserIM = dbUserIM.getInfoArr(3, 10000);
						
						IMMessage imMessage = IMFunctions.initIMMessageByBXIMMessage(IMFunctions.getMessage("欢迎使用瘾信，请真诚交友，" +
								"大胆地展示个性，请把瘾信分享到微信朋友圈/QQ空间等", 1));
						
						// The message id is the current millisecond time as text, and each address
						// is userid@servicename. It is stored unread, with read 0.
						imMessage.id = String.valueOf(System.currentTimeMillis());
						imMessage.userprimid = Setting.userAccount.primid;
						imMessage.imuserid = userIM.userid;
						imMessage.messageimuserid = userIM.userid + "@" + userIM.servicename;
						imMessage.chatuserprimid = 10000;
						imMessage.chatimuserid = sysUserIM.userid;
						imMessage.messagechatimuserid = sysUserIM.userid + "@" + sysUserIM.servicename;
						imMessage.createtime = Functions.getDateTimeString(System.currentTimeMillis());
						imMessage.contenttime = Functions.getDateTimeString(System.currentTimeMillis());
						imMessage.status = 1;
						imMessage.read = 0;
						imMessage.type = 1;
						imMessage.send = 0;
						imMessage.sendnums = 0;
						imMessage.lastsendtime = 0;
						imMessage.receipt = 1;
						imMessage.receipttime = "";
						imMessage.dialog = imDialog.primid;
						
						dbIMMessage.newIMMessage(imMessage);
					}
					
					// Refreshes the header badges now that a submission has been accepted.
					initHandler.obtainMessage().sendToTarget();
					
					Toast.makeText(theCreditFragment.getActivity(), "成功提交证件照，请等待审核", Toast.LENGTH_LONG).show();
				}else if(msg.what == -100){
					Toast.makeText(theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theCreditFragment.getActivity(), "上传失败", Toast.LENGTH_LONG).show();
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		/**
		 * Builds the credit page from the newest local verification row: approved, rejected with
		 * the server's description, or pending with a deadline. With no row the defaults below ask
		 * for a first upload.
		 */
		private static class InitHandler extends Handler{
			
			private WeakReference<CreditFragment> creditFragment = null;
			private CreditFragment theCreditFragment = null;
			
			public InitHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}

			@Override
			public void handleMessage(Message msg) {
				theCreditFragment = this.creditFragment.get();
				
				if(theCreditFragment == null) return;
				
				if(theCreditFragment.getActivity() == null) return;
				
				if(theCreditFragment.getActivity().isFinishing()) return;
				
				initDB(theCreditFragment.getActivity());
				
				String idPhoto = "";
				String name = "";
				String description = "";
				
				theCreditFragment.idVerify = dbIdVerify.topByUserPrimid(Setting.userAccount.primid);
				
				if(theCreditFragment.idVerify.primid > 0){
					
					// Kept on the fragment so the next ID-photo upload in onActivityResult sends
					// them.
					theCreditFragment.idNo = theCreditFragment.idVerify.idno;
					theCreditFragment.realName = theCreditFragment.idVerify.realname;
					
					UserPhoto idVerifyPhoto = dbUserPhoto.getInfoByPrimid(theCreditFragment.idVerify.photoprimid);
					idPhoto = idVerifyPhoto.thumbpath;
					
					if(theCreditFragment.idVerify.verify == 1 ){
						name = "审核通过";
						description = "开始使用瘾信";
					}else if(theCreditFragment.idVerify.verify < 0){
						name = "认证失败";
						description = theCreditFragment.idVerify.description;
					}else{
						name = "正在审核";
						// The deadline is createtime plus 86,400,000 ms, which is 24 hours; a row
						// created at 09:30 shows 09:30 the next day in short form, followed by a
						// 24-hour note.
						description = Functions.getShortDateTimeString(Functions.getDateTimeString(Functions.getTimeByString(theCreditFragment.idVerify.createtime) + 86400000))
								+ "前完成[24小时]";
					}
				}

				// The sample-photo block shows when nothing is approved or pending, meaning no row
				// or a rejected one; otherwise the settings block replaces it.
				if( theCreditFragment.idVerify.primid <= 0 || 
				   (theCreditFragment.idVerify.primid > 0 && theCreditFragment.idVerify.verify < 0)){
					theCreditFragment.settingLinearLayout.setVisibility(View.GONE);
					theCreditFragment.idExampleLinearLayout.setVisibility(View.VISIBLE);
				}else{
					theCreditFragment.settingLinearLayout.setVisibility(View.VISIBLE);
					theCreditFragment.idExampleLinearLayout.setVisibility(View.GONE);
				}
				
				// Defaults fill only what the branches above left empty, so a rejected row with an
				// empty description still gets the generic hint.
				if(Functions.isStringEmpty(name)){
                	name = "上传手持证件照";
                }
				if(Functions.isStringEmpty(description)){
					description = "请保持头像清晰可见，证件内容清晰可读";
				}
				if(Functions.isStringEmpty(idPhoto)){
					idPhoto = "drawable://" + R.drawable.id_photo_default;
				}
                
                Setting.imageLoader.displayImage(idPhoto, theCreditFragment.idImageView, Setting.displayImageOptions);
                theCreditFragment.nameTextView.setText(name);
                theCreditFragment.descriptionTextView.setText(description);
    		}

		}
		
	}
}
