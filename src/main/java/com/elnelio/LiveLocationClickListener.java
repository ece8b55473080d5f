/*
 * Opens a current-residence picker dialog that lists cities in a grid, and holds the state that
 * LiveCityClickListener advances on each tap. onClick builds and sizes the dialog, resets deep and
 * liveString, and loads the top-level cities whose parent id is 1. CityAdapter draws cityList and
 * gives each cell a LiveCityClickListener with its position. That listener swaps in the next
 * level's list and calls notifyDataSetChanged, so the grid follows the current level.
 */
package com.elnelio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.InitUserInfoActivity.BasicFragment;
import com.elnelio.data.City;
import com.elnelio.data.DBCity;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.setting.Setting;

import java.util.ArrayList;
import java.util.List;

class LiveLocationClickListener implements OnClickListener {

	Dialog dialog;
	private GridView cityGridView;
	CityAdapter cityAdapter;
	/**
	 * Number of levels already chosen: 0 at the top, 3 after the final pick.
	 */
	int deep;
	/**
	 * Names of the chosen cities, joined with no separator; it becomes the fragment's residence
	 * text after the final pick.
	 */
	String liveString;
	TextView titleTextView;
	String titleString;
	List<City> cityList;
	final BasicFragment fragment;

	LiveLocationClickListener(BasicFragment fragment) {
		this.fragment = fragment;
		dialog = null;
		cityGridView = null;
		// One adapter is built once and reused; it reads cityList through the outer instance, so
		// replacing the list only needs a data-changed notice.
		cityAdapter = new CityAdapter();
		deep = 0;
		liveString = "";
		titleTextView = null;
		titleString = "";
		cityList = new ArrayList<City>();
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View arg0) {
		dialog = new Dialog(fragment.getActivity());
		final View view = LayoutInflater.from(this.fragment.getActivity())
				.inflate(R.layout.layer_setting_location, null);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();

		WindowManager m = fragment.getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		dialog.getWindow().setGravity(Gravity.CENTER);
		p.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		// When the screen is taller than 500dp converted to pixels, the dialog height is capped at
		// that value; otherwise it wraps its content. At density 3 the cap is 1500 px.
		if (d.getHeight() > DisplayUtil.dip2px(fragment.getActivity(), 500)) {
			p.height = DisplayUtil.dip2px(fragment.getActivity(), 500);
		} else {
			p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		dialog.getWindow().setAttributes(p); // 设置生效

		titleTextView = (TextView) view
				.findViewById(R.id.infosettinglocation_layer_title);
		titleString = "现居";
		titleTextView.setText(titleString);
		cityGridView = (GridView) view
				.findViewById(R.id.infosettinglocation_layer_citys);
		// Resetting on every opening means an abandoned, half-finished choice starts over at the
		// top level.
		deep = 0;
		liveString = "";
		DBCity dbCity = new DBCity(Setting.getDB(this.fragment.getActivity()));
		cityList = dbCity.getInfoListByParentId(1);
		cityGridView.setAdapter(cityAdapter);
	}

	class CityAdapter extends BaseAdapter {

		/**
		 * The city click listener uses this to reach the outer instance's state.
		 */
		final LiveLocationClickListener listener = LiveLocationClickListener.this;
		private TextView cityTextView = null;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their layout, but the text and click listener are rebound every
			// time so the position stays current.
			if (convertView == null) {
				convertView = fragment
						.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.layer_setting_location_item, parent,
								false);
			}
			cityTextView = (TextView) convertView
					.findViewById(R.id.locationsettingcityitem_layer_city);
			cityTextView.setText(cityList.get(position).name);
			cityTextView
					.setOnClickListener(new LiveCityClickListener(this, position));
			return convertView;
		}

	}
}
