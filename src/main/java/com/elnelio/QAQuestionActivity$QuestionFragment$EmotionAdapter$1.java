/*
 * Inserts the tapped emotion's key into the fragment's contentEditText at the cursor, rendering it
 * through ChatEmotion.formatWithEmotion. Text, length and cursor are re-read into the fields on
 * every click, so nothing carries over between taps.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.Emotion;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.setting.Setting;

class QAQuestionActivity$QuestionFragment$EmotionAdapter$1 implements View.OnClickListener {
    final QAQuestionActivity.QuestionFragment.EmotionAdapter emotionAdapter;
    private String content;
    private int length;
    private final int position;
    private int pos;

    QAQuestionActivity$QuestionFragment$EmotionAdapter$1(QAQuestionActivity.QuestionFragment.EmotionAdapter emotionAdapter, final int position) {
        this.emotionAdapter = emotionAdapter;
        this.position = position;
        this.content = "";
        this.pos = 0;
        this.length = 0;
    }

    public void onClick(View arg0) {
        this.content = this.emotionAdapter.fragment.contentEditText.getText().toString();
        this.length = this.content.length();
        this.pos = this.emotionAdapter.fragment.contentEditText.getSelectionStart();
        // Cursor at the end: just append the emotion
        if (this.length == this.pos) {
            // Only the key is formatted and appended, so the existing text is not re-formatted.
            this.emotionAdapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(((Emotion) this.emotionAdapter.emotionList.get(this.position)).key, this.emotionAdapter.emotionList, this.emotionAdapter.fragment.getActivity(), Setting.getEmotionSize(this.emotionAdapter.fragment.getActivity())));
            this.emotionAdapter.fragment.contentEditText.setSelection(this.emotionAdapter.fragment.contentEditText.getText().length());
            return;
        }
        // Otherwise insert the emotion key at the cursor and keep the cursor behind it
        String newContent = this.content.substring(0, this.pos) + ((Emotion) this.emotionAdapter.emotionList.get(this.position)).key + this.content.substring(this.pos, this.content.length());
        this.emotionAdapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(newContent, this.emotionAdapter.emotionList, this.emotionAdapter.fragment.getActivity(), Setting.getEmotionSize(this.emotionAdapter.fragment.getActivity())));
        // Example: text "abcd" with the cursor at 1 and key "[x]" gives "a[x]bcd" of length 7; the
        // selection becomes 7 - (4 - 1) = 4, just past the key.
        this.emotionAdapter.fragment.contentEditText.setSelection(newContent.length() - (this.length - this.pos));
    }
}
