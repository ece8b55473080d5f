/*
 * Shows a title-less dialog with a grid of entries from Parameters.getPositionList when the bound
 * view is clicked. Each cell gets a new PositionItemClickListener built from the adapter and that
 * cell's position. A new dialog and adapter are built on every click.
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

import com.elnelio.SettingActivity.InfoFragment;
import com.elnelio.lib.Parameters;

class PositionLayerListener implements OnClickListener{
	final InfoFragment fragment;
	Dialog dialog = null;
	private GridView gridView = null;
	
	PositionLayerListener(InfoFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		dialog = new Dialog(fragment.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.layer_setting_position, null);
        dialog.setContentView(view);
        dialog.show();     
        
        gridView = (GridView)view.findViewById(R.id.settingposition_layer_list);  
        gridView.setAdapter(new PositionAdapter());
	}
	
	class PositionAdapter extends BaseAdapter{
		/**
		 * Holds the enclosing listener, so code given only the adapter can still reach its dialog
		 * and fragment fields.
		 */
		final PositionLayerListener listener = PositionLayerListener.this;
		private TextView positionTextView = null;
		/**
		 * Empty until the constructor replaces it with the position list.
		 */
		private String[] positions = new String[]{};
		
		public PositionAdapter(){
			positions = Parameters.getPositionList();
		}
		
		@Override
		public int getCount() {
			return positions.length;
		}

		@Override
		public Object getItem(int position) {
			return positions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_position_item, parent, false); 
			}
			
			positionTextView = ((TextView)convertView.findViewById(R.id.settingposition_layer_item));
			positionTextView.setText(positions[position]);
			// A new click listener is set each time a cell is bound, so a recycled view always
			// carries its current position.
			positionTextView.setOnClickListener(new PositionItemClickListener(this,position));
			
			return convertView;
		}
	}
}
