/*
 * Toggles the fragment's emotion grid between VISIBLE and GONE and swaps moreImageView's
 * background to match. Any state other than VISIBLE, including INVISIBLE, opens the grid with
 * chat_emotion_vertical_button_style; closing it restores chat_emotion_toggle_style.
 */
package com.elnelio;

import android.view.View;

class EmotionToggleListener implements View.OnClickListener {
	final HomeActivity.ShareFragment shareFragment;

	EmotionToggleListener(HomeActivity.ShareFragment fragment) {
		shareFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (shareFragment.emotionGridView.getVisibility() == View.VISIBLE) {
			shareFragment.emotionGridView.setVisibility(View.GONE);
			shareFragment.moreImageView
					.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
		} else {
			shareFragment.emotionGridView.setVisibility(View.VISIBLE);
			shareFragment.moreImageView
					.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
		}
	}

}
