/*
 * Drives a chain of dialogs for searching places near a chosen city. A click closes the given
 * dialog and, if coordinates are known, opens a type dialog with a city label and a grid of place
 * types. Tapping the label swaps in a three-level city picker, and its third pick overwrites
 * latitude, longitude and cityString and reopens the type dialog. Tapping a type starts
 * PlaceActivity with that type and the current coordinates, and because these fields live on the
 * listener a later click reuses the last picked city.
 */
package com.elnelio;

import android.app.Dialog;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.data.City;
import com.elnelio.data.DBCity;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Functions;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

import java.util.ArrayList;
import java.util.List;

class PlaceButtonClickListener implements OnClickListener{

        final XActivity activity;
        private final Dialog dialog;
        
        Dialog theDialog = null;
        TextView placeCityTextView = null;
        private GridView typeGridView = null;
        
        double latitude = 0;
        double longitude = 0;
        String cityString;
        
        PlaceButtonClickListener(XActivity activity, Dialog dialog){

        	this.activity = activity;
    		this.dialog = dialog;
			
    		latitude = Setting.plcaceLocation.latitude;
    		longitude = Setting.plcaceLocation.longitude;
    		// Names are joined with no separator; an empty result is replaced by a default label
    		// when the dialog opens.
    		cityString = Setting.plcaceLocation.cityname + Setting.plcaceLocation.districtname;
		}

