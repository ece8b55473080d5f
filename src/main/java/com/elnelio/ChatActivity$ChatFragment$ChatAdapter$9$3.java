/*
 * Handles the delete option of a photo message's long-press menu: it closes the dialog held by the
 * adapter, then asks the adapter to delete the message at this position.
 */
package com.elnelio;

import android.view.View;

	class ChatActivity$ChatFragment$ChatAdapter$9$3 implements View.OnClickListener{
					final ChatActivity$ChatFragment$ChatAdapter$9 listener;
					private final int position;
					
					ChatActivity$ChatFragment$ChatAdapter$9$3(ChatActivity$ChatFragment$ChatAdapter$9 listener, int position)
					{
						this.listener = listener;
						this.position = position;
					}
					
					public void onClick(View v) {
						
						listener.adapter.dialog.dismiss();
						
						listener.adapter.deleteIMMessage(position);
					}
				}
