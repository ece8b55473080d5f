/*
 * Updates the remaining-characters label when the portrait text box gains or loses focus.
 */
package com.elnelio;

import android.view.View;

class InitUserInfoActivity$InfoFragment$12$1 implements View.OnFocusChangeListener {
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		length = parent.contentEditText.getText().toString().length();
		// When focused with 30 characters the label shows 70; when unfocused, or focused at 100 or
		// more characters, the label is cleared.
		if( hasFocus == true && 100-length > 0 ) {
			parent.leftNumsTextView.setText( String.valueOf(100-length) );
		}
		else {
			parent.leftNumsTextView.setText( "" );
		}
	}

	final InitUserInfoActivity$InfoFragment$12 parent;
	
	InitUserInfoActivity$InfoFragment$12$1(InitUserInfoActivity$InfoFragment$12 parent) {
		this.parent = parent;
        
        length = 0;
	}
	
	private int length;
}
