/*
 * Opens a title-less dialog with a grid of blood-type labels each time its view is clicked. The
 * inner adapter fills the grid from Parameters.getBloodList(). Each cell gets a listener that
 * dismisses this object's dialog and stores the picked position. That is why the dialog is created
 * and shown before the adapter is attached. Every click builds a new dialog and a new adapter, so
 * the list is read again each time.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.Parameters;

class InitUserInfoActivity$BasicFragment$6  implements View.OnClickListener
{
	final InitUserInfoActivity.BasicFragment fragment;
	
	/**
	 * Package-visible so the cell listener can dismiss it; it is replaced on every click.
	 */
	Dialog dialog = null;
	private GridView gridView = null;
	


	InitUserInfoActivity$BasicFragment$6(final InitUserInfoActivity.BasicFragment fragment)
	{		
		this.fragment = fragment;
	}
		
	@Override
	public void onClick(View v) 
	{
		this.dialog = new Dialog(this.fragment.getActivity());
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 获取布局文件的视图 
		View dialogView = LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.layer_setting_blood, null);
		this.dialog.setContentView(dialogView);
		
		this.dialog.show();
		
		this.gridView = (GridView) dialogView.findViewById(R.id.settingblood_layer_list);
		
		this.gridView.setAdapter(new BloodAdapter());
	}
	



	
    class BloodAdapter extends BaseAdapter
    {
		// enclosing click handler, used by the item click listener
		final InitUserInfoActivity$BasicFragment$6 clickHandler = InitUserInfoActivity$BasicFragment$6.this;
		private TextView bloodTextView = null;
		private String[] bloods;
		public BloodAdapter()
		{
			this.bloods = new String[0];
			this.bloods = Parameters.getBloodList();
		}
		
		@Override
		public int getCount() {
			// The grid has exactly as many cells as the list holds; an empty list gives an empty
			// grid.
			return this.bloods.length;
		}

		@Override
		public Object getItem(int position) {
			return this.bloods[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null)
			{
				// A view is inflated only when the grid has none to recycle; otherwise the
				// recycled one is rebound below.
				convertView = InitUserInfoActivity$BasicFragment$6.this.fragment.getActivity().getLayoutInflater().inflate(R.layout.layer_setting_blood_item, parent,
						false);
			}


			this.bloodTextView = (TextView) convertView.findViewById(R.id.settingblooditem_layer_item);
			this.bloodTextView.setText(this.bloods[position]);
			
			// A new listener is attached on every bind, because a recycled cell must report its
			// current position, not the position it was first built for.
			this.bloodTextView.setOnClickListener(new InitUserInfoActivity$BasicFragment$6$BloodAdapter$1(this, position));
			

			
			return convertView;
		}	
    }//BloodAdapter
}
