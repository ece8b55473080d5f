/*
 * Marks the clicked comment as the fragment's selected position, then asks the comment adapter to
 * redraw so that rows read pos again when they are rebound.
 */
package com.elnelio;

import android.view.View;

class QACommentItemClickListener implements View.OnClickListener {
    private final int position;
    final QAQuestionActivity.CommentFragment fragment;

    QACommentItemClickListener(QAQuestionActivity.CommentFragment commentFragment, int i) {
        fragment = commentFragment;
        position = i;
    }

    public void onClick(View view) {
        fragment.pos = position;
        fragment.commentAdapter.notifyDataSetChanged();
    }
}
