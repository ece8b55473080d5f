/*
 * Scroll listener for the chat list that, once scrolling stops with the first row at the top,
 * either shows a toast when the fragment's noMoreData flag is set or asks the fragment to load
 * older messages.
 */
package com.elnelio;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

class ChatActivity$ChatFragment$1 implements AbsListView.OnScrollListener {
	final ChatActivity.ChatFragment chatFragment;


	ChatActivity$ChatFragment$1(ChatActivity.ChatFragment fragment) {
		this.chatFragment = fragment;
	}


	@Override
	public void onScroll(AbsListView listView,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


	// Loads older messages once the list has been scrolled to the top and stopped
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		if ((scrollState == 0) && (listView.getFirstVisiblePosition() <= 0)) {
			if (this.chatFragment.noMoreData) {
				Toast.makeText(
						this.chatFragment.getActivity(),
						"没有找到更多的信息了",
						Toast.LENGTH_LONG).show();
			} else {
				ChatActivity.progressBar.setVisibility(View.VISIBLE);
				// The progress bar is made visible first, then the list's current item count is
				// sent as the message's what code to the fragment's scrollHandler, so the handler
				// receives how many rows are already loaded.
				this.chatFragment.scrollHandler.obtainMessage(listView.getCount())
						.sendToTarget();
			}
		}
	}
}
