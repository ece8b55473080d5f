/*
 * Opens a titleless dialog for the incoming value with a text box and an OK button, prefilled from
 * Setting.userInfo.incoming. It passes itself to the OK handler, which reads incomingEditText and
 * dismisses dialog through these package-visible fields. A new dialog replaces the stored one on
 * each click.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$4 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );  
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_incoming, null );  
    	
    	dialog.setContentView( settingView );  
    	dialog.show();

    	incomingEditText = (EditText) settingView.findViewById( R.id.settingincoming_layer_value );
    	okButton = (Button) settingView.findViewById( R.id.settingincoming_layer_okbtn );
    	
    	// A value of zero leaves the box empty; the OK handler reads an empty box as 0, so
    	// reopening and confirming keeps the value at 0.
    	if( Setting.userInfo.incoming > 0 ) {
    		incomingEditText.setText( String.valueOf(Setting.userInfo.incoming) );
    	}
    	
    	okButton.setOnClickListener( new InitUserInfoActivity$InfoFragment$4$1( this ) );
	}
	
	Dialog dialog = null;
	EditText incomingEditText = null;
	private Button okButton = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$4(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        incomingEditText = null;
        okButton = null;
    }
}
