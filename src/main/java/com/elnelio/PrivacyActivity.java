/*
 * Hosts a three-page screen (privacy, saved places and verification visibility) inside a ViewPager
 * whose tab labels are recolored to match the selected page. The place page shows the user's saved
 * places from the local DBLocation cache and fills that cache from the server through SyncPlace,
 * paging further as the list is scrolled to the end. Background callbacks never touch views
 * directly: they post Messages to static Handler subclasses that hold the fragment weakly and
 * first check that its activity is still alive. The DB wrappers and the progress bar are static
 * and shared by all three fragments, so initDB must run before any DB field is read, and onCreate
 * must have set progressBar before any fragment uses it.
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
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.elnelio.data.City;
import com.elnelio.data.DBCity;
import com.elnelio.data.DBLocation;
import com.elnelio.data.DBSysNofitication;
import com.elnelio.data.DBUserPhoto;
import com.elnelio.data.Location;
import com.elnelio.data.StaticParameters;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;
import com.elnelio.sync.SyncHome;
import com.elnelio.sync.SyncHome.IsVerifyOpenCallBack;
import com.elnelio.sync.SyncPlace;
import com.elnelio.sync.SyncPlace.DeleteCallBack;
import com.elnelio.sync.SyncPlace.GetListCallBack;
import com.elnelio.sync.SyncPlace.TopCallBack;
import com.elnelio.widget.TabFragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity wires the pager, the labels and the initial page; each fragment loads and edits its
 * own data.
 */
public class PrivacyActivity extends ActionBarActivity {
	//UI
	static ProgressBar progressBar = null;
	
	
	//Data
	private static DBLocation dbLocation = null;
	/**
	 * These static DB wrappers are shared by every fragment and rebuilt on demand by initDB.
	 */
	private static DBUserPhoto dbUserPhoto = null;
	static DBCity dbCity = null;
	private static DBSysNofitication dbSysNofitication = null;

	
	/**
	 * Pager index 0, 1 and 2 hold privacyFragment, placeFragment and safeFragment, matching the
	 * tab numbers that updateTab expects.
	 */
	private ViewPager viewPager = null;
	private TabFragmentPagerAdapter tabFragmentPagerAdapter = null;
	private PrivacyFragment privacyFragment = new PrivacyFragment();
	private PlaceFragment placeFragment = new PlaceFragment();
	private SafeFragment safeFragment = new SafeFragment();
	
	private ImageView thumbImageView = null;
	private TextView tipTextView = null;
	private TextView placeTextView = null;
	private TextView privacyTextView = null;
	private TextView safeTextView = null;
	
	/**
	 * Rebuilds each DB wrapper that is still null or whose isDBOK reports false, all over the
	 * database returned by Setting.getDB, so callers can call it before every DB access without
	 * recreating healthy wrappers.
	 */
	static void initDB(Context context) {
		if(dbLocation == null || !dbLocation.isDBOK()) {
			dbLocation = new DBLocation(Setting.getDB(context));
		}
		if(dbUserPhoto == null || !dbUserPhoto.isDBOK()) {
			dbUserPhoto = new DBUserPhoto(Setting.getDB(context));
		}
		if(dbCity == null || !dbCity.isDBOK()) {
			dbCity = new DBCity(Setting.getDB(context));
		}
		if(dbSysNofitication == null || !dbSysNofitication.isDBOK()) {
			dbSysNofitication = new DBSysNofitication(Setting.getDB(context));
		}
	}
	
