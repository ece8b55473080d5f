/*
 * Keeps the portrait text to at most 100 characters and shows how many remain after each edit.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class InitUserInfoActivity$InfoFragment$12$2 implements TextWatcher {
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
   	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   	}
	
	@Override
	public void afterTextChanged(Editable s) {
		length = parent.contentEditText.getText().toString().length();
		if( length <= 0 ) {
			parent.leftNumsTextView.setText( "" );
   		}
		else if( length > 100 ) {
			// Truncates to the first 100 characters. setText runs this watcher again, and with
			// exactly 100 characters that pass takes the last branch, which also shows 0.
			parent.contentEditText.setText( parent.contentEditText.getText().toString().substring(0, 100) );
			parent.leftNumsTextView.setText( "0" );
   		}
		else {
			parent.leftNumsTextView.setText( String.valueOf(100-length) );
		}
	}
	
	final InitUserInfoActivity$InfoFragment$12 parent;
	
	InitUserInfoActivity$InfoFragment$12$2(InitUserInfoActivity$InfoFragment$12 parent) {
		this.parent = parent;
        
        length = 0;
	}
	
	private int length;
}
