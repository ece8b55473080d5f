/*
 * Inserts one emotion's key into the chat input when its grid item is tapped. The text is then
 * re-rendered through ChatEmotion.formatWithEmotion at the size from Setting, so the key shows as
 * an emotion. The content, pos and length fields are overwritten on every click and only carry
 * values within one call.
 */
package com.elnelio;

import android.view.View;

import com.elnelio.data.Emotion;
import com.elnelio.lib.ChatEmotion;
import com.elnelio.setting.Setting;

	class ChatActivity$ChatFragment$EmotionAdapter$1 implements View.OnClickListener{
					final ChatActivity.ChatFragment.EmotionAdapter adapter;
					private final int position;
					
					ChatActivity$ChatFragment$EmotionAdapter$1(ChatActivity.ChatFragment.EmotionAdapter adapter, int position)
					{
						this.adapter = adapter;
						this.position = position;
						content="";
						pos = 0;
						length = 0;
					}
					private String content;
					private int pos;
					private int length;
					
					public void onClick(View p1) {
						
						
						content = adapter.fragment.contentEditText.getText().toString();
						
						length = content.length();
						pos = adapter.fragment.contentEditText.getSelectionStart(); 
						// When the cursor is at the end, the formatted key is appended and the
						// cursor moves to the new end.
						if(length==pos){
							adapter.fragment.contentEditText.append(ChatEmotion.formatWithEmotion(((Emotion)adapter.emotionList.get(position)).key, adapter.emotionList, adapter.fragment.getActivity(), Setting.getEmotionSize(adapter.fragment.getActivity())));
							adapter.fragment.contentEditText.setSelection(adapter.fragment.contentEditText.getText().length());
						}else{
							// insert the emotion key at the cursor and keep the cursor after it
							String newContent = content.substring(0,pos) + ((Emotion)adapter.emotionList.get(position)).key +
												content.substring(pos, content.length());
							
							adapter.fragment.contentEditText.setText(ChatEmotion.formatWithEmotion(newContent, adapter.emotionList, adapter.fragment.getActivity(), Setting.getEmotionSize(adapter.fragment.getActivity())));
							// This places the cursor just after the inserted key, because
							// newContent.length()-(length-pos) equals pos plus the key length. For
							// example, "abcd" with the cursor at 2 and a 7-character key gives
							// 11-(4-2) = 9.
							adapter.fragment.contentEditText.setSelection(newContent.length()-(length-pos));
						}
						
						
					}}
