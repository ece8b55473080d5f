/*
 * Inserts the emotion at position into the comment box at the cursor. With the cursor at the end,
 * the formatted emotion is appended. Otherwise the emotion key is spliced into the plain text, and
 * the whole text is rebuilt with ChatEmotion.formatWithEmotion. Either way, the cursor ends up
 * just after the inserted emotion.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.lib.ChatEmotion;
import com.elnelio.setting.Setting;

class EmotionClickListener implements View.OnClickListener {
	private final int position;

	final HomeActivity.ShareFragment.EmotionAdapter emotionAdapter;
	private String content;
	private int pos;
	private int length;

	EmotionClickListener(
			HomeActivity.ShareFragment.EmotionAdapter shareEmotionAdapter,
			int i) {
		emotionAdapter = shareEmotionAdapter;
		position = i;
		content = "";
		pos = 0;
		length = 0;
	}

	@Override
	public void onClick(View arg0) {
		content = emotionAdapter.shareFragment.contentEditText.getText()
				.toString();
		length = content.length();
		pos = emotionAdapter.shareFragment.contentEditText.getSelectionStart();

		// length equal to pos means the cursor is at the end, so appending avoids rebuilding the
		// existing text.
		if (length == pos) {
			emotionAdapter.shareFragment.contentEditText
					.append(ChatEmotion
							.formatWithEmotion(
									emotionAdapter.emotionList.get(position).key,
									emotionAdapter.emotionList,
									emotionAdapter.shareFragment.getActivity(),
									Setting.getEmotionSize(emotionAdapter.shareFragment
											.getActivity())));
			emotionAdapter.shareFragment.contentEditText
					.setSelection(emotionAdapter.shareFragment.contentEditText
							.getText().length());
		} else {
			String newContent = new StringBuilder()
					.append(content.substring(0, pos))
					.append(emotionAdapter.emotionList.get(position).key)
					.append(content.substring(pos, content.length()))
					.toString();

			emotionAdapter.shareFragment.contentEditText
					.setText(ChatEmotion
							.formatWithEmotion(
									newContent,
									emotionAdapter.emotionList,
									emotionAdapter.shareFragment.getActivity(),
									Setting.getEmotionSize(emotionAdapter.shareFragment
											.getActivity())));
			// Counts back from the end by the number of characters that followed the cursor.
			// Example: text "abcd" with the cursor at 2 and key ":)" gives "ab:)cd" (length 6), so
			// the selection is 6 - (4 - 2) = 4, right after the key.
			emotionAdapter.shareFragment.contentEditText
					.setSelection(newContent.length() - (length - pos));
		}

	}
}
