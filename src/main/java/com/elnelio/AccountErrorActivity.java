/*
 * Screen shown for a signed-in account in an error state: it offers a dial button, a two-tap
 * sign-out and, for a signed-in user, a background account sync. When the account status becomes
 * positive, it moves on to HomeActivity. onResume sends the user back to IndexActivity whenever no
 * account id is set. Sync results arrive on a callback and are passed to SyncHandler. SyncHandler
 * holds the activity only weakly and ignores results once the activity is gone or finishing.
 */
package com.elnelio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnelio.data.UserAccount;
import com.elnelio.service.ElneLioService;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;

import java.lang.ref.WeakReference;

public class AccountErrorActivity extends ActionBarActivity {
	
	@Override
	protected void onResume(){
		super.onResume();
		// A primid of zero or less means no signed-in account, so this screen has nothing to show.
		if(Setting.userAccount.primid <= 0){
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_error);
		getSupportActionBar().hide();
		this.avatarImageView = (ImageView) this.findViewById(R.id.signin_activity_avatar);
		this.button = (Button) this.findViewById(R.id.accounterror_activity_dial);
		this.signoutButton = (Button) this.findViewById(R.id.accounterror_activity_signout);
		Setting.imageLoader.displayImage("drawable://" + R.drawable.avatar_male, this.avatarImageView, Setting.displayImageOptionsForTopThumb);
		
		this.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:075500000000"));
				startActivity(intent);
			}
		});		
		
		// Sign-out needs two taps within two seconds. The first tap only vibrates, shows a hint
		// and highlights the button.
		this.signoutButton.setOnClickListener(new View.OnClickListener() {
			private long lastClickTime = 0;
			@Override
			public void onClick(View arg0) {

				// lastClickTime starts at 0, so the first tap always takes this branch. A second
				// tap 1500 ms later reaches the else branch, while one 2500 ms later restarts the
				// prompt.
				if(System.currentTimeMillis() - lastClickTime > 2000){
					Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(100);
					Toast.makeText(AccountErrorActivity.this, "再按一次退出飞鸟", Toast.LENGTH_LONG).show();
					lastClickTime = System.currentTimeMillis();
					signoutButton.setBackgroundResource(R.drawable.button_select_style);
					// Restores the red style when the two-second window closes.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							signoutButton.setBackgroundResource(R.drawable.button_red_style);
						}

					}, 2000);
				}
				else {
					// Stops both background services and clears notifications before wiping the
					// login data, then returns to the index screen.
					stopService(new Intent(AccountErrorActivity.this, ElneLioService.class));
					stopService(new Intent("com.elnelio.IElneLioIMService").setPackage("com.elnelio"));					
					NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					Setting.clearLoginData();
					Intent intent = new Intent(AccountErrorActivity.this, IndexActivity.class);
					startActivity(intent);
					AccountErrorActivity.this.finish();
				}
			}
		});
		
		/**
		 * 已登录用户：同步账号状态，恢复正常后进入主界面
		 */
		if(Setting.userAccount.primid > 0){
			SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, this);
			syncHome.syncUser(50);
			syncHome.setOnSyncUserCallBack(new SyncHome.SyncUserCallBack() {
				// Created here, so the handler binds to the looper of the thread running onCreate,
				// the main thread.
				private SyncHandler syncHandler = new SyncHandler(AccountErrorActivity.this);
				@Override
				public void OnSyncUserCallBack(int state, UserAccount userAccount) {
					// State 1 reloads the login data into Setting, so the handler then sees the
					// fresh Setting.userAccount.status.
					if(state == 1){
						Setting.getLoginData();
					}
					// The state is only the message's what. handleMessage ignores it and decides
					// from the account status alone.
					syncHandler.obtainMessage(state).sendToTarget();
				}
			});
		}
	}
	private ImageView avatarImageView = null;
	private Button button = null;
	private Button signoutButton = null;
	
	private static class SyncHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			theAccountErrorActivity = accountErrorActivity.get();
			if(theAccountErrorActivity != null && !theAccountErrorActivity.isFinishing()){
				// A positive status counts as restored. Otherwise the user stays on this screen.
				if(Setting.userAccount.status > 0){
					Toast.makeText(theAccountErrorActivity, "账号恢复正常", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(theAccountErrorActivity, HomeActivity.class);
					theAccountErrorActivity.startActivity(intent);						
				}
			}
		}
		/**
		 * Weak reference, so a pending sync does not keep a destroyed activity alive.
		 */
		private WeakReference<AccountErrorActivity> accountErrorActivity = null;
		private AccountErrorActivity theAccountErrorActivity = null;
		public SyncHandler(AccountErrorActivity signinActivity){
			this.accountErrorActivity = new WeakReference<AccountErrorActivity>(signinActivity);
		}
	}	
	

}
