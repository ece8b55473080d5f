/*
 * Opens ProfileActivity for the user in QAQuestionActivity.qa when the bound view is tapped,
 * passing that userprimid as "id" plus a fromqa flag; the fragment receives the result with
 * request code 1.
 */
package com.elnelio;

import android.content.Intent;
import android.view.View;

class QAQuestionActivity$QuestionFragment$DialogAdapter$3 implements View.OnClickListener {
    final QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter;

    QAQuestionActivity$QuestionFragment$DialogAdapter$3(QAQuestionActivity.QuestionFragment.DialogAdapter dialogAdapter) {
        this.dialogAdapter = dialogAdapter;
    }

    public void onClick(View arg0) {
        Intent intent = new Intent(QAQuestionActivity$QuestionFragment$DialogAdapter$3.this.dialogAdapter.fragment.getActivity(), ProfileActivity.class);
        intent.putExtra("id", QAQuestionActivity.qa.userprimid);
        intent.putExtra("fromqa", 1);
        QAQuestionActivity$QuestionFragment$DialogAdapter$3.this.dialogAdapter.fragment.startActivityForResult(intent, 1);
    }
}
