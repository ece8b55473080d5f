/*
 * Shows the long-pressed emotion's content text as a long toast.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

class QAQuestionActivity$QuestionFragment$EmotionAdapter$2 implements View.OnLongClickListener {
    final QAQuestionActivity.QuestionFragment.EmotionAdapter emotionAdapter;
    private final int position;

    QAQuestionActivity$QuestionFragment$EmotionAdapter$2(QAQuestionActivity.QuestionFragment.EmotionAdapter emotionAdapter, final int position) {
        this.emotionAdapter = emotionAdapter;
        this.position = position;
    }

    public boolean onLongClick(View arg0) {
        Toast.makeText(QAQuestionActivity$QuestionFragment$EmotionAdapter$2.this.emotionAdapter.fragment.getActivity(), QAQuestionActivity$QuestionFragment$EmotionAdapter$2.this.emotionAdapter.emotionList.get(QAQuestionActivity$QuestionFragment$EmotionAdapter$2.this.position).content, Toast.LENGTH_LONG).show();
        // Returning true consumes the long press, so the view's click listener does not also fire
        // and insert the emotion.
        return true;
    }
}
