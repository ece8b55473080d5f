/*
 * Enforces the 30-character name limit after each edit and shows how many characters remain. Only
 * afterTextChanged does any work.
 */
package com.elnelio;

import android.text.Editable;
import android.text.TextWatcher;

class NameTextWatcher implements TextWatcher {

	final NameClickListener owner;
	private int length;

	NameTextWatcher(NameClickListener listener) {
		owner = listener;
		length = 0;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable arg0) {
		length = owner.contentEditText.getText().toString().length();
		if (length <= 0) {
			owner.leftNumsTextView.setText("");
		} else if (length > 30) {
			owner.contentEditText.setText(owner.contentEditText.getText()
					.toString().substring(0, 30));
			owner.leftNumsTextView.setText("0");
		} else {
			owner.leftNumsTextView.setText(String.valueOf((30 - length)));
		}
	}

}
