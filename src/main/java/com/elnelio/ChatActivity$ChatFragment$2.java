/*
 * Focus listener that only reacts when its view gains focus: if the fragment's emotion grid is
 * showing, it moves focus to contentEditText and hides the soft keyboard for the currently focused
 * window; otherwise it sets the grid to GONE. Losing focus does nothing.
 */
package com.elnelio;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ChatActivity$ChatFragment$2 implements View.OnFocusChangeListener {
	final ChatActivity.ChatFragment chatFragment;


	ChatActivity$ChatFragment$2(ChatActivity.ChatFragment fragment) {
		this.chatFragment = fragment;
	}


	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			if (chatFragment.emotionGridView.getVisibility() == View.VISIBLE) {
				chatFragment.contentEditText.requestFocus();
				((InputMethodManager) this.chatFragment.getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						this.chatFragment.getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				chatFragment.emotionGridView.setVisibility(View.GONE);
			}
		}
	}
}
