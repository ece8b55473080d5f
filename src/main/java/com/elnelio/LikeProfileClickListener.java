/*
 * Opens ProfileActivity for the user in the like row at the stored position, with "fromqa" set to
 * 1 and request code 1. The id is parsed with Integer.parseInt, so a userprimid that is not a
 * number throws NumberFormatException.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class LikeProfileClickListener implements View.OnClickListener {
    private final int position;
    final QAQuestionActivity.LikeFragment fragment;

    LikeProfileClickListener(QAQuestionActivity.LikeFragment likeFragment, int i) {
        fragment = likeFragment;
        position = i;
    }

    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("id", Integer.parseInt(fragment.likeList.get(position).get("userprimid").toString()));
        intent.putExtra("fromqa", 1);
        fragment.startActivityForResult(intent, 1);
    }
}
