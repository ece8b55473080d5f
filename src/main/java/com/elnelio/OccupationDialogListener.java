/*
 * Lets the user pick an occupation from a grid in a centred, title-less dialog and stores the
 * choice in Setting.userInfo.occupation. Each click builds and shows a new Dialog, adjusts its
 * window size against the display height, then attaches an OccupationAdapter filled from
 * Parameters.getOccupationList(). Cell listeners use the shared dialog field to dismiss it. They
 * write the one-based position and call updateUserInfo only when it differs from the stored value.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

class OccupationDialogListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	Dialog dialog;
	private GridView gridView;
	
	OccupationDialogListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
		this.dialog = null;
		this.gridView = null;
	}
	
	@Override
	public void onClick(View v) {
		this.dialog = new Dialog(this.infoFragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View dialogView = LayoutInflater.from(
				this.infoFragment.getActivity()
		).inflate(R.layout.layer_setting_occupation, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		
		// Sizing needs the dialog's window, so it runs after show(). The display height is in
		// pixels and is compared with the converted 500 figure below.
		WindowManager windowManager = this.infoFragment.getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		Window window = this.dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		// The dialog is centred and its width wraps the grid content.
		window.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.WRAP_CONTENT;
		if (display.getHeight() > DisplayUtil.dip2px(this.infoFragment.getActivity(), 500)) {
			// Displays taller than 500 dp get a fixed height of DisplayUtil.dip2px(500), so a long
			// list scrolls inside the dialog. Shorter displays wrap the content.
			lp.height = DisplayUtil.dip2px(
				this.infoFragment.getActivity(), (float)500
			);
		} else {
			lp.height = LayoutParams.WRAP_CONTENT;
		}
		// Pushes the changed attributes back to the visible window. Without this call the size
		// edits would not apply.
		window.setAttributes(lp);
		
		this.gridView = (GridView)dialogView.findViewById(
				R.id.settingoccupation_layer_list
		);
		// A new adapter is set on each open, so the labels are read from Parameters every time the
		// dialog appears.
		this.gridView.setAdapter(new OccupationAdapter());
		
	}
	
	/**
	 * Exposes the occupation labels as grid items, using the row position as the id.
	 */
	class OccupationAdapter extends BaseAdapter {
		private TextView occupationTextView = null;
		private String[] occupations = new String[]{};
		
		public OccupationAdapter() {
			occupations = Parameters.getOccupationList();
		}

		@Override
		public int getCount() {
			return occupations.length;
		}

		@Override
		public Object getItem(int position) {
			return occupations[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Existing rows are recycled. Only when none is passed is the item layout inflated
			// into the parent without attaching it.
			if (convertView == null) {
				convertView = infoFragment.getActivity(
				).getLayoutInflater(
				).inflate(R.layout.layer_setting_occupation_item, parent, false);
			}
			this.occupationTextView = (TextView)convertView.findViewById(
					R.id.settingoccupation_layer_item
			);
			this.occupationTextView.setText(occupations[position]);

			// Each bind installs a fresh listener capturing this position. For example, tapping
			// position 2 stores occupation 3.
			this.occupationTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//Close dialog
					dialog.dismiss();
					//Update user info if changed
					if (Setting.userInfo.occupation != position + 1) {
						Setting.userInfo.occupation = position + 1;
						// Runs only for a changed choice, so re-picking the current occupation
						// just closes the dialog.
						SettingActivity.InfoFragment.updateUserInfo(
								infoFragment.getActivity()
						);
					}
				}
			});
			
			return convertView;
		}
		
	}
}
