/*
 * Runs a two-tab people search: the first tab lists users matching a gender, age, height,
 * education, marriage and home-city filter, and the second lists users found around a chosen saved
 * place within an adjustable radius. Filter values live in static fields that chains of dialogs
 * edit and that the static fragments and handlers read when they query. Each fragment first fills
 * its list from local stores, then asks the server through SyncX. On reply it re-reads the local
 * data with a larger limit via SyncHandler and LoadListHandler. Sub-dialogs dismiss their parent
 * and reopen it on confirm, so the parent redraws from the updated statics; initDB must run before
 * any database helper is used.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elnelio.data.City;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserInfo;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.DBUserRequirement;
import com.elnelio.data.JSDBLocation;
import com.elnelio.data.Location;
import com.elnelio.data.StaticParameters;
import com.elnelio.data.UserInfo;
import com.elnelio.data.UserRequirement;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncX;
import com.elnelio.sync.SyncX.GetListByInfoCallBack;
import com.elnelio.sync.SyncX.GetListByPlaceCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Activity hosting the pager, the top bar (icon, tip, radius, alert banner) and every filter
 * dialog. Back and menu keys are routed in onKeyDown, and per-tab top-bar state is applied in
 * updateTab.
 */
public class XActivity extends ActionBarActivity {
	/**
	 * Static so that PlaceFragment.SyncHandler, a static class without an activity reference, can
	 * switch pages; assigned in onCreate.
	 */
	private static ViewPager viewPager = null;
	/**
	 * Shared by both fragments' handlers: InfoFragment.InitHandler makes it visible, and the Sync
	 * and LoadList handlers hide it again.
	 */
	static ProgressBar progressBar = null;
	/**
	 * Database helpers, each rebuilt by initDB when null or when isDBOK reports false; call initDB
	 * before touching any of them.
	 */
	private static DBSysNofitication dbSysNofitication = null;
	private static DBUserRequirement dbUserRequirement = null;
	static DBCity dbCity = null;
	private static DBUserInfo dbUserInfo = null;
	private static DBLocation dbLocation	= null;
	private static DBUserPhoto dbUserPhoto = null;
	
	/**
	 * Home-city filter as a city primid from dbCity; 0 means no city and is what the 'all' button
	 * in liveDialog stores. Queries use it only while byInfo is true.
	 */
	static int live											= 0;
	/**
	 * Gender searched on the info tab, 1 or 2. onCreate sets it to the opposite of the user's own,
	 * and the toggle in infoDialog flips it (checked gives 2).
	 */
	static int gender										= 0;
	/**
	 * Read by PlaceFragment queries and by placeDialog's summary text; placeInfoDialog's toggle
	 * writes it.
	 */
	static int placeGender									= 0;			//单独设置
	/**
	 * Info-tab requirement. onCreate replaces this instance with Setting.userRequirement, so edits
	 * through it change that shared object. The marry toggle stores 1 or -1, and 1 adds the 未婚
	 * part to the summary.
	 */
	static UserRequirement userRequirement					= new UserRequirement();
	/**
	 * Place-tab requirement, filled in onCreate as a field-by-field copy of userRequirement.
	 */
	static UserRequirement placeUserRequirement				= new UserRequirement();
	/**
	 * Place the place tab searches around; its latitude, longitude and radius feed both the local
	 * query and the server request. onCreate loads the default one, a pick in placeDialog replaces
	 * it, and the radius dialog edits its radius in place.
	 */
	static Location location								= new Location();
	/**
	 * Info-tab summary shown in tipTextView; rebuilt in onCreate and on infoDialog's OK.
	 */
	private static String infoString						= "";
	/**
	 * Place-tab summary: only the gender text until byPlaceInfo is true, after which placeDialog
	 * appends age, height, education and marriage parts.
	 */
	private static String placeInfoString					= "";
	
	//是否在X-INFO里已经设置条件
	static boolean byInfo									= false;
	/**
	 * Place-tab counterpart of byInfo: while false, PlaceFragment sends 0 for every requirement
	 * field except placeGender. placeInfoDialog's OK sets it and a long press in placeDialog
	 * clears it.
	 */
	static boolean byPlaceInfo									= false;
	
	/**
	 * Top-left icon: location thumbnail on the place tab, globe on the info tab. Clicking it opens
	 * the current tab's filter dialog.
	 */
	private ImageView thumbImageView						= null;
	private TextView tipTextView							= null;
	/**
	 * Shows the place radius; visible only on the place tab, and clicking it opens the radius
	 * dialog.
	 */
	private TextView radiusTextView							= null;
	
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	/**
	 * Both fragments are created with the activity and added to the pager in onCreate in this
	 * order, so page 0 is info and page 1 is place. Other code posts to their initHandler to force
	 * a reload.
	 */
	private InfoFragment infoFragment 						= new InfoFragment();
	private PlaceFragment placeFragment 					= new PlaceFragment();
	
	private TextView infoTextView							= null;
	private TextView placeTextView							= null;
	/**
	 * Tip banner that updateTab shows for 5 seconds through showHandler and hideHandler; onKeyDown
	 * hides it on back.
	 */
	private TextView alertTextView							= null;
	
	/**
	 * Both handlers hold the activity only weakly; updateTab posts to them to show and hide the
	 * alert banner.
	 */
	private ShowHandler showHandler							= new ShowHandler(this);
	private HideHandler hideHandler							= new HideHandler(this);
	
	/**
	 * Current level of the city picker. CityAdapter reads this field directly, so replacing the
	 * list and calling notifyDataSetChanged switches levels.
	 */
	private List<City> cityList								= new ArrayList<City>();
	/**
	 * Set by liveDialog; CityAdapter calls notifyDataSetChanged on it after replacing cityList.
	 */
	private CityAdapter cityAdapter							= null;
	
	//没有地点信息,若为true,则提示去地点设置
	private boolean isAlertLocation							= false;
	/**
	 * Thumbnail for the current location from getLocationThumb(location, 3), shown by updateTab on
	 * the place tab and refreshed whenever location changes.
	 */
	private String locationThumb							= "";
	
	
	
	/**
	 * Rebuilds any helper that is null or whose isDBOK returns false, each on
	 * Setting.getDB(context); helpers that still report OK are kept. Being static, it is callable
	 * from the fragments with getActivity().
	 */
	static void initDB(Context context) {
		// 初始化数据库信息
		if (dbSysNofitication == null || !dbSysNofitication.isDBOK()) {
			dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
		}
		if (dbUserRequirement == null || !dbUserRequirement.isDBOK()) {
			dbUserRequirement = new DBUserRequirement(Setting.getDB(context));
		}
		if (dbCity == null || !dbCity.isDBOK()) {
			dbCity = new DBCity(Setting.getDB(context));
		}
		if (dbUserInfo == null || !dbUserInfo.isDBOK()) {
			dbUserInfo = new DBUserInfo(Setting.getDB(context));
		}
		if (dbLocation == null || !dbLocation.isDBOK()) {
			dbLocation = new DBLocation(Setting.getDB(context));
		}
		if (dbUserPhoto == null || !dbUserPhoto.isDBOK()) {
			dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		}
	}
	
