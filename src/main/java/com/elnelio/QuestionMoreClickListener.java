/*
 * Flips the fragment's gridView between VISIBLE (0) and GONE (8) and swaps the background of
 * moreImageView to match. The toggle style shows while the grid is hidden, and the vertical button
 * style shows while it is visible.
 */
package com.elnelio;

import android.view.View;

// Toggles the emotion grid
class QuestionMoreClickListener implements View.OnClickListener {
    final QAQuestionActivity.QuestionFragment fragment;

    QuestionMoreClickListener(QAQuestionActivity.QuestionFragment questionFragment) {
        fragment = questionFragment;
    }

    public void onClick(View view) {
        if (fragment.gridView.getVisibility() == 0) {
            fragment.gridView.setVisibility(8);
            fragment.moreImageView.setBackgroundResource(R.drawable.chat_emotion_toggle_style);
        } else {
            fragment.gridView.setVisibility(0);
            fragment.moreImageView.setBackgroundResource(R.drawable.chat_emotion_vertical_button_style);
        }
    }
}
