/*
 * Opens a titleless weight dialog with a text box and an OK button, prefilled with the stored
 * weight. It hands itself to the OK handler, which reads weightEditText and dismisses dialog
 * through these package-visible fields. Each click builds a new dialog and replaces the stored
 * one.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$2 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_weight, null );  
    	
    	dialog.setContentView( settingView );
    	dialog.show();
    	
    	weightEditText = (EditText) settingView.findViewById( R.id.settingweight_layer_weight );
    	okButton = (Button) settingView.findViewById( R.id.settingweight_layer_okbtn );
    	
    	// A weight of zero or less leaves the box empty instead of showing 0.0; a stored 65
    	// appears as 65.0 because the value is a float.
    	if( Setting.userInfo.weight > 0 ) {
    		weightEditText.setText( String.valueOf(Setting.userInfo.weight) );
    	}
    	
    	okButton.setOnClickListener( new InitUserInfoActivity$InfoFragment$2$1( this ) );
	}
	
	Dialog dialog = null;
	EditText weightEditText = null;
	private Button okButton = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$2(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        weightEditText = null;
        okButton = null;
    }
}
