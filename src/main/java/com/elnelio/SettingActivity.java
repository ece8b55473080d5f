/*
 * Displays and edits the signed-in user's profile in a four-page ViewPager: basic details,
 * personal conditions, requirements for a partner, and a credit page with an ID photo and a status
 * toggle. Each fragment fills its views from the shared static Setting.userInfo or
 * Setting.userRequirement inside an InitHandler. Its click handlers change that shared object in
 * place and then send the whole record through SyncHome. On result 1 the callback swaps in the
 * returned object. It then posts the result code to a handler that refreshes the page, the credit
 * page and the activity header. The static progressBar, initHandler, creditFragment and database
 * helpers are assigned in onCreate and initDB, so fragment code that touches them expects the
 * activity to have been created first. The activity also uploads a new avatar chosen in
 * PhotoSelectorActivity. It shows an alert banner while the dbSysNofitication count for
 * alertSetting is below 3.
 */
package com.elnelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.base.HomePage;
import com.elnelio.data.Credit;
import com.elnelio.data.CreditContent;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBCredit;
import com.elnelio.data.DBIdVerify;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserPhoto;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.Env;
import com.elnelio.lib.FileUtils;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncFans;
import com.elnelio.sync.SyncHome;
import com.elnelio.widget.ImageMagickFunction;
import com.elnelio.widget.TabFragmentPagerAdapter;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts the pager, the page labels and the avatar header. The static members let the nested static
 * fragments reach the shared progress bar, the header refresh handler and the database helpers
 * without holding an activity reference.
 */
public class SettingActivity extends ActionBarActivity {
	/**
	 * Page 0, which edits gender, name, birthday, blood type, current city, hometown and
	 * self-introduction on Setting.userInfo.
	 */
	public static class BasicFragment extends Fragment {
		/**
		 * Rewrites every view on the basic page from Setting.userInfo. It is posted once from
		 * onCreateView and again after each successful update.
		 */
		private static class InitHandler extends Handler {
			private BasicFragment theBasicFragment = null;
			/**
			 * A weak reference means a message still in the queue does not keep a destroyed
			 * fragment alive.
			 */
			private WeakReference<BasicFragment> basicFragment = null;
			public InitHandler(BasicFragment basicFragment) {
				this.basicFragment = new WeakReference<BasicFragment>(basicFragment);
			}
			/**
			 * The weak reference is re-read on every message, and theBasicFragment only holds it
			 * for the length of this call.
			 */
			public void handleMessage(Message msg) {
				this.theBasicFragment = this.basicFragment.get();
				// If any of these three checks fails, the message is dropped silently. A refresh
				// that arrives after the screen has closed does nothing.
				if (this.theBasicFragment == null) return;
				if(this.theBasicFragment.getActivity() == null) return;
				if(this.theBasicFragment.getActivity().isFinishing()) return;
				// This must run before dbCity is used below. It recreates any helper that is null
				// or no longer reports isDBOK.
				SettingActivity.initDB(this.theBasicFragment.getActivity());
				//性别
				if(Setting.userInfo.gender == 1) {
					this.theBasicFragment.genderToggleButton.setChecked(false);
				} else {
					this.theBasicFragment.genderToggleButton.setChecked(true);
				}
				//姓名
				if(!Functions.isStringEmpty(Setting.userInfo.username)) {
					this.theBasicFragment.nameTextView.setText(Setting.userInfo.username);
				} else {
					this.theBasicFragment.nameTextView.setText("-");
				}
				//生日
				if (Functions.getTimeByString(Setting.userInfo.birthday + " 00:00:00") > Functions.getTimeByString("1900-01-01 00:00:00")){
					this.theBasicFragment.birthdayTextView.setText(Functions.getAgeByBirthday(Setting.userInfo.birthday) + "岁/" + Parameters.getAnimalSignById(Parameters.getAnimalSignIdByBirthday(Setting.userInfo.birthday)) + "/" + Parameters.getConstellationString(Parameters.getConstellationIdByBirthday(Setting.userInfo.birthday)));
				} else {
					this.theBasicFragment.birthdayTextView.setText("-");
				}
				//血型
				if(Setting.userInfo.blood > 0) {
					// Blood is stored 1-based, as 1 to 5 from the dialog, while the lookup is
					// 0-based. For example, a stored 3 reads index 2, and 0 means unset.
					this.theBasicFragment.bloodTextView.setText(Parameters.getBloodString(Setting.userInfo.blood - 1));
				} else {
					this.theBasicFragment.bloodTextView.setText("-");
				}
				//现居
				if(Setting.userInfo.live > 0) {
					// live and hometown are city ids that dbCity expands into a full location
					// string. A value of 0 or below shows "-".
					this.theBasicFragment.liveTextView.setText(SettingActivity.dbCity.getFullLocationString(Setting.userInfo.live));
				} else {
					this.theBasicFragment.liveTextView.setText("-");
				}
				//故乡
				if(Setting.userInfo.hometown > 0) {
					this.theBasicFragment.homeTownTextView.setText(SettingActivity.dbCity.getFullLocationString(Setting.userInfo.hometown));
				} else {
					this.theBasicFragment.homeTownTextView.setText("-");
				}
				//自我介绍
				if(!Functions.isStringEmpty(Setting.userInfo.description)) {
					this.theBasicFragment.descriptionTextView.setText(Setting.userInfo.description);
				} else {
					this.theBasicFragment.descriptionTextView.setText("-");
				}
			
			}
		}
		
