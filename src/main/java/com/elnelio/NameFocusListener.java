/*
 * While the name box has focus, shows how many of the 30 allowed characters remain; a 12-character
 * name shows 18. The label is cleared when focus leaves or no characters remain.
 */
package com.elnelio;

import android.view.View;
import android.view.View.OnFocusChangeListener;

class NameFocusListener implements OnFocusChangeListener {

	private int length;
	final NameClickListener owner;

	NameFocusListener(NameClickListener listener) {
		owner = listener;
		length = 0;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		length = owner.contentEditText.getText().toString().length();
		if (hasFocus && (30 - length) > 0) {
			owner.leftNumsTextView.setText(String.valueOf((30 - length)));
		} else {
			owner.leftNumsTextView.setText("");
		}
	}
}
