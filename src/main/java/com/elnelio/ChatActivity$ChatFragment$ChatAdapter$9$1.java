/*
 * Handles the forward option of a photo message's long-press menu: it closes the shared dialog,
 * then forwards the message only if the photo's local file exists.
 */
package com.elnelio;

import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.Toast;

import com.elnelio.data.BXPhoto;

import java.io.File;

	class ChatActivity$ChatFragment$ChatAdapter$9$1 implements View.OnClickListener{
					final ChatActivity$ChatFragment$ChatAdapter$9 listener;
					private final int position;
					
					ChatActivity$ChatFragment$ChatAdapter$9$1(ChatActivity$ChatFragment$ChatAdapter$9 listener, int position)
					{
						this.listener = listener;
						this.position = position;
					}
					
					public void onClick(View v) {
						
						listener.adapter.dialog.dismiss();
						
						BXPhoto bxPhoto = ChatActivity.gson.fromJson(listener.adapter.fragment.imMessageList.get(position).content, BXPhoto.class);
						
						File file = new File(bxPhoto.localpath);
						// A missing file vibrates for 300 ms and shows a long toast saying the
						// forward failed, then returns before any activity starts.
						if(!file.exists()) {
							Vibrator vbr = (Vibrator) listener.adapter.fragment.getActivity().getSystemService(Service.VIBRATOR_SERVICE);
							vbr.vibrate(300);
							
							Toast toast = Toast.makeText(listener.adapter.fragment.getActivity(), "转发失败，图片未找到", Toast.LENGTH_LONG);
							toast.show();
							return;
						}
						
						// Only the message id is passed. The activity is started from the host
						// activity with request code 100, so the host activity's onActivityResult
						// gets the result, not the fragment's.
						Intent intent = new Intent(listener.adapter.fragment.getActivity(), ForwardActivity.class);
				        intent.putExtra("id",listener.adapter.fragment.imMessageList.get(position).id);
						listener.adapter.fragment.getActivity().startActivityForResult(intent,100);
					}
				}
