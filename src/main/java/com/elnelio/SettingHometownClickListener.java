/*
 * Lets the user pick a hometown by descending three levels of a city tree in a dialog grid.
 * onClick builds and sizes the dialog, clears the walk state and loads the entries under parent id
 * 1. The inner adapter always reads the outer cityList, so each tap replaces that list and
 * notifies the one adapter instance. On the third tap the joined names go to the fragment's
 * hometown label, the dialog closes, and the tapped entry's primid is saved if it changed.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.data.City;
import com.elnelio.data.DBCity;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.setting.Setting;

import java.util.ArrayList;
import java.util.List;

class SettingHometownClickListener implements View.OnClickListener
{
	final SettingActivity.BasicFragment fragment;
	
	Dialog dialog;
	
	private GridView cityGridView;
	
	CityAdapter cityAdapter;
	
	/**
	 * Number of taps in the current walk; it goes back to 0 whenever the dialog is opened.
	 */
	int deep;
	
	String liveString;
	
	TextView titleTextView;
	
	String titleString;
	
	List<City> cityList;
	
	SettingHometownClickListener(SettingActivity.BasicFragment fragment)
	{
		this.fragment = fragment;
		
		this.dialog = null;
		this.cityGridView = null;
		// Built once and shared by every opening; with no list of its own, it shows whatever
		// cityList holds after each notify.
		this.cityAdapter = new CityAdapter();
		this.deep = 0;
		this.liveString = "";
		this.titleTextView = null;
		this.titleString = "";
		this.cityList = new ArrayList<City>();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v)
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		View view = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_location, null);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(view);
		this.dialog.show();
		
		// 获得window对象及布局参数对象
		WindowManager windowManager = this.fragment.getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = this.dialog.getWindow();
		android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
		
		window.setGravity(Gravity.CENTER);
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The check compares raw pixels with the fixed height, 500 dp converted to pixels.
		if (display.getHeight() > DisplayUtil.dip2px(this.fragment.getActivity(), 500))
		{
			layoutParams.height = DisplayUtil.dip2px(this.fragment.getActivity(), 500.0F);
		}
		else {
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		
		window.setAttributes(layoutParams);
		
		this.titleTextView = (TextView)view.findViewById(R.id.infosettinglocation_layer_title);
		this.titleString = "家乡";
		this.titleTextView.setText(this.titleString);
		
		this.cityGridView = (GridView)view.findViewById(R.id.infosettinglocation_layer_citys);
		
		// Clearing these stops a reopened dialog from resuming a walk that was left unfinished.
		this.deep = 0;
		this.liveString = "";
		
		DBCity dbAdapter = new DBCity(Setting.getDB(this.fragment.getActivity()));
		this.cityList = dbAdapter.getInfoListByParentId(1);
		
		this.cityGridView.setAdapter(this.cityAdapter);
	}
	
	class CityAdapter extends BaseAdapter
	{
		private TextView cityTextView = null; 
		
		@Override
		public int getCount()
		{
			return cityList.size();
		}

		@Override
		public Object getItem(int arg0)
		{
			return cityList.get(arg0);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = SettingHometownClickListener.this.fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_location_item, parent, false);
			}			
			
			this.cityTextView = (TextView)convertView.findViewById(R.id.locationsettingcityitem_layer_city);
			this.cityTextView.setText(cityList.get(position).name);
			// A new listener is bound on every getView with this position captured, so the tap
			// uses the entry cityList holds at that index at click time.
			this.cityTextView.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					deep ++;
					// 拼接完整地址
					liveString += cityList.get(position).name;
					// The first two taps go one level deeper and the third finishes, so the
					// hometown is stored only from a third-level tap.
					if (deep <= 2)
					{
						if (deep == 1) {
							titleString = "家乡 - " + cityList.get(position).name;
						}
						else if (deep == 2) {
							// No separator is added, so after two taps the title shows the prefix
							// with both tapped names joined directly.
							titleString += cityList.get(position).name;
						}
						
						DBCity dbAdapter = new DBCity(Setting.getDB(fragment.getActivity()));
						// The argument is evaluated before the assignment, so primid is read from
						// the tapped entry of the old list.
						cityList = dbAdapter.getInfoListByParentId(cityList.get(position).primid); // 继续查询子地址信息
						cityAdapter.notifyDataSetChanged();
					}
					else 
					{
						titleString = "家乡";
						
						// 显示到视图
						fragment.homeTownTextView.setText(liveString);
						
						dialog.dismiss();
					
						// 判断是否变更
						if (cityList.get(position).primid != Setting.userInfo.hometown)
						{
							// 变更家乡地址
							Setting.userInfo.hometown = cityList.get(position).primid;
							
							SettingActivity.BasicFragment.updateUserInfo(fragment.getActivity());
						}
					}
					
					titleTextView.setText(titleString);
				}
			});
			
			return convertView;
		}		
	}
}
