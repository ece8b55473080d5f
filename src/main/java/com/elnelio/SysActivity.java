/*
 * A four-tab settings screen (account, notifications, environment, functions) whose pages live in
 * a ViewPager and whose header and tab labels are restyled by updateTab. The account tab edits the
 * mobile number, email and password through dialogs. Each network result arrives as a Message.what
 * code at a static Handler that holds its fragment weakly and ignores the result if the activity
 * is finishing or the dialog has closed. When a captcha is sent, a Timer posts one message per
 * second to a countdown handler that relabels the send button. While the activity is resumed, an
 * SMS receiver copies a six-character code out of incoming texts into the mobile captcha field.
 * The notification fragment, the progress bar and the database helpers are static, so static
 * handlers can reach them.
 */
package com.elnelio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.data.DBIMDialog;
import com.elnelio.data.DBIMMessage;
import com.elnelio.data.DBSysSetting;
import com.elnelio.data.DBUserAccount;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.SysSetting;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.widget.TabFragmentPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the four fragments and the SMS receiver. Indices 0 to 3 of the pager, the tab labels and
 * the updateTab branches must stay in the same order.
 */
public class SysActivity extends ActionBarActivity {

	/**
	 * Static so that FunctionFragment's static UnIsFriendHandler can post to its initHandler (see
	 * the lost-contact refresh). It is therefore one instance shared by every SysActivity created
	 * in the process.
	 */
	private static NotificationFragment notificationFragment = new NotificationFragment(); 
	/**
	 * Assigned in onCreate and hidden by UnIsFriendHandler; it stays null until the first onCreate
	 * runs.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Shows the account id, mobile and userid from Setting.userAccount and keeps the widgets and
	 * typed values for the mobile, email and password dialogs, which its handlers read and reset.
	 */
	static public  class AccountFragment extends Fragment{
		
		private  TextView idTextView = null;
		private  TextView mobileTextView = null;
		private  TextView emailTextView = null;
		
		private  Button signoutButton = null;
		private LinearLayout idLinearLayout = null;
		private LinearLayout mobileLinearLayout = null;
		private LinearLayout emailLinearLayout = null;
		private LinearLayout passwdLinearLayout = null;
		

		/**
		 * Values are read from Setting.userAccount once, at inflate time; afterwards only the
		 * update handlers rewrite the mobile and email rows.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_sys_account, container, false);
			
			idTextView = (TextView)rootView.findViewById(R.id.sysaccount_fragment_id);
			mobileTextView = (TextView)rootView.findViewById(R.id.sysaccount_fragment_mobile);
			emailTextView = (TextView)rootView.findViewById(R.id.sysaccount_fragment_email);
			
			signoutButton = (Button)rootView.findViewById(R.id.sysaccount_fragment_signout);


			idLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysaccount_fragment_id_outline);
			mobileLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysaccount_fragment_mobile_outline);
			emailLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysaccount_fragment_email_outline);
			passwdLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysaccount_fragment_passwd_outline); 
			
			
			// String.valueOf is needed because TextView.setText(int) would treat a number as a
			// string resource id.
			idTextView.setText(String.valueOf(Setting.userAccount.primid));
			idLinearLayout.setOnClickListener(new SysActivity$AccountFragment$1(this));
	        
			
			// An empty mobile is shown as "-" instead of a blank row.
			if(Functions.isStringEmpty(Setting.userAccount.mobile)){
				mobileTextView.setText("-");
			}else{
				mobileTextView.setText(Setting.userAccount.mobile);
			}
			// The email row shows userid, which is also the field UpdateEmailHandler reads back
			// after a successful change.
			if(Functions.isStringEmpty(Setting.userAccount.userid)){
				emailTextView.setText("-");
			}else{
				emailTextView.setText(Setting.userAccount.userid);
			}
			
			signoutButton.setOnClickListener(new SysActivity$AccountFragment$2(this));
			
			mobileLinearLayout.setOnClickListener(new SysActivity$AccountFragment$3(this));
			
			emailLinearLayout.setOnClickListener(new SysActivity$AccountFragment$4(this));
			
			passwdLinearLayout.setOnClickListener(new SysActivity$AccountFragment$5(this));
			
			
			return rootView;
		}
		
		/**
		 * One timer field serves both the SMS and the email countdowns; cancelTimer nulls it after
		 * stopping it.
		 */
		Timer timer = null;
		/**
		 * Created in a field initializer, so it binds to the Looper of the thread that constructs
		 * the fragment; the countdown UI updates run there, never on the Timer thread.
		 */
		TimerHandler timeHandler = new TimerHandler(this);
		/**
		 * Ticks the SMS countdown on the send button. The fragment is held weakly, so a pending
		 * tick does not keep a destroyed fragment alive. The countdown stops once the activity
		 * finishes or the mobile dialog is not showing.
		 */
		static class  TimerHandler extends Handler{
			
