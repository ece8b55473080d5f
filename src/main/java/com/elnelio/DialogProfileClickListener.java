/*
 * Opens ProfileActivity for the user who asked the question, read from the shared qa object, with
 * a "fromqa" flag of 1. It is started for a result with request code 1 on the question fragment.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class DialogProfileClickListener implements View.OnClickListener {
    final QAQuestionActivity.QuestionFragment fragment;

    DialogProfileClickListener(QAQuestionActivity.QuestionFragment questionFragment) {
        fragment = questionFragment;
    }

    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("id", QAQuestionActivity.qa.askuserprimid);
        intent.putExtra("fromqa", 1);
        fragment.startActivityForResult(intent, 1);
    }
}
