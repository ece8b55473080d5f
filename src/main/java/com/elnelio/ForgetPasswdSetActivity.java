/*
 * Sets a new login password in the forget-password flow, using the captcha and account ID handed
 * over by the launching Intent. onCreate puts a single PasswdFragment into a ViewPager. The
 * fragment checks the two password fields and calls SyncHome.setPasswdByCaptcha, and the result
 * code comes back through a callback into SetHandler, which updates the UI and moves to the next
 * screen. onPause copies the typed text and IDs into the shared Setting.instanceBundle and
 * finishes the activity, and onCreateView puts them back when the bundle's ACTIVITY tag matches.
 * progressBar is static so that the static SetHandler can hide it.
 */
package com.elnelio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;

/**
 * 忘记密码<br>
 * 设置登录密码<br>
 */
public class ForgetPasswdSetActivity extends ActionBarActivity {
	/** 提交时显示的进度条 **/
	static ProgressBar progressBar = null;
	/** 顶部图标 **/
	private ImageView thumbImageView = null;
	/** 顶部名字 **/
	private TextView nameTextView = null;
	/** 切换控件 **/
	private ViewPager viewPager = null;
	/** 标签翻页 **/
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/** [片段]设置登录密码 **/
	private PasswdFragment passwdFragment = null;

