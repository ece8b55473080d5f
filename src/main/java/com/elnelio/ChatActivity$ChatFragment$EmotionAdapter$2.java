/*
 * Shows an emotion's content text in a long toast when its grid item is long-pressed, and returns
 * true so a click listener on the same view does not also run.
 */
package com.elnelio;

import android.view.View;
import android.widget.Toast;

	class ChatActivity$ChatFragment$EmotionAdapter$2 implements View.OnLongClickListener{
		final ChatActivity.ChatFragment.EmotionAdapter adapter;
		private final int position;
					
		ChatActivity$ChatFragment$EmotionAdapter$2(ChatActivity.ChatFragment.EmotionAdapter adapter, int position)
		{
			this.adapter = adapter;
			this.position = position;
		}
		
		public boolean onLongClick(View p1) {
			Toast toast = Toast.makeText(adapter.fragment.getActivity(), adapter.emotionList.get(position).content, Toast.LENGTH_LONG);
			toast.show();
			
			return true;
		}
	}
