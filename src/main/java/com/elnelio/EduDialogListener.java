/*
 * Lets the user pick an education level from a grid in a title-less dialog and writes the choice
 * into the shared Setting.userInfo.edu. Each click on the owning view builds a new Dialog,
 * inflates layer_setting_edu, shows it, and then attaches an EduAdapter whose labels come from
 * Parameters.getEduList(). The dialog field is shared with the adapter's cell listeners, which
 * dismiss it and then store the picked value. updateUserInfo runs only when the value changed.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

class EduDialogListener implements OnClickListener {
	final SettingActivity.InfoFragment infoFragment;
	Dialog dialog;
	private GridView gridView;
	
	EduDialogListener(
		final SettingActivity.InfoFragment fragment
	) {
		this.infoFragment = fragment;
		this.dialog = null;
		this.gridView = null;
	}
	
	@Override
	public void onClick(View v) {
		//Dialog
		this.dialog = new Dialog(this.infoFragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View dialogView = LayoutInflater.from(
				this.infoFragment.getActivity()
		).inflate(R.layout.layer_setting_edu, null);
		this.dialog.setContentView(dialogView);
		this.dialog.show();
		
		//Init data
		this.gridView = (GridView)dialogView.findViewById(R.id.settingedu_layer_list);
		// The grid is looked up in the inflated dialog view, so this must follow inflation. The
		// adapter is created afresh on each open.
		this.gridView.setAdapter(new EduAdapter());
		
	}
	
	/**
	 * Backs the grid with the education labels; the row id is the position.
	 */
	class EduAdapter extends BaseAdapter {
		private TextView eduTextView = null;
		private String[] edus = new String[]{};
		
		public EduAdapter() {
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
			// A recycled row is reused as is, and only a missing one is inflated. The text and
			// listener below are reset each time, so a reused row never keeps an old position.
			if (convertView == null) {
				convertView = infoFragment.getActivity(
				).getLayoutInflater(
				).inflate(R.layout.layer_setting_edu_item, parent, false);
			}
			this.eduTextView = (TextView)convertView.findViewById(
					R.id.settingedu_layer_item
			);
			
			this.eduTextView.setText(edus[position]);

			// Stored codes are one-based: position 0 saves edu 1 and position 3 saves 4, so no
			// list choice yields 0.
			this.eduTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//Close dialog
					dialog.dismiss();
					//Update user info if changed
					if (Setting.userInfo.edu != position + 1) {
						Setting.userInfo.edu = position + 1;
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
