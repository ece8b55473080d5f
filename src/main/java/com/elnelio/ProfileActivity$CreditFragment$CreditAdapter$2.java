/*
 * Shows one credit record's details in a dialog when its row is clicked. onClick inflates and
 * sizes the dialog and picks a title from the record's type. It then parses the record's JSON
 * content into CreditContent objects and converts them with Parameters.getCredits into maps. The
 * inner CreditItemAdapter reads those maps from creditItemList and shows them as old, name and new
 * columns.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnelio.data.CreditContent;
import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: CreditAdapter$2
 * @Description:点击列表显示具体内容
 * 
 */

class ProfileActivity$CreditFragment$CreditAdapter$2 implements View.OnClickListener {
	final ProfileActivity.CreditFragment.CreditAdapter adapter;

	/**
	 * Index into fragment.credits of the clicked row, fixed when the listener is created.
	 */
	private final int position;
	private Dialog dialog = null;
	private ListView listView = null;
	private TextView titleTextView = null;

	ProfileActivity$CreditFragment$CreditAdapter$2(
			final ProfileActivity.CreditFragment.CreditAdapter adapter,
			final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// A new dialog is built on each click; the dialog, listView and titleTextView fields keep
		// only the latest one.
		dialog = new Dialog(adapter.fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(adapter.fragment
				.getActivity());
		View view = inflater.inflate(R.layout.layer_setting_credit, null);
		dialog.setContentView(view);
		dialog.show();

		// 设置Dialog的显示位置
		WindowManager m = adapter.fragment.getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();// 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.CENTER);// 设置显示位置

		p.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度自适应
		// Compares the display height in raw pixels with the cap, which is 500 dp converted to
		// pixels. At density 2.0 that is 1000 px.
		if (d.getHeight() > DisplayUtil.dip2px(adapter.fragment.getActivity(), 500)) {
			p.height = DisplayUtil.dip2px(adapter.fragment.getActivity(), 500);
		} else {
			p.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度自适应
		}
		dialogWindow.setAttributes(p);

		listView = (ListView) view.findViewById(R.id.settingcredit_layer_list);
		titleTextView = (TextView) view
				.findViewById(R.id.settingcredit_layer_title);

		// Types 1 and 2 get their own titles; any other value falls back to the general
		// credit-file title.
		if (adapter.fragment.credits.get(position).type == 1) {
			titleTextView.setText("资料");
		} else if (adapter.fragment.credits.get(position).type == 2) {
			titleTextView.setText("要求");
		} else {
			titleTextView.setText("信用档案");
		}

		List<CreditContent> creditContents = new ArrayList<CreditContent>();
		// If parsing or conversion throws, the error is only printed and creditItemList keeps its
		// earlier contents, which are empty on the first click.
		try {

			Type type = new ProfileActivity$CreditFragment$CreditAdapter$2$1(
					this).getType();
			creditContents = adapter.gson.fromJson(
					adapter.fragment.credits.get(position).content, type);
			creditItemList = Parameters.getCredits(creditContents,
					adapter.fragment.getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter is attached after creditItemList is filled, so its first getCount already
		// sees the parsed items.
		CreditItemAdapter creditItemAdapter = new CreditItemAdapter();
		listView.setAdapter(creditItemAdapter);
	}

	/**
	 * Initialized when the listener is constructed even though it is declared after onClick, so
	 * the adapter never sees null.
	 */
	private List<Map<String, String>> creditItemList = new ArrayList<Map<String, String>>();

	/**
	 * Holds no data of its own and reads creditItemList from the enclosing listener; its TextView
	 * fields are only scratch for the row being filled.
	 */
	class CreditItemAdapter extends BaseAdapter {
		private TextView oldTextView = null;
		private TextView nameTextView = null;
		private TextView newTextView = null;

		@Override
		public int getCount() {
			return creditItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return creditItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row layout is inflated only when no recycled view is offered; otherwise the old
			// view is refilled.
			if (convertView == null) {
				convertView = adapter.fragment.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.layout_setting_credit_item, parent, false);
			}

			oldTextView = (TextView) convertView.findViewById(
					R.id.settingcredititem_layout_old);
			nameTextView = (TextView) convertView.findViewById(
					R.id.settingcredititem_layout_name);
			newTextView = (TextView) convertView.findViewById(
					R.id.settingcredititem_layout_new);

			// Each map must hold the keys old, name and new, whose values fill the three columns.
			oldTextView.setText(creditItemList.get(position).get("old")
					.toString());
			nameTextView.setText(creditItemList.get(position).get("name")
					.toString());
			newTextView.setText(creditItemList.get(position).get("new")
					.toString());

			return convertView;
		}

	}

}