	/**
	 * The page is chosen by the "tab" intent extra, which defaults to 0 (privacy) when absent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		
		// The action bar is hidden; the layout's own header with avatar and tip text takes its
		// place.
		getSupportActionBar().hide();

		
		//UI
		viewPager = (ViewPager) this.findViewById(R.id.privacy_activity_viewpager);
		thumbImageView = (ImageView) this.findViewById(R.id.privacy_activity_avatar);
		tipTextView = (TextView) this.findViewById(R.id.privacy_activity_tip);
		progressBar = (ProgressBar) this.findViewById(R.id.privacy_activity_progress);
		placeTextView = (TextView) this.findViewById(R.id.privacy_activity_place);
		privacyTextView = (TextView) this.findViewById(R.id.privacy_activity_privacy);
		safeTextView = (TextView) this.findViewById(R.id.privacy_activity_safe);
	
		
		//UI Data
		Setting.imageLoader.displayImage("drawable://" + R.drawable.thumb_privacy, thumbImageView, Setting.displayImageOptionsForTopThumb);
		
		
		//Fragment
		tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		// The order of these adds fixes the page indices used by the label click handlers and by
		// updateTab.
		tabFragmentPagerAdapter.getFragments().add(privacyFragment);
		tabFragmentPagerAdapter.getFragments().add(placeFragment);
		tabFragmentPagerAdapter.getFragments().add(safeFragment);
		viewPager.setAdapter(tabFragmentPagerAdapter);
		
		// A swipe has already moved the pager, so only the label colors are updated, with
		// isSwitchPage false.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				updateTab(position, false);
			}
		});
		
		
		//Event
		privacyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A label tap must also move the pager, so isSwitchPage is true; the place and
				// safe labels do the same with indices 1 and 2.
				updateTab(0, true);
			}
		});
		
		placeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateTab(1, true);
			}
		});
		
		safeTextView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				updateTab(2, true);
			}
		});
		
		
		//Initial tab
		updateTab(this.getIntent().getIntExtra("tab", 0), true);
	}
	
	
	//Update Tab
	private void updateTab(int tab, boolean isSwitchPage) {
		// Tab 1 highlights the place label in black and tab 2 the safe label; any other value,
		// including an out-of-range extra such as 7, falls to the privacy branch. Every branch
		// clears the tip text.
		if(tab == 1) {
			privacyTextView.setTextColor(Color.rgb(153, 153, 153));
			placeTextView.setTextColor(Color.rgb(0, 0, 0));
			safeTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("");
		} else if(tab == 2) {
			privacyTextView.setTextColor(Color.rgb(153, 153, 153));
			placeTextView.setTextColor(Color.rgb(153, 153, 153));
			safeTextView.setTextColor(Color.rgb(0, 0, 0));
			tipTextView.setText("");
		} else {
			privacyTextView.setTextColor(Color.rgb(0, 0, 0));
			placeTextView.setTextColor(Color.rgb(153, 153, 153));
			safeTextView.setTextColor(Color.rgb(153, 153, 153));
			tipTextView.setText("");
		}
		
		//View Pager
		if(isSwitchPage){
			// Only callers that did not come from the pager itself move it, so onPageSelected does
			// not feed back into setCurrentItem.
			viewPager.setCurrentItem(tab);
		}
	}
	
	/**
	 * Lists the user's saved places with edit, move-to-top and delete options, plus a header that
	 * opens a place-type picker with an optional city chooser.
	 */
	public static class PlaceFragment extends Fragment {
		//UI
		private ListView listView = null;
		
		//Data
		List<Map<String, String>> locationList = new ArrayList<Map<String, String>>();
		/**
		 * locationList holds one string map per place, with the keys primid, name, thumb, address,
		 * radius and instant read by LocationAdapter.
		 */
		private LocationAdapter locationAdapter = new LocationAdapter();
		/**
		 * Page size for server sync requests and the base row count for local reloads.
		 */
		int offset = 100;
		private InitHandler initHandler = new InitHandler(this);
		LoadListHandler loadListHandler = new LoadListHandler(this);
		SyncHandler syncHandler = new SyncHandler(this);
		/**
		 * isSyncAll turns true once a server page returns fewer than offset rows. isNoMoreData
		 * turns true once, in addition, the local list comes back shorter than requested.
		 */
		boolean isSyncAll = false;
		boolean isNoMoreData = false;
		/**
		 * Holds the updatetime of the last place in the latest server page and is sent as the end
		 * marker for the next page; empty means start from the beginning.
		 */
		String syncEndTime = "";
		
		
		//List
		private void loadList(int begin, int offset) {
			// When begin is 0 or less, the list is replaced rather than appended to. The only
			// caller passes 0, so each load rebuilds the whole list from the cache.
			if(begin <= 0) {
				locationList = new ArrayList<Map<String, String>>();
			}
			// dbLocation and dbUserPhoto are static and may be stale or null, so they are
			// refreshed first.
			initDB(getActivity());
			List<Location> locationListTemp = dbLocation.getListByUserPrimid(Setting.userAccount.primid, begin, offset, 1);
			Map<String, String> map;
			for(Location location : locationListTemp) {
				map = new HashMap<String, String>();
				map.put("primid", String.valueOf(location.primid));
				map.put("name", location.name);
				// The thumbnail URI comes from the photo DB for each place; LocationAdapter hands
				// it to the image loader as is.
				map.put("thumb", dbUserPhoto.getLocationThumb(location, 3));
				map.put("address", location.address);
				map.put("radius", String.valueOf(location.radius));
				map.put("instant", String.valueOf(location.instant));
				locationList.add(map);
			}
		}
		
		/**
		 * Explains that the location is unavailable and offers a shortcut to the system settings.
		 */
		final void noLocationDialog() {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_notopenlocation, null);
			dialog.setContentView(dialogView);
			dialog.show();
			
