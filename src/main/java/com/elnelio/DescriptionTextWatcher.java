/*
 * Keeps the description field at 100 characters or fewer and shows the remaining count after each
 * edit.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class DescriptionTextWatcher implements TextWatcher{
	final DescriptionLayerListener listener;
	private int length = 0;
	
	DescriptionTextWatcher(DescriptionLayerListener listener){
		this.listener = listener;
	}
	
	 @Override
     public void onTextChanged(CharSequence s, int start, int before, int count) {

     }

     @Override
     public void beforeTextChanged(CharSequence s, int start,
             int count, int after) {

     }

     @Override
     public void afterTextChanged(Editable s) { 
    	length = listener.contentEditText.getText().toString().length();
    	// the description is cut to at most 100 characters
    	if(length <= 0){
    		listener.leftNumsTextView.setText("");
    	}else if(length > 100){
    		// Cutting the text calls setText, which runs afterTextChanged again with exactly 100
    		// characters, and that run also shows 0. For example, pasting 120 characters keeps the
    		// first 100.
    		listener.contentEditText.setText(listener.contentEditText.getText().toString().substring(0,100));
    		listener.leftNumsTextView.setText("0");
    	}else{
    		listener.leftNumsTextView.setText(String.valueOf(100-length));
    	}
     }

}
