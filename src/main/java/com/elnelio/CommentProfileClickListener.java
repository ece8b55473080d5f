/*
 * Opens ProfileActivity for the author of the comment at the stored position, passing that user's
 * primid as "id" and a "fromqa" flag of 1. The activity is started for a result with request code
 * 1 on the comment fragment, which receives the reply.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

import com.elnelio.lib.Functions;

class CommentProfileClickListener implements View.OnClickListener {
    private final int position;
    final QAQuestionActivity.CommentFragment fragment;

    CommentProfileClickListener(QAQuestionActivity.CommentFragment commentFragment, int i) {
        fragment = commentFragment;
        position = i;
    }

    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("id", Functions.getInteger(fragment.commentList.get(position).get("userprimid").toString()));
        intent.putExtra("fromqa", 1);
        fragment.startActivityForResult(intent, 1);
    }
}
