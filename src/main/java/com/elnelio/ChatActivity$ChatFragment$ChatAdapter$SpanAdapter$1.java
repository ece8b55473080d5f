/*
 * Handles a tap on one entry of the span option dialog, where each span is a map with "type" and
 * "content" keys; it closes the adapter's dialog and then acts on the chosen span.
 */
package com.elnelio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Map;

	class ChatActivity$ChatFragment$ChatAdapter$SpanAdapter$1 implements View.OnClickListener{
					final ChatActivity.ChatFragment.ChatAdapter.SpanAdapter spanAdapter;
					private final int position;
					
					ChatActivity$ChatFragment$ChatAdapter$SpanAdapter$1(ChatActivity.ChatFragment.ChatAdapter.SpanAdapter spanAdapter, int position)
					{
						this.spanAdapter = spanAdapter;
						this.position = position;
					}
					
					public void onClick(View p1) {
						spanAdapter.adapter.dialog.dismiss();
						
						// type "1" is a link, anything else a phone number
						if(((Map)spanAdapter.spans.get(position)).get("type").toString().equals("1")){
							// Link content is passed unchanged as the "url" extra to the in-app
							// web viewer.
							Intent intent = new Intent(spanAdapter.adapter.fragment.getActivity(), WebViewerActivity.class);
							intent.putExtra("url", ((Map)spanAdapter.spans.get(position)).get("content").toString());
							spanAdapter.adapter.fragment.startActivity(intent);
						}else{
							// ACTION_DIAL opens the dialer with the number filled in but does not
							// place the call.
							spanAdapter.adapter.fragment.startActivity(new Intent("android.intent.action.DIAL",Uri.parse("tel:"+((Map)spanAdapter.spans.get(position)).get("content").toString())));
						}
					}
				}
