/*
 * Opens a titleless dialog that lists Parameters.getEduList in a grid, one text cell per entry.
 * The dialog is held in a package-visible field, and EduAdapter exposes this listener as parent.
 * The click listener built for each cell in getView, from the adapter and row index, can therefore
 * dismiss the dialog and reach the fragment. Each click builds a new dialog and adapter.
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

class InitUserInfoActivity$InfoFragment$7 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );  
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_edu, null );  
    	
    	dialog.setContentView( settingView );  
    	dialog.show();
    	
    	gridView = (GridView) settingView.findViewById( R.id.settingedu_layer_list );
    	
    	EduAdapter adapter = new EduAdapter();
    	gridView.setAdapter( adapter );
	}
	
	Dialog dialog = null;
    private GridView gridView = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$7(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        gridView = null;
    }
	
	class EduAdapter extends BaseAdapter {

		// enclosing listener, reached by the item click listener
		final InitUserInfoActivity$InfoFragment$7 parent = InitUserInfoActivity$InfoFragment$7.this;

		private TextView eduTextView = null;

		/**
		 * Empty until the constructor loads the list; getCount, getItem and getView all read this
		 * array.
		 */
		private String[] edus = new String[0];
		
		public EduAdapter() {
			super();
			
			edus = Parameters.getEduList();
		}
		
		@Override
		public int getCount() {
			return edus.length;
		}

		@Override
		public Object getItem(int arg0) {
			return edus[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// The row index doubles as the id; the cell listener stores it plus one.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused cells skip inflation, but the text and listener are rebound on every call, so
			// a recycled cell never keeps another row's index.
			if( convertView == null ) {
				// parent is the ViewGroup argument here and shadows the adapter field;
				// attachToRoot false lets the grid add the cell.
				convertView = fragment.getActivity().getLayoutInflater().inflate( R.layout.layer_setting_edu_item, parent, false );
			}
			
			eduTextView = (TextView) convertView.findViewById( R.id.settingedu_layer_item );
			eduTextView.setText( edus[position] );
			eduTextView.setOnClickListener( new InitUserInfoActivity$InfoFragment$7$EduAdapter$1( this, position ) );
			
			return convertView;
		}
		
	}
}
