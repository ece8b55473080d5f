/*
 * Opens a titleless dialog that lists the values from Parameters.getPositionList in a grid, one
 * text cell per entry. Each click builds a fresh Dialog and PositionAdapter and keeps the dialog
 * in a package-visible field. The per-row click listener, created in getView with the row index,
 * can then reach both the dialog and the fragment through the adapter's parent field.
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

class InitUserInfoActivity$InfoFragment$10 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Each click makes a new dialog and overwrites the stored one, so row listeners can only
		// reach the most recent dialog.
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );  
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	// Inflated with a null root because setContentView below provides the container.
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_position, null );  
    	
    	dialog.setContentView( settingView );  
    	dialog.show();
    	
    	gridView = (GridView) settingView.findViewById( R.id.settingposition_layer_list );

    	PositionAdapter positionAdapter = new PositionAdapter();
    	gridView.setAdapter( positionAdapter );
	}
	
	Dialog dialog = null;
    private GridView gridView = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$10(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        gridView = null;
    }
	
	class PositionAdapter extends BaseAdapter {

		// enclosing listener, reached by the item click listener
		final InitUserInfoActivity$InfoFragment$10 parent = InitUserInfoActivity$InfoFragment$10.this;

		private TextView positionTextView = null;

		/**
		 * The empty default is replaced in the constructor, and the grid's row count always
		 * follows this array's length.
		 */
		private String[] positions = new String[0];
		
		public PositionAdapter() {
			super();
			
			positions = Parameters.getPositionList();
		}
		
		@Override
		public int getCount() {
			return positions.length;
		}

		@Override
		public Object getItem(int arg0) {
			return positions[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is the index itself, the same value passed to the row's click listener.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells skip inflation, but the text and click listener are rebound on every
			// call, so a reused cell never keeps an old index.
			if( convertView == null ) {
				// Here parent is the ViewGroup argument, which shadows the adapter field of the
				// same name; attachToRoot false leaves adding the cell to the grid.
				convertView = fragment.getActivity().getLayoutInflater().inflate( R.layout.layer_setting_position_item, parent, false );
			}
			
			positionTextView = (TextView) convertView.findViewById( R.id.settingposition_layer_item );
			positionTextView.setText( positions[position] );
			positionTextView.setOnClickListener( new InitUserInfoActivity$InfoFragment$10$PositionAdapter$1( this, position ) );
			
			return convertView;
		}
		
	}
}