		public void onClick(View v) {

			dialog.dismiss();
			
			// Either coordinate equal to -1000 counts as no location and sends the user to
			// noLocationDialog instead of any picker.
			if (latitude != -1000 && longitude != -1000){
				
				theDialog = new Dialog(activity);
				theDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				View view = LayoutInflater.from(activity).inflate(R.layout.layer_privacy_place_type, null);
				theDialog.setContentView(view);
				theDialog.show();
				
				placeCityTextView = (TextView) view.findViewById(R.id.privacyplacetype_layer_city);
				typeGridView = (GridView) view.findViewById(R.id.privacyplacetype_layer_type);

				if (Functions.isStringEmpty(cityString)) {

					cityString = "热点所在城市";
				}

				placeCityTextView.setText(cityString);
				
				placeCityTextView.setOnClickListener(new OnClickListener() {

					// Picker state shared by the city dialog and its adapter: deep counts the
					// picks made so far, and cityList holds the level now on show.
					Dialog typeDialog = null;
					private GridView cityGridView = null;
					CityAdapter cityAdapter = new CityAdapter();
					int deep = 0;
					TextView titleTextView = null;
					String titleString = "";
					List<City> cityList = new ArrayList<City>();
					
					public void onClick(View arg0) {

						// The type dialog is dismissed but kept, and it is shown again after the
						// third pick with the updated city label.
						theDialog.dismiss();
						
						typeDialog = new Dialog(activity);
						typeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						
						View view = LayoutInflater.from(activity).inflate(
								R.layout.layer_privacy_place_city, null);
						typeDialog.setContentView(view);
						typeDialog.show();
						
						Display display = activity.getWindowManager().getDefaultDisplay();
						Window dialogWindow = typeDialog.getWindow();
						WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes(); // 获取对话框当前的参数值
						layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
						// getHeight is in pixels. Above 500 dp the dialog height is fixed at
						// 500 dp; otherwise it wraps its content.
						if (display.getHeight() > DisplayUtil.dip2px(activity, 500)){
							layoutParams.height = DisplayUtil.dip2px(activity, 500); // 高度
						}else{
							layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
						}
						dialogWindow.setAttributes(layoutParams);

						titleTextView = (TextView) view
								.findViewById(R.id.privacyplacecity_layer_title);
						titleTextView.setText("热点所在城市");

						cityGridView = (GridView) view
								.findViewById(R.id.privacyplacecity_layer_citys);

						// Reset on every opening, so a new pick starts at the top level and
						// rebuilds the label from nothing; latitude and longitude keep their old
						// values until a third pick.
						deep = 0;
						cityString = "";
						
						// 初始化City数据
						XActivity.initDB(activity);
						// Rows whose parent id is 1 form the first level shown.
						cityList = XActivity.dbCity.getInfoListByParentId(1);
						cityGridView.setAdapter(cityAdapter);
					}

					class CityAdapter extends BaseAdapter {

						private TextView cityTextView = null;

						public int getCount() {

							return cityList.size();
						}

						public Object getItem(int position) {

							return cityList.get(position);
						}

						public long getItemId(int position) {

							return position;
						}

						public View getView(final int position, View convertView, ViewGroup parent) {

							if (convertView == null) {
								convertView = activity.getLayoutInflater().inflate(
										R.layout.layer_setting_location_item, parent, false);
							}

							cityTextView = (TextView) convertView
									.findViewById(R.id.locationsettingcityitem_layer_city);

							cityTextView.setText(cityList.get(position).name);
							// A fresh listener is attached on each bind, so it captures this row's
							// position in the list shown at that moment.
							cityTextView.setOnClickListener(new OnClickListener() {

								public void onClick(View v) {

									// First tap: deep 1, the title becomes the prefix plus that
									// name, and the children load. Second tap: deep 2, and the
									// name is appended to the title. Third tap: deep 3, which
									// takes the else branch with that row's coordinates.
									// cityString gathers all three names.
									deep += 1;
									cityString += cityList.get(position).name;
									
									if (deep <= 2) {

										if (deep == 1) {
											titleString = "热点所在城市 - " + cityList.get(position).name;
										} else if (deep == 2) {
											titleString += cityList.get(position).name;
										}

										DBCity dbCity = new DBCity(Setting.getDB(activity));
										// The argument is read from the current list before
										// cityList is replaced, so position still refers to the
										// row that was tapped.
										cityList = dbCity.getInfoListByParentId(cityList
												.get(position).primid);
										cityAdapter.notifyDataSetChanged();
										
									} else {

										// 选定第三级后回到热点类型对话框
										titleString = "热点所在城市";
										
										typeDialog.dismiss();
										
										// Only a third-level row supplies the coordinates later
										// sent to PlaceActivity.
										latitude = cityList.get(position).latitude;
										longitude = cityList.get(position).longitude;
										
										placeCityTextView.setText(cityString);
										
										// Brings back the type dialog, so a type tapped next uses
										// the picked city's coordinates.
										theDialog.show();
									}

									titleTextView.setText(titleString);
								}
							});

							return convertView;
						}
					}
				});

				typeGridView.setAdapter(new LocationTypeAdapter());
				
			} else {
				activity.noLocationDialog();
			}
		}

		/**
		 * Shows the names from Parameters.getPlaceTypeList, one grid cell per entry.
		 */
		class LocationTypeAdapter extends BaseAdapter {
			
			private String[] locationTypeList = null;
			private TextView nameTextView = null;
			
			public LocationTypeAdapter() {
				locationTypeList = Parameters.getPlaceTypeList();
			}			
			
			public int getCount() {

				return locationTypeList.length;
			}

			public Object getItem(int position) {

				return locationTypeList[position];
			}

			public long getItemId(int position) {

				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = activity.getLayoutInflater().inflate(R.layout.layer_locationtype,
							parent, false);
				}

				nameTextView = (TextView) convertView
						.findViewById(R.id.locationtype_layer_name);

				nameTextView.setText(locationTypeList[position]);
				
				nameTextView.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						theDialog.dismiss();
						
						Intent intent = new Intent(activity, PlaceActivity.class);
						// Types are sent 1-based: the first cell sends 1 and the third sends 3.
						intent.putExtra("type", position + 1);
						// Read at click time, so a city picked after the grid was built is the one
						// used.
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						
						// Request code 1 marks this search when the result returns to the
						// activity.
						activity.startActivityForResult(intent, 1);
					}
				});				
				
				return convertView;
			}
		}
	}
