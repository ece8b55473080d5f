/*
 * Shows a title-less dialog with a grid of entries from Parameters.getBloodList when the bound
 * view is clicked. Tapping an entry closes the dialog and, if it differs from the stored value,
 * saves its 1-based index in Setting.userInfo.blood and calls BasicFragment.updateUserInfo. Each
 * click builds a new dialog and adapter. The inner adapter closes the dialog through the outer
 * dialog field, so that field must be set before any cell is tapped.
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

import com.elnelio.SettingActivity.BasicFragment;
import com.elnelio.lib.Parameters;
import com.elnelio.setting.Setting;

class BloodLayerListener implements OnClickListener{
	final BasicFragment fragment;
	Dialog dialog = null;
	private GridView gridView = null;
	
	BloodLayerListener(BasicFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_blood, null);
        dialog.setContentView(view);
        dialog.show();     
        
        gridView = (GridView)view.findViewById(R.id.settingblood_layer_list);  
        gridView.setAdapter(new BloodAdapter());
	}
	
	class BloodAdapter extends BaseAdapter{
		private TextView bloodTextView = null;
		private String[] bloods = new String[]{};
		
		public BloodAdapter(){
			bloods = Parameters.getBloodList();
		}
		
		@Override
		public int getCount() {
			return bloods.length;
		}

		@Override
		public Object getItem(int position) {
			return bloods[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A recycled cell keeps its view, but its text and click handler are set again
				// below, so it never keeps an earlier position.
				convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_blood_item, parent, false); 
			}
			
			bloodTextView = ((TextView)convertView.findViewById(R.id.settingblooditem_layer_item));
			bloodTextView.setText(bloods[position]);
			bloodTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Values are stored 1-based: position 0 becomes 1 and position 3 becomes 4.
					// Picking the current value only closes the dialog and skips the update.
					if(Setting.userInfo.blood != position+1){
						Setting.userInfo.blood = position+1;
						BasicFragment.updateUserInfo(fragment.getActivity());
					}
				}
			});
			
			return convertView;
		}
	}
}
