/*
 * Opens the portrait editing dialog and fills its text box with the stored portrait text. It
 * attaches three listeners: a focus listener and a text watcher that maintain the remaining-count
 * label, and an OK handler that saves. The dialog, text box and label are package-visible fields,
 * so those listeners can read them through their parent reference.
 */
package com.elnelio;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnelio.setting.Setting;

class InitUserInfoActivity$InfoFragment$12 implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		dialog = new Dialog( fragment.getActivity() );  
    	dialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
    	
    	LayoutInflater layoutInflater = LayoutInflater.from( fragment.getActivity() );   
    	View settingView = layoutInflater.inflate( R.layout.layer_setting_portrait, null );
    	
    	dialog.setContentView( settingView );
    	dialog.show();
    	
    	contentEditText = (EditText) settingView.findViewById( R.id.settingportrait_layer_content );
    	okButton = (Button) settingView.findViewById( R.id.settingportrait_layer_okbtn );
    	leftNumsTextView = (TextView) settingView.findViewById( R.id.settingportrait_layer_leftnums );
    	
    	// The box is filled before the text watcher is added, so loading the stored text does not
    	// update the count label; the label first changes on an edit or a focus change.
    	contentEditText.setText( Setting.userInfo.portait );
    	
    	contentEditText.setOnFocusChangeListener( new InitUserInfoActivity$InfoFragment$12$1( this ) );
        contentEditText.addTextChangedListener( new InitUserInfoActivity$InfoFragment$12$2( this ) );
        
        okButton.setOnClickListener( new InitUserInfoActivity$InfoFragment$12$3( this ) );
	}
	
	/**
	 * Replaced on every click; the OK handler dismisses whichever dialog is stored here.
	 */
	Dialog dialog = null;
	EditText contentEditText = null;
	private Button okButton = null;
	TextView leftNumsTextView = null;
	
	final InitUserInfoActivity.InfoFragment fragment;

    InitUserInfoActivity$InfoFragment$12(InitUserInfoActivity.InfoFragment infofragment)
    {
		fragment = infofragment;
        
        dialog = null;
        contentEditText = null;
        okButton = null;
        leftNumsTextView = null;
    }
}