	/**
	 * Offers to open the system settings for this app when there is no default location. Clearing
	 * isAlertLocation first means updateTab shows this only once, until onCreate sets the flag
	 * again.
	 */
	final void noLocationDialog() {
		isAlertLocation = false;
		
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		View view = LayoutInflater.from(this).inflate(R.layout.layer_nolocation, null);
		dialog.setContentView(view);
		dialog.show();
		
		// Both buttons close the dialog first; only the second one leaves for the settings screen.
		Button cancelButton = (Button) view.findViewById(R.id.nolocation_layer_cancel);
		Button setonButton = (Button) view.findViewById(R.id.nolocation_layer_seton);
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		setonButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
				try {
					// Opens the details page for package com.elnelio. If no activity handles that
					// intent, it falls back to the general application list.
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:com.elnelio"));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
				}
			}
		});
	}
	
	/**
	 * Shows the info-tab filter summary with one row per setting. Tapping a row dismisses this
	 * dialog and opens that setting's picker, which calls infoDialog again on confirm, so the
	 * values here are read fresh from the statics each time it opens.
	 */
	private void infoDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info, null);
		dialog.setContentView(view);
		dialog.show();
		
		
		LinearLayout ageLinearLayout = (LinearLayout) view.findViewById(R.id.xinfo_layer_age_outline);
		LinearLayout heightLinearLayout = (LinearLayout) view.findViewById(R.id.xinfo_layer_height_outline);
		LinearLayout eduLinearLayout = (LinearLayout) view.findViewById(R.id.xinfo_layer_edu_outline);
		LinearLayout liveLinearLayout = (LinearLayout) view.findViewById(R.id.xinfo_layer_live_outline);
		
		TextView ageTextView = (TextView) view.findViewById(R.id.xinfo_layer_age);
		TextView heightTextView = (TextView) view.findViewById(R.id.xinfo_layer_height);
		TextView eduTextView = (TextView) view.findViewById(R.id.xinfo_layer_edu);
		TextView liveTextView = (TextView) view.findViewById(R.id.xinfo_layer_live);
		
		final ToggleButton marryToggleButton = (ToggleButton) view.findViewById(R.id.xinfo_layer_marry);
		final ToggleButton genderToggleButton = (ToggleButton) view.findViewById(R.id.xinfo_layer_gender);
		
		Button okButton = (Button) view.findViewById(R.id.xinfo_layer_okbtn);
		
			
		// 初始化必要参数
		initDB(this);
		
		// age
		if (userRequirement.minage >= userRequirement.maxage) {
			ageTextView.setText(userRequirement.maxage + "岁");
		} else {
			ageTextView.setText(userRequirement.minage + "-" + userRequirement.maxage + "岁");
		}
		
		// height
		if (userRequirement.minheight >= userRequirement.maxheight) {
			heightTextView.setText(Functions.getHeightString(userRequirement.maxheight));
		} else {
			heightTextView.setText(userRequirement.minheight + "-" + Functions.getHeightString(userRequirement.maxheight));
		}
		
		// edu
		if (userRequirement.edu <= 0) {
			eduTextView.setText("不限");
		} else if (userRequirement.edu >= 8) {
			eduTextView.setText(Parameters.getEduString(userRequirement.edu));
		} else {
			eduTextView.setText(Parameters.getEduString(userRequirement.edu) + "以上");
		}
		
		//所在
		String liveString = dbCity.getFullLocationString(live);
		if (Functions.isStringEmpty(liveString)) liveString = "不限";
		liveTextView.setText(liveString);
		
		//marry
		if (userRequirement.marry == 1) {
			marryToggleButton.setChecked(true);
		} else {
			marryToggleButton.setChecked(false);
		}
		
		// Unchecked for gender 1 and checked otherwise, matching the listener below that maps
		// checked to 2.
		if (gender == 1) {
			genderToggleButton.setChecked(false);
		} else {
			genderToggleButton.setChecked(true);
		}
		
		// Toggles write straight into the shared statics, so a change sticks even if the dialog is
		// closed without OK. Only OK sets byInfo and reloads the list.
		marryToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (marryToggleButton.isChecked()) {
					userRequirement.marry = 1;
				} else {
					userRequirement.marry = -1;
				}
			}
		});
		
		genderToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (genderToggleButton.isChecked()) {
					gender = 2;
				} else {
					gender = 1;
				}
			}
		});
		
		ageLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				ageDialog();
			}
		});
		
		heightLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				heightDialog();
			}
		});
		
		eduLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				eduDialog();
			}
		});
		
		liveLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				liveDialog();
			}
		});
		
		// OK turns the optional filters on and rebuilds infoString from gender, age, height,
		// education, marriage and city. It then shows the string and posts to
		// infoFragment.initHandler so the list reloads with the new values.
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				byInfo = true;
				
				infoString = Functions.getGenderText(gender);
				
				if (userRequirement.minage >= userRequirement.maxage) {
					infoString = infoString + "/" + userRequirement.maxage + "岁";
				} else {
					infoString = infoString + "/" + userRequirement.minage + "-" +  userRequirement.maxage + "岁";
				}
				
				if (userRequirement.minheight >= userRequirement.maxheight) {
					infoString = infoString + "/" + Functions.getHeightString(userRequirement.maxheight);
				} else {
					infoString = infoString + "/" + userRequirement.minheight + "-" +  Functions.getHeightString(userRequirement.maxheight);
				}
				
				// edu 0 adds no education part to the summary.
				if (userRequirement.edu == 8) {
					infoString = infoString + "/" + Parameters.getEduString(userRequirement.edu);
				} else if (userRequirement.edu > 0) {
					infoString = infoString + "/" + Parameters.getEduString(userRequirement.edu) + "以上";
				}
				
				if (userRequirement.marry == 1) {
					infoString = infoString + "/未婚";
				}
				
				// City name looked up by primid; live 0 adds no city part.
				if (live > 0) {
					City city = dbCity.getInfoArrByPrimid(live);
					infoString = infoString + "/" + city.name;
				}
				
				tipTextView.setText(infoString);
				// Posting through the handler makes the reload run on the main thread after this
				// click returns.
				infoFragment.initHandler.obtainMessage().sendToTarget();
			}
		});
	}
	
	/**
	 * Edits userRequirement's age bounds between 18 and 70. OK stores both values only when min is
	 * not above max and then reopens infoDialog; otherwise a toast is shown and this dialog stays
	 * open.
	 */
	private void ageDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_age, null);
		dialog.setContentView(view);
		dialog.show();
		
		final NumberPicker minAgeNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoage_layer_minage);
		final NumberPicker maxAgeNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoage_layer_maxage);
		
		Button okButton = (Button) view.findViewById(R.id.xinfoage_layer_okbtn);
		
		minAgeNumberPicker.setMinValue(18);
		minAgeNumberPicker.setMaxValue(70);
		minAgeNumberPicker.setValue(userRequirement.minage);
		
		maxAgeNumberPicker.setMinValue(18);
		maxAgeNumberPicker.setMaxValue(70);
		maxAgeNumberPicker.setValue(userRequirement.maxage);
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Equal values pass and give a single-age range.
				if (minAgeNumberPicker.getValue() <= maxAgeNumberPicker.getValue()) {
					userRequirement.minage = minAgeNumberPicker.getValue();
					userRequirement.maxage = maxAgeNumberPicker.getValue();
					
					dialog.dismiss();
					infoDialog();
				} else {
					Toast.makeText(XActivity.this, "最小年龄应小于最大年龄", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Same flow as ageDialog for heights between 50 and 250, reopening infoDialog on a valid OK.
	 */
	private void heightDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_height, null);
		dialog.setContentView(view);
		dialog.show();
		
		final NumberPicker minHeightNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoheight_layer_minheight);
		final NumberPicker maxHeightNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoheight_layer_maxheight);
		
		Button okButton = (Button) view.findViewById(R.id.xinfoheight_layer_okbtn);
		
		minHeightNumberPicker.setMinValue(50);
		minHeightNumberPicker.setMaxValue(250);
		minHeightNumberPicker.setValue(userRequirement.minheight);
		
		maxHeightNumberPicker.setMinValue(50);
		maxHeightNumberPicker.setMaxValue(250);
		maxHeightNumberPicker.setValue(userRequirement.maxheight);
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (minHeightNumberPicker.getValue() <= maxHeightNumberPicker.getValue()) {
					userRequirement.minheight = minHeightNumberPicker.getValue();
					userRequirement.maxheight = maxHeightNumberPicker.getValue();
					
					dialog.dismiss();
					infoDialog();
				} else {
					Toast.makeText(XActivity.this, "最矮应小于最高", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Grid adapter over Parameters.getEduList(). The tapped cell's position becomes
	 * userRequirement.edu, so the list order defines the stored education codes.
	 */
	class EduAdapter extends BaseAdapter {
		/**
		 * Reassigned on each getView call; only a working variable.
		 */
		private TextView eduTextView		= null;
		private String[] edus				= new String[0];
		private Dialog dialog				= null;
		
		public EduAdapter(Dialog theDialog) {
			dialog = theDialog;
			edus = Parameters.getEduList();
		}
		
		@Override
		public int getCount() {
			return edus.length;
		}

		@Override
		public Object getItem(int position) {
			return edus[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; the click listener is replaced each time so it
			// carries the current position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layer_setting_edu_item, parent, false);
			}
			
			eduTextView = (TextView) convertView.findViewById(R.id.settingedu_layer_item);
			
			eduTextView.setText(edus[position]);
			
			eduTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The position itself is stored as the edu code.
					userRequirement.edu = position;
					infoDialog();
				}
			});
			
			return convertView;
		}
		
	}
	
	/**
	 * Shows the education grid. The 'all' button stores 0, meaning no requirement; both it and a
	 * grid tap reopen infoDialog.
	 */
	private void eduDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_edu, null);
		dialog.setContentView(view);
		dialog.show();
		
		Button button = (Button) view.findViewById(R.id.xinfoedu_layer_all);
		GridView gridView = (GridView) view.findViewById(R.id.xinfoedu_layer_list);
		
		EduAdapter eduAdapter = new EduAdapter(dialog);
		gridView.setAdapter(eduAdapter);
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				userRequirement.edu = 0;
				infoDialog();
			}
		});
	}

	/**
	 * Three-level city picker over the outer cityList. deep counts taps: the first two load the
	 * children of the tapped city and grow the title, and the third stores the tapped primid in
	 * live and returns to infoDialog.
	 */
	class CityAdapter extends BaseAdapter {
		private TextView cityTextView					= null;		
		private TextView titleTextView					= null;
		private Dialog dialog							= null;
		
		private String titleString						= "";
		/**
		 * Levels descended so far; reset only when liveDialog creates a new adapter.
		 */
		private int deep								= 0;
		
		public CityAdapter(TextView theTitleTextView, Dialog theDialog) {
			titleTextView = theTitleTextView;
			dialog = theDialog;
			deep = 0;
		}
		
		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layer_setting_location_item, parent, false);
			}
			
			cityTextView = (TextView) convertView.findViewById(R.id.locationsettingcityitem_layer_city);
			cityTextView.setText(cityList.get(position).name);
			
			cityTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: a first tap on a province makes deep 1, sets the title to 现居 - plus
					// its name and loads its children. A second tap makes deep 2 and appends the
					// city name. A third tap makes deep 3 and takes the else branch.
					deep = deep + 1;
					
					//切换列表或关闭列表
					if (deep <= 2) {	
						//更新title
						if (deep == 1) {
							// The title reads the tapped item before cityList is replaced below.
							titleString = "现居 - " + cityList.get(position).name;
						} else if (deep == 2) {
							titleString = titleString + cityList.get(position).name;
						}
						
						// Makes sure dbCity exists before the child query.
						initDB(XActivity.this);
						cityList = dbCity.getInfoListByParentId(cityList.get(position).primid);
						// cityAdapter is the outer field that liveDialog set to this adapter, so
						// this refreshes the grid on the new level.
						cityAdapter.notifyDataSetChanged();
					} else {
						// This title reset only reaches the view of the dialog just dismissed.
						titleString = "现居";
						live = cityList.get(position).primid;
						dialog.dismiss();
						infoDialog();
					}
					
					titleTextView.setText(titleString);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Opens the city picker at the children of city primid 1. It caps the dialog at 500dp tall
	 * when the display is taller than that, and lets it wrap its content otherwise.
	 */
	private void liveDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_live, null);
		dialog.setContentView(view);
		dialog.show();
		
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		LayoutParams layoutParams = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		//屏幕高度大于500时限制对话框高度
		if (display.getHeight() > DisplayUtil.dip2px(this, 500)) {
			layoutParams.height = DisplayUtil.dip2px(this, 500);
		} else {
			layoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		dialogWindow.setAttributes(layoutParams);
		
		TextView titleTextView = (TextView) view.findViewById(R.id.xinfolive_layer_title);
		GridView gridView = (GridView) view.findViewById(R.id.xinfolive_layer_citys);
		Button allButton = (Button) view.findViewById(R.id.xinfolive_layer_all);
		
		allButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// live 0 clears the city filter.
				live = 0;
				dialog.dismiss();
				infoDialog();
			}
		});
		
		initDB(this);
		// The adapter reads the cityList field, so assigning the list after construction still
		// fills the first level once setAdapter runs.
		cityAdapter = new CityAdapter(titleTextView, dialog);
		cityList = dbCity.getInfoListByParentId(1);
		
		gridView.setAdapter(cityAdapter);
	}

	
	/**
	 * Lists the user's saved places; tapping one makes it the search location and reloads the
	 * place tab.
	 */
	class LocationAdapter extends BaseAdapter {
		private Dialog dialog							= null;
		private LinearLayout linearLayout				= null;
		private ImageView thumbImageView				= null;
		private TextView nameTextView					= null;
		private TextView typeTextView					= null;
		
		private List<Location> locationList				= new ArrayList<Location>();
		
		public LocationAdapter(Dialog theDialog, List<Location> theLocationList) {
			locationList = theLocationList;
			dialog = theDialog;
		}
		
		@Override
		public int getCount() {
			return locationList.size();
		}

		@Override
		public Object getItem(int position) {
			return locationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layer_x_place_location, parent, false);
			}
			
			linearLayout = (LinearLayout) convertView.findViewById(R.id.xplacelocation_layout_outline);
			thumbImageView = (ImageView) convertView.findViewById(R.id.xplacelocation_layout_thumb);
			nameTextView = (TextView) convertView.findViewById(R.id.xplacelocation_layout_name);
			typeTextView = (TextView) convertView.findViewById(R.id.xplacelocation_layout_type);
			
			Setting.imageLoader.displayImage(dbUserPhoto.getLocationThumb(locationList.get(position), 3), thumbImageView, Setting.displayImageOptions);
			nameTextView.setText(locationList.get(position).name);
			
			// instant 1 shows 定位 instead of a type. Otherwise getPlaceType gets type - 1, so a
			// type of 1 reads entry 0.
			if (locationList.get(position).instant == 1) {
				typeTextView.setText("定位");
			} else {
				typeTextView.setText(Parameters.getPlaceType(locationList.get(position).type - 1));
			}
			
			linearLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Replaces the shared location used by PlaceFragment's queries and updateTab's
					// tip. The thumbnail is refreshed too, so updateTab shows the new place's
					// image.
					location = locationList.get(position);
					locationThumb = dbUserPhoto.getLocationThumb(location, 3);
					
					// updateTab moves to page 1 and redraws the tip and radius; the posted message
					// then reloads the list around the new place.
					updateTab(1, true);
					placeFragment.initHandler.obtainMessage().sendToTarget();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Shows the place-tab filter summary and the user's saved places. Tapping the summary opens
	 * placeInfoDialog, a long press clears the filter, and tapping a place selects it through
	 * LocationAdapter.
	 */
	private void placeDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_place, null);
		dialog.setContentView(view);
		dialog.show();
		
		ListView listView = (ListView) view.findViewById(R.id.xplace_layer_list);
		TextView notFoundTextView = (TextView) view.findViewById(R.id.xplace_layer_notfound);
		Button addButton = (Button) view.findViewById(R.id.xplace_layer_addbtn);
		
		LinearLayout outLinearLayout = (LinearLayout) view.findViewById(R.id.xplace_layer_info_out);
		final TextView infoTextView = (TextView) view.findViewById(R.id.xplace_layer_info);
		// Without byPlaceInfo only the gender is shown. With it, age, height, education and
		// marriage parts follow, formatted the same way as infoDialog's OK.
		if (!byPlaceInfo) {
			placeInfoString = Functions.getGenderText(placeGender);
		} else {
			placeInfoString = Functions.getGenderText(placeGender);
			
			if (placeUserRequirement.minage >= placeUserRequirement.maxage) {
				placeInfoString = placeInfoString + "/" + placeUserRequirement.maxage + "岁";
			} else {
				placeInfoString = placeInfoString + "/" + placeUserRequirement.minage + "-" +  placeUserRequirement.maxage + "岁";
			}
			
			if (placeUserRequirement.minheight >= placeUserRequirement.maxheight) {
				placeInfoString = placeInfoString + "/" + Functions.getHeightString(placeUserRequirement.maxheight);
			} else {
				placeInfoString = placeInfoString + "/" + placeUserRequirement.minheight + "-" +  Functions.getHeightString(placeUserRequirement.maxheight);
			}
			
			if (placeUserRequirement.edu == 8) {
				placeInfoString = placeInfoString + "/" + Parameters.getEduString(placeUserRequirement.edu);
			} else if (placeUserRequirement.edu > 0) {
				placeInfoString = placeInfoString + "/" + Parameters.getEduString(placeUserRequirement.edu) + "以上";
			}
			
			if (placeUserRequirement.marry == 1) {
				placeInfoString = placeInfoString + "/未婚";
			}
		}
		infoTextView.setText(placeInfoString);
		
		outLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				placeInfoDialog();
			}
		});
		
		// Long press turns the place filters off. Returning true then consumes the long press,
		// so the click listener does not run after it.
		outLinearLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View paramView) {
				if (byPlaceInfo) {
					byPlaceInfo = false;
					Toast.makeText(XActivity.this, "清除条件", Toast.LENGTH_LONG).show();
					
					placeInfoString = Functions.getGenderText(placeGender);
					infoTextView.setText(placeInfoString);
					return true;
				}
				
				return false;
			}
		});
		
		
		initDB(this);
		// Reads the user's places from the local database; an empty result shows notFoundTextView
		// through setEmptyView.
		List<Location> locationList = dbLocation.getListByUserPrimid(Setting.userAccount.primid, 0, 100, 1);
		
		LocationAdapter locationAdapter = new LocationAdapter(dialog, locationList);
		listView.setAdapter(locationAdapter);
		listView.setEmptyView(notFoundTextView);
		//地点较多时限制对话框高度
		if (locationList.size() > 10) {
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			Window dialogWindow = dialog.getWindow();
			
			dialogWindow.setGravity(Gravity.CENTER);
			LayoutParams layoutParams = dialogWindow.getAttributes();
			
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			// Same 500dp cap as liveDialog; on shorter displays the dialog wraps its content.
			if (display.getHeight() > DisplayUtil.dip2px(this, 500)) {
				layoutParams.height = DisplayUtil.dip2px(this, 500);
			} else {
				layoutParams.height = LayoutParams.WRAP_CONTENT;
			}
			
			dialogWindow.setAttributes(layoutParams);
		}
		
		addButton.setOnClickListener(new PlaceButtonClickListener(XActivity.this, dialog));
	}
	
	
	/**
	 * Place-tab counterpart of infoDialog without the city row. Its toggles write placeGender and
	 * placeUserRequirement.marry, and its rows open the place pickers. OK sets byPlaceInfo and
	 * returns to placeDialog, so the list reloads only when a place is then picked there.
	 */
	private void placeInfoDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_place_info, null);
		dialog.setContentView(view);
		dialog.show();
		
		
		LinearLayout ageLinearLayout = (LinearLayout) view.findViewById(R.id.xplaceinfo_layer_age_outline);
		LinearLayout heightLinearLayout = (LinearLayout) view.findViewById(R.id.xplaceinfo_layer_height_outline);
		LinearLayout eduLinearLayout = (LinearLayout) view.findViewById(R.id.xplaceinfo_layer_edu_outline);
		
		TextView ageTextView = (TextView) view.findViewById(R.id.xplaceinfo_layer_age);
		TextView heightTextView = (TextView) view.findViewById(R.id.xplaceinfo_layer_height);
		TextView eduTextView = (TextView) view.findViewById(R.id.xplaceinfo_layer_edu);
		
		final ToggleButton marryToggleButton = (ToggleButton) view.findViewById(R.id.xplaceinfo_layer_marry);
		final ToggleButton genderToggleButton = (ToggleButton) view.findViewById(R.id.xplaceinfo_layer_gender);
		
		Button okButton = (Button) view.findViewById(R.id.xplaceinfo_layer_okbtn);
		
		// 初始化必要参数
		initDB(this);
		
		// age
		if (userRequirement.minage >= userRequirement.maxage) {
			ageTextView.setText(userRequirement.maxage + "岁");
		} else {
			ageTextView.setText(userRequirement.minage + "-" + userRequirement.maxage + "岁");
		}
		
		// height
		if (userRequirement.minheight >= userRequirement.maxheight) {
			heightTextView.setText(Functions.getHeightString(userRequirement.maxheight));
		} else {
			heightTextView.setText(userRequirement.minheight + "-" + Functions.getHeightString(userRequirement.maxheight));
		}
		
		// edu
		if (userRequirement.edu <= 0) {
			eduTextView.setText("不限");
		} else if (userRequirement.edu >= 8) {
			eduTextView.setText(Parameters.getEduString(userRequirement.edu));
		} else {
			eduTextView.setText(Parameters.getEduString(userRequirement.edu) + "以上");
		}
		
		//marry
		marryToggleButton.setChecked(userRequirement.marry == 1);
		// Checked means gender 2, the same mapping as on the info tab.
		genderToggleButton.setChecked(placeGender != 1);
		
		marryToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				placeUserRequirement.marry = marryToggleButton.isChecked() ? 1 : -1;
			}
		});
		
		genderToggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Writes only placeGender; the info-tab gender is left alone.
				placeGender = genderToggleButton.isChecked() ? 2 : 1;
			}
		});
		
		ageLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				placeAgeDialog();
			}
		});
		
		heightLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				placeHeightDialog();
			}
		});
		
		eduLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				placeEduDialog();
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				byPlaceInfo = true;
				placeDialog();
			}
		});
	}
	
	/**
	 * Reuses the info age layout and its 18 to 70 rule, but edits placeUserRequirement and returns
	 * to placeInfoDialog.
	 */
	private void placeAgeDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_age, null);
		dialog.setContentView(view);
		dialog.show();
		
		final NumberPicker minAgeNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoage_layer_minage);
		final NumberPicker maxAgeNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoage_layer_maxage);
		
		Button okButton = (Button) view.findViewById(R.id.xinfoage_layer_okbtn);
		
		minAgeNumberPicker.setMinValue(18);
		minAgeNumberPicker.setMaxValue(70);
		minAgeNumberPicker.setValue(placeUserRequirement.minage);
		
		maxAgeNumberPicker.setMinValue(18);
		maxAgeNumberPicker.setMaxValue(70);
		maxAgeNumberPicker.setValue(placeUserRequirement.maxage);
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (minAgeNumberPicker.getValue() <= maxAgeNumberPicker.getValue()) {
					placeUserRequirement.minage = minAgeNumberPicker.getValue();
					placeUserRequirement.maxage = maxAgeNumberPicker.getValue();
					
					dialog.dismiss();
					placeInfoDialog();
				} else {
					Toast.makeText(XActivity.this, "最小年龄应小于最大年龄", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Reuses the info height layout and its 50 to 250 rule for placeUserRequirement, returning to
	 * placeInfoDialog.
	 */
	private void placeHeightDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_height, null);
		dialog.setContentView(view);
		dialog.show();
		
		final NumberPicker minHeightNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoheight_layer_minheight);
		final NumberPicker maxHeightNumberPicker = (NumberPicker) view.findViewById(R.id.xinfoheight_layer_maxheight);
		
		Button okButton = (Button) view.findViewById(R.id.xinfoheight_layer_okbtn);
		
		minHeightNumberPicker.setMinValue(50);
		minHeightNumberPicker.setMaxValue(250);
		minHeightNumberPicker.setValue(placeUserRequirement.minheight);
		
		maxHeightNumberPicker.setMinValue(50);
		maxHeightNumberPicker.setMaxValue(250);
		maxHeightNumberPicker.setValue(placeUserRequirement.maxheight);
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (minHeightNumberPicker.getValue() <= maxHeightNumberPicker.getValue()) {
					placeUserRequirement.minheight = minHeightNumberPicker.getValue();
					placeUserRequirement.maxheight = maxHeightNumberPicker.getValue();
					
					dialog.dismiss();
					placeInfoDialog();
				} else {
					Toast.makeText(XActivity.this, "最矮应小于最高", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Same grid as EduAdapter, but the tapped position goes into placeUserRequirement.edu and the
	 * tap returns to placeInfoDialog.
	 */
	class PlaceEduAdapter extends BaseAdapter {
		private TextView eduTextView		= null;
		private String[] edus				= new String[0];
		private Dialog dialog				= null;
		
		public PlaceEduAdapter(Dialog theDialog) {
			dialog = theDialog;
			edus = Parameters.getEduList();
		}
		
		@Override
		public int getCount() {
			return edus.length;
		}

		@Override
		public Object getItem(int position) {
			return edus[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layer_setting_edu_item, parent, false);
			}
			
			eduTextView = (TextView) convertView.findViewById(R.id.settingedu_layer_item);
			
			eduTextView.setText(edus[position]);
			
			eduTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					placeUserRequirement.edu = position;
					placeInfoDialog();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Education grid for the place tab; the 'all' button stores 0, meaning no requirement.
	 */
	private void placeEduDialog() {
		final Dialog dialog = new Dialog(XActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = LayoutInflater.from(this).inflate(R.layout.layer_x_info_edu, null);
		dialog.setContentView(view);
		dialog.show();
		
		Button button = (Button) view.findViewById(R.id.xinfoedu_layer_all);
		GridView gridView = (GridView) view.findViewById(R.id.xinfoedu_layer_list);
		
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.dismiss();
				placeUserRequirement.edu = 0;
				placeInfoDialog();
			}
		});
		
		PlaceEduAdapter placeEduAdapter = new PlaceEduAdapter(dialog);
		gridView.setAdapter(placeEduAdapter);
	}
	
	/**
	 * Back first hides a visible alert banner and records it with updateInfo, otherwise returns to
	 * page 0, and falls through to the default behaviour only on page 0. Menu acts as a tap on the
	 * top icon, opening the current tab's filter dialog, and still passes the key on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The banner is checked before the page, so one back press only hides it.
			if (alertTextView.getVisibility() == View.VISIBLE) {
				alertTextView.setVisibility(View.GONE);
				
				initDB(this);
				dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertQA, 1);
			} else if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 处理监听
			thumbImageView.performClick();
			result = super.onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * Wires the views, seeds the filter statics and loads the default location. It then sets up
	 * the pager and click listeners and finally applies the tab given by the 'tab' intent extra, 0
	 * when absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_x);
		
		// The activity draws its own top bar, so the support action bar is hidden.
		getSupportActionBar().hide();
		
		thumbImageView = (ImageView) findViewById(R.id.x_activity_avatar);
		tipTextView = (TextView) findViewById(R.id.x_activity_tip);
		viewPager = (ViewPager)findViewById(R.id.x_activity_viewpager); 
		progressBar = (ProgressBar) findViewById(R.id.x_activity_progress);
		infoTextView = (TextView) findViewById(R.id.x_activity_info);
		placeTextView = (TextView) findViewById(R.id.x_activity_place);
		alertTextView = (TextView) findViewById(R.id.x_activity_alert);
		radiusTextView = (TextView) findViewById(R.id.x_activity_radius);
		
		// Resets the info-tab flag so a new activity starts with its optional filters off;
		// byPlaceInfo keeps whatever value the static holds.
		byInfo = false;
		
		initDB(this);
		// The place requirement starts as a copy of the saved requirement, so a change made on the
		// place tab is not seen through userRequirement.
		userRequirement = Setting.userRequirement;
		
		placeUserRequirement = new UserRequirement();
		placeUserRequirement.minage = userRequirement.minage;
		placeUserRequirement.maxage = userRequirement.maxage;
		placeUserRequirement.minheight = userRequirement.minheight;
		placeUserRequirement.maxheight = userRequirement.maxheight;
		placeUserRequirement.edu = userRequirement.edu;
		placeUserRequirement.marry = userRequirement.marry;
		
		// Searches the opposite gender by default: a user with gender 1 looks for 2, anyone else
		// for 1, on both tabs.
		UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(Setting.userAccount.primid);
		if (userInfo.gender == 1) {
			gender = 2;
			
			placeGender = 2;
		} else {
			gender = 1;
			
			placeGender = 1;
		}
		
		// The first summary has only gender, age and height, because byInfo is false and the other
		// filters are not sent yet.
		infoString = Functions.getGenderText(gender);
		
		if (userRequirement.minage >= userRequirement.maxage) {
			infoString = infoString + "/" + userRequirement.maxage + "岁";
		} else {
			infoString = infoString + "/" + userRequirement.minage + "-" +  userRequirement.maxage + "岁";
		}
		
		if (userRequirement.minheight >= userRequirement.maxheight) {
			infoString = infoString + "/" + Functions.getHeightString(userRequirement.maxheight);
		} else {
			infoString = infoString + "/" + userRequirement.minheight + "-" +  Functions.getHeightString(userRequirement.maxheight);
		}
		
		placeInfoString = Functions.getGenderText(placeGender);
		
		// A primid of 0 or below means no default place; isAlertLocation then makes updateTab show
		// noLocationDialog on page 1.
		location = dbLocation.getDefaultLocationInfoArr(Setting.userAccount.primid);
		if (location.primid <= 0) isAlertLocation = true;
		locationThumb = dbUserPhoto.getLocationThumb(location, 3);
		
		// Fragments must be added before setAdapter so the pager sees both pages.
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager()); 
		
		tabFragmentPagerAdapter.getFragments().add(infoFragment);
		tabFragmentPagerAdapter.getFragments().add(placeFragment);
		
		viewPager.setAdapter(tabFragmentPagerAdapter); 
		
		// Swipes only redraw the top bar; passing false skips setCurrentItem for a page the pager
		// is already on.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateTab(arg0, false);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		thumbImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Setting the current tab's tip counter to 5 reaches the tip threshold in updateTab,
				// so that tip stops showing once the user has opened a dialog here.
				if (viewPager.getCurrentItem() == 0) {
					dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.alertXPlace, 5);
					
					infoDialog();
				} else if (viewPager.getCurrentItem() == 1) {
					dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.alertXInfo, 5);
					
					placeDialog();
				}
			}
		});
		
		// Tapping a tab label redraws the top bar and moves the pager to that page.
		infoTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTab(0, true);
			}
		});
		
		placeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateTab(1, true);
			}
		});
		
		// The radius dialog's views and working value are kept in this listener's own fields and
		// rebuilt on every click. The chosen value reaches location only when the button is
		// pressed.
		radiusTextView.setOnClickListener(new OnClickListener() {
			private Dialog dialog			= null;
			private TextView tmpRadiusTextView = null;
			private SeekBar seekBar 	= null;
			private Button radiusButton 	= null;
			private int tmpRadius			= 0;
			
			@Override
			public void onClick(View paramView) {
				dialog = new Dialog(XActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				View view = LayoutInflater.from(XActivity.this).inflate(R.layout.layer_x_place_radius, null);
				dialog.setContentView(view);
				dialog.show();
				
				tmpRadiusTextView = (TextView) view.findViewById(R.id.xplaceradius_layer_radius);
				seekBar = (SeekBar) view.findViewById(R.id.xplaceradius_layer_seekbar);
				radiusButton = (Button) view.findViewById(R.id.xplaceradius_layer_btn);
				
				//初始设置
				tmpRadiusTextView.setText(Functions.getRadiusTag(location.radius, false));
				tmpRadius = location.radius;
				// Slider runs from 0 to 10000, and the initial progress is the current radius.
				seekBar.setMax(10000);
				seekBar.setProgress(tmpRadius);
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						
					}
					
					@Override
					public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
						tmpRadius = progress;
						
						// setProgress(100) fires onProgressChanged again with 100, which passes
						// this check. For example, dragging to 40 ends with tmpRadius 100 and the
						// label for 100.
						if (progress < 100) {
							seekBar.setProgress(100);
							tmpRadius = 100;
						}
						
						tmpRadiusTextView.setText(Functions.getRadiusTag(tmpRadius, false));
					}
				});
				
				radiusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();

						// 更新
						location.radius = tmpRadius;
						radiusTextView.setText(Functions.getRadiusTag(location.radius, false));
						
						placeFragment.initHandler.obtainMessage().sendToTarget();
					}
				});
			}
		});
		
		// Called with true so the pager opens on the requested page and the top bar matches it.
		updateTab(getIntent().getIntExtra("tab", 0), true);
	}
	
	/**
	 * Redraws the top bar for tab 0 (info) or 1 (place) and moves the pager only when isSwitchPage
	 * is true. On the place tab a missing location takes priority over the tip banner. Each tip
	 * banner shows while its counter in dbSysNofitication is below 5 and hides after 5 seconds,
	 * when updateInfo is called on that counter.
	 */
	private void updateTab(int tab, boolean isSwitchPage) {
		initDB(this);
		
		int alertLable = 0;
		if (tab == 1) {
			Setting.imageLoader.displayImage(locationThumb, thumbImageView, Setting.displayImageOptionsForTopThumb);
			// Active tab label is black and the inactive one grey (153, 153, 153).
			infoTextView.setTextColor(Color.rgb(153, 153, 153));
			placeTextView.setTextColor(Color.rgb(0, 0, 0));
			
			if (isAlertLocation) {
				noLocationDialog();
			} else {
				alertLable = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertXInfo);
				if (alertLable < 5) {
					alertTextView.setText("点图标，设置热点，在校友、同乡等熟悉人群中+X，点右上角半径可以调整热点覆盖范围");
					showHandler.obtainMessage().sendToTarget();
					
					// The delayed hide runs even if the tab changes before the 5 seconds pass.
					new Handler().postDelayed(new Runnable(){ 
						@Override
						public void run() {
							hideHandler.obtainMessage().sendToTarget();
							dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertXInfo, 1);
						}
					}, 5000);
				}
			}
			
			// Tip is the place name, plus / and the place filter summary when that summary is not
			// empty.
			String tipString = location.name;
			if (!Functions.isStringEmpty(placeInfoString)) tipString = tipString + "/" + placeInfoString;
			tipTextView.setText(tipString);
			
			radiusTextView.setText(Functions.getRadiusTag(location.radius, false));
			radiusTextView.setVisibility(View.VISIBLE);
		} else {
			Setting.imageLoader.displayImage("drawable://" + R.drawable.globe_small_selected, thumbImageView, Setting.displayImageOptionsForTopThumb);
			
			infoTextView.setTextColor(Color.rgb(0, 0, 0));
			placeTextView.setTextColor(Color.rgb(153, 153, 153));
			
			alertLable = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.alertXPlace);
			if (alertLable < 5) {
				alertTextView.setText("点图标，设置要求，通过设置的要求+X");
				showHandler.obtainMessage().sendToTarget();
				
				new Handler().postDelayed(new Runnable(){ 
					@Override
					public void run() {
						hideHandler.obtainMessage().sendToTarget();
						dbSysNofitication.updateInfo(Setting.userAccount.primid, StaticParameters.alertXPlace, 1);
					}
				}, 5000);
			}
			
			tipTextView.setText(infoString);
			
			// The radius only applies to the place tab, so it is cleared and hidden here.
			radiusTextView.setText("");
			radiusTextView.setVisibility(View.GONE);
		}
		
		if (isSwitchPage) {
			viewPager.setCurrentItem(tab);
		}
	}
	
	/**
	 * Info-tab list whose three handlers form the load path. InitHandler resets paging state,
	 * fills the list from the local database and requests a sync. SyncHandler turns the sync
	 * result into a row count or an error toast. LoadListHandler re-reads the local data with a
	 * larger limit, and scrolling asks the server for more the same way.
	 */
	public static class InfoFragment extends Fragment {
		private ListView listView								= null;
		private TextView notFoundTextView						= null;
		/**
		 * Page size: rows read locally at first and rows requested per scroll sync.
		 */
		int offset												= 100;
		
		/**
		 * Each row is a string map with keys such as primid, username, avatar, height, birthday,
		 * gender and portait, which UserAdapter reads.
		 */
		List<Map<String,String>> userList						= new ArrayList<Map<String,String>>();
		private UserAdapter userAdapter							= new UserAdapter();
		
		private InitHandler initHandler							= new InitHandler(this);
		LoadListHandler loadListHandler							= new LoadListHandler(this);
		SyncHandler syncHandler									= new SyncHandler(this);
		
		/**
		 * isSyncAll marks a sync sent without syncEndTime or sort key; once set, scrolling stops
		 * requesting more. isNoMoreData is set by LoadListHandler in that mode when fewer rows
		 * than asked arrive, and InitHandler clears both.
		 */
		boolean isSyncAll										= false;
		boolean isNoMoreData									= false;
		/**
		 * Sent with normal-mode scroll syncs; InitHandler resets it to empty.
		 */
		String syncEndTime										= "";
		
		/**
		 * Reads users matching the current statics from dbUserInfo, passing begin and offset as
		 * the range; the offset parameter shadows the field. begin 0 starts a new list, so
		 * LoadListHandler's calls replace rather than append. Education, marriage and city are
		 * sent as 0 unless byInfo is set.
		 */
		private void loadList(int begin, int offset) {
			if (begin <= 0) userList = new ArrayList<Map<String,String>>();
			initDB(getActivity());
			List<UserInfo> userInfoList = dbUserInfo.getListByInfo(
					Setting.userAccount.primid, 
					gender, 
					userRequirement.minage, 
					userRequirement.maxage, 
					userRequirement.minheight, 
					userRequirement.maxheight, 
					byInfo ? userRequirement.edu : 0,
					byInfo ? userRequirement.marry : 0,
					byInfo ? live : 0,
					begin, offset);
			
			for (UserInfo userInfo : userInfoList) {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("primid", String.valueOf(userInfo.userprimid));
				map.put("username", userInfo.username);
				map.put("avatar", dbUserInfo.getUserAvatar(userInfo.userprimid, 3));
				map.put("height", String.valueOf(userInfo.height));
				map.put("edu", String.valueOf(userInfo.edu));
				map.put("birthday", userInfo.birthday);
				map.put("gender", String.valueOf(userInfo.gender));
				map.put("portait", userInfo.portait);
				map.put("marry", String.valueOf(userInfo.marry));
				map.put("incoming", String.valueOf(userInfo.incoming));
				
				userList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_x_info, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.xinfo_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.xinfo_fragment_notfound);
			
			listView.setAdapter(userAdapter);
			listView.setEmptyView(notFoundTextView);
			// A sync starts only when the user begins a touch scroll and sync-all mode is off,
			// passing userList.size() as the start.
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !isSyncAll) {
						SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding, getActivity());
						
						// Normal mode passes syncEndTime and the u.primid key; the other branch
						// switches to sync-all mode and sends both as empty strings.
						if (!isNoMoreData) {
							syncX.getListByInfo(
								gender, 
								userRequirement.minage, 
								userRequirement.maxage, 
								userRequirement.minheight, 
								userRequirement.maxheight, 
								byInfo ? userRequirement.edu : 0,
								byInfo ? live : 0,
								byInfo ? userRequirement.marry : 0,
								syncEndTime, 
								"u.primid",
								userList.size(), 
								offset, 
								offset);
						} else {
							isSyncAll = true;
							isNoMoreData = false;
							
							syncX.getListByInfo(
									gender, 
									userRequirement.minage, 
									userRequirement.maxage, 
									userRequirement.minheight, 
									userRequirement.maxheight, 
									byInfo ? userRequirement.edu : 0,
									byInfo ? live : 0,
									byInfo ? userRequirement.marry : 0,
									"", 
									"",
									userList.size(), 
									offset, 
									offset);
						}
						
						syncX.setOnGetListByInfoCallBack(new GetListByInfoCallBack() {
							@Override
							public void OnGetListByInfoCallBack(int result, List<UserInfo> userList) {
								if (result == 1) {
									// Worked example with offset 100: 60 rows back is at least 50,
									// so 100 is passed on, while 30 rows back passes 30.
									// LoadListHandler then adds that count to its limit.
									if (userList.size() >= offset / 2) {
										syncHandler.obtainMessage(1, offset).sendToTarget();
									} else {
										syncHandler.obtainMessage(1, userList.size()).sendToTarget();
									}
								} else if (result == -100) {
									syncHandler.obtainMessage(-100).sendToTarget();
								} else {
									syncHandler.obtainMessage(-2).sendToTarget();
								}
							}
						});
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// Posted rather than run inline, so the first load happens after onCreateView returns.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
				
		/**
		 * Holds the fragment only through a WeakReference, so a queued message does not keep it
		 * alive, and does nothing when the fragment is gone or its activity is finishing.
		 */
		static class InitHandler extends Handler {
			InfoFragment theInfoFragment			= null;
			private WeakReference<InfoFragment> infoFragment		= null;
			
			public InitHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theInfoFragment = infoFragment.get();
				
				if (theInfoFragment != null && theInfoFragment.getActivity() != null && !theInfoFragment.getActivity().isFinishing()) {
					// Resetting paging state makes a filter change start again from the first page
					// in normal mode.
					theInfoFragment.syncEndTime = "";
					theInfoFragment.isSyncAll = false;
					theInfoFragment.isNoMoreData = false;
					
					progressBar.setVisibility(View.VISIBLE);
					
					// Local rows show at once, before the server replies.
					theInfoFragment.loadList(0, theInfoFragment.offset);
					
					theInfoFragment.userAdapter.notifyDataSetChanged();
					
					SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding, theInfoFragment.getActivity());
					syncX.getListByInfo(
							gender, 
							userRequirement.minage, 
							userRequirement.maxage, 
							userRequirement.minheight, 
							userRequirement.maxheight, 
							byInfo ? userRequirement.edu : 0,
							byInfo ? live : 0, 
							byInfo ? userRequirement.marry : 0,
							"", 
							"", 
							0, 
							theInfoFragment.offset, 
							50);
					
					syncX.setOnGetListByInfoCallBack(new GetListByInfoCallBack(){
						@Override
						public void OnGetListByInfoCallBack(int result, List<UserInfo> userList) {
							if (result == 1) {
								//更新 并读取
								if (userList.size() > 0) {
									theInfoFragment.syncHandler.obtainMessage(1, userList.size()).sendToTarget();
								} else {
									theInfoFragment.syncHandler.obtainMessage(1, 0).sendToTarget();
								}
							} else if (result == -100) {
								theInfoFragment.syncHandler.obtainMessage(-100).sendToTarget();
							} else {
								theInfoFragment.syncHandler.obtainMessage(-2).sendToTarget();
							}
						}
					});
				}
			}
		}	
		
		/**
		 * msg.what carries the extra row count. The list is re-read from 0 with the larger of its
		 * current size and offset, plus that count, not appended.
		 */
		static class LoadListHandler extends Handler {
			private InfoFragment theInfoFragment							= null;
			private WeakReference<InfoFragment> infoFragment		= null;
			
			public LoadListHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theInfoFragment = infoFragment.get();
				
				if (theInfoFragment != null && theInfoFragment.getActivity() != null && !theInfoFragment.getActivity().isFinishing()) {
					// Example: 100 rows shown and count 100 give a limit of 200; 40 rows shown and
					// count 30 give max(40, 100) + 30 = 130.
					int limit = Math.max(theInfoFragment.userList.size(), theInfoFragment.offset) + msg.what;
					theInfoFragment.loadList(0, limit);
					
					//获取数据小于也申请的数量，而且在全部获取也申请的状态下，停止继续提交申请
					if (theInfoFragment.userList.size() < limit && theInfoFragment.isSyncAll) theInfoFragment.isNoMoreData = true;
					theInfoFragment.userAdapter.notifyDataSetChanged();
				    
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Result codes: 1 carries the row count in obj and forwards it as the what of a
		 * LoadListHandler message, -100 gives a network error toast, and anything else a failure
		 * toast. The progress bar is hidden whenever the fragment is still attached.
		 */
		static class SyncHandler extends Handler {
			private InfoFragment theInfoFragment							= null;
			private WeakReference<InfoFragment> infoFragment		= null;
			
			public SyncHandler(InfoFragment infoFragment) {
				this.infoFragment = new WeakReference<InfoFragment>(infoFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				theInfoFragment = infoFragment.get();
				
				if (theInfoFragment != null && theInfoFragment.getActivity() != null && !theInfoFragment.getActivity().isFinishing()) {
					if (msg.what == 1) {
						// obj is an Integer boxed from the int passed to obtainMessage(1, count).
						theInfoFragment.loadListHandler.obtainMessage((Integer)msg.obj).sendToTarget();
					} else if (msg.what == -100) {
						Toast.makeText(theInfoFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theInfoFragment.getActivity(), "查找失败", Toast.LENGTH_LONG).show();
					}
				    
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Renders userList rows; the row click goes to XInfoUserItemClickListener with this
		 * adapter and the row position.
		 */
		class UserAdapter extends BaseAdapter {
			final InfoFragment fragment				= InfoFragment.this;
			private LinearLayout linearLayout		= null;
			
			private ImageView avatarImageView		= null;
			private TextView nameTextView			= null;
			private TextView descriptionTextView	= null;
			private TextView portraitTextView		= null;
			
			
			@Override
			public int getCount() {
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_x_info_user, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.xinfouser_layout_outline);
				
				avatarImageView = (ImageView) convertView.findViewById(R.id.xinfouser_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.xinfouser_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.xinfouser_layout_description);
				portraitTextView = (TextView) convertView.findViewById(R.id.xinfouser_layout_portrait);
				
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("username").toString());
				
				String description = "";
				// The row's gender text appears only when the searched gender equals the user's
				// own, so it is absent under the default opposite-gender search. Example: age 28
				// and height 170 without that prefix give 28岁/ plus getHeightString(170).
				if (gender == Setting.userInfo.gender) description = Functions.getGenderText(Functions.getInteger(userList.get(position).get("gender").toString()));
				if (!Functions.isStringEmpty(description)) description = description + ",";
				description = description + Functions.getAgeByBirthday(userList.get(position).get("birthday").toString()) + "岁";
				if (Functions.getInteger(userList.get(position).get("height").toString()) > 0) description += "/" + Functions.getHeightString(Functions.getInteger(userList.get(position).get("height").toString()));
				descriptionTextView.setText(description);
				
				// Portrait text, under key portait, hides its view when empty, so recycled rows do
				// not keep an earlier row's text.
				if (Functions.isStringEmpty(userList.get(position).get("portait").toString())) {
					portraitTextView.setVisibility(View.GONE);
				} else {
					portraitTextView.setText(userList.get(position).get("portait").toString());
					portraitTextView.setVisibility(View.VISIBLE);
				}
				
				linearLayout.setOnClickListener(new XInfoUserItemClickListener(this, position));
				
				return convertView;
			}
		}	
	}
	
	/**
	 * Place-tab list with the same handler chain and paging fields as InfoFragment. Its local
	 * query searches JSDBLocation around location, and each hit is joined to dbUserInfo for
	 * display. Sync results add code -1, which switches to page 1 and shows a location error
	 * toast.
	 */
	public static class PlaceFragment extends Fragment {
		private ListView listView								= null;
		private TextView notFoundTextView						= null;
		int offset												= 100;
		
		List<Map<String,String>> userList						= new ArrayList<Map<String,String>>();
		private UserAdapter userAdapter							= new UserAdapter();
		
		boolean isSyncAll										= false;
		boolean isNoMoreData									= false;
		String syncEndTime										= "";
		
		InitHandler initHandler									= new InitHandler(this);
		SyncHandler syncHandler									= new SyncHandler(this);
		LoadListHandler loadListHandler							= new LoadListHandler(this);
		
		/**
		 * Queries JSDBLocation with a latitude/longitude range from getLatLngRangeByPlace built
		 * for radius plus 10000, and passes the radius itself as a separate argument. Requirement
		 * fields other than placeGender are 0 unless byPlaceInfo is set, and begin 0 starts a new
		 * list.
		 */
		private void loadList(int begin, int offset) {
			if (begin <= 0) userList = new ArrayList<Map<String,String>>();
			initDB(getActivity());
			
			JSDBLocation jsDBLocation = new JSDBLocation(Setting.getJSDB());
			// The four values of rByPlace are passed in order as the range arguments below.
			double[] rByPlace = Functions.getLatLngRangeByPlace(location.latitude, location.longitude, location.radius + 10000);
			List<Location> locationList = jsDBLocation.getListByPlace(
					location.latitude, 
					location.longitude, 
					rByPlace[0], 
					rByPlace[1], 
					rByPlace[2], 
					rByPlace[3], 
					location.radius, 
					placeGender,
					byPlaceInfo ? placeUserRequirement.minage : 0,
					byPlaceInfo ? placeUserRequirement.maxage : 0,
					byPlaceInfo ? placeUserRequirement.minheight : 0,
					byPlaceInfo ? placeUserRequirement.maxheight : 0, 
					byPlaceInfo ? placeUserRequirement.edu : 0, 
					byPlaceInfo ? placeUserRequirement.marry : 0, 
					begin, offset);
			
			// One row per returned location, looked up by its userprimid in dbUserInfo to fill the
			// same keys as the info tab.
			for (Location theLocation : locationList) {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("primid", String.valueOf(theLocation.userprimid));
				
				UserInfo userInfo = dbUserInfo.getInfoByUserPrimid(theLocation.userprimid);
				map.put("username", userInfo.username);
				map.put("avatar", dbUserInfo.getUserAvatar(userInfo.userprimid, 3));
				map.put("height", String.valueOf(userInfo.height));
				map.put("edu", String.valueOf(userInfo.edu));
				map.put("birthday", userInfo.birthday);
				map.put("gender", String.valueOf(userInfo.gender));
				map.put("portait", userInfo.portait);
				map.put("marry", String.valueOf(userInfo.marry));
				map.put("incoming", String.valueOf(userInfo.incoming));
				
				userList.add(map);
			}
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_x_place, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.xplace_fragment_list);
			notFoundTextView = (TextView) rootView.findViewById(R.id.xplace_fragment_notfound);
			
			listView.setAdapter(userAdapter);
			listView.setEmptyView(notFoundTextView);
			listView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Same trigger and two modes as InfoFragment's scroll sync, sent with the
					// place coordinates, radius and place filters.
					if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && !isSyncAll) {
						if (!isNoMoreData) {
							SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding, getActivity());
							syncX.getListByPlace(
									location.latitude, 
									location.longitude, 
									location.radius,
									placeGender,
									byPlaceInfo ? placeUserRequirement.minage : 0,
									byPlaceInfo ? placeUserRequirement.maxage : 0,
									byPlaceInfo ? placeUserRequirement.minheight : 0,
									byPlaceInfo ? placeUserRequirement.maxheight : 0, 
									byPlaceInfo ? placeUserRequirement.edu : 0, 
									byPlaceInfo ? placeUserRequirement.marry : 0,														
									syncEndTime, 
									"u.primid", 
									userList.size(), 
									offset,
									offset);
							
							syncX.setOnGetListByPlaceCallBack(new GetListByPlaceCallBack() {
								@Override
								public void OnGetListByPlaceCallBack(int result, List<Location> getUserList) {
									if (result == 1) {
										// Same mapping as the info tab: at least offset / 2 (50)
										// rows back sends offset, and fewer send the actual count.
										if (getUserList.size() >= offset / 2) {
											syncHandler.obtainMessage(1, offset).sendToTarget();
										} else {
											syncHandler.obtainMessage(1, getUserList.size()).sendToTarget();
										}
									} else if (result == -100) {
										syncHandler.obtainMessage(-100).sendToTarget();
									} else if (result == -1) {
										syncHandler.obtainMessage(-1).sendToTarget();
									} else {
										syncHandler.obtainMessage(-2).sendToTarget();
									}
								}
							});
						} else {
							isSyncAll = true;
							isNoMoreData = false;
							
							SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding, getActivity());
							syncX.getListByPlace(
									location.latitude, 
									location.longitude, 
									location.radius,
									placeGender,
									byPlaceInfo ? placeUserRequirement.minage : 0,
									byPlaceInfo ? placeUserRequirement.maxage : 0,
									byPlaceInfo ? placeUserRequirement.minheight : 0,
									byPlaceInfo ? placeUserRequirement.maxheight : 0, 
									byPlaceInfo ? placeUserRequirement.edu : 0, 
									byPlaceInfo ? placeUserRequirement.marry : 0,	
									"", 
									"", 
									userList.size(), 
									offset,
									offset);
							
							syncX.setOnGetListByPlaceCallBack(new GetListByPlaceCallBack() {
								@Override
								public void OnGetListByPlaceCallBack(int result, List<Location> getUserList) {
									if (result == 1) {
										if (getUserList.size() >= offset / 2) {
											syncHandler.obtainMessage(1, offset).sendToTarget();
										} else {
											syncHandler.obtainMessage(1, getUserList.size()).sendToTarget();
										}
									} else if (result == -100) {
										syncHandler.obtainMessage(-100).sendToTarget();
									} else if (result == -1) {
										syncHandler.obtainMessage(-1).sendToTarget();
									} else {
										syncHandler.obtainMessage(-2).sendToTarget();
									}
								}
							});
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			// The first load is posted with a 1500 ms delay, so the list stays empty for that time
			// unless something else posts to initHandler sooner.
			new Handler().postDelayed(new Runnable(){ 
				@Override
				public void run() {
					initHandler.obtainMessage().sendToTarget();
				}
			}, 1500);
			
			return rootView;
		}
				
		/**
		 * Same reset, local load and sync as InfoFragment.InitHandler, except that it does not
		 * show the progress bar and that a success with no rows sends nothing to syncHandler.
		 */
		static class InitHandler extends Handler {
			PlaceFragment thePlaceFragment						= null;
			private WeakReference<PlaceFragment> placeFragment		= null;
			
			public InitHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				thePlaceFragment = placeFragment.get();
				
				if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
					thePlaceFragment.isSyncAll = false;
					thePlaceFragment.isNoMoreData = false;
					thePlaceFragment.syncEndTime = "";
					
					thePlaceFragment.loadList(0, thePlaceFragment.offset);
					thePlaceFragment.userAdapter.notifyDataSetChanged();
					
					SyncX syncX = new SyncX(Setting.homeURL, Setting.encoding, thePlaceFragment.getActivity());
					syncX.getListByPlace(
							location.latitude, 
							location.longitude, 
							location.radius,
							placeGender,
							byPlaceInfo ? placeUserRequirement.minage : 0,
							byPlaceInfo ? placeUserRequirement.maxage : 0,
							byPlaceInfo ? placeUserRequirement.minheight : 0,
							byPlaceInfo ? placeUserRequirement.maxheight : 0, 
							byPlaceInfo ? placeUserRequirement.edu : 0, 
							byPlaceInfo ? placeUserRequirement.marry : 0,	 				
							"", 
							"", 
							0, 
							thePlaceFragment.offset, 
							50);
					
					syncX.setOnGetListByPlaceCallBack(new GetListByPlaceCallBack() {
						@Override
						public void OnGetListByPlaceCallBack(int result, List<Location> getUserList) {
							if (result == 1) {
								//更新 并读取
								if (getUserList.size() > 0) {
									thePlaceFragment.syncHandler.obtainMessage(1, getUserList.size()).sendToTarget();
								}
							} else if (result == -100) {
								thePlaceFragment.syncHandler.obtainMessage(-100).sendToTarget();
							} else if (result == -1) {
								thePlaceFragment.syncHandler.obtainMessage(-1).sendToTarget();
							} else {
								thePlaceFragment.syncHandler.obtainMessage(-2).sendToTarget();
							}
						}
					});
				}
			}
		}
		
		/**
		 * Same re-read from 0 with the larger of the current size and offset, plus msg.what rows,
		 * and the same end-of-data rule as InfoFragment.LoadListHandler.
		 */
		static class LoadListHandler extends Handler {
			private PlaceFragment thePlaceFragment					= null;
			private WeakReference<PlaceFragment> placeFragment		= null;
			
			public LoadListHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				thePlaceFragment = placeFragment.get();
				
				if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
					// Example: 0 rows shown and count 25 give a limit of max(0, 100) + 25 = 125.
					int limit = Math.max(thePlaceFragment.userList.size(), thePlaceFragment.offset) + msg.what;
					thePlaceFragment.loadList(0, limit);
					
					//获取数据小于也申请的数量，而且在全部获取也申请的状态下，停止继续提交申请
					if (thePlaceFragment.userList.size() < limit && thePlaceFragment.isSyncAll) thePlaceFragment.isNoMoreData = true;
					
					thePlaceFragment.userAdapter.notifyDataSetChanged();
				    
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Adds code -1 to the info-tab mapping: it moves the pager to page 1 and shows the
		 * location error toast.
		 */
		static class SyncHandler extends Handler {
			private PlaceFragment thePlaceFragment					= null;
			private WeakReference<PlaceFragment> placeFragment		= null;
			
			public SyncHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			
			@Override
			public void handleMessage(Message msg){
				thePlaceFragment = placeFragment.get();
				
				if (thePlaceFragment != null && thePlaceFragment.getActivity() != null && !thePlaceFragment.getActivity().isFinishing()) {
					if (msg.what == 1) { 
						thePlaceFragment.loadListHandler.obtainMessage((Integer)msg.obj).sendToTarget();
					} else if (msg.what == -100) {
						Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
					} else if (msg.what == -1) {
						// Uses the activity's static viewPager because this static class holds no
						// activity reference.
						viewPager.setCurrentItem(1);
						Toast.makeText(thePlaceFragment.getActivity(), "无效的手机位置信息", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(thePlaceFragment.getActivity(), "查找失败", Toast.LENGTH_LONG).show();
					}
				    
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		
		/**
		 * Same row rendering as InfoFragment.UserAdapter with the place layout; the gender prefix
		 * is decided by comparing the info-tab gender with the user's own gender.
		 */
		class UserAdapter extends BaseAdapter {
			final PlaceFragment fragment				= PlaceFragment.this;
			private LinearLayout linearLayout			= null;
			
			private ImageView avatarImageView			= null;
			private TextView nameTextView			= null;
			private TextView descriptionTextView	= null;
			private TextView portraitTextView = null;
			
			@Override
			public int getCount() {
				return userList.size();
			}

			@Override
			public Object getItem(int position) {
				return userList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_x_place_user, parent, false);
				}
				
				linearLayout = (LinearLayout) convertView.findViewById(R.id.xplaceuser_layout_outline);
				
				avatarImageView = (ImageView) convertView.findViewById(R.id.xplaceuser_layout_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.xplaceuser_layout_name);
				descriptionTextView = (TextView) convertView.findViewById(R.id.xplaceuser_layout_description);
				portraitTextView = (TextView) convertView.findViewById(R.id.xplaceuser_layout_portrait);
				
				Setting.imageLoader.displayImage(userList.get(position).get("avatar").toString(), avatarImageView, Setting.displayImageOptions);
				nameTextView.setText(userList.get(position).get("username").toString());
				
				String description = "";
				if (gender == Setting.userInfo.gender) description = Functions.getGenderText(Functions.getInteger(userList.get(position).get("gender").toString()));
				if (!Functions.isStringEmpty(description)) description = description + ",";
				description = description + Functions.getAgeByBirthday(userList.get(position).get("birthday").toString()) + "岁";
				if (Functions.getInteger(userList.get(position).get("height").toString()) > 0) description += "/" + Functions.getHeightString(Functions.getInteger(userList.get(position).get("height").toString()));
				descriptionTextView.setText(description);
				
				if (Functions.isStringEmpty(userList.get(position).get("portait").toString())) {
					portraitTextView.setVisibility(View.GONE);
				} else {
					portraitTextView.setText(userList.get(position).get("portait").toString());
					portraitTextView.setVisibility(View.VISIBLE);
				}
				
				// The row click goes to PlaceUserItemClickListener with this adapter and the row
				// position.
				linearLayout.setOnClickListener(new PlaceUserItemClickListener(this, position));
				
				return convertView;
			}
		}	
	}

	/**
	 * Makes the alert banner visible. It holds the activity through a WeakReference and does
	 * nothing once the activity is gone or finishing.
	 */
	private static class ShowHandler extends Handler {
		private WeakReference<XActivity> xActivity					= null;
		private XActivity theXActivity								= null;
		
		public ShowHandler(XActivity xActivity) {
			this.xActivity = new WeakReference<XActivity>(xActivity);
		}
		
		@Override
		public void handleMessage(Message msg){
			theXActivity = xActivity.get();
			
			if (theXActivity != null && !theXActivity.isFinishing()) {
				theXActivity.alertTextView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Hides the banner under the same checks; updateTab posts to it 5 seconds after posting to
	 * ShowHandler.
	 */
	private static class HideHandler extends Handler {
		private WeakReference<XActivity> xActivity					= null;
		private XActivity theXActivity								= null;
		
		public HideHandler(XActivity xActivity) {
			this.xActivity = new WeakReference<XActivity>(xActivity);
		}
		
		@Override
		public void handleMessage(Message msg){
			theXActivity = xActivity.get();
			
			if (theXActivity != null && !theXActivity.isFinishing()) {
				theXActivity.alertTextView.setVisibility(View.GONE);
			}
		}
	}
}