			private AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			/**
			 * Seconds left on the SMS countdown; SendHSMSCaptchaHandler resets it to 60 before
			 * starting each new timer.
			 */
			private int i = 60;
			public TimerHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			
			/**
			 * cancel stops future runs, purge drops the cancelled tasks, and nulling the field
			 * lets the next send see no timer. EmailTimerHandler reuses this because both
			 * countdowns share the field.
			 */
			private static void cancelTimer(AccountFragment fragment){
				if(fragment.timer != null){
					fragment.timer.cancel();
					fragment.timer.purge();
					fragment.timer = null;
				}
			}
			
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				// A finishing activity stops the timer so that no more ticks are queued against a
				// dead UI.
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					cancelTimer(theAccountFragment);
					return;
				}
				// Closing the dialog ends the countdown early and restores the send button, so
				// reopening the dialog starts from a usable button. The null check covers a dialog
				// that was never built.
				if(theAccountFragment.mobilDialog == null || ( theAccountFragment.mobilDialog != null && !theAccountFragment.mobilDialog.isShowing()) ){
					cancelTimer(theAccountFragment);
					if(theAccountFragment.sendHSMSCaptchaButton != null){
						theAccountFragment.sendHSMSCaptchaButton.setText("发送");
						theAccountFragment.sendHSMSCaptchaButton.setEnabled(true);
					}
					return;
				}
				
