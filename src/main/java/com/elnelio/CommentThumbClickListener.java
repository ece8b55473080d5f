/*
 * Forwards a click to the adapter's current thumbImageView by calling performClick on it, so that
 * the view's own click listener runs.
 */
package com.elnelio;

import android.view.View;

class CommentThumbClickListener implements View.OnClickListener {
    final QAQuestionActivity.CommentFragment.CommentAdapter adapter;

    CommentThumbClickListener(QAQuestionActivity.CommentFragment.CommentAdapter commentAdapter) {
        adapter = commentAdapter;
    }

    public void onClick(View view) {
        adapter.thumbImageView.performClick();
    }
}
