/*
 * Opens a titleless, centered dialog whose grid lists Parameters.getNationalists, one cell per
 * entry, sized to its content with a height limit. The dialog is kept in a package-visible field,
 * and NationalistAdapter exposes this listener as parent. Each cell's click listener, built in
 * getView from the adapter and row index, can therefore dismiss the dialog and reach the fragment.
 * A fresh dialog and adapter are built on every click.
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
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnelio.lib.DisplayUtil;
import com.elnelio.lib.Parameters;

class InitUserInfoActivity$InfoFragment$11 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_nationalist, null );
    	
    	dialog.setContentView( settingView );  
    	dialog.show();
    	
        // The window attributes are read and changed after show(), then written back with
        // setAttributes so the new size takes effect.
        WindowManager windowManager = fragment.getActivity().getWindowManager();  
        Display display = windowManager.getDefaultDisplay();  
        Window dialogWindow = dialog.getWindow();  
        LayoutParams layoutParams = dialogWindow.getAttributes();  
        dialogWindow.setGravity( Gravity.CENTER );  
        // Width wraps the content. Height is capped at DisplayUtil.dip2px for 500 when the display
        // reports a height above that. Otherwise the height wraps the content too.
        layoutParams.width = LayoutParams.WRAP_CONTENT;  
        // The check uses the int overload of dip2px and the assigned height uses the float
        // overload; both are given 500, so change the limit in both places together.
        if( display.getHeight() > DisplayUtil.dip2px(fragment.getActivity(), 500) ) {
        	layoutParams.height = DisplayUtil.dip2px( fragment.getActivity(), 500.0f );
        }
        else {
        	layoutParams.height = LayoutParams.WRAP_CONTENT;
        }
        dialogWindow.setAttributes( layoutParams );
    	
    	gridView = (GridView) settingView.findViewById( R.id.settingnationalist_layer_list );
    	
    	NationalistAdapter nationalistAdapter = new NationalistAdapter();
    	gridView.setAdapter( nationalistAdapter );
	}
	
	Dialog dialog = null;
    private GridView gridView = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$11(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        gridView = null;
    }
	
	class NationalistAdapter extends BaseAdapter {

		// enclosing listener, reached by the item click listener
		final InitUserInfoActivity$InfoFragment$11 parent = InitUserInfoActivity$InfoFragment$11.this;

		private TextView nationalistTextView = null;

		/**
		 * Empty until the constructor fills it; getCount, getItem and getView all index this
		 * array.
		 */
		private String[] nationalists = new String[0];
		
		public NationalistAdapter() {
			super();
			
			nationalists = Parameters.getNationalists();
		}
		
		@Override
		public int getCount() {
			return nationalists.length;
		}

		@Override
		public Object getItem(int arg0) {
			return nationalists[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// The index is the id; the cell's click listener adds one before storing it.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused cells skip inflation, but the text and click listener are rebound on every
			// call, so a recycled cell gets the index of its new row.
			if( convertView == null ) {
				// parent here is the ViewGroup argument, not the adapter field of that name;
				// attachToRoot false leaves adding the cell to the grid.
				convertView = fragment.getActivity().getLayoutInflater().inflate( R.layout.layer_setting_nationalist_item, parent, false );
			}
			
			nationalistTextView = (TextView) convertView.findViewById( R.id.settingnationalist_layer_item );
			nationalistTextView.setText( nationalists[position] );
			nationalistTextView.setOnClickListener( new InitUserInfoActivity$InfoFragment$11$NationalistAdapter$1( this, position ) );
			
			return convertView;
		}
		
	}
}