				// Ticks come at 0 s, 1 s, … with i at 60, 59, …. The 60th tick, at about 59 s,
				// shows "1秒", sees i <= 1, stops the timer and immediately relabels the button as
				// send and enables it.
				theAccountFragment.sendHSMSCaptchaButton.setText(i+"秒");
				if(i <= 1){
					cancelTimer(theAccountFragment);
					
					theAccountFragment.sendHSMSCaptchaButton.setText("发送");
					theAccountFragment.sendHSMSCaptchaButton.setEnabled(true);
				}
				// The decrement comes after display so that the first tick, fired with no delay,
				// shows the full 60.
				i--;
			}
		}
		
		/**
		 * The mobile dialog's widgets. The handlers check mobilDialog before touching them, so
		 * they are only used while that dialog is up.
		 */
		ProgressBar mobileProgressBar = null;
		Dialog mobilDialog = null;
		Button mobileOKButton = null;
		Button sendHSMSCaptchaButton = null;
		SendHSMSCaptchaHandler sendHSMSCaptchaHandler = new SendHSMSCaptchaHandler(this);
		/**
		 * Result of requesting an SMS code. 1 means sent; -300 to -303 mean the number is
		 * rate-limited; -5 means it is already bound; -2 means requests are too fast; -1 means an
		 * invalid number; any other code is reported as a network error.
		 */
		static class  SendHSMSCaptchaHandler extends Handler{
			
			AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			public SendHSMSCaptchaHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					return;
				}
				// A reply that arrives after the dialog closed is dropped entirely, so it neither
				// shows a toast nor starts a countdown.
				if(theAccountFragment.mobilDialog == null || ( theAccountFragment.mobilDialog != null && !theAccountFragment.mobilDialog.isShowing()) ){
					return;
				}
				
				if(msg.what == 1){
					Toast.makeText(theAccountFragment.getActivity(), "验证码已发送，可能需要等待1分钟", Toast.LENGTH_LONG).show();
					if(theAccountFragment.mobilDialog.isShowing()){
						theAccountFragment.mobileCaptchaEditText.setText("");
					}
					// 发送成功，计时60秒
					if(theAccountFragment.timer != null){
						theAccountFragment.timer.cancel();
					}
					// The order matters. The old timer is cancelled, then ticks it already queued
					// are removed, then i is reset. Resetting i first would let those stale ticks
					// eat into the new 60 seconds.
					theAccountFragment.timeHandler.removeCallbacksAndMessages(null);
					theAccountFragment.timeHandler.i = 60;
					// The TimerTask runs on the Timer's own thread and only posts a message, so
					// the button is changed on the handler's thread. The delay is 0 and the period
					// is 1000 ms.
					theAccountFragment.timer = new Timer();
					theAccountFragment.timer.schedule(new TimerTask() { 
						public void run() { 
							theAccountFragment.timeHandler.obtainMessage().sendToTarget(); 
						}
					}, 0, 1000);
					
				}else if(msg.what == -300 || msg.what == -301 || msg.what == -302 || msg.what == -303){
					Toast.makeText(theAccountFragment.getActivity(), "手机号码限制发送，请稍后再试", Toast.LENGTH_LONG).show();
				}else if(msg.what == -5){
					Toast.makeText(theAccountFragment.getActivity(), "该手机号码已有绑定", Toast.LENGTH_LONG).show();
				}else if(msg.what == -2){
					Toast.makeText(theAccountFragment.getActivity(), "发送太快了，请稍等再试...", Toast.LENGTH_LONG).show();
				}else if(msg.what == -1){
					Toast.makeText(theAccountFragment.getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theAccountFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				
				// On any failure the send button is restored so the user can retry; on success the
				// countdown owns the button until it ends.
				if(msg.what != 1 ){
					theAccountFragment.sendHSMSCaptchaButton.setText("发送");
					theAccountFragment.sendHSMSCaptchaButton.setEnabled(true);
				}
				// Reached for every code that passed the guards, so the spinner never stays up
				// after a result.
				theAccountFragment.mobileProgressBar.setVisibility(View.GONE);
				
			}
		}
		
		
		UpdateMobileHandler  updateMobileHandler  = new UpdateMobileHandler(this);
		/**
		 * Result of submitting the new mobile with its captcha. 1 means success, -100 means a
		 * network error, and -1 or -3 mean a wrong captcha. Any other code only re-enables the
		 * buttons and hides the spinner, with no toast.
		 */
		static class  UpdateMobileHandler extends Handler{
			private AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			public UpdateMobileHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					return;
				}
				if(theAccountFragment.mobilDialog == null || ( theAccountFragment.mobilDialog != null && !theAccountFragment.mobilDialog.isShowing()) ){
					return;
				}
				// Both buttons are re-enabled before branching, so every outcome leaves the dialog
				// usable again.
				theAccountFragment.sendHSMSCaptchaButton.setEnabled(true);
				theAccountFragment.mobileOKButton.setEnabled(true);
				
				theAccountFragment.mobileProgressBar.setVisibility(View.GONE);
				if(msg.what == 1){
					Toast.makeText(theAccountFragment.getActivity(), "成功更新手机号码", Toast.LENGTH_LONG).show();
					// The row is refreshed from Setting.userAccount.mobile, so it shows whatever
					// the account holds when code 1 arrives.
					theAccountFragment.mobileTextView.setText(Setting .userAccount.mobile);
					if(theAccountFragment.mobilDialog.isShowing()){
						theAccountFragment.mobileCaptchaEditText.setText("");
						theAccountFragment.mobileEditText.setText("");
						theAccountFragment.mobilDialog.dismiss();
					}
					// Clearing the cached values also discards any captcha the SMS receiver stored
					// while the dialog was hidden.
					theAccountFragment.mobile = "";
					theAccountFragment.captcha = "";
				}else if(msg.what == -100){
					Toast.makeText(theAccountFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				}else if(msg.what == -1||msg.what == -3){
					Toast.makeText(theAccountFragment.getActivity(),"验证码错误", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		
		/**
		 * The email dialog's widgets, guarded by the same emailDialog checks as the mobile ones.
		 */
		Button sendEmailCaptchaButton = null;
		ProgressBar emailProgressBar = null;
		Dialog emailDialog  = null;
		Button emailOKButton = null;
		EmailTimerHandler emailTimerHandler = new EmailTimerHandler(this);
		/**
		 * Counterpart of TimerHandler for the email send button. The countdown stops once the email
		 * dialog is not showing.
		 */
		static class  EmailTimerHandler extends Handler{
			
			private AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			/**
			 * A separate counter from TimerHandler.i, reset to 60 by SendEmailCaptchaHandler.
			 */
			private int i = 60;
			public EmailTimerHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					// The static helper from TimerHandler is used because it stops the same shared
					// timer field.
					TimerHandler.cancelTimer(theAccountFragment);
					return;
				}
				if(theAccountFragment.emailDialog == null || ( theAccountFragment.emailDialog != null && !theAccountFragment.emailDialog.isShowing()) ){
					TimerHandler.cancelTimer(theAccountFragment);
					if(theAccountFragment.sendEmailCaptchaButton != null){
						theAccountFragment.sendEmailCaptchaButton.setText("发送");
						theAccountFragment.sendEmailCaptchaButton.setEnabled(true);
					}
					return;
				}
				// The count runs as in TimerHandler: the button is restored on the tick where i is
				// 1, about 59 seconds after the send.
				theAccountFragment.sendEmailCaptchaButton.setText(i+"秒");
				if(i <= 1){
					TimerHandler.cancelTimer(theAccountFragment);
					
					theAccountFragment.sendEmailCaptchaButton.setText("发送");
					theAccountFragment.sendEmailCaptchaButton.setEnabled(true);
				}
				i--;
			}
		}
		
		SendEmailCaptchaHandler sendEmailCaptchaHandler = new SendEmailCaptchaHandler(this);
		/**
		 * Result of requesting an email code. 1 means sent, -2 means the send failed, -5 means the
		 * address is already registered, -1 means an invalid address, and anything else is
		 * reported as a network error.
		 */
		static class  SendEmailCaptchaHandler extends Handler{
			
			AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			public SendEmailCaptchaHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					return;
				}
				if(theAccountFragment.emailDialog == null || ( theAccountFragment.emailDialog != null && !theAccountFragment.emailDialog.isShowing()) ){
					return;
				}
				
				if(msg.what == 1){
					Toast.makeText(theAccountFragment.getActivity(), "验证码已发送，请检查邮箱", Toast.LENGTH_LONG).show();
					if(theAccountFragment.emailDialog.isShowing()){
						theAccountFragment.captchaEditText.setText("");
					}
					// 发送邮箱成功，计时60秒
					if(theAccountFragment.timer != null){
						// The timer field is shared with the SMS countdown, so starting the email
						// countdown here also cancels an SMS countdown that is still running.
						theAccountFragment.timer.cancel();
					}
					// Queued email ticks are removed before i is reset, for the same reason as in
					// the SMS path.
					theAccountFragment.emailTimerHandler.removeCallbacksAndMessages(null);
					theAccountFragment.emailTimerHandler.i = 60;
					theAccountFragment.timer = new Timer();
					theAccountFragment.timer.schedule(new TimerTask() { 
						public void run() { 
							theAccountFragment.emailTimerHandler.obtainMessage().sendToTarget(); 
						}
					}, 0, 1000);
					
				}else if(msg.what == -2){
					Toast.makeText(theAccountFragment.getActivity(), "发送失败，请稍候再试", Toast.LENGTH_LONG).show();
				}else if(msg.what == -5){
					Toast.makeText(theAccountFragment.getActivity(), "该邮箱号码已注册", Toast.LENGTH_LONG).show();
				}else if(msg.what == -1){
					Toast.makeText(theAccountFragment.getActivity(), "请输入有效的邮箱", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theAccountFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				if(msg.what != 1 ){
					theAccountFragment.sendEmailCaptchaButton.setText("发送");
					theAccountFragment.sendEmailCaptchaButton.setEnabled(true);
				}
				theAccountFragment.emailProgressBar.setVisibility(View.GONE);
				
			}
		}
		
		UpdateEmailHandler  updateEmailHandler  = new UpdateEmailHandler(this);
		/**
		 * Result of submitting the new email with its captcha. The codes are the same as for the
		 * mobile update: 1 success, -100 network, -1 or -3 wrong captcha, others silent.
		 */
		static class  UpdateEmailHandler extends Handler{
			private AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			public UpdateEmailHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					return;
				}
				if(theAccountFragment.emailDialog == null || ( theAccountFragment.emailDialog != null && !theAccountFragment.emailDialog.isShowing()) ){
					return;
				}
				
				theAccountFragment.sendEmailCaptchaButton.setEnabled(true);
				theAccountFragment.emailOKButton.setEnabled(true);
				theAccountFragment.emailProgressBar.setVisibility(View.GONE);
				
				
				if(msg.what == 1){
					Toast.makeText(theAccountFragment.getActivity(), "成功更新邮箱", Toast.LENGTH_LONG).show();
					// The new address is read back from Setting.userAccount.userid, the same field
					// the email row shows at inflate time.
					theAccountFragment.emailTextView.setText(Setting.userAccount.userid);
					if(theAccountFragment.emailDialog.isShowing()){
						theAccountFragment.emailEditText.setText("");
						theAccountFragment.captchaEditText.setText("");
						
						theAccountFragment.emailDialog.dismiss();
					}
					// The typed address and code are cleared so that reopening the dialog starts
					// empty.
					theAccountFragment.email = "";
					theAccountFragment.emailCaptcha = "";
				}else if(msg.what == -100){
					Toast.makeText(theAccountFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				}else if(msg.what == -1||msg.what == -3){
					Toast.makeText(theAccountFragment.getActivity(),"验证码错误", Toast.LENGTH_LONG).show();
				}
			}
			
			
		}
		
		Dialog passwdDialog  = null;
		Button passwdOKButton = null;
		ProgressBar passwdProgressBar = null;
		UpdatePasswdHandler  updatePasswdHandler  = new UpdatePasswdHandler(this);
		/**
		 * Result of a password change. 1 means success and -100 means a network error; every other
		 * code is reported as a wrong old password.
		 */
		static class  UpdatePasswdHandler extends Handler{
			private AccountFragment theAccountFragment = null;
			private WeakReference<AccountFragment> accountFragment = null;
			public UpdatePasswdHandler(AccountFragment accountFragment) {
				this.accountFragment = new WeakReference<AccountFragment>(accountFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theAccountFragment= accountFragment.get();
				if(theAccountFragment == null){
					return;
				}
				if(theAccountFragment.getActivity() == null || theAccountFragment.getActivity().isFinishing()){
					return;
				}
				if(theAccountFragment.passwdDialog == null || ( theAccountFragment.passwdDialog != null && !theAccountFragment.passwdDialog.isShowing()) ){
					return;
				}
				
				theAccountFragment.passwdOKButton.setEnabled(true);
				theAccountFragment.passwdProgressBar.setVisibility(View.GONE);
				
				if(msg.what == 1){
					Toast.makeText(theAccountFragment.getActivity(), "成功更新密码", Toast.LENGTH_LONG).show();
					if(theAccountFragment.passwdDialog.isShowing()){
						theAccountFragment.oldEditText.setText("");
						theAccountFragment.newEditText.setText("");
						theAccountFragment.passwdDialog.dismiss();
					}
					// Both typed passwords are dropped from the fragment after a successful
					// change.
					theAccountFragment.newPasswd = "";
					theAccountFragment.oldPasswd = "";
				}else if(msg.what == -100){
					Toast.makeText(theAccountFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				}else {
					Toast.makeText(theAccountFragment.getActivity(),"原密码错误", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * Values typed into the mobile dialog. captcha may also be filled by SMSReceiver while
		 * that dialog is not showing.
		 */
		String mobile = "";
		String captcha = "";
		EditText mobileEditText = null;
		EditText mobileCaptchaEditText = null;

		/**
		 * Values typed into the email dialog, cleared by UpdateEmailHandler on success.
		 */
		String email = "";
		String emailCaptcha = "";
		EditText emailEditText = null;
		EditText captchaEditText = null;
		
		/**
		 * Values typed into the password dialog, cleared by UpdatePasswdHandler on success.
		 */
		String oldPasswd = "";
		String newPasswd = "";
		EditText oldEditText = null;
		EditText newEditText = null;
		
	}
	
	/**
	 * Environment tab: clear the image cache or the chat history (two taps), open the app permissions.
	 */
	static public  class EnvFragment extends Fragment{
		
		private LinearLayout clearLinearLayout = null;
		private LinearLayout permissionLinearLayout = null;

		private LinearLayout chatLinearLayout = null;

		/**
		 * Each row's listener is constructed with this fragment, so it can reach the fragment and
		 * its activity.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sys_env, container, false);
			
			clearLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysenv_fragment_cache_outline);
			permissionLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysenv_fragment_permission_outline);
			chatLinearLayout = (LinearLayout)rootView.findViewById(R.id.sysenv_fragment_chat_outline);
			
			clearLinearLayout.setOnClickListener(new SysActivity$EnvFragment$1(this));
			permissionLinearLayout.setOnClickListener(new SysActivity$EnvFragment$2(this));

			chatLinearLayout.setOnClickListener(new SysActivity$EnvFragment$3(this));

			
			return rootView;
		}
		
	}
	
	/**
	 * A single toggle for the lost-contact feature. Its checked state is the inverse of
	 * lockfriend: 1 shows unchecked, and any other value shows checked.
	 */
	static public  class FunctionFragment extends Fragment{
		
		ToggleButton unIsFriendToggleButton = null;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sys_function, container, false);
			unIsFriendToggleButton = (ToggleButton)rootView.findViewById(R.id.setting_fragment_notification);
			if(Setting.userInfo.lockfriend == 1){
				unIsFriendToggleButton.setChecked(false);
			}else{
				unIsFriendToggleButton.setChecked(true);
			}
			
			unIsFriendToggleButton.setOnClickListener(new SysActivity$FunctionFragment$1(this));
			return rootView;
		}
		
		/**
		 * Handles the result of changing lockfriend. It holds the fragment weakly and, after the
		 * guards, always hides the activity's static progress bar.
		 */
		static class  UnIsFriendHandler  extends Handler{
			private FunctionFragment theFunctionFragment = null;
			private WeakReference<FunctionFragment> functionFragment = null;
			public UnIsFriendHandler(FunctionFragment functionFragment) {
				this.functionFragment = new WeakReference<FunctionFragment>(functionFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theFunctionFragment= functionFragment.get();
				if(theFunctionFragment == null){
					return;
				}
				if(theFunctionFragment.getActivity() == null || theFunctionFragment.getActivity().isFinishing()){
					return;
				}
				
				if(msg.what == 1){
					// lockfriend is read after the change, so a value of 1 here means the feature
					// was just turned off, and any other value means it was turned on.
					if(Setting.userInfo.lockfriend == 1){
						
						Toast.makeText(theFunctionFragment.getActivity(), "关闭好友失联功能", Toast.LENGTH_LONG).show();
						
					} else{
						Toast.makeText(theFunctionFragment.getActivity(), "打开好友失联功能，两周不联系好友将失联", Toast.LENGTH_LONG).show();
					}
					
					// The notification tab's lost-contact toggle depends on lockfriend, so its
					// InitHandler is re-run to repaint it.
					notificationFragment.initHandler.obtainMessage().sendToTarget();
				}else if(msg.what == -100){
					Toast.makeText(theFunctionFragment.getActivity(), "网络错误，请重试 ", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(theFunctionFragment.getActivity(), "关注失败", Toast.LENGTH_LONG).show();
				}
				SysActivity.progressBar.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Notification settings. Widgets are bound in onCreateView, and all displayed state is painted
	 * by InitHandler so the function tab can trigger a repaint too.
	 */
	static public  class NotificationFragment extends Fragment{
		
		ToggleButton notificationToggleButton = null;
		ToggleButton friendLostNotificationToggleButton = null;
		InitHandler initHandler = new InitHandler(this);
		private TextView timeTextView = null;
		private LinearLayout notificationLinearLayout = null;
		
		private LinearLayout downloadLinearLayout = null;
		private TextView downloadTextView = null;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_sys_notification, container, false);
			notificationToggleButton = (ToggleButton)rootView.findViewById(R.id.setting_fragment_notification);
			friendLostNotificationToggleButton = (ToggleButton)rootView.findViewById(R.id.setting_fragment_lostcontact);
			
			notificationLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingnotification_fragment_nonotification_outline);
			timeTextView = (TextView)rootView.findViewById(R.id.sysnotification_fragment_nonotification_time);
			
			downloadLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingnotification_fragment_downloadnewverion_outline);
			downloadTextView = (TextView)rootView.findViewById(R.id.sysnotification_fragment_downloadnewverion);
			// Flips the stored notification flag locally with no network call. The ToggleButton
			// flips its own checked state on click, so the two stay in step.
			notificationToggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(Setting.getNotification()){
						Setting.setNotification(false);
					}else{
						Setting.setNotification(true);
					}
					
				}
			});
			
			friendLostNotificationToggleButton.setOnClickListener(new SysActivity$NotificationFragment$2(this));
			
			notificationLinearLayout.setOnClickListener(new SysActivity$NotificationFragment$3(this));

			downloadLinearLayout.setOnClickListener(new SysActivity$NotificationFragment$4(this));
			
			
			// Posting instead of painting inline defers the work to a later pass of the Looper,
			// after onCreateView has returned; the views are already bound by then.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Repaints the notification tab from Setting and the settings database. It is posted on
		 * each view creation and after each lockfriend change.
		 */
		static class  InitHandler extends Handler{
			
			private NotificationFragment theNotificationFragment = null;
			private WeakReference<NotificationFragment> notificationFragment = null;
			public InitHandler(NotificationFragment notificationFragment) {
				this.notificationFragment = new WeakReference<NotificationFragment>(notificationFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				theNotificationFragment= notificationFragment.get();
				if(theNotificationFragment == null){
					return;
				}
				if(theNotificationFragment.getActivity() == null || theNotificationFragment.getActivity().isFinishing()){
					return;
				}
				if(Setting.getNotification() ){
					theNotificationFragment.notificationToggleButton.setChecked(true);
				}else{
					theNotificationFragment.notificationToggleButton.setChecked(false);
				}
				
				// The lost-contact toggle is checked only when its setting is on and lockfriend is
				// not 1, so locking friends forces it off.
				if(Setting.getFriendLostNotification() && Setting.userInfo.lockfriend != 1){
					theNotificationFragment.friendLostNotificationToggleButton.setChecked(true);
				}else{
					theNotificationFragment.friendLostNotificationToggleButton.setChecked(false);
				}
				
				// The database helpers are static and may not exist yet, or may report a bad
				// database, so they are rebuilt before the lookup.
				SysActivity.initDB(theNotificationFragment.getActivity());
				SysSetting sysSetting = SysActivity.dbSysSetting.getInfoArrByKey(Setting.userAccount.primid	,StaticParameters.settingSysNotificationTime );
				String  timeString = "";
				// A row counts only when primid > 0 and status is 1. A value "22:00;07:00" splits
				// into two parts and shows as "22:00-07:00". Any other number of parts, including
				// "22:00;" after split drops the trailing empty string, leaves the label as "设置"
				// (set).
				if(sysSetting.primid > 0 && sysSetting.status == 1){
					String[] vals = sysSetting.val.split(";");
					if(vals.length == 2){
						timeString = vals[0]+"-"+ vals[1];
					}
				}
				
				if(!Functions.isStringEmpty(timeString)){
					theNotificationFragment.timeTextView.setText(timeString);
				}else{
					theNotificationFragment.timeTextView.setText("设置");
				}
				
				// Value 1 shows the remind label; every other value shows the Wi-Fi-only label.
				if(Setting.getDownloadNewVersionNotification()== 1){
					theNotificationFragment.downloadTextView.setText("提醒");
				}else{
					theNotificationFragment.downloadTextView.setText("仅WIFI环境");
				}
				
			}
		}
		
	}
	/**
	 * Shared database helpers, created lazily by initDB and kept for the process.
	 */
	static DBUserAccount dbUserAccount = null;
	static DBIMDialog dbIMDialog = null;
	static DBIMMessage dbIMMessage = null;
	static DBSysSetting dbSysSetting = null;
	/**
	 * Each helper is rebuilt on its own when it is null or isDBOK() is false, so one stale helper
	 * does not cause the others to be recreated. Each rebuild calls Setting.getDB(context) again.
	 */
	static void initDB(Context context){
		if(dbUserAccount == null || ( dbUserAccount != null && !dbUserAccount.isDBOK()) ){
			dbUserAccount = new DBUserAccount(Setting.getDB(context));
		}
		
		if(dbIMDialog == null || ( dbIMDialog != null && !dbIMDialog.isDBOK()) ){
			dbIMDialog = new DBIMDialog(Setting.getDB(context));
		}
		if(dbIMMessage == null || ( dbIMMessage != null && !dbIMMessage.isDBOK()) ){
			dbIMMessage = new DBIMMessage(Setting.getDB(context));
		}
		if(dbSysSetting == null || ( dbSysSetting != null && !dbSysSetting.isDBOK()) ){
			dbSysSetting = new DBSysSetting(Setting.getDB(context));
		}
	}
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private TextView tipTextView = null;
	
	/**
	 * The fragments are created with the activity; their order of addition in onCreate fixes the
	 * tab indices.
	 */
	private AccountFragment accountFragment = new AccountFragment();
	private EnvFragment envFragment = new EnvFragment();
	private FunctionFragment functionFragment = new FunctionFragment();
	
	private TextView accountTextView = null;

	private TextView notificationTextView = null;


	private TextView envTextView = null;


	private TextView functionTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys);
		
		this.getSupportActionBar().hide();
		
		nameTextView = (TextView)findViewById(R.id.sys_activity_name);
		tipTextView = (TextView)findViewById(R.id.sys_activity_tip);
		
		thumbImageView = (ImageView)findViewById(R.id.sys_activity_thumb);
		accountTextView = (TextView)findViewById(R.id.sys_activity_account);
		
		notificationTextView = (TextView)findViewById(R.id.sys_activity_notification);
		envTextView = (TextView)findViewById(R.id.sys_activity_env);
		functionTextView = (TextView)findViewById(R.id.sys_activity_function);
		
		viewPager = (ViewPager)findViewById(R.id.sys_activity_viewpager);
		// The static field is pointed at this activity's bar, which UnIsFriendHandler later hides.
		progressBar = (ProgressBar)findViewById(R.id.sys_activity_progress);
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
				
		// Order of addition gives the pager indices: account 0, notification 1, environment 2,
		// function 3, matching updateTab.
		tabFragmentPagerAdapter.getFragments().add(accountFragment);
		tabFragmentPagerAdapter.getFragments().add(notificationFragment);
		
		tabFragmentPagerAdapter.getFragments().add(envFragment);
		tabFragmentPagerAdapter.getFragments().add(functionFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter);
		
		// Swiping has already moved the pager, so updateTab is called with false and only restyles
		// the header and labels.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				updateTab(position, false);
			}
			
			@Override
			public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(final int arg0) {
			}
		});
		
		// A tap on a label passes true so that the pager also moves to that page.
		accountTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				updateTab(0,true);
			}
		});
		
		notificationTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				updateTab(1,true);
			}
		});
		
		envTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				updateTab(2,true);
			}
		});
		
		functionTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				updateTab(3,true);
			}
		});
		
		Intent intent = getIntent();
		// The "tab" extra defaults to 0. Any value other than 1, 2 or 3 gets the account styling,
		// but the raw value still goes to setCurrentItem.
		int tab = intent.getIntExtra("tab", 0);
		updateTab(tab, true);
	}
	
	/**
	 * Restyles the header for a tab. The selected label is black and the rest are gray
	 * (153,153,153), and the title is set; the thumbnail, the empty tip and the image options are
	 * the same in every branch.
	 */
	private void updateTab(final int tab,final  boolean isSwitchPage){
		if(tab == 1){
			accountTextView.setTextColor(Color.rgb(153, 153, 153));
			
			notificationTextView.setTextColor(Color.rgb(0, 0, 0));
			
			envTextView.setTextColor(Color.rgb(153, 153, 153));
			functionTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("提醒");
			tipTextView.setText("");
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_sys, thumbImageView, Setting.displayImageOptionsForTopThumb);
		}else if(tab == 2){
			accountTextView.setTextColor(Color.rgb(153, 153, 153));
			
			notificationTextView.setTextColor(Color.rgb(153, 153, 153));
			
			envTextView.setTextColor(Color.rgb(0, 0, 0));
			
			functionTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("环境");
			tipTextView.setText("");
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_sys, thumbImageView, Setting.displayImageOptionsForTopThumb);
		}else if(tab == 3){
			accountTextView.setTextColor(Color.rgb(153, 153, 153));
			
			notificationTextView.setTextColor(Color.rgb(153, 153, 153));
			
			envTextView.setTextColor(Color.rgb(153, 153, 153));
			
			functionTextView.setTextColor(Color.rgb(0, 0, 0));
			
			nameTextView.setText("功能");
			tipTextView.setText("");
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_sys, thumbImageView, Setting.displayImageOptionsForTopThumb);
		}else{
			accountTextView.setTextColor(Color.rgb(0, 0, 0));
			
			notificationTextView.setTextColor(Color.rgb(153, 153, 153));
			
			envTextView.setTextColor(Color.rgb(153, 153, 153));
			
			functionTextView.setTextColor(Color.rgb(153, 153, 153));
			
			nameTextView.setText("账号");
			tipTextView.setText("");
			Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_sys, thumbImageView, Setting.displayImageOptionsForTopThumb);
		}
		// The page is moved only when asked, to avoid re-selecting the page that a swipe has just
		// chosen.
		if(isSwitchPage)
		viewPager.setCurrentItem(tab);
	}
	
	/**
	 * An inner (non-static) class so that it can reach this activity's accountFragment and system
	 * services.
	 */
	public class SMSReceiver extends BroadcastReceiver{  
	   @Override
	   public void onReceive(Context context, Intent intent) {  
	    	
	        // Each PDU is checked on its own, so a marker and a code must fall within the same
	        // part.
	        SmsMessage[] messages = getMessagesFromIntent(intent);
	        
	        for (SmsMessage message : messages) {
	            String smsContent = message.getDisplayMessageBody();
	            // The marker is four characters long, which is why the code starts at index + 4.
	            String pattern = "\u9a8c\u8bc1\u7801\u4e3a";
	            
	            // 验证码为标记后的6位
	            int index = smsContent.indexOf(pattern);
	            // Requires index + 10 <= length. For example, a marker at index 3 puts the code at
	            // 7 to 12, so the body needs at least 13 characters; shorter bodies are skipped.
	            if(index < 0 || smsContent.length() < index+4+6){
	            	continue;
	            }
	            String  hsmscaptcha = smsContent.substring(index+4,  index+4+6 );
	            if(!Functions.isStringEmpty(hsmscaptcha)){
			    	// With the mobile dialog showing, the code goes straight into its field with a
			    	// 100 ms vibration and a toast. Otherwise it is stored in captcha and cleared
			    	// by a successful mobile update.
			    	if(SysActivity.this.accountFragment.mobilDialog != null && SysActivity.this.accountFragment.mobilDialog.isShowing() && SysActivity.this.accountFragment.mobileCaptchaEditText != null){
			    		SysActivity.this.accountFragment.mobileCaptchaEditText.setText(hsmscaptcha);
			    		
						Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibrator.vibrate(100);
			    		
			    		Toast.makeText(context, "收到短信验证码", Toast.LENGTH_LONG).show();
			    	}else{
			    		
			    		SysActivity.this.accountFragment.captcha = hsmscaptcha;
			    	}
	            }
	        }
	    }  
	      
	    /**
	     * Reads the "pdus" extra as an array of byte arrays and parses each one into an
	     * SmsMessage, giving one message per PDU.
	     */
	    public  SmsMessage[] getMessagesFromIntent(Intent intent)  
	    {  
	        Object messages[] = (Object[]) intent.getSerializableExtra("pdus");
	        byte[][] pduObjs = new byte[messages.length][];
		      for (int i = 0; i < messages.length; i++) {   
		         pduObjs[i] = (byte[]) messages[i];   
		      }   
		      byte[][] pdus = new byte[pduObjs.length][];   
		      int pduCount = pdus.length;   
		      SmsMessage[] msgs = new SmsMessage[pduCount];   
		      for (int i = 0; i < pduCount; i++) {   
		         pdus[i] = pduObjs[i];   
		         msgs[i] = SmsMessage.createFromPdu(pdus[i]);   
		      }   
		    return msgs;  
	    }
	}  
	
	private SMSReceiver smsReceiver = new SMSReceiver();
	
	
	  // 开始监听
    public void startSMSReceiver() {
    	// The receiver is registered at runtime with priority 1000, so it is only active while the
    	// activity is resumed.
    	IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");  
        filter.setPriority(1000);  
        registerReceiver(smsReceiver, filter);   
    }
    
    // 停止监听
    public void stopSMSReceiver() {
    	// Only safe to call after startSMSReceiver; unregistering a receiver that is not
    	// registered throws IllegalArgumentException.
    	unregisterReceiver(smsReceiver);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so each registration is matched by exactly one unregistration.
        stopSMSReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered every time the activity resumes, so captcha autofill works
        // only while this screen is in the foreground.
        startSMSReceiver();
    }
	
}
