/*
 * A login and registration screen built from four swipeable pages: sign-in, sign-up, captcha-based
 * password recovery, and an about page. Each form button checks its input locally and starts a
 * SyncIndex request. When that request succeeds, it also runs SyncHome.syncUser, which stores the
 * account through Setting before posting a result code to a Handler that updates the UI. onPause
 * copies form text into the shared Setting.instanceBundle, and each page reads its values back and
 * removes them when its view is created. An SMS receiver runs between onResume and onPause and
 * copies a code from incoming texts into a captcha field.
 */
package com.elnelio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.telephony.SmsMessage;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.data.UserAccount;
import com.elnelio.lib.Functions;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncHome.SyncUserCallBack;
import com.elnelio.sync.SyncIndex;
import com.elnelio.sync.SyncIndex.SendEmailCaptchaCallBack;
import com.elnelio.sync.SyncIndex.SendEmailCaptchaForForgetPasswdCallBack;
import com.elnelio.sync.SyncIndex.SendSMSCaptchaCallBack;
import com.elnelio.sync.SyncIndex.SendSMSCaptchaForForgetPasswdCallBack;
import com.elnelio.sync.SyncIndex.SigninByCaptchaCallBack;
import com.elnelio.sync.SyncIndex.SigninCallBack;
import com.elnelio.sync.SyncIndex.SignupCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class IndexActivity extends ActionBarActivity
{
	/**
	 * Static so that the static nested fragments and handlers, which hold no reference to the
	 * activity, can show and hide the one shared spinner. It is reassigned in each onCreate, so it
	 * points at the view of the most recently created IndexActivity.
	 */
	static ProgressBar progressBar = null;
	private ImageView thumbImageView = null;
	private TextView tipTextView = null;
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * The page fragments are built together with the activity and kept in fields so that onPause
	 * and the SMS receiver can reach their views directly. Their view fields stay null until the
	 * pager has created each page.
	 */
	private SigninFragment signinFragment = new SigninFragment();
	private SignupFragment signupFragment = new SignupFragment();
	private ForgetPasswdFragment forgetPasswdFragment = new ForgetPasswdFragment();
	private AboutFragment aboutFragment = new AboutFragment();
	private TextView signinTextView = null;
	private TextView signupTextView = null;
	private TextView forgetPasswdTextView = null;
	private TextView aboutTextView = null;
	
	/**
	 * Registered in onResume and unregistered in onPause, so incoming texts fill fields only while
	 * this screen is in the foreground.
	 */
	private SMSReceiver smsReceiver = new SMSReceiver();
	
	/**
	 * Registers for the system SMS broadcast at the given priority. The priority decides this
	 * receiver's place among other receivers of the same ordered broadcast.
	 */
	public void startSMSReceiver()
	{
		IntentFilter iFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		iFilter.setPriority(1000); 
		IndexActivity.this.registerReceiver(smsReceiver, iFilter);
	}
	
	/**
	 * Paired with the registration made in onResume. The null test only checks the field, which is
	 * assigned when the activity is constructed.
	 */
	public void stopSMSReceiver()
	{
		if (smsReceiver != null)
			IndexActivity.this.unregisterReceiver(smsReceiver);
	}
	
	/**
	 * Replaces Setting.instanceBundle with a fresh snapshot on every pause, so keys from an
	 * earlier pause are dropped. The "ACTIVITY" marker lets the fragments restore only snapshots
	 * written by this screen. A page's fields are saved only if its view exists, which is tested
	 * through one of its EditText fields being non-null.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		stopSMSReceiver();
		
		Setting.instanceBundle = new Bundle();
		Setting.instanceBundle.putString("ACTIVITY", "IndexActivity");
		if (signinFragment.loginIdEditText != null)
		{
			Setting.instanceBundle.putString("signin_loginid", signinFragment.loginIdEditText.getText().toString());
			Setting.instanceBundle.putString("signin_passwd", signinFragment.passwdEditText.getText().toString());
		}
		if (signupFragment.usernameEditText != null)
		{
			// A checked toggle means registration by phone and is stored as "1". Unchecked (email)
			// is stored as "2". SignupFragment maps these back to the toggle state when its view
			// is created.
			Setting.instanceBundle.putString("signup_registertype", signupFragment.toggleButton.isChecked() ? "1" : "2");
			Setting.instanceBundle.putString("signup_id", signupFragment.idEditText.getText().toString());
			Setting.instanceBundle.putString("signup_username", signupFragment.usernameEditText.getText().toString());
			Setting.instanceBundle.putString("signup_captcha", signupFragment.captchaEditText.getText().toString());
			Setting.instanceBundle.putString("signup_passwd", signupFragment.passwdEditText.getText().toString());
		}
		if (forgetPasswdFragment.idEditText != null)
		{
			Setting.instanceBundle.putString("forgetpasswd_mobile", forgetPasswdFragment.idEditText.getText().toString());
			Setting.instanceBundle.putString("forgetpasswd_captcha", forgetPasswdFragment.captchaEditText.getText().toString());
		}
		// Stored as a string and read back in onCreate whenever the launching intent carries no
		// "tab" extra.
		Setting.instanceBundle.putString("tab", String.valueOf(viewPager.getCurrentItem()));
	}
	
	/**
	 * Registers the receiver first, then checks whether an account id is already stored. If primid
	 * is above zero, it opens HomeActivity and finishes, and the onPause that follows unregisters
	 * the receiver again.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		startSMSReceiver();
		if (Setting.userAccount.primid > 0)
		{
			IndexActivity.this.startActivity(new Intent(IndexActivity.this, HomeActivity.class));
			IndexActivity.this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_index);
		getSupportActionBar().hide();

		thumbImageView = (ImageView) findViewById(R.id.index_activity_avatar);
		tipTextView = (TextView) findViewById(R.id.index_activity_tip);
		viewPager = (ViewPager) findViewById(R.id.index_activity_viewpager);
		signinTextView = (TextView) findViewById(R.id.index_activity_signin);
		signupTextView = (TextView) findViewById(R.id.index_activity_signup);
		forgetPasswdTextView = (TextView) findViewById(R.id.index_activity_forgetpasswd);
		aboutTextView = (TextView) findViewById(R.id.index_activity_about);
		progressBar = (ProgressBar) findViewById(R.id.index_activity_progress);
		
		Setting.imageLoader.displayImage("drawable://" + R.drawable.avatar_male, thumbImageView, Setting.displayImageOptionsForTopThumb);
		
		// The order of these adds fixes the page indices: 0 sign-in, 1 sign-up, 2 forget-password,
		// 3 about. updateTab, the "tab" value and the SMS receiver's page check all use these same
		// numbers.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
		tabFragmentPagerAdapter.getFragments().add(signinFragment);
		tabFragmentPagerAdapter.getFragments().add(signupFragment);
		tabFragmentPagerAdapter.getFragments().add(forgetPasswdFragment);
		tabFragmentPagerAdapter.getFragments().add(aboutFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter);
		// A swipe calls updateTab with isSwitchPage false, because the pager has already moved.
		// The label taps below pass true so that the pager follows the tap.
		viewPager.setOnPageChangeListener(new OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				updateTab(position, false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		signinTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateTab(0, true);
			}
		});
		signupTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateTab(1, true);
			}
		});
		forgetPasswdTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateTab(2, true);			
			}
		});
		aboutTextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				updateTab(3, true);
			}
		});
		
		// A "tab" extra comes before the saved page. Any value other than 1, 2 or 3 gets the
		// sign-in label styling. ViewPager clamps an out-of-range item to the first or last page.
		String tab = getIntent().getStringExtra("tab");
		updateTab(Functions.getInteger(tab != null ? tab : Setting.getInstanceBundleValue("tab")), true);
	}
	
	/**
	 * Restyles the four labels and the tip line, and moves the pager only when asked. Example: a
	 * tap on the forget-password label calls updateTab(2, true), which turns that label black,
	 * greys the other three, sets its tip text and calls setCurrentItem(2).
	 */
	private void updateTab(int tab, boolean isSwitchPage)
	{
		if (tab == 1)
		{
			signinTextView.setTextColor(Color.rgb(153, 153, 153));
			signupTextView.setTextColor(Color.rgb(0, 0, 0));
			forgetPasswdTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("身份认证，安全可信");
		}
		else if (tab == 2)
		{
			signinTextView.setTextColor(Color.rgb(153, 153, 153));
			signupTextView.setTextColor(Color.rgb(153, 153, 153));
			forgetPasswdTextView.setTextColor(Color.rgb(0, 0, 0));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("通过手机、邮箱验证码登录");
		}
		else if (tab == 3)
		{
			signinTextView.setTextColor(Color.rgb(153, 153, 153));
			signupTextView.setTextColor(Color.rgb(153, 153, 153));
			forgetPasswdTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(0, 0, 0));
			tipTextView.setText("安全有效地帮助单身男女寻找爱情");
		}
		else
		{
			signinTextView.setTextColor(Color.rgb(0, 0, 0));
			signupTextView.setTextColor(Color.rgb(153, 153, 153));
			forgetPasswdTextView.setTextColor(Color.rgb(153, 153, 153));
			aboutTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("安全有效地帮助单身男女寻找爱情");
		}
		
		if (isSwitchPage)
		{
			viewPager.setCurrentItem(tab);
		}
	}
	
	/**
	 * The sign-in page. It sends the login id and password through SyncIndex.signin. On success it
	 * loads the user record with syncUser before SigninHandler decides what to show.
	 */
	public static class SigninFragment extends Fragment
	{
		EditText loginIdEditText = null;
		EditText passwdEditText = null;
		Button signinButton = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_signin, container, false);
			
			signinButton = (Button) rootView.findViewById(R.id.signin_fragment_signinbtn);
			loginIdEditText = (EditText) rootView.findViewById(R.id.signin_fragment_loginid);
			passwdEditText = (EditText) rootView.findViewById(R.id.signin_fragment_passwd);
			
			// Each restored value is removed from the shared bundle once applied. A later
			// re-creation of this view therefore does not write stale values over what the user
			// has typed since.
			if (Setting.getInstanceBundleValue("ACTIVITY").equals("IndexActivity"))
			{
				if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signin_loginid")) )
				{
					loginIdEditText.setText(Setting.getInstanceBundleValue("signin_loginid"));
					Setting.instanceBundle.remove("signin_loginid");
				}
				if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signin_passwd")) )
				{
					passwdEditText.setText(Setting.getInstanceBundleValue("signin_passwd"));
					Setting.instanceBundle.remove("signin_passwd");
				}
			}
			
			signinButton.setOnClickListener(new OnClickListener()
			{
				private String loginId = "";
				private String passwd = "";
				
				// Built on the main thread while the view is created, so it delivers results on
				// the main looper whatever thread the sync callbacks run on.
				SigninHandler signinHandler = new SigninHandler(SigninFragment.this);
				
				@Override
				public void onClick(View v)
				{
					loginId = loginIdEditText.getText().toString().trim();
					// An empty id stops here with a toast, and the cursor is placed at the end of
					// the field.
					if (Functions.isStringEmpty(loginId))
					{
						Toast.makeText(getActivity(), "请填写帐号[\u7695信号/手机/邮箱]", Toast.LENGTH_LONG).show();
						loginIdEditText.requestFocus();
						loginIdEditText.setSelection(loginId.length());
						return;
					}
					
					passwd = passwdEditText.getText().toString().trim();
					// The password is trimmed and must be 6 to 30 characters long. For example, "
					// abc12  " trims to 5 characters and is rejected before any network call.
					if (passwd.length() < 6 || passwd.length() > 30)
					{
						Toast.makeText(getActivity(), "请填写合法的密码", Toast.LENGTH_LONG).show();
						passwdEditText.requestFocus();
						passwdEditText.setSelection(passwd.length());
						return;
					}

					// The spinner and the disabled button prevent repeat taps while a request is
					// pending. SigninHandler restores both for every code it handles.
					progressBar.setVisibility(View.VISIBLE);
					signinButton.setEnabled(false);
					
					SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
					syncIndex.signin(loginId, passwd);
					
					syncIndex.setSigninCallBack(new SigninCallBack()
					{
						@Override
						public void OnSigninCallBack(int result, String resulttext)
						{
							// Only a successful sign-in goes on to syncUser. syncUser's own code
							// is then what reaches SigninHandler, so a failing syncUser lands in
							// whichever branch its code matches.
							if (result == 1)
							{
								SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
								syncHome.syncUser(50);
								syncHome.setOnSyncUserCallBack(new SyncUserCallBack()
								{
									@Override
									public void OnSyncUserCallBack(int result, UserAccount userAccount)
									{
										if (result == 1)
										{
											// When the user record loads, its primid is saved and
											// the login data is reloaded before HomeActivity is
											// opened.
											Setting.saveBid(userAccount.primid);
											Setting.getLoginData();
										}
										signinHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
							else
							{
								signinHandler.obtainMessage(result).sendToTarget();
							}
						}
					});
				}
			});
			
			return rootView;
		}
		
		/**
		 * Holds the fragment through a WeakReference so that a pending message does not keep a
		 * destroyed fragment reachable.
		 */
		static class SigninHandler extends Handler
		{
			private SigninFragment theSigninFragment = null;
			
			private WeakReference<SigninFragment> signinFragment = null;
			public SigninHandler(SigninFragment signinFragment)
			{
				this.signinFragment = new WeakReference<SigninFragment>(signinFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				// Drops the message if the fragment has been collected, is detached from its
				// activity, or its activity is finishing. The steps below touch both views and the
				// activity.
				theSigninFragment = signinFragment.get();
				if (theSigninFragment == null || theSigninFragment.getActivity() == null || theSigninFragment.getActivity().isFinishing())
				{
					return;
				}
				
				progressBar.setVisibility(View.GONE);
				theSigninFragment.signinButton.setEnabled(true);
				
				// Code 1 opens HomeActivity and finishes this screen. Codes -1, -2, -3 and -100
				// each have their own toast. Every other code, including any non-1 code from
				// syncUser, gets the generic wrong-account-or-password toast.
				if (msg.what == 1)
				{
					theSigninFragment.startActivity(new Intent(theSigninFragment.getActivity(), HomeActivity.class));
					theSigninFragment.getActivity().finish();
				}
				else if (msg.what == -1)
				{
					Toast.makeText(theSigninFragment.getActivity(), "请输入合法的账号和密码", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -2)
				{
					Toast.makeText(theSigninFragment.getActivity(), "登录失败，账号不存在", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -3)
				{
					Toast.makeText(theSigninFragment.getActivity(), "登录失败，密码错误", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -100)
				{
					Toast.makeText(theSigninFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(theSigninFragment.getActivity(), "登录失败，账号或密码错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * The registration page, by phone or by email. The send button requests a captcha and, on
	 * success, starts a 60-tick countdown through timer and TimerHandler. The signup button checks
	 * all four fields, calls signup, and then follows the same syncUser chain as sign-in.
	 */
	public static class SignupFragment extends Fragment
	{
		ToggleButton toggleButton = null;
		TextView registerTypeTipTextView = null;
		EditText idEditText = null;
		EditText captchaEditText = null;
		Button sendButton = null;
		EditText usernameEditText = null;
		EditText passwdEditText = null;
		Button signupButton = null;
		
		/**
		 * The countdown timer that is running. Either send handler sets it after a successful
		 * send. TimerHandler cancels and clears it when the countdown ends or when the fragment is
		 * gone.
		 */
		private Timer timer = null;
		/**
		 * One TimerHandler per fragment, and its counter carries over from one countdown to the
		 * next.
		 */
		TimerHandler timeHandler = new TimerHandler(this);
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_signup, container, false);
			
			toggleButton = (ToggleButton) rootView.findViewById(R.id.signup_fragment_registertype);
			registerTypeTipTextView = (TextView) rootView.findViewById(R.id.signup_fragment_registertype_tip);
			signupButton = (Button) rootView.findViewById(R.id.signup_fragment_signupbtn);
			sendButton = (Button) rootView.findViewById(R.id.signup_fragment_captchasendbtn);
			usernameEditText = (EditText) rootView.findViewById(R.id.signup_fragment_username);
			idEditText = (EditText) rootView.findViewById(R.id.signup_fragment_id);
			captchaEditText = (EditText) rootView.findViewById(R.id.signup_fragment_captcha);
			passwdEditText = (EditText) rootView.findViewById(R.id.signup_fragment_passwd);
			
			if (Setting.getInstanceBundleValue("ACTIVITY").equals("IndexActivity"))
			{
				// Only "1" and "2" are applied. A bundle without this key leaves the toggle in its
				// layout default.
				if (Setting.getInstanceBundleValue("signup_registertype").equals("2") || Setting.getInstanceBundleValue("signup_registertype").equals("1"))
				{
					if (Setting.getInstanceBundleValue("signup_registertype").equals("2"))
						toggleButton.setChecked(false);
					else 
						toggleButton.setChecked(true);
					Setting.instanceBundle.remove("signup_registertype");
				}
				if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signup_id")) )
				{
					idEditText.setText(Setting.getInstanceBundleValue("signup_id"));
					Setting.instanceBundle.remove("signup_id");
				}
			}

			// The initial label, hint and input type are set before the listener is attached. As a
			// result, restoring the toggle above neither clears the restored id nor shows the
			// switch toast.
			if (toggleButton.isChecked())
			{
				registerTypeTipTextView.setText("+86");
				idEditText.setHint("手机");
				idEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			else
			{
				registerTypeTipTextView.setText("邮箱");
				idEditText.setHint("");
				idEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
			// Switching type empties the id field, since a value of the old type would fail the
			// other type's check.
			toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						registerTypeTipTextView.setText("+86");
						idEditText.setText("");
						idEditText.setHint("手机");
						idEditText.setInputType(InputType.TYPE_CLASS_PHONE);
						Toast.makeText(getActivity(), "使用手机注册", Toast.LENGTH_LONG).show();
					}
					else
					{
						registerTypeTipTextView.setText("邮箱");
						idEditText.setText("");
						idEditText.setHint("");
						idEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						Toast.makeText(getActivity(), "使用邮箱注册", Toast.LENGTH_LONG).show();
					}
				}
			});
			
			// These three values are restored without the ACTIVITY check used above. Each key is
			// removed once it has been applied.
			if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signup_captcha")) )
			{
				captchaEditText.setText(Setting.getInstanceBundleValue("signup_captcha"));
				Setting.instanceBundle.remove("signup_captcha");
			}
			if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signup_username")) )
			{
				usernameEditText.setText(Setting.getInstanceBundleValue("signup_username"));
				Setting.instanceBundle.remove("signup_username");
			}
			if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("signup_passwd")) )
			{
				passwdEditText.setText(Setting.getInstanceBundleValue("signup_passwd"));
				Setting.instanceBundle.remove("signup_passwd");
			}
			
			
			// Each send handler is created once with this listener, on the main thread, and then
			// reused for every tap.
			sendButton.setOnClickListener(new OnClickListener()
			{
				private String id = "";
				
				SendHandler sendHandler = new SendHandler(SignupFragment.this);
				EmailSendHandler emailSendHandler = new EmailSendHandler(SignupFragment.this);
				
				@Override
				public void onClick(View view)
				{
					id = idEditText.getText().toString().trim();
					
					// In phone mode an SMS captcha is requested and handled by SendHandler. In
					// email mode an email captcha is requested and handled by EmailSendHandler.
					// Either way the button shows the sending text and stays disabled until its
					// handler starts the countdown or re-enables it.
					if (toggleButton.isChecked())
					{
						if ( ! Functions.isMobileNumber(id) )
						{
							Toast.makeText(getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
							idEditText.requestFocus();
							idEditText.setSelection(id.length());
							return;
						}
						
						progressBar.setVisibility(View.VISIBLE);
						
						sendButton.setText("发送中");
						sendButton.setEnabled(false);
						
						SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
						syncIndex.sendHSMSCaptcha(id);
						
						syncIndex.setSendSMSCaptchaCallBack(new SendSMSCaptchaCallBack()
						{	
							@Override
							public void OnSendHSMSCaptchaCallBack(int result, String resulttext)
							{
								sendHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
					else
					{
						if ( ! Functions.isEmail(id) )
						{
							Toast.makeText(getActivity(), "请填写有效的邮箱", Toast.LENGTH_LONG).show();
							idEditText.requestFocus();
							idEditText.setSelection(id.length());
							return;
						}
						
						progressBar.setVisibility(View.VISIBLE);
						
						sendButton.setText("发送中");
						sendButton.setEnabled(false);
						
						SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
						syncIndex.sendEmailCaptcha(id);
						
						syncIndex.setSendEmailCaptchaCallBack(new SendEmailCaptchaCallBack()
						{	
							@Override
							public void OnSendEmailCaptchaCallBack(int result, String resulttext)
							{
								emailSendHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
				}
			});
			
			signupButton.setOnClickListener(new OnClickListener()
			{
				SignupHandler signupHandler = new SignupHandler(SignupFragment.this);
				
				private String username = "";
				private String id = "";
				private String captcha = "";
				private String passwd = "";
				
				@Override
				public void onClick(View view)
				{
					id = idEditText.getText().toString().trim();
					if (toggleButton.isChecked())
					{
						if (! Functions.isMobileNumber(id) )
						{
							idEditText.requestFocus();
							idEditText.setSelection(id.length());
							Toast.makeText(getActivity(), "请填写合法的手机号", Toast.LENGTH_LONG).show();
							return;
						}
					}
					else
					{
						if (! Functions.isEmail(id))
						{
							idEditText.requestFocus();
							idEditText.setSelection(id.length());
							Toast.makeText(getActivity(), "请填写合法的邮箱", Toast.LENGTH_LONG).show();
							return;
						}
					}

					captcha = captchaEditText.getText().toString().trim();
					// The captcha must be 4 to 8 characters after trimming. Unlike the
					// forget-password page, digits are not required here.
					if (captcha.length() < 4 || captcha.length() > 8)
					{
						captchaEditText.requestFocus();
						captchaEditText.setSelection(captcha.length());
						Toast.makeText(getActivity(), "请填写合法的验证码", Toast.LENGTH_LONG).show();
						return;
					}
					
					
					// The username must be 1 to 30 characters and the password 6 to 30, both after
					// trimming. The first field that fails takes focus.
					username = usernameEditText.getText().toString().trim();
					if (username.length() < 1 || username.length() > 30)
					{
						usernameEditText.requestFocus();
						usernameEditText.setSelection(username.length());
						Toast.makeText(getActivity(), "请填写合法的姓名", Toast.LENGTH_LONG).show();
						return;
					}
					
					passwd = passwdEditText.getText().toString().trim();
					if (passwd.length() < 6 || passwd.length() > 30)
					{
						passwdEditText.requestFocus();
						passwdEditText.setSelection(passwd.length());
						Toast.makeText(getActivity(), "请填写合法的密码", Toast.LENGTH_LONG).show();
						return;
					}
						
					progressBar.setVisibility(View.VISIBLE);
					signupButton.setEnabled(false);
					
					SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
					syncIndex.signup(username, (toggleButton.isChecked() ? id : ""), (toggleButton.isChecked() ? "" : id), captcha, passwd);
					syncIndex.setSignupCallBack(new SignupCallBack()
					{
						@Override
						public void OnSignupCallBack(int result, String resulttext)
						{
							// As with sign-in, only success goes on to syncUser, and syncUser's
							// code is what SignupHandler receives.
							if (result == 1)
							{
								SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
								syncHome.syncUser(50);
								syncHome.setOnSyncUserCallBack(new SyncUserCallBack()
								{
									@Override
									public void OnSyncUserCallBack(int result,
											UserAccount userAccount)
									{
										if (result == 1)
										{
											Setting.saveBid(userAccount.primid);
											Setting.getLoginData();	
										}
										signupHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
							else
							{
								signupHandler.obtainMessage(result).sendToTarget();
							}
						}
					});
				}
			});
			return rootView;
		}
		
		/**
		 * Handles the result of the email captcha request. Code 1 starts a Timer whose task posts
		 * message 1 to timeHandler immediately and then every 1000 ms. The send button stays
		 * disabled until TimerHandler ends the countdown. Any other code restores the button's
		 * text and enables it, then shows the toast for -2, -5 or -1, or a network toast for
		 * anything else. The spinner is hidden in both cases.
		 */
		static class EmailSendHandler extends Handler
		{
			private WeakReference<SignupFragment> signupFragment = null;
			SignupFragment theSignupFragment = null;
			
			public EmailSendHandler(SignupFragment signupFragment)
			{
				this.signupFragment = new WeakReference<SignupFragment>(signupFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				theSignupFragment = signupFragment.get();
				if (theSignupFragment == null || theSignupFragment.getActivity() == null || theSignupFragment.getActivity().isFinishing())
				{
					return;
				}

				// The timer task runs on the Timer's own thread and only posts a message, so every
				// button change still happens in TimerHandler on the main thread.
				if (msg.what == 1)
				{
					Toast.makeText(theSignupFragment.getActivity(), "验证码已发送，请检查邮箱", Toast.LENGTH_LONG).show();
					theSignupFragment.timer = new Timer();
					theSignupFragment.timer.schedule(new TimerTask()
					{
						@Override
						public void run() {
							theSignupFragment.timeHandler.obtainMessage(1).sendToTarget();
						}
					}, 0, 1000);
				}
				else
				{
					theSignupFragment.sendButton.setText("发送");
					theSignupFragment.sendButton.setEnabled(true);
					
					if (msg.what == -2)
						Toast.makeText(theSignupFragment.getActivity(), "发送失败，请稍候再试", Toast.LENGTH_LONG).show();
					else if (msg.what == -5)
						Toast.makeText(theSignupFragment.getActivity(), "该邮箱号码已注册", Toast.LENGTH_LONG).show();
					else if (msg.what == -1)
						Toast.makeText(theSignupFragment.getActivity(), "请输入有效的邮箱", Toast.LENGTH_LONG).show();
					else 
						Toast.makeText(theSignupFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Handles the result of the SMS captcha request. It follows the same pattern as
		 * EmailSendHandler, but codes -300 through -303 share one rate-limit toast. The button is
		 * restored after the toast for every code except 1.
		 */
		static class SendHandler extends Handler
		{
			private WeakReference<SignupFragment> signupFragment = null;
			SignupFragment theSignupFragment = null;
			
			public SendHandler(SignupFragment signupFragment)
			{
				this.signupFragment = new WeakReference<SignupFragment>(signupFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				theSignupFragment = signupFragment.get();
				if (theSignupFragment == null || theSignupFragment.getActivity() == null || theSignupFragment.getActivity().isFinishing())
				{
					return;
				}

				if (msg.what == 1)
				{
					Toast.makeText(theSignupFragment.getActivity(), "验证码已发送，可能需要等待1分钟", Toast.LENGTH_LONG).show();
					theSignupFragment.timer = new Timer();
					theSignupFragment.timer.schedule(new TimerTask()
					{
						@Override
						public void run() {
							theSignupFragment.timeHandler.obtainMessage(1).sendToTarget();
						}
					}, 0, 1000);
				}
				else if (msg.what == -300 || msg.what == -301 || msg.what == -302 || msg.what == -303)
				{
					Toast.makeText(theSignupFragment.getActivity(), "手机号码限制发送，请稍后再试", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -5)
					Toast.makeText(theSignupFragment.getActivity(), "该手机号码已注册", Toast.LENGTH_LONG).show();
				else if (msg.what == -2)
					Toast.makeText(theSignupFragment.getActivity(), "发送太快了，请稍等再试...", Toast.LENGTH_LONG).show();
				else if (msg.what == -1)
					Toast.makeText(theSignupFragment.getActivity(), "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				else 
					Toast.makeText(theSignupFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();	

				if (msg.what != 1)
				{
					theSignupFragment.sendButton.setText("发送");
					theSignupFragment.sendButton.setEnabled(true);
				}
				
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Runs the send-button countdown on the main thread, one message per second. Trace: the
		 * first tick shows "60秒" and i drops to 59, and the tick with i at 2 shows "2秒". At i
		 * equal to 1 the label is replaced at once with "发送", the timer is cancelled and purged,
		 * and i is reset to 60. That makes 60 ticks in all.
		 */
		static class TimerHandler extends Handler
		{
			private SignupFragment theSignupFragment = null;
			
			private WeakReference<SignupFragment> signupFragment = null;
			public TimerHandler(SignupFragment signupFragment)
			{
				this.signupFragment = new WeakReference<SignupFragment>(signupFragment);
			}

			private int i = 60;
			@Override
			public void handleMessage(Message msg)
			{
				theSignupFragment = signupFragment.get();
				// When the fragment is gone or its activity is finishing, the timer is cancelled
				// so its thread stops posting messages.
				if (theSignupFragment == null || theSignupFragment.getActivity() == null || theSignupFragment.getActivity().isFinishing())
				{
					if (theSignupFragment != null && theSignupFragment.timer != null)
					{
						theSignupFragment.timer.cancel();
						theSignupFragment.timer = null;
					}
					return;
				}
				theSignupFragment.sendButton.setText(i + "秒");
				// cancel stops further runs, and purge removes the cancelled task from the timer's
				// queue before the field is cleared.
				if (i <= 1)
				{
					theSignupFragment.timer.cancel();
					theSignupFragment.timer.purge();
					theSignupFragment.timer = null;
					theSignupFragment.sendButton.setText("发送");
					theSignupFragment.sendButton.setEnabled(true);
					i = 60;
					return;
				}
				i--;
			}
		}
		
		/**
		 * Handles the final signup or syncUser code. It hides the spinner and re-enables the
		 * button first, then branches on the code.
		 */
		static class SignupHandler extends Handler
		{
			private SignupFragment theSignupFragment = null;
			
			private WeakReference<SignupFragment> signupFragment = null;
			public SignupHandler(SignupFragment signupFragment)
			{
				this.signupFragment = new WeakReference<SignupFragment>(signupFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				theSignupFragment = signupFragment.get();
				if (theSignupFragment == null || theSignupFragment.getActivity() == null || theSignupFragment.getActivity().isFinishing())
				{
					return;
				}
				
				progressBar.setVisibility(View.GONE);
				theSignupFragment.signupButton.setEnabled(true);
				
				// Code 1 opens InitUserInfoActivity and finishes this screen. For -1 and -7, the
				// wording depends on the toggle state at the moment the message is handled. Codes
				// not listed get the generic failure toast.
				if (msg.what == 1)
				{
					theSignupFragment.startActivity(new Intent(theSignupFragment.getActivity(), InitUserInfoActivity.class));
					theSignupFragment.getActivity().finish();
				}
				else if (msg.what == -100)
				{
					Toast.makeText(theSignupFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -1)
				{
					if (theSignupFragment.toggleButton.isChecked())
						Toast.makeText(theSignupFragment.getActivity(), "请填写合法的手机号码", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSignupFragment.getActivity(), "请填写合法的邮箱", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -2)
				{
					Toast.makeText(theSignupFragment.getActivity(), "请填写有效的验证码", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -3)
				{
					Toast.makeText(theSignupFragment.getActivity(), "请填写有效的密码", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -4)
				{
					Toast.makeText(theSignupFragment.getActivity(), "请填写合法的姓名", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -5)
				{
					Toast.makeText(theSignupFragment.getActivity(), "验证码错误", Toast.LENGTH_LONG).show();
				}
				else if (msg.what == -7)
				{
					if (theSignupFragment.toggleButton.isChecked())
						Toast.makeText(theSignupFragment.getActivity(), "注册失败，该手机已经存在", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theSignupFragment.getActivity(), "注册失败，该邮箱已经存在", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(theSignupFragment.getActivity(), "注册失败，请联系我们", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Recovers an account by captcha, where the id may be a phone number or an email. The send
	 * button requests a captcha for that id. The other button signs in with the id and captcha
	 * through signinByCaptcha and, after syncUser, opens ForgetPasswdSetActivity with both values.
	 */
	public static class ForgetPasswdFragment extends Fragment
	{
		Button forgetpasswdButton = null;
		Button sendButton = null;
		EditText idEditText = null;
		EditText captchaEditText = null;
		
		private Timer timer = null;
		
		/**
		 * Created as fields, so they bind to the main looper when the fragment is constructed
		 * together with the activity. Both handlers share the timer field.
		 */
		TimerHandler timerHandler = new TimerHandler(this);
		SendHandler sendHandler = new SendHandler(this);
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_forgetpasswd, container, false);
			
			forgetpasswdButton = (Button) rootView.findViewById(R.id.forgetpasswd_fragment_forgetpasswdbtn);
			sendButton = (Button) rootView.findViewById(R.id.forgetpasswd_fragment_captchabtn);
			captchaEditText = (EditText) rootView.findViewById(R.id.forgetpasswd_fragment_captcha);
			idEditText = (EditText) rootView.findViewById(R.id.forgetpasswd_fragment_loginid);
			
			if (Setting.getInstanceBundleValue("ACTIVITY").equals("IndexActivity"))
			{
				if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_mobile")) )
				{
					idEditText.setText(Setting.getInstanceBundleValue("forgetpasswd_mobile"));
					Setting.instanceBundle.remove("forgetpasswd_mobile");
				}
				if (! Functions.isStringEmpty(Setting.getInstanceBundleValue("forgetpasswd_captcha")) )
				{
					captchaEditText.setText(Setting.getInstanceBundleValue("forgetpasswd_captcha"));
					Setting.instanceBundle.remove("forgetpasswd_captcha");
				}
			}
			
			sendButton.setOnClickListener(new OnClickListener()
			{
				private String id = "";
				@Override
				public void onClick(View v)
				{
					id = idEditText.getText().toString().trim();
					// The id passes if it satisfies either the email check or the mobile-number
					// check.
					if (! Functions.isEmail(id) && ! Functions.isMobileNumber(id))
					{
						Toast.makeText(getActivity(), "请填写合法的手机号码或邮箱", Toast.LENGTH_LONG).show();
						idEditText.requestFocus();
						idEditText.setSelection(id.length());
						return;
					}
			
					progressBar.setVisibility(View.VISIBLE);
					sendButton.setText("发送中");
					sendButton.setEnabled(false);
					
					SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
					// Email is tested first, so an id that passes both checks takes the email
					// captcha path.
					if (Functions.isEmail(id))
					{
						syncIndex.sendEmailCaptchaForForgetPasswd(id);
						syncIndex.setSendEmailCaptchaForForgetPasswdCallBack(new SendEmailCaptchaForForgetPasswdCallBack()
						{
							@Override
							public void OnSendEmailCaptchaForForgetPasswdCallBack(int result, String resulttext)
							{
								sendHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
					else
					{
						syncIndex.sendHSMSCaptchaForForgetPasswd(id);
						syncIndex.setSendSMSCaptchaForForgetPasswdCallBack(new SendSMSCaptchaForForgetPasswdCallBack()
						{
							@Override
							public void OnSendHSMSCaptchaForForgetPasswdCallBack(int result, String resulttext)
							{
								sendHandler.obtainMessage(result).sendToTarget();
							}
						});
					}
				}
			});
			
			forgetpasswdButton.setOnClickListener(new OnClickListener()
			{
				private String id = "";
				private String captcha = "";
				
				@Override
				public void onClick(View v)
				{
					id = idEditText.getText().toString().trim();
					if(! Functions.isEmail(id) && ! Functions.isMobileNumber(id))
					{
						Toast.makeText(getActivity(), "请填写合法的手机号码或邮箱", Toast.LENGTH_LONG).show();
						idEditText.requestFocus();
						idEditText.setSelection(id.length());
						return;
					}
					captcha = captchaEditText.getText().toString().trim();
					// Here the captcha must be 4 to 8 characters and must also pass
					// Functions.isNumeric.
					if (captcha.length() < 4 || captcha.length() > 8 || !Functions.isNumeric(captcha))
					{
						Toast.makeText(getActivity(), "请输入合法的验证码", Toast.LENGTH_LONG).show();
						captchaEditText.requestFocus();
						captchaEditText.setSelection(captcha.length());
						return;
					}
					forgetpasswdButton.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);

					SyncIndex syncIndex = new SyncIndex(Setting.indexURL, Setting.encoding, getActivity());
					syncIndex.signinByCaptcha(id, captcha);
					syncIndex.setSigninByCaptchaCallBack(new SigninByCaptchaCallBack()
					{
						// Created when the callback object is built inside onClick, so each tap
						// gets its own handler on the main looper.
						ForgetPasswdHandler forgetPasswdHandler = new ForgetPasswdHandler(ForgetPasswdFragment.this);
						@Override
						public void OnSigninByCaptchaCallBack(int result, String resulttext)
						{
							if (result == 1)
							{
								SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
								syncHome.syncUser(50);
								syncHome.setOnSyncUserCallBack(new SyncUserCallBack()
								{
									@Override
									public void OnSyncUserCallBack(int result, UserAccount userAccount)
									{
										if (result == 1)
										{
											Setting.saveBid(userAccount.primid);
											Setting.getLoginData();
										}
										forgetPasswdHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
							else
							{
								forgetPasswdHandler.obtainMessage(result).sendToTarget();
							}
						}
					});
				}
			});
			
			return rootView;
		}
		
		/**
		 * Handles the result of the recovery captcha request. It chooses email or phone wording by
		 * re-reading the id field when the message arrives. Code 1 starts the same one-second
		 * timer as the signup page and leaves the button disabled. Any other code re-enables the
		 * button and shows a toast for -2, -4, -100 or anything else.
		 */
		static class SendHandler extends Handler
		{
			ForgetPasswdFragment theForgetPasswdFragment = null;
			private WeakReference<ForgetPasswdFragment> forgetPasswdFragment = null;
			public SendHandler(ForgetPasswdFragment forgetPasswdFragment)
			{
				this.forgetPasswdFragment = new WeakReference<ForgetPasswdFragment>(forgetPasswdFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				theForgetPasswdFragment = forgetPasswdFragment.get();
				if (theForgetPasswdFragment == null || theForgetPasswdFragment.getActivity() == null || theForgetPasswdFragment.getActivity().isFinishing())
				{
					return;
				}

				if (msg.what == 1)
				{
					if (Functions.isEmail(theForgetPasswdFragment.idEditText.getText().toString().trim()))
						Toast.makeText(theForgetPasswdFragment.getActivity(), "验证码已发往邮箱，请检查邮箱", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(theForgetPasswdFragment.getActivity(), "验证码已发往手机，可能需要等待1分钟", Toast.LENGTH_LONG).show();
					theForgetPasswdFragment.timer = new Timer();
					theForgetPasswdFragment.timer.schedule(new TimerTask()
					{
						@Override
						public void run()
						{
							theForgetPasswdFragment.timerHandler.obtainMessage(1).sendToTarget();
						}
					}, 0, 1000);
				}
				else
				{
					theForgetPasswdFragment.sendButton.setText("发送");
					theForgetPasswdFragment.sendButton.setEnabled(true);
					
					if (msg.what == -2)
					{
						if (Functions.isEmail(theForgetPasswdFragment.idEditText.getText().toString().trim()))
							Toast.makeText(theForgetPasswdFragment.getActivity(), "发送失败，邮箱没有注册", Toast.LENGTH_LONG).show();
						else
							Toast.makeText(theForgetPasswdFragment.getActivity(), "发送失败，手机没有注册", Toast.LENGTH_LONG).show();
					}
					else if (msg.what == -4)
					{
						Toast.makeText(theForgetPasswdFragment.getActivity(), "用户不存在或未绑定手机号码", Toast.LENGTH_LONG).show();
					}
					else if (msg.what == -100)
					{
						Toast.makeText(theForgetPasswdFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(theForgetPasswdFragment.getActivity(), "发送失败，请与我们联系或稍后再试", Toast.LENGTH_LONG).show();
					}
				}
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Runs the same 60-tick countdown as SignupFragment's TimerHandler, ending with the send
		 * button re-enabled and i reset to 60.
		 */
		static class TimerHandler extends Handler
		{
			private ForgetPasswdFragment theForgetPasswdFragment = null;
			
			private WeakReference<ForgetPasswdFragment> forgetPasswdFragment = null;
			public TimerHandler(ForgetPasswdFragment forgetPasswdFragment)
			{
				this.forgetPasswdFragment = new WeakReference<ForgetPasswdFragment>(forgetPasswdFragment);
			}

			private int i = 60;
			@Override
			public void handleMessage(Message msg)
			{
				theForgetPasswdFragment = forgetPasswdFragment.get();
				if (theForgetPasswdFragment == null || theForgetPasswdFragment.getActivity() == null || theForgetPasswdFragment.getActivity().isFinishing())
				{
					if (theForgetPasswdFragment != null && theForgetPasswdFragment.timer != null)
					{
						theForgetPasswdFragment.timer.cancel();
						theForgetPasswdFragment.timer = null;
					}
					return;
				}
				theForgetPasswdFragment.sendButton.setText(i + "秒");
				if (i <= 1)
				{
					theForgetPasswdFragment.timer.cancel();
					theForgetPasswdFragment.timer.purge();
					theForgetPasswdFragment.timer = null;
					theForgetPasswdFragment.sendButton.setEnabled(true);
					theForgetPasswdFragment.sendButton.setText("发送");
					i = 60;
					return;
				}
				i--;
			}
		}
		
		/**
		 * Handles the code from signinByCaptcha, or from syncUser when that sign-in succeeded. It
		 * restores the button and hides the spinner before branching.
		 */
		static class ForgetPasswdHandler extends Handler
		{
			private ForgetPasswdFragment theForgetPasswdFragment = null;
			
			private WeakReference<ForgetPasswdFragment> forgetPasswdFragment = null;
			public ForgetPasswdHandler(ForgetPasswdFragment forgetPasswdFragment)
			{
				this.forgetPasswdFragment = new WeakReference<ForgetPasswdFragment>(forgetPasswdFragment);
			}

			@Override
			public void handleMessage(Message msg)
			{
				theForgetPasswdFragment = forgetPasswdFragment.get();
				if (theForgetPasswdFragment == null || theForgetPasswdFragment.getActivity() == null || theForgetPasswdFragment.getActivity().isFinishing())
				{
					return;
				}
				
				theForgetPasswdFragment.forgetpasswdButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
				// On success, the trimmed captcha and id are read again from the fields and passed
				// as the "captcha" and "loginid" extras, and this screen is finished. Other codes
				// except -100 get a toast whose wording depends on whether the field holds an
				// email.
				if (msg.what == 1)
				{
					Intent intent = new Intent(theForgetPasswdFragment.getActivity(), ForgetPasswdSetActivity.class);
					intent.putExtra("captcha", theForgetPasswdFragment.captchaEditText.getText().toString().trim());
					intent.putExtra("loginid", theForgetPasswdFragment.idEditText.getText().toString().trim());
					theForgetPasswdFragment.getActivity().startActivity(intent);
					theForgetPasswdFragment.getActivity().finish();
				}
				else if (msg.what == -100)
				{
					Toast.makeText(theForgetPasswdFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				}
				else if (Functions.isEmail(theForgetPasswdFragment.idEditText.getText().toString().trim()))
				{
					Toast.makeText(theForgetPasswdFragment.getActivity(), "邮箱或验证码错误", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(theForgetPasswdFragment.getActivity(), "手机或验证码错误", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * A non-static inner class, so it can reach the owning activity's viewPager and page
	 * fragments.
	 */
	public class SMSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			SmsMessage[] messages = getMessagesFromIntent(intent);
			for (SmsMessage message : messages)
			{
				String smsContent = message.getDisplayMessageBody();
				// the six characters after the marker text are the captcha
				int captchaIndex = smsContent.indexOf("验证码为");
				// The marker is four characters long and is followed by a six-character code, so
				// the text must reach at least ten characters past the marker's start. For
				// example, a marker at index 5 needs a length of at least 15, and substring(9, 15)
				// is taken.
				if (captchaIndex < 0 || smsContent.length() < captchaIndex + 10)
				{
					continue;
				}
				String hsmscaptcha = smsContent.substring(captchaIndex+4, captchaIndex+10);
				// While the forget-password page is shown, its field receives the code. Otherwise
				// the signup field does, or the forget-password field if the signup view has not
				// been created.
				if (viewPager.getCurrentItem() != 2 && signupFragment.captchaEditText != null)
				{
					signupFragment.captchaEditText.setText(hsmscaptcha);
				}
				else if (forgetPasswdFragment.captchaEditText != null)
				{
					forgetPasswdFragment.captchaEditText.setText(hsmscaptcha);
				}
				// Vibrates and shows a toast once for each message part that yielded a code.
				if ( ! Functions.isStringEmpty(hsmscaptcha) )
				{
					Vibrator vibrator = (Vibrator) IndexActivity.this.getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
					Toast.makeText(context, "收到短信验证码", Toast.LENGTH_LONG).show();
				}
			}
			
		}
		
		/**
		 * Expects the "pdus" extra that the SMS broadcast carries, one byte array per PDU. It
		 * copies them into a byte[][] and decodes each with createFromPdu, giving one SmsMessage
		 * per PDU. onReceive scans each decoded part on its own.
		 */
		public SmsMessage[] getMessagesFromIntent(Intent intent)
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
	
	/**
	 * The about page, whose only behaviour is the contact row.
	 */
	public static class AboutFragment extends Fragment
	{
		private LinearLayout contactUsLinearLayout = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment_about, container, false);
			
			contactUsLinearLayout = (LinearLayout) rootView.findViewById(R.id.about_fragment_contactus_outline);
			contactUsLinearLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// ACTION_DIAL opens the dialer with the number filled in but places no call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:01234567890")));
				}
			});
			
			return rootView;
		}
	}
}