	// 离开时保存输入内容，供重新进入时恢复
	@Override
	protected void onPause() {
		super.onPause();
		// A new Bundle replaces anything another screen stored, so only this screen's keys
		// survive, and the "ACTIVITY" tag is what onCreateView checks before restoring.
		Setting.instanceBundle = new Bundle();
		Setting.instanceBundle.putString("ACTIVITY", "ForgetPasswdSetActivity");
		// This needs the fragment's view to exist, because passwdEditText and confirmEditText are
		// only assigned in onCreateView.
		Setting.instanceBundle.putString("forgetpasswd_passwd", passwdFragment.passwdEditText.getText().toString());
		Setting.instanceBundle.putString("forgetpasswd_confirm", passwdFragment.confirmEditText.getText().toString());
		Setting.instanceBundle.putString("forgetpasswd_captcha", passwdFragment.captcha);
		Setting.instanceBundle.putString("forgetpasswd_loginid", passwdFragment.loginid);
		// Finishing on every pause means a return to this screen creates a new instance, which
		// then depends on the saved bundle to refill its fields.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A primid of zero or below counts as not logged in, so the user is told, sent to
		// IndexActivity, and this screen closes.
		if (Setting.userAccount.primid <= 0) {
			Toast.makeText(ForgetPasswdSetActivity.this, "登录状态异常，请重新登录", Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, IndexActivity.class));
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_passwd_set);
		getSupportActionBar().hide();
		// 隐藏默认标题
		thumbImageView = (ImageView) findViewById(R.id.forgetpasswdset_activity_avatar);
		nameTextView = (TextView) findViewById(R.id.forgetpasswdset_activity_name);
		viewPager = (ViewPager) findViewById(R.id.forgetpasswdset_activity_viewpager);
		progressBar = (ProgressBar) findViewById(R.id.forgetpasswdset_activity_progress);
		// 显示登录用户图标
		Setting.imageLoader.displayImage(Setting.getAvatar(3), thumbImageView, Setting.displayImageOptionsForTopThumb);
		nameTextView.setText(Setting.userInfo.username);
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		passwdFragment = new PasswdFragment();
		// The adapter holds only this fragment, so the pager has one page, and passwdFragment is
		// kept so onPause can read its fields.
		tabFragmentPagerAdapter.getFragments().add(passwdFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);
	}

	// [片段]设置登录密码
	public static class PasswdFragment extends Fragment {
		/** [密码]输入框 **/
		EditText passwdEditText = null;
		/** [确认密码]输入框 **/
		EditText confirmEditText = null;
		/** [确定]按钮 **/
		Button okButton = null;
		/** 跳过 **/
		private Button skipButton = null;
		/** 获得的验证码 **/
		String captcha = "";
		/** 获得的账号ID **/
		String loginid = "";

		public PasswdFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_forget_passwd_set, container, false);
			passwdEditText = (EditText) rootView.findViewById(R.id.forgetpasswdset_fragment_passwd);
			confirmEditText = (EditText) rootView.findViewById(R.id.forgetpasswdset_fragment_confirm);
			okButton = (Button) rootView.findViewById(R.id.forgetpasswdset_fragment_okbtn);
			skipButton = (Button) rootView.findViewById(R.id.forgetpasswdset_fragment_skiptn);
			// The Intent extras come first, and any non-empty saved values below override them;
			// getStringExtra gives null when an extra is absent.
			captcha = getActivity().getIntent().getStringExtra("captcha");
			loginid = getActivity().getIntent().getStringExtra("loginid");
			// Each restored key is removed after use so it is applied only once, and empty saved
			// values are skipped, which leaves the Intent values or blank fields in place.
			if (Setting.getInstanceBundleValue("ACTIVITY").equals("ForgetPasswdSetActivity")) {
				if (!Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_passwd"))) {
					passwdEditText.setText(Setting.getInstanceBundleValue("forgetpasswd_passwd"));
					Setting.instanceBundle.remove("forgetpasswd_passwd");
				}
				if (!Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_confirm"))) {
					confirmEditText.setText(Setting.getInstanceBundleValue("forgetpasswd_confirm"));
					Setting.instanceBundle.remove("forgetpasswd_confirm");
				}
				if (!Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_captcha"))) {
					captcha = Setting.getInstanceBundleValue("forgetpasswd_captcha");
					Setting.instanceBundle.remove("forgetpasswd_captcha");
				}
				if (!Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_loginid"))) {
					loginid = Setting.getInstanceBundleValue("forgetpasswd_loginid");
					Setting.instanceBundle.remove("forgetpasswd_loginid");
				}
			}
			// 跳过
			skipButton.setOnClickListener(new View.OnClickListener() {
				// lastClickTime belongs to this listener and drives the two-tap confirmation for
				// skipping.
				private long lastClickTime = 0;
				Button thisButton=null;
				@Override
				public void onClick(View arg0) {
					// Example: a first tap at 10000 ms shows the hint, vibrates for 100 ms and
					// highlights the button; a tap at 11500 ms falls inside the window and opens
					// HomeActivity; a tap at 12500 ms would start a new first tap instead.
					if (System.currentTimeMillis() - lastClickTime > 2000) { // 两次点击间隔大于2000毫秒
						Toast.makeText(getActivity(), "再按一次跳过密码设置", Toast.LENGTH_LONG).show();
						((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
						lastClickTime = System.currentTimeMillis();
						thisButton=(Button) arg0;
						thisButton.setBackgroundResource(R.drawable.button_select_style);
						// The button goes back to its red style after the same 2000 ms that bounds
						// the skip window, so the highlight shows when a second tap will count.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								thisButton.setBackgroundResource(R.drawable.button_red_style);
								}
						}, 2000);
						} 
					else {
						// The activity is not finished here, but the pause that follows triggers
						// finish() in onPause.
						getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
						}
					}
			});
			// [完成]按钮
			okButton.setOnClickListener(new View.OnClickListener() {
				// passwd and confirm are overwritten on each click from the trimmed field text.
				private String passwd = "";
				private String confirm = "";
				// Handler() binds to the looper of the thread that creates it, and onCreateView
				// runs on the main thread, so results are handled on the UI thread.
				SetHandler setHandler = new SetHandler(PasswdFragment.this);
				@Override
				public void onClick(View arg0) {
					passwd = passwdEditText.getText().toString().trim();
					confirm = confirmEditText.getText().toString().trim();
					// The trimmed length must be between 6 and 30 inclusive; for example "abc12"
					// has 5 characters, so it is rejected and the cursor goes to its end.
					if (passwd.length() < 6 || passwd.length() > 30) {
						Toast.makeText(getActivity(), "请输入合法的新密码", Toast.LENGTH_LONG).show();
						passwdEditText.requestFocus();
						passwdEditText.setSelection(passwd.length());
						return;
					}
					//确认密码
					else if (!passwd.equals(confirm)) {
						// This is reached only after the length check passes, and the comparison
						// is exact and case-sensitive on the trimmed strings.
						Toast.makeText(getActivity(), "新的密码与确认密码不一致", Toast.LENGTH_LONG).show();
						confirmEditText.requestFocus();
						confirmEditText.setSelection(confirm.length());
						return;
					}
					else {
						// The spinner stays visible and the button stays disabled until SetHandler
						// handles a result, which blocks repeated submissions in the meantime.
						progressBar.setVisibility(View.VISIBLE);
						okButton.setEnabled(false);
						SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
						syncHome.setPasswdByCaptcha(loginid, captcha, passwd);
						syncHome.setOnSetPasswdByCaptchaCallBack(new SyncHome.SetPasswdByCaptchaCallBack() {
							@Override
							public void OnSetPasswdByCaptchaCallBack(int result,String resulttext) {
								// The server result code becomes msg.what, which hands it to
								// SetHandler on the UI thread.
								setHandler.obtainMessage(result).sendToTarget();
								return;							
							}
						});
					}
				}
			});
			return rootView;
		}
		
		//控制ui
		static class SetHandler extends Handler {
			/**
			 * This holds a strong reference only while a message is being handled, and it is
			 * refreshed from the weak reference each time.
			 */
			private PasswdFragment thePasswdFragment=null;
			/**
			 * The weak reference lets a message still in the queue avoid keeping the fragment
			 * alive.
			 */
			private WeakReference<PasswdFragment> passwdFragment=null;
			public SetHandler(PasswdFragment passwdFragment) {
				this.passwdFragment = new WeakReference<PasswdFragment>(passwdFragment);;
			}
			@Override
			public void handleMessage(Message msg) {
				thePasswdFragment = passwdFragment.get();
				// A message is dropped if the fragment has been collected or detached, or if its
				// activity is finishing.
				if (thePasswdFragment == null || thePasswdFragment.getActivity()== null || thePasswdFragment.getActivity().isFinishing()) return;
				// Both the button and the shared spinner are reset before branching, so every
				// handled result leaves the form ready to use.
				thePasswdFragment.okButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				//跳转
				if (msg.what == 1) {
					// A code of 1 means the password was set, and the user goes straight to
					// HomeActivity.
					Toast.makeText(thePasswdFragment.getActivity(), "成功设置密码", Toast.LENGTH_LONG).show();
					thePasswdFragment.getActivity().startActivity(new Intent(thePasswdFragment.getActivity(), HomeActivity.class));
				} 
				//停留
				else {
					// Codes -1 (new password rejected) and -100 (network error) keep the user here
					// to try again with the same captcha, while any other code forces a new
					// captcha.
					if(msg.what==-1){
						 Toast.makeText(thePasswdFragment.getActivity(),"失败，新密码不合法，请重输", Toast.LENGTH_LONG).show();
					}
					else if(msg.what==-100){
						Toast.makeText(thePasswdFragment.getActivity(),"网络错误，请重输", Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(thePasswdFragment.getActivity(),"失败，请重新获得验证码", Toast.LENGTH_LONG).show();
						// The captcha sign-in is dropped, so the sign-in screen stays on its
						// forget-password page (tab 2) for a new captcha.
						Setting.clearLoginData();
						Intent intent = new Intent(thePasswdFragment.getActivity(), IndexActivity.class);
						intent.putExtra("tab", "2");
						thePasswdFragment.getActivity().startActivity(intent);
					}
				}
			}
		}
	}
}
