/*
 * Shows how many of 100 characters remain while the description field has focus. The counter is
 * cleared when focus leaves, or when the text already has 100 or more characters.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class DescriptionFocusListener implements OnFocusChangeListener{
	final DescriptionLayerListener listener;
	private int length = 0;
	
	DescriptionFocusListener(DescriptionLayerListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		length = listener.contentEditText.getText().toString().length();
		if(hasFocus && 100-length>0){
			listener.leftNumsTextView.setText(String.valueOf(100-length));
		}else{
			listener.leftNumsTextView.setText("");
		}
	}

}
