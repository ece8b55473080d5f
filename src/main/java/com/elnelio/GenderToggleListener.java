/*
 * Sets the detail fragment's gender filter to 2 when the toggle is checked and to 1 otherwise,
 * then asks the fragment to reload.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

import com.elnelio.PromotionDetailActivity.DetailFragment;

class GenderToggleListener implements View.OnClickListener{
	final DetailFragment fragment;
	GenderToggleListener(DetailFragment fragment) {
		this.fragment = fragment;
			
	}
	
	@Override
	public void onClick(View v) {
		if( this.fragment.toggleButton.isChecked() ){
			this.fragment.gender = 2;
			Toast.makeText( this.fragment.getActivity(), "显示男性", Toast.LENGTH_LONG).show();
		}else{
			this.fragment.gender = 1;
			Toast.makeText(this.fragment.getActivity(), "显示女性", Toast.LENGTH_LONG).show();
		}
		
		// Sent after gender is written, so the handler sees the new value. It goes out on every
		// click.
		this.fragment.initHandler.obtainMessage().sendToTarget();
		
	}
}