			Button cancelButton = (Button) dialogView.findViewById(R.id.notopenlocation_layer_cancel);
			Button setonButton = (Button) dialogView.findViewById(R.id.notopenlocation_layer_seton);
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			setonButton.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(View v) {
					try {
						// Opens this package's app-details page in system settings.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:com.elnelio");
						intent.setData(uri);
						startActivity(intent);
					} catch (ActivityNotFoundException exception) {
						// If no activity handles the details intent, the general application list
						// is opened instead.
						startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
					}
					dialog.dismiss();
				}
			});
		}
		
		/**
		 * Builds the list with its header, attaches the paging scroll listener, starts the first
		 * server sync and posts an immediate load from the local cache so cached rows show before
		 * the network answers.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_privacy_place, container, false);
			
			//UI
			listView = (ListView) rootView.findViewById(R.id.privacyplace_fragment_list);
			
			//Header
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_place_header, null);
			LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.privacyplaceheader_layer_outline);
			
			//Event
			linearLayout.setOnClickListener(new View.OnClickListener() {
				// These fields persist across clicks on the same header listener. latitude and
				// longitude are copied from Setting.plcaceLocation once, when the listener is
				// created, and afterwards change only through the city chooser.
				Dialog dialog = null;
				TextView placeCityTextView = null;
				private GridView typeGridView = null;
				double latitude = Setting.plcaceLocation.latitude;
				double longitude = Setting.plcaceLocation.longitude;
				// The city and district names are joined with no separator.
				String cityString = Setting.plcaceLocation.cityname + Setting.plcaceLocation.districtname;
				
				public void onClick(View v) {
					// A value of -1000 in either coordinate sends the user to noLocationDialog
					// instead of the type picker.
					if(latitude == -1000 || longitude == -1000) {
						noLocationDialog();
						return;
					}
					
					dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_place_type, null);
					dialog.setContentView(dialogView);
					dialog.show();
					
					placeCityTextView = (TextView) dialogView.findViewById(R.id.privacyplacetype_layer_city);
					typeGridView = (GridView) dialogView.findViewById(R.id.privacyplacetype_layer_type);
					
					// The default caption replaces an empty city text so the chooser row is never
					// blank.
					if(Functions.isStringEmpty(cityString)) {
						cityString = "热点所在城市";
					}
					placeCityTextView.setText(cityString);
					//City
					placeCityTextView.setOnClickListener(new View.OnClickListener() {
						// State of a three-level city chooser. deep counts the levels picked so
						// far, cityList holds the choices shown now, and titleString holds the
						// dialog title being built.
						Dialog typeDialog = null;
						private GridView cityGridView = null;
						CityAdapter cityAdapter = new CityAdapter();
						int deep = 0;
						TextView titleTextView = null;
						String titleString = "";
						List<City> cityList = new ArrayList<City>();
						
						@Override
						public void onClick(View v) {
							// The type dialog is only dismissed, not discarded; the last city pick
							// shows it again with the new city text.
							dialog.dismiss();
							
							typeDialog = new Dialog(getActivity());
							typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_place_city, null);
							typeDialog.setContentView(dialogView);
							typeDialog.show();
							
							//Dialog Size
							Display display = getActivity().getWindowManager().getDefaultDisplay();
							// The width wraps its content, and the height is capped at 500 dp only
							// on displays taller than that. For example, at density 2 the cap is
							// 1000 px, so a 1280 px display gets a 1000 px dialog and an 800 px
							// display gets a wrapping one.
							Window dialogWindow = typeDialog.getWindow();
							WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
							layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							// Compares the display height in pixels with 500 dp. When the display is
							// taller, the dialog is capped at 500 dp converted to pixels;
							// otherwise it wraps its content.
							if(display.getHeight() > DisplayUtil.dip2px(getActivity(), 500)) {
								layoutParams.height = DisplayUtil.dip2px(getActivity(), 500);
							}else {
								layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							}
							dialogWindow.setAttributes(layoutParams);
							
							//UI
							titleTextView = (TextView) dialogView.findViewById(R.id.privacyplacecity_layer_title);
							titleTextView.setText("热点所在城市");
							cityGridView = (GridView) dialogView.findViewById(R.id.privacyplacecity_layer_citys);
							
							// Every opening restarts from the top level: the depth resets, the
							// city text is cleared, and the children of parent id 1 are loaded.
							deep = 0;
							cityString = "";
							initDB(getActivity());
							cityList = dbCity.getInfoListByParentId(1);
							cityGridView.setAdapter(cityAdapter);
						}
						
						//City Adapter
						class CityAdapter extends BaseAdapter {
							/**
							 * The adapter reads cityList from the enclosing listener, so
							 * reassigning that list plus notifyDataSetChanged is enough to show
							 * the next level.
							 */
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

							/**
							 * One shared field is reused by every getView call; each call re-finds
							 * the text view in its own row before using it.
							 */
							private TextView cityTextView = null;
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								// Recycled rows are reused as they are; the text and click
								// listener are set again for every position.
								if(convertView == null) {
									convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_setting_location_item, parent, false);
								}
								
								cityTextView = (TextView) convertView.findViewById(R.id.locationsettingcityitem_layer_city);
								
								cityTextView.setText(cityList.get(position).name);
								
								cityTextView.setOnClickListener(new View.OnClickListener() {	
									public void onClick(View v) {
										// Each pick appends its name to cityString, so after three
										// picks it holds the three names run together.
										deep += 1;
										cityString += cityList.get(position).name;
										
										// The first two picks descend, the first setting the title
										// prefix and the second appending to it. The third pick
										// ends the chooser. For example, picking a province, then
										// a city, then a district sets deep to 1, 2 and 3.
										if(deep <= 2) {
											if(deep == 1) {
												titleString = "热点所在城市 - " + cityList.get(position).name;
											} else if(deep == 2) {
												titleString += cityList.get(position).name;
											}
											
											// The child list is loaded by the primid of the entry
											// just tapped, read before cityList is replaced.
											DBCity dbCity = new DBCity(Setting.getDB(getActivity()));
											cityList = dbCity.getInfoListByParentId(cityList.get(position).primid);
											cityAdapter.notifyDataSetChanged();
										} else {
											// The final pick resets the title, closes the chooser
											// and takes the chosen entry's latitude and longitude
											// as the search point passed to PlaceActivity.
											titleString = "热点所在城市";
											typeDialog.dismiss();
											
											latitude = cityList.get(position).latitude;
											longitude = cityList.get(position).longitude;
											
											placeCityTextView.setText(cityString);
											// The type dialog, hidden when the chooser opened,
											// comes back showing the new city.
											dialog.show();
										}
										titleTextView.setText(titleString);
									}
								});
								
								return convertView;
							}
						}
					});
					
					//Type
					typeGridView.setAdapter(new LocationTypeAdapter());
				}
				
				//Type Adapter
				class LocationTypeAdapter extends BaseAdapter {
					/**
					 * The type names come from Parameters.getPlaceTypeList, and their order
					 * decides the type number sent to PlaceActivity.
					 */
					private String[] locationTypeList = null;
					public LocationTypeAdapter() {
						locationTypeList = Parameters.getPlaceTypeList();
					}
					@Override
					public int getCount() {
						return locationTypeList.length;
					}
					@Override
					public Object getItem(int position) {
						return locationTypeList[position];
					}
					@Override
					public long getItemId(int position) {
						return position;
					}
					
					private TextView nameTextView = null;
					@Override
					public View getView(final int position, View convertView, ViewGroup parent) {
						if(convertView == null) {
							convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_locationtype, parent, false);
						}
						
						// The text view is looked up again on each call because the row may be
						// recycled.
						nameTextView = (TextView) convertView.findViewById(R.id.locationtype_layer_name);
						nameTextView.setText(locationTypeList[position]);
						
						//Event
						nameTextView.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								Intent intent = new Intent(getActivity(), PlaceActivity.class);
								// Type numbers are one-based: the first grid cell sends 1.
								intent.putExtra("type", position + 1);
								intent.putExtra("latitude", latitude);
								intent.putExtra("longitude", longitude);
								// Request code 1 is what onActivityResult checks to reload the
								// list after PlaceActivity returns.
								startActivityForResult(intent, 1);
							}
						});
						
						return convertView;
					}
				}
			});
			
			//List
			listView.addHeaderView(headerView, null, false);
			// The header is added before setAdapter and is not selectable. view.getCount() in the
			// scroll listener includes it, while LocationAdapter positions do not.
			listView.setAdapter(locationAdapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				// countNums holds the most recent row count, header included, and becomes the
				// starting row for a sync started from that scroll.
				int countNums = 0;
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Paging is checked only when scrolling stops, and only when the last visible
					// row is within two rows of the end.
					if (scrollState== AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if((view.getLastVisiblePosition() + 2) >= (countNums = view.getCount())){     
				        	//滚到到底
				        	if(isNoMoreData){
				        		Toast.makeText(getActivity(), "没有更多的热点了", Toast.LENGTH_LONG).show();
				        	} else {
				        		// The local reload asks for offset plus the current row count. For
				        		// example, with 100 places plus the header, getCount is 101 and
				        		// the reload asks for 201 rows.
				        		loadListHandler.obtainMessage(countNums).sendToTarget();
				        		progressBar.setVisibility(View.VISIBLE);
				        		// The server is asked for another page only until a short page has
				        		// set isSyncAll; after that, scrolling to the end only reloads the
				        		// cache.
				        		if(!isSyncAll) {
				        			SyncPlace syncPlace = new SyncPlace(Setting.homeURL, Setting.encoding, getActivity());
				        			syncPlace.getList(Setting.userAccount.primid, "", syncEndTime, 0, offset);
				        			syncPlace.setOnGetListCallBack(new GetListCallBack() {
										private int nums = 0;
										// The row count is copied when the callback is created, so
										// a later scroll cannot change the value sent back with
										// this page.
										private final int startRow = countNums;
										@Override
										public void OnGetListCallBack(int result, List<Location> locations) {
											// Only a successful result advances syncEndTime and
											// can mark the sync complete. A full page of exactly
											// offset rows leaves isSyncAll false, so the next
											// scroll asks again.
											if(result == 1){
												if((nums = locations.size()) > 0) {
													syncEndTime = locations.get(nums - 1).updatetime;
												}
												if(nums < offset) {
													isSyncAll = true;
												}
											}
											// The result code goes in what and the start row in
											// obj; SyncHandler reloads only when the result is 1.
											syncHandler.obtainMessage(result, startRow).sendToTarget();
										}
									});
				        		}
				        	}
				        } 
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {}
			});
			
			// The first sync sends an empty end marker. Its callback reports start row 0, so a
			// successful answer reloads the first offset rows.
			progressBar.setVisibility(View.VISIBLE);
			SyncPlace syncPlace = new SyncPlace(Setting.homeURL, Setting.encoding, getActivity());
			syncPlace.getList(Setting.userAccount.primid, "", "", 0, offset);
			syncPlace.setOnGetListCallBack(new GetListCallBack() {
				private int nums = 0;
				@Override
				public void OnGetListCallBack(int result, List<Location> locations) {
					if(result == 1){
						if((nums = locations.size()) > 0) {
							syncEndTime = locations.get(nums - 1).updatetime;
						}
						if(nums < offset) {
							isSyncAll = true;
						}
					}
					syncHandler.obtainMessage(result, 0).sendToTarget();
				}
			});
			
			// This posts the cache load without waiting for the network. InitHandler also resets
			// isSyncAll and isNoMoreData before loading.
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request code 1, used by the add and edit launches, triggers a reload. The
			// result code is not checked.
			if(requestCode == 1){
				initHandler.obtainMessage().sendToTarget();
			}
		}
		
		//Location Adapter.
		class LocationAdapter extends BaseAdapter {
			/**
			 * Every count and row comes from locationList. Because loads replace that list,
			 * notifyDataSetChanged must follow each load, as LoadListHandler does.
			 */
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

			/**
			 * These view fields are shared by all rows and reassigned in each getView call.
			 */
			private LinearLayout linearLayout = null;
			private ImageView thumbImageView = null;
			private TextView nameTextView = null;
			private TextView radiusTextView = null;
			private TextView descriptionTextView = null;
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.layer_privacy_place, parent, false);
				}
				
				//UI
				linearLayout = (LinearLayout) convertView.findViewById(R.id.privacyplace_layer_outline);
				thumbImageView = (ImageView) convertView.findViewById(R.id.privacyplace_layer_thumb);
				nameTextView = (TextView) convertView.findViewById(R.id.privacyplace_layer_name);
				radiusTextView = (TextView) convertView.findViewById(R.id.privacyplace_layer_radius);
				descriptionTextView = (TextView) convertView.findViewById(R.id.privacyplace_layer_description);
				
				//UI Data
				Setting.imageLoader.displayImage(locationList.get(position).get("thumb").toString(), thumbImageView, Setting.displayImageOptions);
				// Every map value is read with toString, so each key must be present for every
				// row; loadList fills all six keys.
				nameTextView.setText(locationList.get(position).get("name").toString());
				radiusTextView.setText(Functions.getRadiusTag(Functions.getInteger(locationList.get(position).get("radius").toString()), false));
				descriptionTextView.setText(locationList.get(position).get("address").toString());
				
				//Event
				linearLayout.setOnClickListener(new View.OnClickListener() {
					// Each tap on a row builds a new options dialog for that row's position.
					Dialog dialog = null;
					public void onClick(View v) {
						dialog = new Dialog(getActivity());
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_place_option, null);
						dialog.setContentView(dialogView);
						dialog.show();
						
						TextView topTextView = (TextView) dialogView.findViewById(R.id.privacyplaceoption_layer_top);
						TextView editTextView = (TextView) dialogView.findViewById(R.id.privacyplaceoption_layer_edit);
						TextView deleteTextView = (TextView) dialogView.findViewById(R.id.privacyplaceoption_layer_delete);
						
						// The first entry gets no move-to-top option.
						if(position == 0) {
							topTextView.setVisibility(View.GONE);
						} else {
							topTextView.setVisibility(View.VISIBLE);
						}
						
						// The delete option is hidden for places whose instant flag is stored as
						// "1".
						if(locationList.get(position).get("instant").toString().equals("1")) {
							deleteTextView.setVisibility(View.GONE);
						} else {
							deleteTextView.setVisibility(View.VISIBLE);
						}
						
						editTextView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								
								Intent intent = new Intent(getActivity(), PlaceActivity.class);
								// Editing passes the place's primid as "id" and uses request code
								// 1, so returning reloads the list.
								intent.putExtra("id", Integer.parseInt(locationList.get(position).get("primid").toString()));
								startActivityForResult(intent, 1);
							}
						});
						
						topTextView.setOnClickListener(new View.OnClickListener() {
							// The handler is created with the listener, and the server reply posts
							// only the result code to it.
							TopHandler topHandler = new TopHandler(PlaceFragment.this);
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								progressBar.setVisibility(View.VISIBLE);
								SyncPlace syncPlace = new SyncPlace(Setting.homeURL, Setting.encoding, getActivity());
								// The primid is parsed back from the string the map stores.
								syncPlace.top(Integer.parseInt(locationList.get(position).get("primid").toString()));
								syncPlace.setOnTopCallBack(new TopCallBack() {
									@Override
									public void OnTopCallBack(int result) {
										topHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
						});
						
						deleteTextView.setOnClickListener(new View.OnClickListener() {
							// A successful delete reloads the list; every outcome hides the
							// progress bar in DeleteHandler.
							DeleteHandler deleteHandler = new DeleteHandler(PlaceFragment.this);
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								progressBar.setVisibility(View.VISIBLE);
								SyncPlace syncPlace = new SyncPlace(Setting.homeURL, Setting.encoding, getActivity());
								syncPlace.delete(Integer.parseInt(locationList.get(position).get("primid").toString()));
								syncPlace.setOnDeleteCallBack(new DeleteCallBack() {
									@Override
									public void OnDeleteCallBack(int result) {
										deleteHandler.obtainMessage(result).sendToTarget();
									}
								});
							}
						});
					}
				});
				
				return convertView;
			}
		};
		
		//Handler
		private static class InitHandler extends Handler {
			/**
			 * The handler holds the fragment weakly, so a pending message does not keep a
			 * destroyed fragment alive. The guard skips the work once the fragment is collected or
			 * its activity is gone or finishing.
			 */
			private PlaceFragment thePlaceFragment = null;
			private WeakReference<PlaceFragment> placeFragment = null;
			public InitHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceFragment = placeFragment.get();
				if(thePlaceFragment == null || thePlaceFragment.getActivity() == null || thePlaceFragment.getActivity().isFinishing()) { return; }
				
				// Clearing both flags lets paging contact the server again after a reload, for
				// example after returning from PlaceActivity.
				thePlaceFragment.isSyncAll = false;
				thePlaceFragment.isNoMoreData = false;
				thePlaceFragment.loadListHandler.obtainMessage(0).sendToTarget();
			}
		}
		
		/**
		 * what carries the extra row count to load beyond offset.
		 */
		static class LoadListHandler extends Handler {
			private PlaceFragment thePlaceFragment = null;
			private WeakReference<PlaceFragment> placeFragment = null;
			public LoadListHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceFragment = placeFragment.get();
				if(thePlaceFragment == null || thePlaceFragment.getActivity() == null || thePlaceFragment.getActivity().isFinishing()) { return; }
				
				// The list is rebuilt from row 0 with offset + what rows. For example, what = 0
				// loads 100 rows and what = 101 loads 201.
				thePlaceFragment.loadList(0, thePlaceFragment.offset + msg.what);
				// No more data is declared only when the cache came back short and the server has
				// also been exhausted. A short list while sync is still pending just waits for the
				// next page.
				if(thePlaceFragment.locationList.size() < (thePlaceFragment.offset + msg.what) && thePlaceFragment.isSyncAll) {
					thePlaceFragment.isNoMoreData = true;
				}
				thePlaceFragment.locationAdapter.notifyDataSetChanged();
				// The shared progress bar is hidden after each reload, including reloads started
				// by other handlers.
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Result 1 forwards the start row from obj to a reload, -100 shows the network-error
		 * toast, and any other code shows the search-failed toast. This handler never hides the
		 * progress bar; only a reload does.
		 */
		static class SyncHandler extends Handler {
			private PlaceFragment thePlaceFragment = null;
			private WeakReference<PlaceFragment> placeFragment = null;
			public SyncHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceFragment = placeFragment.get();
				if(thePlaceFragment == null || thePlaceFragment.getActivity() == null || thePlaceFragment.getActivity().isFinishing()) { return; }
				
				if(msg.what == 1) {
					thePlaceFragment.loadListHandler.obtainMessage((Integer) msg.obj).sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thePlaceFragment.getActivity(), "查找失败", Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * Result 1 reloads from row 0, -100 shows the network error, and any other code shows the
		 * delete-failed toast.
		 */
		static class DeleteHandler extends Handler {
			private PlaceFragment thePlaceFragment = null;
			private WeakReference<PlaceFragment> placeFragment = null;
			public DeleteHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceFragment = placeFragment.get();
				if(thePlaceFragment == null || thePlaceFragment.getActivity() == null || thePlaceFragment.getActivity().isFinishing()) { return; }
				
				if(msg.what == 1) {
					thePlaceFragment.loadListHandler.obtainMessage(0).sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thePlaceFragment.getActivity(), "删除热点失败", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Same result handling as DeleteHandler, but with the set-as-default failure text.
		 */
		static class TopHandler extends Handler {
			private PlaceFragment thePlaceFragment = null;
			private WeakReference<PlaceFragment> placeFragment = null;
			public TopHandler(PlaceFragment placeFragment) {
				this.placeFragment = new WeakReference<PlaceFragment>(placeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				thePlaceFragment = placeFragment.get();
				if(thePlaceFragment == null || thePlaceFragment.getActivity() == null || thePlaceFragment.getActivity().isFinishing()) { return; }
				
				if(msg.what == 1) {
					thePlaceFragment.loadListHandler.obtainMessage(0).sendToTarget();
				} else if(msg.what == -100) {
					Toast.makeText(thePlaceFragment.getActivity(), "网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(thePlaceFragment.getActivity(), "设为默认失败", Toast.LENGTH_LONG).show();
				}
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Links to the contacts, block list and lost-friend screens, and shows a badge with the count
	 * of new lost-friend notifications.
	 */
	public static class PrivacyFragment extends Fragment {
		//UI
		private LinearLayout blackListLinearLayout = null;
		private LinearLayout contactLinearLayout = null;
		private LinearLayout friendLostLinearLayout = null;
		private TextView friendLostSettingTextView = null;
		private TextView friendLostTipTextView = null;
		
		//Data
		private InitHandler initHandler = new InitHandler(this);
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
			
			//UI
			blackListLinearLayout = (LinearLayout) rootView.findViewById(R.id.privacy_fragment_blacklist_outline);
			contactLinearLayout = (LinearLayout) rootView.findViewById(R.id.privacy_fragment_contact_outline);
			friendLostLinearLayout = (LinearLayout) rootView.findViewById(R.id.privacy_fragment_friendlost_outline);
			friendLostSettingTextView = (TextView) rootView.findViewById(R.id.privacy_fragment_friendlostsetting);
			friendLostTipTextView = (TextView) rootView.findViewById(R.id.privacy_fragment_friendlosttip);
			
			//Event
			contactLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ContactActivity.class));
				}
			});
			
			blackListLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BlockListActivity.class);
					startActivity(intent);
				}
			});
			
			// Request code 1 lets onActivityResult refresh the badge after FriendLostActivity
			// returns.
			friendLostLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(getActivity(), FriendLostActivity.class), 1);
				}
			});
			
			//Handler
			initHandler.obtainMessage().sendToTarget();
			
			return rootView;
		}
		
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode == 1){
				initHandler.obtainMessage().sendToTarget();
			}
		}
		
		//Handler
		private static class InitHandler extends Handler {
			/**
			 * This handler holds the fragment weakly and is posted both from onCreateView and
			 * after FriendLostActivity returns.
			 */
			private WeakReference<PrivacyFragment> privacyFragment = null;
			private PrivacyFragment thePrivacyFragment = null;
			public InitHandler(PrivacyFragment privacyFragment) {
				this.privacyFragment = new WeakReference<PrivacyFragment>(privacyFragment);
			}
			
			@Override
			public void handleMessage(Message msg) {
				thePrivacyFragment = privacyFragment.get();
				// The badge views are accessed through the fragment, so the guard must pass before
				// any of them is touched.
				if(thePrivacyFragment == null || thePrivacyFragment.getActivity() == null || thePrivacyFragment.getActivity().isFinishing()) { return; }
				
				int friendLostNewNums = 0;
				
				// initDB runs first because dbSysNofitication is static and may be null or stale.
				initDB(thePrivacyFragment.getActivity());
				friendLostNewNums = dbSysNofitication.getNumsByName(Setting.userAccount.primid, StaticParameters.notificationPrivacyFriendLostNewNums);
				// A positive count shows the badge and hides the setting text; zero or a negative
				// count does the opposite.
				if(friendLostNewNums > 0) {
					thePrivacyFragment.friendLostTipTextView.setVisibility(View.VISIBLE);
					// The badge caps at 99; for example, 150 new notifications show as "99".
					thePrivacyFragment.friendLostTipTextView.setText(String.valueOf(friendLostNewNums > 99 ? 99 : friendLostNewNums));
					thePrivacyFragment.friendLostSettingTextView.setVisibility(View.GONE);
					
					initDB(thePrivacyFragment.getActivity());
					// After the badge is shown, the counter stored under
					// StaticParameters.notificationExplorePrivacyNewNums is set to 0 for this
					// user.
					dbSysNofitication.setInfo(Setting.userAccount.primid, StaticParameters.notificationExplorePrivacyNewNums, 0);
				} else {
					thePrivacyFragment.friendLostTipTextView.setVisibility(View.GONE);
					thePrivacyFragment.friendLostSettingTextView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Shows whether verification info is visible to friends and lets the user switch it through a
	 * dialog with a toggle.
	 */
	public static class SafeFragment extends Fragment {
		//UI
		private LinearLayout isOpenLinearLayout = null;
		private TextView isOpenTextView = null;
		
		/**
		 * The label is set from Setting.userInfo.isopenverify once per view creation;
		 * SetIsVerifyOpenHandler refreshes it after a change.
		 */
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_privacy_safe, container, false);
			
			//UI
			isOpenTextView = (TextView) rootView.findViewById(R.id.privacysafe_fragment_isopenverifyinfo);
			isOpenLinearLayout = (LinearLayout) rootView.findViewById(R.id.privacysafe_fragment_verifyinfo_outline);
			
			//UI Data
			if(Setting.userInfo.isopenverify == 1) {
				// isopenverify 1 shows one label; any other value shows the other.
				isOpenTextView.setText("好友");
			} else {
				isOpenTextView.setText("关闭");
			}
			
			//Event
			isOpenLinearLayout.setOnClickListener(new View.OnClickListener() {
				// A new dialog is built on every tap, with the toggle preset from the stored
				// setting.
				Dialog dialog = null;
				ToggleButton toggleButton = null;
				private Button cancelButton = null;
				public void onClick(View v) {
					dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layer_privacy_safe_isopenverify, null);
					dialog.setContentView(dialogView);
					dialog.show();
					
					toggleButton = (ToggleButton) dialogView.findViewById(R.id.privacysafeisopenverify_layer_verifyinfotoggle);
					cancelButton = (Button) dialogView.findViewById(R.id.privacysafeisopenverify_layer_cancel);
					
					if(Setting.userInfo.isopenverify == 1) {
						toggleButton.setChecked(true);
					} else {
						toggleButton.setChecked(false);
					}
					
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					
					// A ToggleButton flips its checked state before its click listener runs, so
					// isChecked here is the value the user just chose, and it is sent as 1 or 0.
					toggleButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							progressBar.setVisibility(View.VISIBLE);
							SyncHome syncHome = new SyncHome(Setting.homeURL, Setting.encoding, getActivity());
							// The shared progress bar is shown first and is hidden by
							// SetIsVerifyOpenHandler whatever the result.
							syncHome.isVerifyOpen(Setting.userAccount.primid, toggleButton.isChecked() ? 1 : 0);
							syncHome.setOnIsVerifyOpenCallBack(new IsVerifyOpenCallBack() {
								private SetIsVerifyOpenHandler setIsVerifyOpenHandler = new SetIsVerifyOpenHandler(SafeFragment.this);
								@Override
								public void OnIsVerifyOpenCallBack(int result, String availableTime) {
									// The stored setting changes only on success and before the
									// message is posted, so the handler's label and toast read the
									// new value.
									if(result == 1) {
										Setting.userInfo.isopenverify = toggleButton.isChecked() ? 1 : 0;
									}
									// availableTime travels in obj and is used only by the -1
									// branch of the handler.
									setIsVerifyOpenHandler.obtainMessage(result, availableTime).sendToTarget();
								}
							});
						}
					});
				}
			});
			
			return rootView;
		}
		
		/**
		 * This handler holds the fragment weakly and maps the result code to a toast, updating the
		 * label only on success.
		 */
		static class SetIsVerifyOpenHandler extends Handler {
			private SafeFragment theSafeFragment = null;
			private WeakReference<SafeFragment> safeFragment = null;
			public SetIsVerifyOpenHandler(SafeFragment safeFragment) {
				this.safeFragment = new WeakReference<SafeFragment>(safeFragment);
			}
			@Override
			public void handleMessage(Message msg) {
				theSafeFragment = safeFragment.get();
				if(theSafeFragment == null || theSafeFragment.getActivity() == null || theSafeFragment.getActivity().isFinishing()) { return; }
				
				// On success the toast and the label follow the value the callback just stored in
				// Setting.userInfo.
				if(msg.what == 1){
					if(Setting.userInfo.isopenverify == 1) {
						Toast.makeText(theSafeFragment.getActivity(), "设置成功，互相公开认证信息的好友可以互相查看认证信息", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(theSafeFragment.getActivity(), "设置成功，认证信息不公开", Toast.LENGTH_LONG).show();
					}
					if(Setting.userInfo.isopenverify == 1) {
						theSafeFragment.isOpenTextView.setText("好友");
					} else {
						theSafeFragment.isOpenTextView.setText("关闭");
					}
				} else if(msg.what == -1) {
					// Result -1 passes the server's availableTime through
					// Functions.getShortDateTimeString to show when the setting can next be
					// changed.
					Toast.makeText(theSafeFragment.getActivity(), "设置失败，24小时只能设置一次，可更改时间：" + Functions.getShortDateTimeString(String.valueOf(msg.obj)), Toast.LENGTH_LONG).show();
				} else if(msg.what == -100) {
					Toast.makeText(theSafeFragment.getActivity(),"网络错误，请重试", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(theSafeFragment.getActivity(), "查找失败", Toast.LENGTH_LONG).show();
				}
				// The progress bar is hidden for every result that reaches this point.
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