		/**
		 * This is a field initializer, so the handler exists before onCreateView posts its first
		 * refresh.
		 */
		private InitHandler initBasicHandler = new InitHandler(this);
		/**
		 * It is static and reassigned in every onCreateView. The static updateUserInfo callback
		 * therefore reports to the most recently created BasicFragment.
		 */
		private static UpdateUserInfoHandler updateUserInfoHandler = null;
		/**
		 * Receives the SyncHome result code as msg.what. A value of 1 refreshes this page, the
		 * credit page and the activity header. A value of -100 shows the retry-network toast, and
		 * any other value shows the update-failed toast. The progress bar is hidden in all three
		 * cases.
		 */
		private static class UpdateUserInfoHandler extends Handler {
			private BasicFragment theBasicFragment = null;
			private WeakReference<BasicFragment> basicFragment = null;
			public UpdateUserInfoHandler(BasicFragment basicFragment) {
				this.basicFragment = new WeakReference<BasicFragment>(basicFragment);
			}
			public void handleMessage(Message msg) {
				this.theBasicFragment = this.basicFragment.get();
				if (this.theBasicFragment == null) return;
				if(this.theBasicFragment.getActivity() == null) return;
				if(this.theBasicFragment.getActivity().isFinishing()) return;
				if(msg.what == 1) {
					this.theBasicFragment.initBasicHandler.obtainMessage().sendToTarget();
					// The credit page is refreshed too because its status toggle and ID photo are
					// read from the replaced Setting.userInfo.
					SettingActivity.creditFragment.initHandler.obtainMessage().sendToTarget();
					SettingActivity.initHandler.obtainMessage().sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(this.theBasicFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.theBasicFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
		
		
		ToggleButton genderToggleButton = null;
		
		private LinearLayout nameLinearLayout = null;
		private TextView nameTextView = null;
		
		private LinearLayout birthdayLinearLayout = null;
		private TextView birthdayTextView = null;
		
		private LinearLayout bloodLinearLayout = null;
		private TextView bloodTextView = null;
		
		private LinearLayout liveLinearLayout = null;
		TextView liveTextView = null;
		
		private LinearLayout homeTownLinearLayout = null;
		TextView homeTownTextView = null;
		
		
		private LinearLayout descriptionLinearLayout = null;
		private TextView descriptionTextView = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the ViewPager adds the returned view itself.
			View rootView = inflater.inflate(R.layout.fragment_setting_basic,container, false);
			this.genderToggleButton = (ToggleButton)rootView.findViewById(R.id.settingbasic_fragment_gender);
			this.nameLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_nameoutline);
			this.nameTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_name);	
			this.birthdayLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_birthdayoutline);
			this.birthdayTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_birthday);	
			this.bloodLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_bloodoutline);
			this.bloodTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_blood);	
			this.liveLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_liveoutline);
			this.liveTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_live);	
			this.homeTownLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_hometownoutline);
			this.homeTownTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_hometown);
			this.descriptionLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingbasic_fragment_descriptionoutline);
			this.descriptionTextView = (TextView)rootView.findViewById(R.id.settingbasic_fragment_description);			
			
			// This is set before any listener below can call updateUserInfo, because that method's
			// callback posts to this static field.
			SettingActivity.BasicFragment.updateUserInfoHandler = new UpdateUserInfoHandler(this);
		
			this.genderToggleButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The dialog always preselects item 0, whatever the current gender is.
					final String[] items={"男","女"};
					AlertDialog alertDialog = new AlertDialog.Builder(BasicFragment.this.getActivity()).setSingleChoiceItems(items,  0, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							// Picking the value already stored returns before dismiss, so no
							// request is sent and the dialog stays open.
							if(which == 0) {
								if(Setting.userInfo.gender == 2) return;
								Setting.userInfo.gender = 2;
							} else {
								if(Setting.userInfo.gender == 1) return;
								Setting.userInfo.gender = 1;
							}
							// The edit is written to Setting.userInfo before the request, so the
							// request carries the new gender.
							updateUserInfo(SettingActivity.BasicFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
				}
			});
			// The name row is handled by SettingNameClickListener, which receives this fragment.
			this.nameLinearLayout.setOnClickListener(new SettingNameClickListener(this));
			this.birthdayLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// A birthday on or before 1900-01-01 counts as unset. The picker is then
					// seeded from Functions.getCurrentDay(1); Setting.userInfo.birthday is only
					// written when a date is set.
					if (Functions.getTimeByString(Setting.userInfo.birthday + " 00:00:00") <= Functions.getTimeByString("1900-01-01 00:00:00")){
						Calendar c= Calendar.getInstance();
						// getCurrentDay(1) returns a yyyy-MM-dd string, and the same midnight
						// suffix turns it into a timestamp for the Calendar.
						String defaultBirthday = Functions.getCurrentDay(1);
						c.setTimeInMillis(Functions.getTimeByString(defaultBirthday + " 00:00:00"));
						DatePickerDialog datePickerDialog = new DatePickerDialog(BasicFragment.this.getActivity(), new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
								// DatePicker months start at 0, so 1 is added before padding. The
								// result keeps the yyyy-MM-dd form that the checks above parse
								// with " 00:00:00" appended.
								Setting.userInfo.birthday = year + "-" + Functions.getLengthFixedString("00" + (1 + monthOfYear) , 2, "0") + "-" + Functions.getLengthFixedString("00" + dayOfMonth, 2, "0");
								// The sync runs straight from onDateSet, with no check that the
								// chosen date differs from the stored one.
								SettingActivity.BasicFragment.updateUserInfo(BasicFragment.this.getActivity());
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();
					
					} else {
						Calendar c= Calendar.getInstance();
						// A valid stored birthday seeds the picker, so it opens on the user's
						// current date.
						c.setTimeInMillis(Functions.getTimeByString(Setting.userInfo.birthday + " 00:00:00"));
						DatePickerDialog datePickerDialog = new DatePickerDialog(BasicFragment.this.getActivity(), new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
								Setting.userInfo.birthday = year + "-" + Functions.getLengthFixedString("00" + (1 + monthOfYear) , 2, "0") + "-" + Functions.getLengthFixedString("00" + dayOfMonth, 2, "0");
								SettingActivity.BasicFragment.updateUserInfo(BasicFragment.this.getActivity());
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();
					}
				
					
				}
			});
			this.liveLinearLayout.setOnClickListener(new LocationClickListener(this));
			this.homeTownLinearLayout.setOnClickListener(new SettingHometownClickListener(this));
			this.bloodLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The five labels map to the stored values 1 to 5 below. No item is
					// preselected (-1), so choosing the current type still sends a request.
					final String[] items={"A型","B型","AB型","O型","其他"};
					AlertDialog alertDialog = new AlertDialog.Builder(BasicFragment.this.getActivity()).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							// Index i stores i + 1, which keeps 0 free to mean unset and matches
							// the -1 lookup in InitHandler.
							switch(which) {
							case 0 : 
								Setting.userInfo.blood = 1;
								break;
							case 1 : 
								Setting.userInfo.blood = 2;
								break;
							case 2 : 
								Setting.userInfo.blood = 3;
								break;
							case 3 : 
								Setting.userInfo.blood = 4;
								break;
							case 4 : 
								Setting.userInfo.blood = 5;
								break;	
							}
							SettingActivity.BasicFragment.updateUserInfo(BasicFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
				}
			});
			this.descriptionLinearLayout.setOnClickListener(new DescriptionLayerListener(this));
			
			
			// The first fill is posted rather than run inline. It executes after onCreateView has
			// returned the view tree.
			this.initBasicHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Sends the entire Setting.userInfo record, not just the edited field, and takes the
		 * context the SyncHome request is built with. If the result is not 1, the local edit stays
		 * in Setting.userInfo while the views are not refreshed.
		 */
		static void updateUserInfo(Context context) {
			// progressBar is assigned in SettingActivity.onCreate. Whichever update handler
			// receives the result hides it again.
			SettingActivity.progressBar.setVisibility(View.VISIBLE);
			SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding,context);
			// The arguments are positional. Any reordering must match SyncHome.updateUserInfo's
			// parameter list exactly, including the id last.
			syncHome.updateUserInfo(Setting.userInfo.username,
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
			// The callback does not touch views. It only swaps the shared object and forwards the
			// code to the static handler.
			syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack(){
				@Override
				public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
					// Only a successful result replaces the shared object with the one returned,
					// so later edits build on that copy.
					if(result == 1) Setting.userInfo = userInfo;
					BasicFragment.updateUserInfoHandler.obtainMessage(result).sendToTarget();
				}	
			});
		}
	}
	/**
	 * Page 1, which edits height, weight, marital status, income, car, house, education,
	 * occupation, title, position, ethnicity and portrait on Setting.userInfo.
	 */
	public static class InfoFragment extends Fragment {
		private static class InitHandler extends Handler {
			private InfoFragment theInfoFragment = null;
			private WeakReference<InfoFragment> infoFragment = null;
			public InitHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			/**
			 * Unlike the basic page, this refresh needs no database helper, so initDB is not
			 * called here.
			 */
			public void handleMessage(Message msg) {
				this.theInfoFragment = this.infoFragment.get();
				if (this.theInfoFragment == null) return;
				if(this.theInfoFragment.getActivity() == null) return;
				if(this.theInfoFragment.getActivity().isFinishing()) return;
				
				//身高
				if(Setting.userInfo.height > 0) {
					this.theInfoFragment.heightTextView.setText(Functions.getHeightString(Setting.userInfo.height));
				} else {
					this.theInfoFragment.heightTextView.setText("-");
				}
				//体重
				if(Setting.userInfo.weight > 0) {
					this.theInfoFragment.weightTextView.setText(Functions.getWeightString(Setting.userInfo.weight));
				} else {
					this.theInfoFragment.weightTextView.setText("-");
				}
				//婚恋状态
				if(Setting.userInfo.marry == 1) {
					this.theInfoFragment.marryToggleButton.setChecked(true);
				} else {
					this.theInfoFragment.marryToggleButton.setChecked(false);
				}
				//年收入
				if(Setting.userInfo.incoming > 0) {
					this.theInfoFragment.incomingTextView.setText(Functions.getIncomingString(Setting.userInfo.incoming));
				} else {
					this.theInfoFragment.incomingTextView.setText("-");
				}
				//有车
				if(Setting.userInfo.car == 1) {
					this.theInfoFragment.carToggleButton.setChecked(true);
				} else {
					this.theInfoFragment.carToggleButton.setChecked(false);
				}
				//有房
				if(Setting.userInfo.house > 0) {
					this.theInfoFragment.houseToggleButton.setChecked(true);
				} else {
					this.theInfoFragment.houseToggleButton.setChecked(false);
				}
				//学历
				if(Setting.userInfo.edu > 0) {
					// edu holds the dialog index directly, so the label index is edu - 1. For
					// example, a stored 6 shows getEduString(5), and a stored 0 (the NC item)
					// shows "-".
					this.theInfoFragment.eduTextView.setText(Parameters.getEduString(Setting.userInfo.edu - 1));
				} else {
					this.theInfoFragment.eduTextView.setText("-");
				}
				//职业
				if(Setting.userInfo.occupation > 0) {
					this.theInfoFragment.occupationTextView.setText(Parameters.getOccupation(Setting.userInfo.occupation - 1));
				} else {
					this.theInfoFragment.occupationTextView.setText("-");
				}
				//职称
				if(Setting.userInfo.title > 0) {
					this.theInfoFragment.titleTextView.setText(Parameters.getTitle(Setting.userInfo.title - 1));
				} else {
					this.theInfoFragment.titleTextView.setText("-");
				}
				//职位
				if(Setting.userInfo.position > 0) {
					this.theInfoFragment.positionTextView.setText(Parameters.getPosition(Setting.userInfo.position - 1));
				} else {
					this.theInfoFragment.positionTextView.setText("-");
				}

				//民族
				if(Setting.userInfo.nationalist > 0) {
					this.theInfoFragment.nationalistTextView.setText(Parameters.getNationalist(Setting.userInfo.nationalist - 1));
				} else {
					this.theInfoFragment.nationalistTextView.setText("-");
				}
				//形象
				if(!Functions.isStringEmpty(Setting.userInfo.portait)) {
					this.theInfoFragment.portraitTextView.setText(Setting.userInfo.portait);
				} else {
					this.theInfoFragment.portraitTextView.setText("-");
				}
			
			}
		}
		
		/**
		 * A per-instance refresh handler, reposted by UpdateHandler after each successful save.
		 */
		private InitHandler infoInitHandler = new InitHandler(this);
		/**
		 * Static and replaced in every onCreateView, so results reach the newest InfoFragment.
		 */
		private static UpdateHandler updateHandler = null;
		/**
		 * Uses the same codes as the basic page's handler. 1 refreshes this page, the credit page
		 * and the header; -100 and any other code show toasts; the progress bar is hidden
		 * afterwards.
		 */
		private static class UpdateHandler extends Handler {
			private InfoFragment theInfoFragment = null;
			private WeakReference<InfoFragment> infoFragment = null;
			public UpdateHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			public void handleMessage(Message msg) {
				this.theInfoFragment = this.infoFragment.get();
				if (this.theInfoFragment == null) return;
				if(this.theInfoFragment.getActivity() == null) return;
				if(this.theInfoFragment.getActivity().isFinishing()) return;
				if(msg.what == 1) {
					this.theInfoFragment.infoInitHandler.obtainMessage().sendToTarget();
					SettingActivity.creditFragment.initHandler.obtainMessage().sendToTarget();
					SettingActivity.initHandler.obtainMessage().sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(this.theInfoFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.theInfoFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
		private LinearLayout heightLinearLayout = null;
		private TextView heightTextView = null;
		
		private LinearLayout weightLinearLayout = null;
		private TextView weightTextView = null;
		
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
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_info, container, false);
			
			this.heightLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_heightoutline);
			this.heightTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_height);						
			this.weightLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_weightoutline);
			this.weightTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_weight);				
			this.marryToggleButton = (ToggleButton)rootView.findViewById(R.id.settinginfo_fragment_marry);
			this.incomingLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_incomingoutline);
			this.incomingTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_incoming);
			this.carToggleButton = (ToggleButton)rootView.findViewById(R.id.settinginfo_fragment_car);
			this.houseToggleButton = (ToggleButton)rootView.findViewById(R.id.settinginfo_fragment_house);
			this.eduLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_eduoutline);
			this.eduTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_edu);
			this.occupationLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_occupationoutline);
			this.occupationTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_occupation);
			this.titleLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_titleoutline);
			this.titleTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_title);				
			this.positionLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_positionoutline);
			this.positionTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_position);					
			this.nationalistLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_nationalistoutline);
			this.nationalistTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_nationalist);	
			this.portraitLinearLayout = (LinearLayout)rootView.findViewById(R.id.settinginfo_fragment_portraitoutline);
			this.portraitTextView = (TextView)rootView.findViewById(R.id.settinginfo_fragment_portrait);	
		
			// Assigned before the listeners are attached, so an update started from this page
			// always has a handler to post to.
			SettingActivity.InfoFragment.updateHandler = new UpdateHandler(this);
			
			// Height, weight, income, occupation, ethnicity and portrait are edited by separate
			// listener classes, each constructed with this fragment.
			this.heightLinearLayout.setOnClickListener(new HeightLayerListener(this));
			this.weightLinearLayout.setOnClickListener(new WeightDialogListener(this));
			// Tapping the toggle saves immediately. There is no confirmation and no check that the
			// value changed.
			this.marryToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// By the time onClick runs the ToggleButton has already flipped, so
					// isChecked() is the new state. Checked stores 1, as InitHandler shows it.
					if(marryToggleButton.isChecked()) {
						Setting.userInfo.marry = 1;
					} else {
						Setting.userInfo.marry = 0;
					}
					updateUserInfo(InfoFragment.this.getActivity());
				}
			});
			this.incomingLinearLayout.setOnClickListener(new IncomingDialogListener(this));
			this.carToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same pattern as the marry toggle: isChecked() is read after the flip, and
					// checked stores 1.
					if(carToggleButton.isChecked()) {
						Setting.userInfo.car = 1;
					} else {
						Setting.userInfo.car = 0;
					}
					updateUserInfo(InfoFragment.this.getActivity());
				}
			});
			// Unchecking writes 0 and checking writes 1, even if the stored house value was some
			// other positive number.
			this.houseToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same pattern: house becomes 1 when the button is now checked and 0
					// otherwise. InitHandler shows checked for any house value above 0.
					if(houseToggleButton.isChecked()) {
						Setting.userInfo.house = 1;
					} else {
						Setting.userInfo.house = 0;
					}
					updateUserInfo(InfoFragment.this.getActivity());
				}
			});
			this.eduLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The dialog index is stored as is. The NC item at index 0 stores 0, which
					// InitHandler shows as "-", and index 8 stores 8, which is looked up at index
					// 7.
					final String[] items={"NC","小学","初中","高中","中专","大专","本科","研究生","博士"};
					AlertDialog alertDialog = new AlertDialog.Builder(InfoFragment.this.getActivity()).setSingleChoiceItems(items,  -1, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							// Re-picking the stored value returns without dismissing the dialog
							// and without a request.
							if(Setting.userInfo.edu == which) return;
							Setting.userInfo.edu = which;
							updateUserInfo(SettingActivity.InfoFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
					
				}
			});
			this.occupationLinearLayout.setOnClickListener(new OccupationDialogListener(this));
			this.titleLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Title follows the same scheme as education: index stored directly, 0 shown
					// as "-", lookup at title - 1.
					final String[] items={"NC","初级","中级","副高","正高"};
					AlertDialog alertDialog = new AlertDialog.Builder(InfoFragment.this.getActivity()).setSingleChoiceItems(items,  -1, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							if(Setting.userInfo.title == which) return;
							Setting.userInfo.title = which;
							updateUserInfo(SettingActivity.InfoFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
				
				}
			});
			this.positionLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Twenty position labels. The stored value is the index, so the NC item at 0
					// shows "-".
					final String[] items={"NC","普通职员","基层管理者","中层管理者","高层管理者","市场营销","产品","运营","技术","设计","财务","人力资源","法务","IT","行政","管培生","咨询","人事","客服","秘书"};
					AlertDialog alertDialog = new AlertDialog.Builder(InfoFragment.this.getActivity()).setSingleChoiceItems(items,  -1, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							if(Setting.userInfo.position == which) return;
							Setting.userInfo.position = which;
							updateUserInfo(SettingActivity.InfoFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
				}
			});
			this.nationalistLinearLayout.setOnClickListener(new NationalistDialogListener(this));
			this.portraitLinearLayout.setOnClickListener(new PortraitDialogListener(this));
			
			// The initial fill, posted to run after the view is returned.
			this.infoInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Same request as BasicFragment.updateUserInfo. The only difference is that the result
		 * goes to InfoFragment.updateHandler, so only this page and the shared views refresh.
		 */
		static void updateUserInfo(Context context) {
			SettingActivity.progressBar.setVisibility(View.VISIBLE);
			SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding,context);
			syncHome.updateUserInfo(Setting.userInfo.username,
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
			syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack(){
				@Override
				public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
					// A successful result swaps the shared profile before the handler refreshes
					// the views from it.
					if(result == 1) Setting.userInfo = userInfo;
					InfoFragment.updateHandler.obtainMessage(result).sendToTarget();
				}	
			});
		}
	}
	/**
	 * Page 2, which edits Setting.userRequirement: must, marital status, car, house, age range,
	 * height range, education, income and description.
	 */
	public static class RequirementFragment extends Fragment {
		private static class InitHandler extends Handler {
			private RequirementFragment theRequirementFragment = null;
			private WeakReference<RequirementFragment> requirementFragment = null;
			public InitHandler(RequirementFragment requirementFragment) {
				this.requirementFragment = new WeakReference<RequirementFragment>(requirementFragment);
			}
			/**
			 * Fills the requirement views from Setting.userRequirement. It is posted from
			 * onCreateView and after each successful save.
			 */
			public void handleMessage(Message msg) {
				this.theRequirementFragment = this.requirementFragment.get();
				if (this.theRequirementFragment == null) return;
				if(this.theRequirementFragment.getActivity() == null) return;
				if(this.theRequirementFragment.getActivity().isFinishing()) return;
				if(Setting.userRequirement.must == 1) {
					this.theRequirementFragment.mustToggleButton.setChecked(true);
				} else {
					this.theRequirementFragment.mustToggleButton.setChecked(false);
				}
				// Age shows only when both bounds are positive. When min is at least max, the
				// range collapses to max alone. For example, 22 and 30 give 22-30岁, 25 and 25 give
				// 25岁, and 0 for either bound gives "-".
				if(Setting.userRequirement.minage > 0 && Setting.userRequirement.maxage > 0){
					if(Setting.userRequirement.minage >= Setting.userRequirement.maxage) {
						this.theRequirementFragment.ageTextView.setText(Setting.userRequirement.maxage + "岁");
					} else {
						this.theRequirementFragment.ageTextView.setText(Setting.userRequirement.minage + "-" + Setting.userRequirement.maxage + "岁");
					}
				} else {
					this.theRequirementFragment.ageTextView.setText("-");
				}
				// Height follows the same rule, but the collapsed case goes through
				// getHeightString while a range prints the raw numbers with a CM suffix. For
				// example, 160 and 175 give 160-175CM.
				if(Setting.userRequirement.minheight > 0 && Setting.userRequirement.maxheight > 0){
					if(Setting.userRequirement.minheight >= Setting.userRequirement.maxheight) {
						this.theRequirementFragment.heightTextView.setText(Functions.getHeightString(Setting.userRequirement.maxheight));
					} else {
						this.theRequirementFragment.heightTextView.setText(Setting.userRequirement.minheight + "-" + Setting.userRequirement.maxheight +"CM");
					}
				} else {
					this.theRequirementFragment.heightTextView.setText("-");
				}
				if(Setting.userRequirement.marry == 1) {
					this.theRequirementFragment.marryToggleButton.setChecked(true);
				} else {
					this.theRequirementFragment.marryToggleButton.setChecked(false);
				}
				if(Setting.userRequirement.car == 1) {
					this.theRequirementFragment.carToggleButton.setChecked(true);
				} else {
					this.theRequirementFragment.carToggleButton.setChecked(false);
				}
				if(Setting.userRequirement.house == 1) {
					this.theRequirementFragment.houseToggleButton.setChecked(true);
				} else {
					this.theRequirementFragment.houseToggleButton.setChecked(false);
				}
				// The requirement dialog has a tenth item at index 9. That value shows the plain
				// label at index 8 with no 以上 suffix. Values 1 to 8 append 以上, and 0 shows "-".
				if(Setting.userRequirement.edu == 9) {
					this.theRequirementFragment.eduTextView.setText(Parameters.getEduString(Setting.userRequirement.edu - 1));
				} else if(Setting.userRequirement.edu > 0){
					this.theRequirementFragment.eduTextView.setText(Parameters.getEduString(Setting.userRequirement.edu - 1) + "以上");
				} else {
					this.theRequirementFragment.eduTextView.setText("-");
				}
				// A positive income requirement shows the formatted income followed by 以上. A value
				// of 0 or below shows "-".
				if(Setting.userRequirement.incoming > 0){
					this.theRequirementFragment.incomingTextView.setText(Functions.getIncomingString(Setting.userRequirement.incoming) + "以上");
				} else {
					this.theRequirementFragment.incomingTextView.setText("-");
				}
				if(!Functions.isStringEmpty(Setting.userRequirement.description)) {
					this.theRequirementFragment.descriptionTextView.setText(Setting.userRequirement.description);
				} else {
					this.theRequirementFragment.descriptionTextView.setText("-");
				}
			}
		}
		/**
		 * The qualified name is needed because InitHandler is also the name of nested handlers in
		 * the other fragments and in SettingActivity.
		 */
		private RequirementFragment.InitHandler requirementInitHandler = new RequirementFragment.InitHandler(this);
		/**
		 * Static and replaced in each onCreateView, so updateUserRequirement reports to the newest
		 * instance.
		 */
		private static UpdateHandler updateHandler = null;
		/**
		 * Uses the same result codes as the other pages. The three refreshes are only queued, so
		 * their order just decides which runs first.
		 */
		private static class UpdateHandler extends Handler {
			private RequirementFragment theRequirementFragment = null;
			private WeakReference<RequirementFragment> requirementFragment = null;
			public UpdateHandler(RequirementFragment requirementFragment) {
				this.requirementFragment = new WeakReference<RequirementFragment>(requirementFragment);
			}
			public void handleMessage(Message msg) {
				this.theRequirementFragment = this.requirementFragment.get();
				if (this.theRequirementFragment == null) return;
				if(this.theRequirementFragment.getActivity() == null) return;
				if(this.theRequirementFragment.getActivity().isFinishing()) return;
				if(msg.what == 1) {
					SettingActivity.creditFragment.initHandler.obtainMessage().sendToTarget();
					this.theRequirementFragment.requirementInitHandler.obtainMessage().sendToTarget();
					SettingActivity.initHandler.obtainMessage().sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(this.theRequirementFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.theRequirementFragment.getActivity(), "更新失败", Toast.LENGTH_LONG).show();
				}
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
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
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_requirement,container, false);
			
			this.mustToggleButton = (ToggleButton)rootView.findViewById(R.id.settingrequirement_fragment_must);			
			this.marryToggleButton = (ToggleButton)rootView.findViewById(R.id.settingrequirement_fragment_marry);			
			this.carToggleButton = (ToggleButton)rootView.findViewById(R.id.settingrequirement_fragment_car);			
			this.houseToggleButton = (ToggleButton)rootView.findViewById(R.id.settingrequirement_fragment_house);			
			this.ageLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingrequirement_fragment_ageoutline);
			this.ageTextView = (TextView)rootView.findViewById(R.id.settingrequirement_fragment_age);			
			this.heightLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingrequirement_fragment_heightoutline);
			this.heightTextView = (TextView)rootView.findViewById(R.id.settingrequirement_fragment_height);		
			this.eduLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingrequirement_fragment_eduoutline);
			this.eduTextView = (TextView)rootView.findViewById(R.id.settingrequirement_fragment_edu);		
			this.incomingLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingrequirement_fragment_incomingoutline);
			this.incomingTextView = (TextView)rootView.findViewById(R.id.settingrequirement_fragment_incoming);			
			this.descriptionLinearLayout = (LinearLayout)rootView.findViewById(R.id.settingrequirement_fragment_descriptionoutline);
			this.descriptionTextView = (TextView)rootView.findViewById(R.id.settingrequirement_fragment_description);					
		
			// Must be assigned before any listener below calls updateUserRequirement.
			SettingActivity.RequirementFragment.updateHandler = new UpdateHandler(this);
			
			// Each toggle here saves the whole requirement record as soon as it is tapped.
			this.mustToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The toggles here follow the same rule: the post-click checked state stores 1
					// and unchecked stores 0 on the requirement, as InitHandler shows them.
					if(mustToggleButton.isChecked()) {
						Setting.userRequirement.must = 1;
					} else {
						Setting.userRequirement.must = 0;
					}
					RequirementFragment.updateUserRequirement(RequirementFragment.this.getActivity());
				}
			});
			this.marryToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(marryToggleButton.isChecked()) {
						Setting.userRequirement.marry = 1;
					} else {
						Setting.userRequirement.marry = 0;
					}
					RequirementFragment.updateUserRequirement(RequirementFragment.this.getActivity());
				}
			});
			this.carToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(carToggleButton.isChecked()) {
						Setting.userRequirement.car = 1;
					} else {
						Setting.userRequirement.car = 0;
					}
					RequirementFragment.updateUserRequirement(RequirementFragment.this.getActivity());
				}
			});
			this.houseToggleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(houseToggleButton.isChecked()) {
						Setting.userRequirement.house = 1;
					} else {
						Setting.userRequirement.house = 0;
					}
					RequirementFragment.updateUserRequirement(RequirementFragment.this.getActivity());
				}
			});
			// The age, height, income and description rows use listener classes that each receive
			// this fragment.
			this.ageLinearLayout.setOnClickListener(new SettingActivity$RequirementFragment$5(this));
			this.heightLinearLayout.setOnClickListener(new SettingActivity$RequirementFragment$6(this));
			this.eduLinearLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// Ten items, one more than the profile education dialog. Index 9 is the value
					// InitHandler shows without the 以上 suffix.
					final String[] items={"NC","小学","初中","高中","中专","大专","本科","研究生","博士","任意"};
					AlertDialog alertDialog = new AlertDialog.Builder(RequirementFragment.this.getActivity()).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {   
						@Override
						public void onClick(DialogInterface dialog, int which) {                      
							// Choosing the value already stored returns early, leaving the dialog
							// open and sending nothing.
							if(Setting.userRequirement.edu == which) return;
							Setting.userRequirement.edu = which;
							RequirementFragment.updateUserRequirement(RequirementFragment.this.getActivity());
							dialog.dismiss();                                                                      
						}                                                                                                                                                              
					}).create();
					alertDialog.show();
					
				}
			});

			this.incomingLinearLayout.setOnClickListener(new SettingActivity$RequirementFragment$8(this));
			this.descriptionLinearLayout.setOnClickListener(new SettingActivity$RequirementFragment$9(this));
			
			// The first fill of the requirement views, posted after the view tree exists.
			this.requirementInitHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		/**
		 * Sends all eleven requirement fields positionally. On result 1 the returned
		 * UserRequirement replaces the shared one before the handler refreshes the views.
		 */
		static void updateUserRequirement(Context context) {
			SettingActivity.progressBar.setVisibility(View.VISIBLE);
			SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding,context);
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
			syncHome.OnSetUpdateUserRequirementCallBack(new SyncHome.UpdateUserRequrementCallBack(){
				@Override
				public void OnSetUpdateUserRequirementCallBack(int result, UserRequirement userRequirement) {
					if(result == 1) Setting.userRequirement = userRequirement;
					RequirementFragment.updateHandler.obtainMessage(result).sendToTarget();
				}	
			});
		}
	}
	/**
	 * Page 3, with a header that shows the ID photo and the finding status toggle. Below it is a
	 * list of Credit rows read from the local DBCredit table and reloaded after sync results.
	 */
	public static class CreditFragment extends Fragment {
		private ListView creditListView = null;
		private CreditAdapter creditAdapter = new CreditAdapter();
		/**
		 * Replaced wholesale by loadList rather than appended to. The adapter reads it by position
		 * on every bind.
		 */
		List<Credit> credits = new ArrayList<Credit>(); 
		
		/**
		 * Base row count for list reads. Load-more requests add the row count on top of it.
		 */
		int offset = 100;
		/**
		 * Binds one Credit row by showing its short creation day and the names parsed from its
		 * JSON content.
		 */
		class CreditAdapter extends BaseAdapter {
			/**
			 * These view fields are overwritten on every getView call, so between calls they only
			 * point at the last bound row.
			 */
			private LinearLayout linearLayout = null;
			private TextView timeTextView = null;
			private TextView contentTextView = null;
			Gson gson = new Gson();
			/**
			 * Exposes the outer fragment so the row click listener, which receives the adapter,
			 * can reach it.
			 */
			final CreditFragment fragment = CreditFragment.this;
			@Override
			public int getCount() {
				// The ListView header is not counted here. ListView wraps the adapter and offsets
				// positions for the header itself.
				return CreditFragment.this.credits.size();
			}
			@Override
			public Object getItem(int arg0) {
				return CreditFragment.this.credits.get(arg0);
			}
			@Override
			public long getItemId(int arg0) {
				return arg0;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled rows are reused, and a row layout is inflated only when none is
				// offered.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_setting_credit_item,parent, false); 
		       	}
				this.timeTextView = (TextView)convertView.findViewById(R.id.settingcredititem_layer_time);
				this.contentTextView = (TextView)convertView.findViewById(R.id.settingcredititem_layer_credit);
				this.linearLayout = (LinearLayout)convertView.findViewById(R.id.settingcredititem_layer_creditoutline);
				// The second argument to getShortDay is false for every row.
				this.timeTextView.setText(Functions.getShortDay(CreditFragment.this.credits.get(position).createtime, false));
				
				// Content of five characters or fewer is not parsed, and contentTextView is left
				// as it is.
				if(CreditFragment.this.credits.get(position).content.length() > 5) {
					try {
						// The content is a JSON array of CreditContent. The TypeToken subclass
						// keeps the generic List type, which Gson needs to build typed elements.
						java.util.List<CreditContent> creditContents = gson.fromJson(CreditFragment.this.credits.get(position).content, new com.google.gson.reflect.TypeToken<java.util.List<CreditContent>>(){}.getType());
						List<Map<String, String>> creditList = Parameters.getCredits(creditContents, CreditFragment.this.getActivity());
						String creditString = "";
						// The names are joined with "/". The separator is added only once the
						// string is non-empty, so three names A, B and C give A/B/C.
						for(Map<String, String>map : creditList) {
							if(!Functions.isStringEmpty(creditString))  creditString += "/"; 
							creditString += map.get("name").toString();
						}
						if(CreditFragment.this.credits.get(position).type == 1) {
							this.contentTextView.setText(creditString);
						} else {
							this.contentTextView.setText(creditString);
						}
					
		
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				// A new listener is attached on every bind, carrying the current position so a
				// recycled view never keeps an old row index.
				this.linearLayout.setOnClickListener(new CreditDetailClickListener(this, position));
				
				
				return convertView;
			}

		}
		
		/**
		 * When begin is 0 or below, the list is reset first. The DB query result then replaces
		 * credits anyway, using the user's primid with begin, offset and a trailing 1.
		 */
		private void loadList(int begin,int offset) {
			if(begin <= 0) CreditFragment.this.credits = new ArrayList<Credit>();
			// Ensures dbCredit is open before the query, in case this runs before the activity's
			// own initDB.
			initDB(CreditFragment.this.getActivity());
			credits = dbCredit.getList(Setting.userAccount.primid, begin, offset,1);
		}
		
		/**
		 * Declared before its class. As a field initializer it still runs when the fragment is
		 * constructed, before onCreateView posts to it.
		 */
		private InitHandler initHandler = new InitHandler(this);
		/**
		 * Resets both paging flags, shows the progress bar, loads the ID photo thumbnail and the
		 * status toggle from Setting.userInfo, then queues a list reload with 0 extra rows.
		 */
		private static class InitHandler extends Handler {
			private CreditFragment theCreditFragment = null;
			private WeakReference<CreditFragment> creditFragment = null;
			public InitHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}
			public void handleMessage(Message msg) {            
				theCreditFragment = this.creditFragment.get();
				if (theCreditFragment == null) return;
				if(theCreditFragment.getActivity() == null) return;
				if(theCreditFragment.getActivity().isFinishing()) return;
				theCreditFragment.isSyncAll = false;
				theCreditFragment.isNoMoreData = false;
				SettingActivity.progressBar.setVisibility(View.VISIBLE);
				// idphoto is a photo primid resolved in the local photo table. Its thumbpath is
				// what the image loader fetches.
				UserPhoto idUserPhoto = dbUserPhoto.getInfoByPrimid(Setting.userInfo.idphoto);
				Setting.imageLoader.displayImage(idUserPhoto.thumbpath, theCreditFragment.idImageView, Setting.displayImageOptions);
				// finding 1 shows checked, and any other value shows unchecked.
				if(Setting.userInfo.finding == 1) {
					theCreditFragment.statusToggleButton.setChecked(true);
				} else {
					theCreditFragment.statusToggleButton.setChecked(false);
				}
				// what 0 means the reload asks for exactly offset rows, which is 100.
				theCreditFragment.loadListHandler.obtainMessage(0).sendToTarget();
			}
		}
		/**
		 * Reloads the list from local storage, marks the end of the data when it applies, and
		 * redraws the list.
		 */
		static class LoadListHandler extends Handler {
			private CreditFragment theCreditFragment = null;
			private WeakReference<CreditFragment> creditFragment = null;
			public LoadListHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}
			public void handleMessage(Message msg) {            
				theCreditFragment = this.creditFragment.get();
				if (theCreditFragment == null) return;
				if(theCreditFragment.getActivity() == null) return;
				if(theCreditFragment.getActivity().isFinishing()) return;
				// Always reloads from row 0 and asks for offset + msg.what rows. A load-more message
				// carries the list's row count when scrolling stopped.
				theCreditFragment.loadList(0, theCreditFragment.offset + msg.what);
				// The end is marked only when a full sync has finished and fewer rows came back
				// than were asked for. For example, with offset 100 and msg.what 20, 85 rows with
				// isSyncAll true sets isNoMoreData.
				if(theCreditFragment.credits.size() < theCreditFragment.offset + msg.what && theCreditFragment.isSyncAll) theCreditFragment.isNoMoreData = true;
				theCreditFragment.creditAdapter.notifyDataSetChanged();
				// Hidden here so that the bar shown by InitHandler is cleared once the list has
				// been redrawn.
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
		
		LoadListHandler loadListHandler = new LoadListHandler(this);
		
		/**
		 * Handles the getCreditList result. 1 triggers a local reload with the extra row count
		 * from obj, -100 shows the retry toast, and anything else shows a network-error toast.
		 */
		static class SyncHandler extends Handler {
			private CreditFragment theCreditFragment = null;
			private WeakReference<CreditFragment> creditFragment = null;
			public SyncHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}
			public void handleMessage(Message msg) {            
				this.theCreditFragment = this.creditFragment.get();
				if (this.theCreditFragment == null) return;
				if(this.theCreditFragment.getActivity() == null) return;
				if(this.theCreditFragment.getActivity().isFinishing()) return;
				if(msg.what == 1) {
					// obj carries the extra row count for the reload, so this cast relies on the sync
					// callback boxing an Integer into obj.
					this.theCreditFragment.loadListHandler.obtainMessage((Integer)msg.obj).sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theCreditFragment.getActivity(), "网络错误", Toast.LENGTH_LONG).show();
				}
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
		/**
		 * Per-instance, so it only ever refers to this fragment through its weak reference.
		 */
		SyncHandler syncHandler = new SyncHandler(this);
		private View headerView = null;
		
		private ImageView idImageView = null;
		
		ToggleButton statusToggleButton = null;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_setting_credit, container, false);
			this.creditListView = (ListView)rootView.findViewById(R.id.settingcredit_fragment_list);
			// The header is inflated without a parent, and the ListView supplies the layout params
			// when it is added.
			this.headerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_setting_credit_header, null);
			this.idImageView = (ImageView)headerView.findViewById(R.id.settingcreditheader_fragmen_id);			
			this.statusToggleButton = (ToggleButton)headerView.findViewById(R.id.settingcreditheader_fragmen_status);		
			
			// The header is added before setAdapter. Older ListView versions reject addHeaderView
			// once an adapter is set.
			this.creditListView.addHeaderView(this.headerView);
			this.creditListView.setAdapter(this.creditAdapter);
			
			this.idImageView.setOnClickListener(new IdPhotoClickListener(this));
			SyncFans syncFans = new SyncFans(Setting.homeURL,Setting.encoding,this.getActivity());
			// Asks the server for this user's credit list with empty string arguments, 0 and
			// offset (100). The callback below is attached after the call is issued.
			syncFans.getCreditList(Setting.userAccount.primid, "", "", 0, this.offset);
			syncFans.setGetCreditListCallBack(new CreditListCallback(this));
		
			// CreditScrollListener receives this fragment and drives load-more through the
			// handlers above.
			this.creditListView.setOnScrollListener(new CreditScrollListener(this));
			
			this.statusToggleButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// The post-click state drives finding: checked stores 1 and unchecked stores
					// 0. InitHandler shows checked only when finding is 1.
					if(statusToggleButton.isChecked()) {
						Setting.userInfo.finding = 1;
					} else {
						Setting.userInfo.finding = 0;
					}
					// This calls the fragment's own instance updateUserInfo, not the static one in
					// BasicFragment, so the result goes to UpdateUserInfoHandler.
					updateUserInfo();
				}
			});
			
			
			// The first fill shows the ID photo, the toggle and the locally stored rows.
			this.initHandler.obtainMessage().sendToTarget();	
			
			return rootView;
		}
		/**
		 * Handles the status update. 1 shows a success toast and reruns initHandler, which
		 * refreshes only this page; -100 and other codes show toasts. The progress bar is hidden
		 * afterwards.
		 */
		static class UpdateUserInfoHandler extends Handler {

			private CreditFragment theCreditFragment = null;
			private WeakReference<CreditFragment> creditFragment = null;
			public UpdateUserInfoHandler(CreditFragment creditFragment) {
				this.creditFragment = new WeakReference<CreditFragment>(creditFragment);
			}
			public void handleMessage(Message msg) {
				this.theCreditFragment = this.creditFragment.get();
				if (this.theCreditFragment == null) return;
				if(this.theCreditFragment.getActivity() == null) return;
				if(this.theCreditFragment.getActivity().isFinishing()) return;
				if(msg.what == 1) {
					Toast.makeText(this.theCreditFragment.getActivity(), "成功更新婚恋状态", Toast.LENGTH_LONG).show();
					theCreditFragment.initHandler.obtainMessage().sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(this.theCreditFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this.theCreditFragment.getActivity(), "更新状态失败", Toast.LENGTH_LONG).show();
				}
				SettingActivity.progressBar.setVisibility(View.GONE);
			}
		}
		/**
		 * Paging flags. InitHandler clears both on every refresh, and LoadListHandler sets
		 * isNoMoreData.
		 */
		boolean isSyncAll = false; 
		boolean isNoMoreData = false;
		String syncEndtime = "";
		/**
		 * Sends the full Setting.userInfo record after the finding toggle changes. The handler is
		 * created for each call inside the callback, holding a weak reference to this fragment
		 * instead of a static field.
		 */
		final void updateUserInfo() {
			SettingActivity.progressBar.setVisibility(View.VISIBLE);
			SyncHome syncHome = new SyncHome(Setting.homeURL,Setting.encoding,this.getActivity());
			syncHome.updateUserInfo(Setting.userInfo.username,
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
			syncHome.OnSetUpdateUserInfoCallBack(new SyncHome.UpdateUserInfoCallBack(){
				private UpdateUserInfoHandler updateUserInfoHandler = new UpdateUserInfoHandler(CreditFragment.this);
				@Override
				public void OnSetUpdateUserInfoCallBack(int result, UserInfo userInfo) {
					// Only success replaces the shared profile. On failure the toggled finding
					// value stays in Setting.userInfo.
					if(result == 1) Setting.userInfo = userInfo;
					this.updateUserInfoHandler.obtainMessage(result).sendToTarget();	
				}
			});
		}
	}
	
	
	
	
	/**
	 * Static and replaced in onCreate, so it belongs to the most recent SettingActivity. The other
	 * tabs reach its initHandler through this field to refresh it after profile changes.
	 */
	private static CreditFragment creditFragment = new CreditFragment();
	
	/**
	 * Set in onCreate and shown or hidden by every fragment's update path. Because it is static,
	 * the newest activity's bar is the one used.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Refreshes the header avatar and name. Every page posts to it after a successful profile
	 * save.
	 */
	private static InitHandler initHandler = null;
	
	/**
	 * Shared database helpers, created lazily by initDB and reused across activity instances.
	 */
	private static DBCity dbCity = null;
	private static DBIdVerify dbIdVerify = null;
	static DBUserPhoto dbUserPhoto = null;
	private static DBCredit dbCredit = null;
	private static DBSysNofitication dbSysNofitication = null;
	
	/**
	 * Each helper is rebuilt over Setting.getDB(context) only when it is null or no longer reports
	 * isDBOK. Calling this before each use leaves open helpers untouched.
	 */
	static void initDB(Context context) {	
		if(SettingActivity.dbCity == null || !SettingActivity.dbCity.isDBOK()) SettingActivity.dbCity = new DBCity(Setting.getDB(context));
		if(SettingActivity.dbIdVerify == null || !SettingActivity.dbIdVerify.isDBOK()) SettingActivity.dbIdVerify = new DBIdVerify(Setting.getDB(context));
		if(SettingActivity.dbUserPhoto == null || !SettingActivity.dbUserPhoto.isDBOK()) SettingActivity.dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		if(SettingActivity.dbCredit == null || !SettingActivity.dbCredit.isDBOK()) SettingActivity.dbCredit = new DBCredit(Setting.getDB(context));
		if(SettingActivity.dbSysNofitication == null || !SettingActivity.dbSysNofitication.isDBOK()) SettingActivity.dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
	}
	
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	
	/**
	 * These three fragments are per activity, unlike creditFragment, which is static so other
	 * pages can post to it.
	 */
	private BasicFragment basicFragment = new BasicFragment();
	private InfoFragment infoFragment = new InfoFragment();
	private RequirementFragment requirementFragment = new RequirementFragment();
	
	
	private TextView basicTextView = null;
	private TextView infoTextView = null;
	private TextView requirementTextView = null;
	private TextView idTextView = null;
	
	private ImageView thumbImageView = null;
	private TextView nameTextView = null;
	private TextView tipTextView = null;
	private TextView alertTextView = null;
	
	
	
	/**
	 * Loads the size-3 avatar from Setting.getAvatar into the thumbnail and shows the username
	 * from Setting.userInfo.
	 */
	private static class InitHandler extends Handler {
		private SettingActivity theSettingActivity = null;
		private WeakReference<SettingActivity> settingActivity= null;
		public InitHandler(SettingActivity settingActivity) {
			this.settingActivity = new WeakReference<SettingActivity>(settingActivity);
		}
		public void handleMessage(Message msg) {
			this.theSettingActivity = this.settingActivity.get();
			if (this.theSettingActivity == null) return;
			if(this.theSettingActivity.isFinishing()) return;
			Setting.imageLoader.displayImage(Setting.getAvatar(3), theSettingActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
			theSettingActivity.nameTextView.setText(Setting.userInfo.username);
		}
	}
	
	/**
	 * Makes the alert banner visible. Posted from onCreate when the alert count is below 3.
	 */
	private static class ShowHandler extends Handler {
		private WeakReference<SettingActivity> settingActivity =  null;
		private SettingActivity theSettingActivity = null;
		public ShowHandler(SettingActivity settingActivity) {
			this.settingActivity = new WeakReference<SettingActivity>(settingActivity);
		}
		public void handleMessage(Message msg) {
			this.theSettingActivity  = this.settingActivity.get();
			if (this.theSettingActivity == null) return;
			if(this.theSettingActivity.isFinishing()) return;
			this.theSettingActivity.alertTextView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Hides the alert banner. A weak reference lets the delayed hide skip a closed activity.
	 */
	private static class HideHandler extends Handler {
		private WeakReference<SettingActivity> settingActivity =  null;
		private SettingActivity theSettingActivity = null;
		public HideHandler(SettingActivity settingActivity) {
			this.settingActivity = new WeakReference<SettingActivity>(settingActivity);
		}
		public void handleMessage(Message msg) {
			this.theSettingActivity  = this.settingActivity.get();
			if (this.theSettingActivity == null) return;
			if(this.theSettingActivity.isFinishing()) return;
			this.theSettingActivity.alertTextView.setVisibility(View.GONE);
		}
	}
	
	
	
	
	/**
	 * Back while the banner is visible hides it, records the alert in dbSysNofitication and
	 * consumes the key. Menu simulates a thumbnail tap, which opens the photo picker, and still
	 * falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.alertTextView.getVisibility() == View.VISIBLE) {
				this.alertTextView.setVisibility(View.GONE);
				initDB(SettingActivity.this);
				// Recording the alert here, as on the thumbnail tap and the 5-second timeout,
				// feeds the getNumsByName check in onCreate.
				dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertSetting, 1);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			this.thumbImageView.performClick();
		}		
		return super.onKeyDown(keyCode, event);

	}
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The action bar is hidden because the layout supplies its own header with the avatar and
		// tab labels.
		this.getSupportActionBar().hide();
  
		this.nameTextView = (TextView)this.findViewById(R.id.setting_activity_name);
		this.tipTextView = (TextView)this.findViewById(R.id.setting_activity_description);
		this.thumbImageView = (ImageView)this.findViewById(R.id.setting_activity_thumb);
		
		this.viewPager = (ViewPager)this.findViewById(R.id.setting_activity_viewpager);
		// Assigned before the pager is created, so fragment handlers never see it null while this
		// activity is live.
		SettingActivity.progressBar = (ProgressBar)this.findViewById(R.id.setting_activity_progress);
		this.basicTextView = (TextView)this.findViewById(R.id.setting_activity_basic);
		this.infoTextView = (TextView)this.findViewById(R.id.setting_activity_info);
		this.requirementTextView = (TextView)this.findViewById(R.id.setting_activity_requirement);
		this.idTextView = (TextView)this.findViewById(R.id.setting_activity_idno);
		this.alertTextView = (TextView)this.findViewById(R.id.setting_activity_alert);
		
		// Replaced for each activity, so fragment refreshes target the newest header.
		SettingActivity.initHandler = new InitHandler(this);
		
		this.thumbImageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Toast.makeText(SettingActivity.this, "选择图片，设置头像", Toast.LENGTH_LONG).show();
				initDB(SettingActivity.this);
				// Opening the picker also counts as seeing the alert, so the banner stops
				// appearing sooner.
				dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertSetting, 1);
				Intent intent = new Intent(SettingActivity.this, PhotoSelectorActivity.class);
				// Request code 1 is the only case onActivityResult handles.
				startActivityForResult(intent,1);
				
			}
		});
		
		// Tapping the name acts the same as tapping the avatar.
		this.nameTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.thumbImageView.performClick();
			}
		});
		
		// A fresh instance replaces the static one before it is added to the adapter. The pager
		// page and the static field that other pages post to are therefore the same fragment.
		SettingActivity.creditFragment = new CreditFragment();
		this.tabFragmentPagerAdapter = new TabFragmentPagerAdapter(this.getSupportFragmentManager());
		// The order of these adds fixes the page indexes 0 to 3 that updateTab and the label
		// listeners use.
		this.tabFragmentPagerAdapter.getFragments().add(this.basicFragment);
		this.tabFragmentPagerAdapter.getFragments().add(this.infoFragment);
		this.tabFragmentPagerAdapter.getFragments().add(this.requirementFragment);
		this.tabFragmentPagerAdapter.getFragments().add(SettingActivity.creditFragment);
		this.viewPager.setAdapter(this.tabFragmentPagerAdapter);
		this.viewPager.setOnPageChangeListener(new OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// A swipe has already changed the page, so only the labels and the tip are updated
				// (isSwitchPage false).
				SettingActivity.this.updateTab(arg0, false);
			}
		});
		this.basicTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.updateTab(0, true);
			}
		});
		this.infoTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.updateTab(1, true);
			}
		});
		this.requirementTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.updateTab(2, true);
			}
		});
		this.idTextView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.updateTab(3, true);
			}
		});
		
		// initDB must run first because dbSysNofitication is read right away.
		initDB(SettingActivity.this);
		// The banner appears while fewer than three alert records exist for this user.
		if(dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertSetting) < 3 ) {
			new ShowHandler(this).obtainMessage().sendToTarget();
			// After 5000 ms the banner is hidden and the alert is recorded. The Runnable runs on
			// the main thread through this Handler.
			new Handler().postDelayed(new Runnable(){  
			    // Created when the Runnable is built, holding only a weak reference, so a finished
			    // activity is skipped on hide.
			    private SettingActivity.HideHandler hideHandler = new HideHandler(SettingActivity.this);
				@Override  
			    public void run() {  
					hideHandler.obtainMessage().sendToTarget();
					dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertSetting, 1);
			     }  
		    }, 5000L);  
		}
		
		// Fills the header with the current avatar and name.
		SettingActivity.initHandler.obtainMessage().sendToTarget();
		// The "tab" extra defaults to 0. The pager is moved to it along with the labels and the
		// tip text.
		this.updateTab(this.getIntent().getIntExtra("tab", 0), true);
	}
	
	/**
	 * Colors the chosen label black (0x000000) and the others grey (0x999999), and sets the tip
	 * text for that page. Any index other than 1, 2 or 3, including 0, takes the basic-page
	 * styling. isSwitchPage also moves the pager to the raw index.
	 */
	private void updateTab(int index, boolean isSwitchPage) {
		if (index == 1 ) {
			this.basicTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.infoTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			this.requirementTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.idTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.tipTextView.setText("个人条件");
		} else if (index == 2 ) {
			this.basicTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.infoTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.requirementTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			this.idTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.tipTextView.setText("对对方的要求");
		} else if (index == 3) {
			this.basicTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.infoTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.requirementTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.idTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			this.tipTextView.setText("认证信息对好友公开");
		} else {
			this.basicTextView.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			this.infoTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.requirementTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.idTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
			this.tipTextView.setText("更改关键信息会记录档案");
		}
		if (isSwitchPage) this.viewPager.setCurrentItem(index);
	}
	
	
	
	/**
	 * For request 1 with RESULT_OK, validates the first chosen path, prepares a temp copy in the
	 * cache directory and uploads it as the avatar. Other codes are passed to the superclass only.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		switch(requestCode) {
		case 1: {
			if (resultCode == Activity.RESULT_OK) {
				List<String> paths = data.getStringArrayListExtra("paths"); 
				// An empty list or a missing first file shows the image-file-error toast and
				// returns before the progress bar is shown.
				if(paths.isEmpty() || !(new File(paths.get(0).toString())).exists()) {
					Toast.makeText(SettingActivity.this, "图片文件错误", Toast.LENGTH_LONG).show();
					return;
				}
				SettingActivity.progressBar.setVisibility(View.VISIBLE);
				// The temp name is the cache directory plus currentTimeMillis plus the original
				// extension, for example <cacheDir><millis>.jpg, so repeated uploads do not
				// overwrite each other.
				final String tmpPath = Env.getCacheDir(SettingActivity.this) + System.currentTimeMillis() +  "." + FileUtils.getFileExt(paths.get(0).toString());
				// GIF files are copied unchanged. Others go through ImageMagickFunction.resize
				// with 600 and false. The extension check lowercases with a fixed locale, so GIF
				// and gif match alike.
				if (FileUtils.getFileExt(paths.get(0).toString()).toLowerCase(Locale.CHINA).equals("gif")){
					FileUtils.copyFile(paths.get(0).toString(), tmpPath);
				} else {
					ImageMagickFunction.resize(paths.get(0).toString(), tmpPath, 600, false);
				}
				HomePage homePage = new HomePage(Setting.homeURL, Setting.encoding, this);
				homePage.uploadLogo(tmpPath);
				homePage.setOnLogoUploadCallBack(new HomePage.LogoUploadCallBack(){
					// Created along with the callback object, with a weak reference back to the
					// activity.
					private UploadAvatartHandler uploadAvatartHandler = new UploadAvatartHandler(SettingActivity.this);
					@Override
					public void onLogoUplodSuccess(int result, UserPhoto userAvatar) {
						// The temp file is deleted and the login data is reloaded only on success.
						// After a failure the temp file stays in the cache directory.
						if(result == 1) {
							(new File(tmpPath)).delete();
							Setting.getLoginData();
						}
						this.uploadAvatartHandler.obtainMessage(result).sendToTarget();
						
					}
				});
				
				
			}
			break;
		}
		}	
	}
	
	/**
	 * Handles the upload result. 1 reloads the size-3 avatar into the header, -100 shows the retry
	 * toast and other codes show the avatar-failed toast. The progress bar is hidden afterwards.
	 */
	private static class UploadAvatartHandler extends Handler {
		private WeakReference<SettingActivity> settingActivity = null;
		private SettingActivity theSettingActivity = null;
		public UploadAvatartHandler(SettingActivity settingActivity) {
			this.settingActivity = new WeakReference<SettingActivity>(settingActivity);
		}
		public void handleMessage(Message msg) {
			this.theSettingActivity = this.settingActivity.get();
			if (this.theSettingActivity == null) return;
			if(this.theSettingActivity.isFinishing()) return;
			if(msg.what == 1) {
				Setting.imageLoader.displayImage(Setting.getAvatar(3), theSettingActivity.thumbImageView, Setting.displayImageOptionsForTopThumb);
			} else if(msg.what == -100) {
				Toast.makeText(this.theSettingActivity, "网络错误，请重试", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.theSettingActivity, "头像设置失败", Toast.LENGTH_LONG).show();
			}
			SettingActivity.progressBar.setVisibility(View.GONE);
		}
	}
	
	
}
